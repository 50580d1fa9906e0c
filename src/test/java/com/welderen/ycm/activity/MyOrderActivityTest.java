/*
 * Walks through the orders screen. The list first loads ten orders, and a tapped shipped order
 * opens a detail with its waybill and no card section. Load-more appends an eleventh order and
 * reports that everything is shown, and a pull-down gesture reloads the first page. The lottery
 * tab shows a prize order whose detail has its card and leads to the web screen, and the search
 * panel filters by type, state, keyword and start date. The list counts a header row and a footer
 * row, so helpers offset row indexes by one and expected counts by two.
 */
package com.welderen.ycm.activity;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.welderen.ycm.R;
import com.welderen.ycm.model.OrderModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MyOrderActivityTest extends ShopTest {

	private static View footer(ListView list) {
		// The footer is the last adapter position; it is rendered fresh through the adapter rather
		// than read from the screen.
		return list.getAdapter().getView(list.getCount() - 1, null, list);
	}

	private static String orderNo(ListView list, int row) {
		// Position 0 is the header, so data row 0 sits at position 1.
		return ((OrderModel) list.getItemAtPosition(row + 1)).order_no;
	}

	private static ListView list(MyOrderActivity a, int rows) throws Exception {
		final ListView list = (ListView) a.findViewById(R.id.list_view);
		// For example, ten orders means a count of 12.
		waitFor(() -> list.getCount() == rows + 2);   // with the header and the footer
		return list;
	}

	@Test
	public void tabsSearchPagingAndDetail() throws Exception {
		signIn();
		final MyOrderActivity a = open(MyOrderActivity.class, null);
		final ListView list = list(a, 10);
		list.performItemClick(null, 1, 0);   // the newest order, shipped
		OrderDetailActivity d = open(OrderDetailActivity.class, next(a));
		assertEquals("运单号：SF1029384756", text(d, R.id.tv_logistics_no));
		assertEquals(View.GONE, d.findViewById(R.id.ll_card).getVisibility());
		footer(list).findViewById(R.id.rl_loadmore).performClick();
		// After load-more the list holds eleven orders and the footer reports that everything is
		// shown.
		list(a, 11);
		assertEquals("已显示所有数据", text(footer(list), R.id.tv_load_msg));
		long t = SystemClock.uptimeMillis();   // pull down: back to the first page
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 9, 10, 0));
		// The move events step y from 50 to 450 by 40, which is eleven moves dragging 440 pixels
		// below the touch-down point before release.
		for (int y = 50; y <= 450; y += 40)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 9, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 9, 450, 0));
		list(a, 10);

		a.findViewById(R.id.tv_lottery_order).performClick();
		list(a, 1);
		// Position 1 is the only prize order, and its card marker is visible.
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.tv_card).getVisibility());
		list.performItemClick(null, 1, 0);   // a prize order with its card
		d = open(OrderDetailActivity.class, next(a));
		assertEquals(View.GONE, d.findViewById(R.id.ll_logistics).getVisibility());
		assertEquals("卡号：1100 2233 4455 6677", text(d, R.id.tv_card_no));
		assertEquals("支付方式：大转盘奖品", text(d, R.id.tv_play_type));
		d.findViewById(R.id.bt_use).performClick();
		assertEquals(WebViewActivity.class.getName(), next(d).getComponent().getClassName());

		a.findViewById(R.id.tv_order_search).performClick();
		((Spinner) a.findViewById(R.id.sp_type)).setSelection(1);   // D
		((Spinner) a.findViewById(R.id.sp_state)).setSelection(3);  // C, cancelled
		((EditText) a.findViewById(R.id.et_keyword)).setText("晴雨伞");
		a.findViewById(R.id.bt_search).performClick();
		// A count of 3 is the header and footer around one result, and the order-number check
		// rules out a stale list of that size.
		waitFor(() -> list.getCount() == 3 && orderNo(list, 0).equals("YCM20260205080000005"));
		a.findViewById(R.id.bt_research).performClick();
		a.findViewById(R.id.tv_start_time).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 2 is March and the label reads 2026-3-1.
		date.updateDate(2026, 2, 1);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(a, R.id.tv_start_time).equals("2026-3-1"));
		a.findViewById(R.id.bt_search).performClick();
		// The search with that start date returns nothing, and the footer shows the empty-list
		// message.
		waitFor(() -> text(footer(list), R.id.tv_load_msg).equals("暂无数据"));
	}
}
