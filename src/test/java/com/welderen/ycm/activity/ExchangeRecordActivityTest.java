/*
 * Opens the exchange-record screen from the lottery screen's button. It checks that only prizes
 * already exchanged are listed, with each field of the one row.
 */
package com.welderen.ycm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welderen.ycm.AppTest;
import com.welderen.ycm.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ExchangeRecordActivityTest extends AppTest {

	/**
	 * Package-private so other tests in this package can read a row's text by id.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsThePrizesAlreadyExchanged() throws Exception {
		signIn();
		LotteryActivity lottery = Robolectric.buildActivity(LotteryActivity.class).setup().get();
		lottery.findViewById(R.id.bt_exchange_record).performClick();
		ExchangeRecordActivity a = Robolectric.buildActivity(ExchangeRecordActivity.class,
				shadowOf(lottery).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.lv_record);
		// The list fills in after the screen's request returns, so the test waits for the adapter
		// to hold any row before counting.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		// the seed's won prizes: level 3 exchanged (listed); the unexchanged ones are not
		assertEquals(1, list.getAdapter().getCount());
		// The row is built straight from the adapter, so its texts can be read without the
		// ListView having laid out its children.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("3等奖：50元话费充值卡", text(row, R.id.tv_name));
		assertEquals("春季大转盘", text(row, R.id.tv_activity_name));
		assertEquals("中奖时间：2026-05-21 14:20:00", text(row, R.id.tv_winning_time));
		assertEquals("兑奖时间：2026-05-22 10:00:00", text(row, R.id.tv_exchange_time));
	}
}
