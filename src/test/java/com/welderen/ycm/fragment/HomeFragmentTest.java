/*
 * Exercises the home tab. The notice gallery loads five notices with their pictures, advances on
 * its own, and each notice opens the screen for its type. A failed notice load shows a retry
 * message that reloads when tapped, and the five tiles open their screens. The quick code box
 * turns a 16-digit code into points once and then reports it as used, and a reply arriving after
 * the activity is destroyed starts nothing. home sets main, which the helpers loading, waitLoaded
 * and started read; started waits for a pending start without consuming it, then takes it.
 */
package com.welderen.ycm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welderen.ycm.AppTest;
import com.welderen.ycm.R;
import com.welderen.ycm.activity.LotteryActivity;
import com.welderen.ycm.activity.MainActivity;
import com.welderen.ycm.activity.MyOrderActivity;
import com.welderen.ycm.activity.RecommendMemberActivity;
import com.welderen.ycm.activity.WantExchangeActivity;
import com.welderen.ycm.activity.WantIntegralActivity;
import com.welderen.ycm.activity.WebViewActivity;
import com.welderen.frame.https.NetWork;
import com.welderen.ycm.weidget.NoticeGallery;
import com.welderen.ycm.weidget.PointsGroup;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class HomeFragmentTest extends AppTest {

	private MainActivity main;

	private MainActivity home() {
		return main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private TextView loading() {
		return (TextView) main.findViewById(R.id.tv_notice_loading);
	}

	private void waitLoaded() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The loading label is hidden once the notices have arrived.
				return loading().getVisibility() == View.GONE;
			}
		});
	}

	private Intent started() throws Exception {
		final ShadowActivity shadow = shadowOf(main);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadow.peekNextStartedActivity() != null;
			}
		});
		return shadow.getNextStartedActivity();
	}

	@Test
	public void noticesShowTheirPicturesAdvanceAndOpenTheScreenOfTheirType() throws Exception {
		home();
		waitLoaded();
		final NoticeGallery gallery = (NoticeGallery) main.findViewById(R.id.gl_notice);
		final RadioGroup points = (RadioGroup) main.findViewById(R.id.pg_selected);
		// One dot per notice.
		assertEquals(5, points.getChildCount());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ImageView notice = (ImageView) gallery.getSelectedView();
				Drawable d = notice == null ? null : notice.getDrawable();
				// A picture has loaded once the selected notice's drawable no longer comes from
				// the placeholder resource.
				return d != null && shadowOf(d).getCreatedFromResId() != R.drawable.default_image;
			}
		});
		// The checked dot id serves as an index from 0 to 4, so the next dot is (shown + 1) % 5;
		// for example, 4 wraps to 0.
		final int shown = points.getCheckedRadioButtonId();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return points.getCheckedRadioButtonId() == (shown + 1) % 5;
			}
		});

		// screens[i] is the screen expected for notice i.
		Class<?>[] screens = { LotteryActivity.class, WantIntegralActivity.class, WantExchangeActivity.class,
				RecommendMemberActivity.class, WebViewActivity.class };
		// The gallery position minus the dot index is notice 0's position. For example, position 7
		// with dot 2 gives 5, and adding i then selects notice i.
		int first = gallery.getSelectedItemPosition() - points.getCheckedRadioButtonId();
		Intent next = null;
		for (int i = 0; i < 5; i++) {
			gallery.setSelection(first + i);
			gallery.performItemClick(gallery.getSelectedView(), gallery.getSelectedItemPosition(), 0);
			next = started();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
		// The last notice opens the web screen. Building it from that intent shows the notice's
		// title and HTML content.
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
		assertEquals("积分商城年终回馈活动开始啦", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("<p>12月1日至12月31日，积分商城全场商品兑换享额外折扣，部分商品低至8折。</p>",
				shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
		((PointsGroup) points).initPoints(1); // one notice left: no dots
		assertEquals(0, points.getChildCount());
	}

	@Test
	public void failedLoadSaysSoAndATapRetries() throws Exception {
		// Builds the screen inside offline, and the second argument waits for the failure message.
		offline(() -> home(), () -> loading().getText().toString().equals("公告加载失败，点击重试"));
		loading().performClick();
		waitLoaded();
		// The retried load brings back all five dots.
		assertEquals(5, ((RadioGroup) main.findViewById(R.id.pg_selected)).getChildCount());
	}

	@Test
	public void tilesOpenTheirScreens() throws Exception {
		home();
		int[] tiles = { R.id.iv_want_integral, R.id.iv_want_exchange, R.id.iv_want_lottery,
				R.id.iv_want_recommend, R.id.iv_my_exchange };
		Class<?>[] screens = { WantIntegralActivity.class, WantExchangeActivity.class, LotteryActivity.class,
				RecommendMemberActivity.class, MyOrderActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			main.findViewById(tiles[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void quickIntegralTurnsACodeIntoPointsOnce() throws Exception {
		signIn();
		home();
		EditText code = (EditText) main.findViewById(R.id.et_code);
		// Only twelve digits, so the quick button refuses with a field error and starts nothing.
		for (char c : "111122223333".toCharArray())
			code.append(String.valueOf(c));
		main.findViewById(R.id.bt_quick_integral).performClick();
		assertEquals("请输入16位防伪码", code.getError().toString());
		assertNull(shadowOf(main).getNextStartedActivity());

		for (char c : "4444".toCharArray())
			code.append(String.valueOf(c));
		assertEquals("1111 2222 3333 4444", code.getText().toString());
		main.findViewById(R.id.bt_quick_integral).performClick();
		Intent result = started();
		assertEquals("机油滤清器", result.getStringExtra("name"));
		assertEquals("恭喜您获得100积分，当前可用积分600分", result.getStringExtra("text"));

		// Sending the same code again is answered as already used, with an empty name.
		main.findViewById(R.id.bt_quick_integral).performClick();
		result = started();
		assertEquals("", result.getStringExtra("name"));
		assertEquals("产品码1111222233334444已被使用", result.getStringExtra("text"));
	}

	@Test
	public void aQuickIntegralReplyAfterTheScreenIsGoneIsDropped() throws Exception {
		signIn();
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		main = screen.get();
		EditText code = (EditText) main.findViewById(R.id.et_code);
		for (char c : "9999888877776666".toCharArray())
			code.append(String.valueOf(c));
		main.findViewById(R.id.bt_quick_integral).performClick();
		// Destroys the activity while the request is still running.
		screen.pause().stop().destroy();
		// Joins every thread whose class name starts with NetWork's, so its reply is posted before
		// the looper runs.
		for (Thread request : Thread.getAllStackTraces().keySet())
			if (request.getClass().getName().startsWith(NetWork.class.getName()))
				request.join();
		// Running the looper delivers the late reply. No started intent shows that the destroyed
		// screen dropped it.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
