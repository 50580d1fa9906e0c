package com.welderen.ycm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.welderen.ycm.AppTest;
import com.welderen.ycm.R;
import com.welderen.ycm.data.UserData;
import com.welderen.ycm.model.IntegralRecordModel;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyIntegralActivityTest extends AppTest {

	/** Waits until the list holds n rows, the newest with the given remark. */
	static void waitForRows(final ListView list, final int n, final String newest) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == n
						&& ((IntegralRecordModel) list.getAdapter().getItem(0)).remark.equals(newest);
			}
		});
	}

	@Test
	public void showsTheReloggedRecordAndGainedOrSpentPoints() throws Exception {
		UserData data = signIn();
		data.save(new String[] { "pointn", "level", "pointh" }, new String[] { "1", "0", "2" });
		final MyIntegralActivity activity = Robolectric.buildActivity(MyIntegralActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(activity, R.id.tv_integral).equals("当前积分：500");
			}
		});
		assertEquals("会员等级：2", text(activity, R.id.tv_level));
		assertEquals("历史累计积分：800", text(activity, R.id.tv_history_integral));
		ListView list = (ListView) activity.findViewById(R.id.lv_record);
		waitForRows(list, 3, "产品码积分：空调滤清器");
		activity.findViewById(R.id.tv_tab_lose).performClick();
		waitForRows(list, 3, "积分兑换：车载吸尘器 x1");
		TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_point);
		assertEquals("200分", row.getText().toString());

		activity.findViewById(R.id.bt_rule).performClick();
		Intent rule = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), rule.getComponent().getClassName());
		assertEquals("积分规则", rule.getStringExtra("title"));
		assertEquals("http://www.app-host.example:5008/HtmlPage/PointsRule.html", rule.getStringExtra("url"));
		activity.findViewById(R.id.bt_search).performClick();
		assertEquals(IntegralSearchActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	private static String text(MyIntegralActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
