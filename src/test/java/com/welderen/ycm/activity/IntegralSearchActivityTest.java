/*
 * Checks the points search screen. A search without a start date is refused, the dates come from
 * the picker, and each spinner type returns its own rows for the date range.
 */
package com.welderen.ycm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.os.Looper;
import android.widget.*;

import com.welderen.ycm.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class IntegralSearchActivityTest extends AppTest {

	private IntegralSearchActivity activity;

	/**
	 * Month 4 is the fifth month, because DatePicker months start at 0. Idling the looper lets the
	 * picker's result reach the field before the next step.
	 */
	private void pick(int field, int day) {
		activity.findViewById(field).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2026, 4, day);
		picker.findViewById(android.R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Selects the record type, taps search and returns the list for the caller to wait on.
	 */
	private ListView search(int type) {
		((Spinner) activity.findViewById(R.id.sp_type)).setSelection(type);
		activity.findViewById(R.id.bt_search).performClick();
		return (ListView) activity.findViewById(R.id.list_view);
	}

	@Test
	public void filtersTheRecordsByTypeAndDates() throws Exception {
		signIn();
		activity = Robolectric.buildActivity(IntegralSearchActivity.class).setup().get();
		TextView start = (TextView) activity.findViewById(R.id.tv_start_time);
		// With no start date chosen the search is refused, and the error shows on the start field.
		search(0);
		assertEquals("请选择开始时间", String.valueOf(start.getError()));
		pick(R.id.tv_start_time, 1);
		pick(R.id.tv_end_time, 31);
		// The field shows month and day without zero padding.
		assertEquals("2026-5-1", start.getText().toString());
		MyIntegralActivityTest.waitForRows(search(1), 2, "大转盘抽奖：春季大转盘");
		MyIntegralActivityTest.waitForRows(search(0), 1, "产品码积分：空调滤清器");
	}
}
