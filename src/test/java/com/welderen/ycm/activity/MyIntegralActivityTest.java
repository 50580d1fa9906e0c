/*
 * Checks the points screen. After sign-in, the level, current points and lifetime points labels
 * fill from the server. The gained tab lists three records, and switching to the spent tab first
 * empties the list, then fills it with three spending records. The rule button opens the web
 * screen with the rule page's title and address. waitForRows tests the row count and row 0's
 * remark in one condition, so a stale list of the same size cannot satisfy it.
 */
package com.welderen.ycm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.*;

import com.welderen.ycm.*;
import com.welderen.ycm.model.IntegralRecordModel;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyIntegralActivityTest extends AppTest {

	/** Waits until the list holds n rows, the newest with the given remark. */
	static void waitForRows(ListView list, int n, String newest) throws Exception {
		waitFor(() -> list.getCount() == n && ((IntegralRecordModel) list.getItemAtPosition(0)).remark.equals(newest));
	}

	@Test
	public void showsTheReloggedRecordAndGainedOrSpentPoints() throws Exception {
		// Stored points start at 1, so the expected 500 cannot come from the stored value.
		signIn().save("pointn", "1");
		MyIntegralActivity activity = Robolectric.buildActivity(MyIntegralActivity.class).setup().get();
		TextView[] labels = { (TextView) activity.findViewById(R.id.tv_level),
				(TextView) activity.findViewById(R.id.tv_integral),
				(TextView) activity.findViewById(R.id.tv_history_integral) };
		waitFor(() -> (labels[0].getText() + " " + labels[1].getText() + " " + labels[2].getText())
				.equals("会员等级：2 当前积分：500 历史累计积分：800"));
		ListView list = (ListView) activity.findViewById(R.id.lv_record);
		waitForRows(list, 3, "产品码积分：空调滤清器");
		activity.findViewById(R.id.tv_tab_lose).performClick();
		assertEquals(0, list.getCount()); // the gained points' cached rows are not shown as spent ones
		waitForRows(list, 3, "积分兑换：车载吸尘器 x1");
		// Renders row 0 through the adapter to check the points cell's format: a number followed
		// by its unit.
		assertEquals("200分", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_point)).getText());

		activity.findViewById(R.id.bt_rule).performClick();
		Intent rule = shadowOf(activity).getNextStartedActivity();
		assertEquals(".activity.WebViewActivity 积分规则 http://www.app-host.example:5008/HtmlPage/PointsRule.html",
				rule.getComponent().getShortClassName() + " " + rule.getStringExtra("title") + " " + rule.getStringExtra("url"));
	}
}
