/*
 * Tests the points shop's goods grid and goods detail. The grid shows five goods with their points
 * and pictures, and a search narrows it to one good whose tap opens its detail. The detail keeps
 * the quantity between 1 and 1000, refuses more than the stock, and adds to the cart twice: once
 * going on to the cart and once staying, which closes the detail. find runs the search through the
 * keyboard's search action and returns the detail intent started by tapping the single result.
 */
package com.welderen.ycm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.welderen.ycm.R;

import org.junit.Test;

public class WantExchangeActivityTest extends ShopTest {

	/** Searches the goods and taps the one found: the detail it opens. */
	private static Intent find(WantExchangeActivity a, String key) throws Exception {
		final GridView grid = (GridView) a.findViewById(R.id.gv_goods);
		((EditText) a.findViewById(R.id.et_search)).setText(key);
		((EditText) a.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(0, grid.getAdapter().getCount()); // nothing cached for this keyword yet
		waitFor(() -> grid.getAdapter().getCount() == 1);
		grid.performItemClick(null, 0, 0);
		return next(a);
	}

	@Test
	public void gridShowsPicturesAndPointsAndTheSearchFilters() throws Exception {
		signIn();
		WantExchangeActivity a = open(WantExchangeActivity.class, null);
		final GridView grid = (GridView) a.findViewById(R.id.gv_goods);
		waitFor(() -> grid.getChildCount() == 5);
		assertEquals("兑换积分：200分", text(grid.getChildAt(0), R.id.tv_preferential_point));
		assertEquals("兑换积分：120分", text(grid.getChildAt(1), R.id.tv_preferential_point));
		waitForPicture(grid.getChildAt(0));
		// A keyword with spaces around it still finds exactly one good.
		assertEquals(GoodsDetailActivity.class.getName(), find(a, " 保温 ").getComponent().getClassName());
	}

	@Test
	public void detailKeepsQuantityInRangeAndAddsToTheCart() throws Exception {
		signIn();
		final GoodsDetailActivity a = open(GoodsDetailActivity.class, find(open(WantExchangeActivity.class, null), "保温杯"));
		assertEquals("优惠兑换积分：120分", text(a, R.id.tv_preferential_point));
		assertEquals("货源充足", text(a, R.id.tv_source));
		a.findViewById(R.id.bt_description).performClick();
		assertEquals(WebViewActivity.class.getName(), next(a).getComponent().getClassName());

		// Minus at 1 leaves the count at 1.
		a.findViewById(R.id.btJian).performClick();
		assertEquals("1", text(a, R.id.tvNum));
		// From 1, a thousand taps would reach 1001, but the count stops at 1000.
		for (int i = 0; i < 1000; i++)
			a.findViewById(R.id.btJia).performClick();
		assertEquals("1000", text(a, R.id.tvNum));
		a.findViewById(R.id.bt_buy).performClick();
		assertEquals("库存不足，当前库存50", waitForToast());

		// 998 taps down from 1000 leave 2.
		for (int i = 0; i < 998; i++)
			a.findViewById(R.id.btJian).performClick();
		a.findViewById(R.id.bt_buy).performClick();
		AlertDialog added = dialogAfter(null);
		assertEquals("已加入购物车", shadowOf(added).getMessage().toString());
		// The positive button leads to the cart, and that intent is kept to open the cart at the
		// end.
		added.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent cart = next(a);
		// A second add of 2, answered with the negative button, closes the detail instead. The
		// cart then holds 2 + 2 = 4.
		a.findViewById(R.id.bt_buy).performClick();
		// Passing the first dialog makes dialogAfter wait for a new one rather than return the old
		// one.
		dialogAfter(added).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> a.isFinishing());

		final ListView rows = (ListView) open(CarActivity.class, cart).findViewById(R.id.list_view);
		waitFor(() -> rows.getChildCount() == 1);
		assertEquals("4", text(rows.getChildAt(0), R.id.tv_num));
	}
}
