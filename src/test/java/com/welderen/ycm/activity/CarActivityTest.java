/*
 * Exercises the cart screen against the server. Items are added by direct requests, and a pull on
 * the swipe container makes the list refresh. The test then covers the total of the checked rows,
 * select-all, opening an item's goods, and quantity edits saved with 完成. It also deletes a checked
 * row and finally reopens the screen to read what the server kept.
 */
package com.welderen.ycm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.welderen.ycm.R;
import com.welderen.ycm.model.GoodsModel;

import org.junit.Test;

public class CarActivityTest extends ShopTest {

	@Test
	public void cartSelectsEditsDeletesAndOpensItsGoods() throws Exception {
		signIn();
		final CarActivity a = open(CarActivity.class, null);
		// The cart starts empty, so the "none" view is shown.
		waitFor(() -> a.findViewById(R.id.tv_none).getVisibility() == View.VISIBLE);
		// Items go in by request, not through the screen, so the list only learns of them on
		// refresh.
		send("t=AddShopCar&id_user=1&num_prize=P001&number=2");
		send("t=AddShopCar&id_user=1&num_prize=P005&number=1");
		// A down and then a move 391 pixels lower on the swipe container is the pull that starts
		// the refresh.
		long t = SystemClock.uptimeMillis();   // pull down
		a.findViewById(R.id.swipe_container).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 9, 9, 0));
		a.findViewById(R.id.swipe_container).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 9, 400, 0));
		final ListView rows = (ListView) a.findViewById(R.id.list_view);
		waitFor(() -> rows.getChildCount() == 2);
		assertEquals("车载吸尘器", text(rows.getChildAt(0), R.id.tv_name));
		// Both rows are checked: 480 is P001 ×2 plus P005 ×1. Unchecking row 0 below leaves 80, so
		// P005 costs 80 and each P001 costs 200.
		assertEquals("合计：480积分", text(a, R.id.tv_count));
		waitForPicture(rows.getChildAt(1));

		view(rows.getChildAt(0), R.id.check_box).performClick();
		assertEquals("合计：80积分", text(a, R.id.tv_count));
		final CheckBox all = (CheckBox) a.findViewById(R.id.cb_all);
		// Unchecking one row clears select-all, and clicking select-all checks every row again.
		waitFor(() -> !all.isChecked());
		all.performClick();
		assertEquals("合计：480积分", text(a, R.id.tv_count));
		rows.performItemClick(null, 1, 0);
		// An item click starts the goods screen with the row's GoodsModel under "MODEL".
		assertEquals("P005", ((GoodsModel) next(a).getSerializableExtra("MODEL")).num_prize);

		// Edit mode swaps each row's quantity text for +/- buttons; the wait is for those buttons
		// to exist.
		a.findViewById(R.id.bt_edit).performClick();
		waitFor(() -> view(rows.getChildAt(0), R.id.btJia) != null);
		// P001 goes from 2 to 3.
		view(rows.getChildAt(0), R.id.btJia).performClick();
		a.findViewById(R.id.bt_edit).performClick();   // 完成: saves the quantity
		waitFor(() -> view(rows.getChildAt(0), R.id.tv_num) != null);
		send("t=AddShopCar&id_user=1&num_prize=P001&number=2");   // 3 + 2 from the goods' detail
		a.findViewById(R.id.bt_edit).performClick();
		waitFor(() -> view(rows.getChildAt(1), R.id.btJia) != null);
		view(rows.getChildAt(1), R.id.btJia).performClick();
		a.findViewById(R.id.bt_edit).performClick();   // 完成: saves only the P005 row
		waitFor(() -> view(rows.getChildAt(1), R.id.tv_num) != null);
		// Row 0 shows 5, not 3: the second save left P001 alone and the list reloaded the server's
		// 3 + 2. P005 went from 1 to 2.
		assertEquals("5 2", text(rows.getChildAt(0), R.id.tv_num) + " " + text(rows.getChildAt(1), R.id.tv_num));
		a.findViewById(R.id.bt_edit).performClick();
		waitFor(() -> view(rows.getChildAt(0), R.id.btJia) != null);
		// Select-all had checked both rows; unchecking row 0 leaves only P005 checked for delete.
		view(rows.getChildAt(0), R.id.check_box).performClick();
		a.findViewById(R.id.bt_del).performClick();   // deletes the P005 row
		waitFor(() -> rows.getChildCount() == 1);
		assertTrue(all.isChecked());
		a.findViewById(R.id.bt_edit).performClick();   // 完成 with no change
		waitFor(() -> view(rows.getChildAt(0), R.id.tv_num) != null);
		assertEquals("编辑", text(a, R.id.bt_edit));

		// A fresh screen reads the server again: P001 alone at 5, totalling 5 × 200 = 1000.
		final CarActivity again = open(CarActivity.class, null);
		final ListView left = (ListView) again.findViewById(R.id.list_view);
		waitFor(() -> left.getChildCount() == 1);
		assertEquals("5", text(left.getChildAt(0), R.id.tv_num));
		assertEquals("合计：1000积分", text(again, R.id.tv_count));
	}
}
