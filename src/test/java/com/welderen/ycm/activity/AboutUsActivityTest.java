/*
 * Checks the about screen's contact rows and that ActsManager's activity stack tracks destroyed
 * screens. The contact rows appear after the screen loads. Only the hotline row answers a click,
 * with a call intent.
 */
package com.welderen.ycm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welderen.frame.manage.ActsManager;
import com.welderen.ycm.AppTest;
import com.welderen.ycm.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutUsActivityTest extends AppTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsContactsAndOnlyTheCallableOneCalls() throws Exception {
		AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		LinearLayout contacts = activity.findViewById(R.id.ll_contact);
		// The rows are filled in after setup, so the test waits for all three before reading any
		// of them.
		waitFor(() -> contacts.getChildCount() == 3);
		View hotline = contacts.getChildAt(0);
		assertEquals("客服热线:", text(hotline, R.id.tv_name));
		assertEquals("工作日 9:00-18:00", text(hotline, R.id.tv_remark));
		assertEquals("4008001234", text(hotline, R.id.tv_tel));

		// A click on the hotline row must start ACTION_CALL with a tel: URI built from the row's
		// number.
		hotline.performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008001234", call.getDataString());

		assertEquals("传真:", text(contacts.getChildAt(1), R.id.tv_name));
		// The fax row has no click handler: performClick returns false and no activity is started.
		assertFalse(contacts.getChildAt(1).performClick());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aScreenTheSystemDestroysLeavesTheActivityStack() {
		AboutUsActivity shown = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		// A second instance runs through to destroy while the first is still shown; the first must
		// stay current, so destroying a screen removes only that screen from the stack.
		Robolectric.buildActivity(AboutUsActivity.class).setup().pause().stop().destroy();
		assertSame(shown, ActsManager.getInstance().getCurrentActivity());
	}
}
