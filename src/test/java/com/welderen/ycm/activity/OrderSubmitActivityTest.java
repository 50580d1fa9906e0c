/*
 * Exercises order submission from the cart. Two goods are put in the cart through the backend, and
 * submitting without an address is refused locally. Submitting the 5080-point total with 500
 * points available is refused by the server. After the expensive good is unticked, the order
 * succeeds, the cart and submit screens close, the stored points drop to 420, and the orders
 * screen lists the new order. order opens the submit screen from the cart and, when asked, runs
 * the address picker and hands its result back by hand.
 */
package com.welderen.ycm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.welderen.ycm.R;
import com.welderen.ycm.data.UserData;
import com.welderen.ycm.model.OrderModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OrderSubmitActivityTest extends ShopTest {

	/** Opens the order screen from the cart, picking the first address if asked. */
	private static OrderSubmitActivity order(CarActivity car, boolean pick) throws Exception {
		car.findViewById(R.id.bt_submit).performClick();
		OrderSubmitActivity a = open(OrderSubmitActivity.class, next(car));
		if (pick) {
			a.findViewById(R.id.ll_consignee).performClick();
			// The address screen is started for a result, so its chosen row only reaches the
			// submit screen when receiveResult passes back the picker's result code and intent.
			Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
			AddressActivity list = open(AddressActivity.class, picker);
			final ListView rows = (ListView) list.findViewById(R.id.list_view);
			waitFor(() -> rows.getCount() > 0);
			rows.performItemClick(null, 0, 0);
			shadowOf(a).receiveResult(picker, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		}
		return a;
	}

	@Test
	public void orderNeedsAnAddressAndEnoughPointsThenLeadsToMyOrders() throws Exception {
		final UserData user = signIn();
		send("t=AddShopCar&id_user=1&num_prize=P004&number=1");
		send("t=AddShopCar&id_user=1&num_prize=P005&number=1");
		final CarActivity car = open(CarActivity.class, null);
		final ListView rows = (ListView) car.findViewById(R.id.list_view);
		// Counts child views, so both cart rows must have been laid out.
		waitFor(() -> rows.getChildCount() == 2);
		OrderSubmitActivity a = order(car, false);
		// 5080 is the sum of both goods' points.
		assertEquals("合计：5080积分", text(a, R.id.tv_count));
		a.findViewById(R.id.bt_submit).performClick();
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
		a = order(car, true);
		a.findViewById(R.id.bt_submit).performClick();
		assertEquals("积分不足：本次需要5080积分，您的可用积分为500", waitForToast());

		// Leaves 5080 minus 5000 = 80 points to pay, and 500 minus 80 is the 420 awaited below.
		view(rows.getChildAt(0), R.id.check_box).performClick();   // leave the 5000-point good out
		final OrderSubmitActivity b = order(car, true);
		b.findViewById(R.id.bt_submit).performClick();
		AlertDialog done = dialogAfter(null);
		assertEquals("订单结算成功！", shadowOf(done).getMessage().toString());
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The points condition reads stored user data, so it also proves the points were refreshed
		// after the order.
		waitFor(() -> car.isFinishing() && b.isFinishing() && "420".equals(user.getString("pointn")));

		final ListView list = (ListView) open(MyOrderActivity.class, next(b)).findViewById(R.id.list_view);
		// Position 1, after the header, is the newest order, which must be the good just ordered.
		waitFor(() -> list.getCount() > 2 && ((OrderModel) list.getItemAtPosition(1)).name_prize.equals("折叠晴雨伞"));
	}
}
