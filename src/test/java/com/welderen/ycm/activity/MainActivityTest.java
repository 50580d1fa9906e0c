/*
 * Drives the main screen under Robolectric. Tapping each bottom tab must bring up its fragment,
 * back from another tab must return to the home tab, and back on the home tab must open a quit
 * confirmation whose positive button finishes the activity. A recreated activity must keep one
 * fragment. The helper shown flushes pending fragment transactions before it looks for the visible
 * fragment, so every assertion sees the state after the tab switch.
 */
package com.welderen.ycm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import com.welderen.ycm.AppTest;
import com.welderen.ycm.R;
import com.welderen.ycm.fragment.ActivityFragment;
import com.welderen.ycm.fragment.HomeFragment;
import com.welderen.ycm.fragment.MoreFragment;
import com.welderen.ycm.fragment.MyFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTest {

	/** The fragment shown once the tab switch has been carried out (the lists' replies are not waited for). */
	private static Class<?> shown(MainActivity main) {
		// Fragment transactions from a tab switch are committed asynchronously. Without flushing
		// them here, the previous tab's fragment could still be the visible one.
		main.getSupportFragmentManager().executePendingTransactions();
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f != null && f.isVisible())
				return f.getClass();
		// Null when no fragment is visible, which fails any comparison with a fragment class.
		return null;
	}

	@Test
	public void tabsShowTheirFragmentsAndBackReturnsHomeThenAsksToQuit() throws Exception {
		signIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(HomeFragment.class, shown(main));
		// tabs and shows are parallel arrays: a click on tabs[i] must show shows[i].
		int[] tabs = { R.id.rb_activity, R.id.rb_my, R.id.rb_more };
		Class<?>[] shows = { ActivityFragment.class, MyFragment.class, MoreFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			assertEquals(shows[i], shown(main));
		}
		// The first back press from the last tab returns to the home fragment and re-checks the
		// home radio button instead of closing the activity.
		main.onBackPressed();
		assertEquals(HomeFragment.class, shown(main));
		assertTrue(((RadioButton) main.findViewById(R.id.rb_home)).isChecked());
		assertFalse(main.isFinishing());

		// A second back press, now on the home tab, opens a confirmation whose message embeds the
		// app name.
		main.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否确认退出" + main.getString(R.string.app_name) + "？", shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the button click on the main looper before checking that the
		// activity is finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void aRecreatedScreenHoldsOneFragmentPerShownTab() throws Exception {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		screen.get().findViewById(R.id.rb_my).performClick();
		// The my tab is selected before recreation. Afterwards the home fragment is shown and the
		// manager holds exactly that one fragment.
		screen.recreate();
		MainActivity main = screen.get();
		assertEquals(HomeFragment.class, shown(main));
		assertEquals(1, main.getSupportFragmentManager().getFragments().size());
	}
}
