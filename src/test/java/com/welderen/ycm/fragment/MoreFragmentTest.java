/*
 * Checks the More tab of the main screen: each entry opens the expected screen, in-app web page or
 * browser link; the update check reports the newest version; sharing sends the download text
 * through a chooser. moreTab builds MainActivity and switches to the tab. click presses a view and
 * takes the intent it started. open checks which screen that intent names and builds that screen,
 * so its own entries can be pressed in turn.
 */
package com.welderen.ycm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.welderen.ycm.AppTest;
import com.welderen.ycm.R;
import com.welderen.ycm.activity.AboutUsActivity;
import com.welderen.ycm.activity.FriendLinksActivity;
import com.welderen.ycm.activity.HelpCenterActivity;
import com.welderen.ycm.activity.KnowledgeActivity;
import com.welderen.ycm.activity.MainActivity;
import com.welderen.ycm.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MoreFragmentTest extends AppTest {

	private static MainActivity moreTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_more).performClick();
		// Runs whatever the tab switch queued on the main thread before the tab's buttons are
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Pops the next intent that activity started, or gives null when it started none, which
		// fails the caller's assertions with a NullPointerException.
		return shadowOf(a).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void assertPage(String title, String url, Intent web) {
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(title, web.getStringExtra("title"));
		// A prefix match, because the about-us address ends in "?v=" followed by a value the test
		// does not pin; the failure message shows the whole URL.
		assertTrue(web.getStringExtra("url"), web.getStringExtra("url").startsWith(url));
	}

	private static void assertBrowser(String url, Intent view) {
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(url, view.getDataString());
	}

	@Test
	public void entriesOpenTheirScreensAndPages() {
		MainActivity main = moreTab();
		HelpCenterActivity help = open(HelpCenterActivity.class, click(main, R.id.bt_help_center));
		assertPage("积分规则", "http://www.points-portal.example:5008/HtmlPage/PointsRule.html", click(help, R.id.ll_rule));
		assertPage("常见问题", "http://www.points-portal.example:5008/HtmlPage/Faq.html", click(help, R.id.ll_order_center));
		assertPage("关于会员俱乐部", "http://www.club-portal.example:5008/HtmlPage/ClubIntr.html?v=", click(main, R.id.bt_about_us));

		FriendLinksActivity links = open(FriendLinksActivity.class, click(main, R.id.bt_friend_links));
		assertBrowser("http://www.acme-oil.example/", click(links, R.id.ll_official_website));
		assertBrowser("http://acmeoil-shop.example/", click(links, R.id.ll_tmall));
		assertBrowser("http://e.weibo.com/acmeoil", click(links, R.id.ll_weibo));

		assertEquals(KnowledgeActivity.class.getName(), click(main, R.id.bt_knowledge_share).getComponent().getClassName());
		assertEquals(AboutUsActivity.class.getName(), click(main, R.id.bt_contact_us).getComponent().getClassName());
	}

	@Test
	public void checkForUpdateSaysItIsTheNewest() throws Exception {
		// Under the Umeng stub the check answers status 1 ("no update") through a post to the main
		// looper after this click returns.
		moreTab().findViewById(R.id.bt_check_update).performClick();
		assertEquals("已是最新版本", waitForToast());
	}

	@Test
	public void shareOpensTheChooserWithTheDownloadText() {
		moreTab().findViewById(R.id.bt_share_friend).performClick();
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real share intent under EXTRA_INTENT, so the action and text are
		// read from that inner intent.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("金牌技师积分下载地址：http://appstore.download-site.example/viewapp.aspx?id=109",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
