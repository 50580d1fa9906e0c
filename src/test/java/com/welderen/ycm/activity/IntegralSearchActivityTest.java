package com.welderen.ycm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welderen.ycm.AppTest;
import com.welderen.ycm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class IntegralSearchActivityTest extends AppTest {

	private IntegralSearchActivity activity;

	private void pick(int field, int year, int month, int day) {
		activity.findViewById(field).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void filtersTheRecordsByTypeAndDates() throws Exception {
		signIn();
		activity = Robolectric.buildActivity(IntegralSearchActivity.class).setup().get();
		TextView start = (TextView) activity.findViewById(R.id.tv_start_time);
		activity.findViewById(R.id.bt_search).performClick();
		assertEquals("请选择开始时间", String.valueOf(start.getError()));
		pick(R.id.tv_start_time, 2026, 4, 1);
		pick(R.id.tv_end_time, 2026, 4, 31);
		assertEquals("2026-5-1 2026-5-31", start.getText() + " "
				+ ((TextView) activity.findViewById(R.id.tv_end_time)).getText());

		((Spinner) activity.findViewById(R.id.sp_type)).setSelection(1);
		activity.findViewById(R.id.bt_search).performClick();
		ListView list = (ListView) activity.findViewById(R.id.list_view);
		MyIntegralActivityTest.waitForRows(list, 2, "大转盘抽奖：春季大转盘");
		((Spinner) activity.findViewById(R.id.sp_type)).setSelection(0);
		activity.findViewById(R.id.bt_search).performClick();
		MyIntegralActivityTest.waitForRows((ListView) activity.findViewById(R.id.list_view), 1, "产品码积分：空调滤清器");
	}
}
