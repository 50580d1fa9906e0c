/*
 * Pages through the knowledge list. It checks that a failed load-more leaves the same page to be
 * asked for again, and that an item opens the web screen with its title and content. It ends by
 * checking that a tap on the top row with no pull does not block scrolling.
 */
package com.welderen.ycm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.welderen.ycm.AppTest;
import com.welderen.ycm.R;
import com.welderen.ycm.weidget.PullListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class KnowledgeActivityTest extends AppTest {

	@Test
	public void pagesKnowledgeAndOpensAnItem() throws Exception {
		KnowledgeActivity activity = Robolectric.buildActivity(KnowledgeActivity.class).setup().get();
		PullListView list = activity.findViewById(R.id.lv_knowledge);
		TextView footer = activity.findViewById(R.id.tv_load_msg);
		// header + 10 rows + footer
		waitFor(() -> list.getCount() == 12);
		// Child 0 is the header, so child 1 is the first item.
		assertEquals("机油滤清器多久更换一次", ((TextView) list.getChildAt(1)).getText().toString());
		assertEquals(activity.getString(R.string.pull_listview_click_to_load), footer.getText().toString());

		String loading = activity.getString(R.string.pull_listview_loading);
		// The load-more tap runs inside offline(...), and the wait ends once the footer is no
		// longer showing the loading text.
		offline(() -> activity.findViewById(R.id.rl_loadmore).performClick(),
				() -> !loading.equals(footer.getText().toString()));
		// the page that failed is asked for again
		assertEquals(activity.getString(R.string.pull_listview_click_to_load), footer.getText().toString());
		activity.findViewById(R.id.rl_loadmore).performClick();
		// 14 is the header, 12 items and the footer; after the second page the footer reports that
		// everything is shown.
		waitFor(() -> list.getCount() == 14);
		assertEquals("已显示所有数据", footer.getText().toString());

		// Position 11 counts the header, so it is the eleventh item.
		list.performItemClick(null, 11, 0);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("滤清器包装上的参数解读", web.getStringExtra("title"));
		assertEquals("<p>包装上标有过滤精度、适用车型与螺纹规格。</p>", web.getStringExtra("content"));

		// a tap on the top row with nothing pulled leaves the list where it is then scrolled to
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		list.setSelection(5);
		// The short real sleep and a second of looper time let the scroll and any work it posts
		// finish before the position is read.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(list.getFirstVisiblePosition() > 0);
	}
}
