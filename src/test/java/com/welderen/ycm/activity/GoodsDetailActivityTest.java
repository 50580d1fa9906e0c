package com.welderen.ycm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.welderen.ycm.R;

import org.junit.Test;
import org.robolectric.Shadows;

public class GoodsDetailActivityTest extends ShopTest {

	@Test
	public void detailShowsTheGoodKeepsQuantityInRangeAndAddsToTheCart() throws Exception {
		signIn();
		WantExchangeActivity goods = open(WantExchangeActivity.class, null);
		final GridView grid = (GridView) goods.findViewById(R.id.gv_goods);
		((EditText) goods.findViewById(R.id.et_search)).setText("保温杯");
		((EditText) goods.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		grid.performItemClick(null, 0, 0);
		GoodsDetailActivity a = open(GoodsDetailActivity.class, next(goods));
		assertEquals("不锈钢保温杯", text(a, R.id.tv_name));
		assertEquals("优惠兑换积分：120分", text(a, R.id.tv_preferential_point));
		assertEquals("兑换积分：150分", text(a, R.id.tv_point));
		assertEquals("奖品编号:P002", text(a, R.id.tv_num_prize));
		assertEquals("货源充足", text(a, R.id.tv_source));

		a.findViewById(R.id.bt_description).performClick();
		Intent help = next(a);
		assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
		assertTrue(help.getStringExtra("content").startsWith("首次使用前"));

		a.findViewById(R.id.btJian).performClick();
		assertEquals("1", text(a, R.id.tvNum));
		for (int i = 0; i < 1000; i++)
			a.findViewById(R.id.btJia).performClick();
		assertEquals("1000", text(a, R.id.tvNum));
		a.findViewById(R.id.bt_buy).performClick();
		assertEquals("库存不足，当前库存50", waitForToast());

		for (int i = 0; i < 998; i++)
			a.findViewById(R.id.btJian).performClick();
		a.findViewById(R.id.bt_buy).performClick();
		AlertDialog added = dialogAfter(null);
		assertEquals("已加入购物车", Shadows.shadowOf(added).getMessage().toString());
		press(added, DialogInterface.BUTTON_POSITIVE);
		Intent cart = next(a);
		assertEquals(CarActivity.class.getName(), cart.getComponent().getClassName());

		a.findViewById(R.id.bt_buy).performClick();
		press(dialogAfter(added), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());

		CarActivity car = open(CarActivity.class, cart);
		final ListView rows = (ListView) car.findViewById(R.id.list_view);
		waitFor(() -> rows.getChildCount() == 1);
		assertEquals("4", text(rows.getChildAt(0), R.id.tv_num));
	}
}
