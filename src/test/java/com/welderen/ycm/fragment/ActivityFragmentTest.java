/*
 * Checks the news tab of the main screen. Its list shows three bulletins, the first with its title
 * and time, and tapping the second opens the web screen with that bulletin's title and HTML
 * content passed as extras.
 */
package com.welderen.ycm.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welderen.ycm.AppTest;
import com.welderen.ycm.R;
import com.welderen.ycm.activity.MainActivity;
import com.welderen.ycm.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ActivityFragmentTest extends AppTest {

	@Test
	public void newsTabListsBulletinsAndOpensOne() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_activity).performClick();
		// Runs the tab switch's queued work on the main looper so the fragment and its list exist.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = main.findViewById(R.id.list_view);
		// Counts child views, so the rows must have been laid out.
		waitFor(() -> list.getChildCount() == 3);
		View row = list.getChildAt(0);
		assertEquals("积分商城年终回馈活动开始啦", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("2026-12-01 09:00:00", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());

		// Position 1 is the second bulletin, because this list has no header row.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("新产品码积分规则说明", web.getStringExtra("title"));
		assertEquals("<p>自11月1日起，每个滤清器包装内的16位产品码可兑换一次积分，积分数以产品为准。</p>",
				web.getStringExtra("content"));
	}
}
