/*
 * Checks the login form. Blank fields are refused before anything is sent, a wrong password leaves
 * no user data, and the right one stores the user's fields and starts MainActivity.
 */
package com.welderen.ycm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.welderen.ycm.AppTest;
import com.welderen.ycm.R;
import com.welderen.ycm.data.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

	/**
	 * A fresh activity is built for each attempt so that no text or state carries over from an
	 * earlier one.
	 */
	private LoginActivity login(String account, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_login_id)).setText(account);
		((EditText) activity.findViewById(R.id.et_login_pwd)).setText(password);
		activity.findViewById(R.id.bt_login).performClick();
		return activity;
	}

	@Test
	public void emptyAccountOrPasswordIsRefusedBeforeSending() {
		// An account of only spaces is refused, so the account is trimmed before it is checked.
		LoginActivity activity = login("  ", "123456");
		assertEquals(activity.getString(R.string.input_id), ShadowToast.getTextOfLatestToast());
		activity = login("ycm001", "");
		assertEquals(activity.getString(R.string.input_pwd), ShadowToast.getTextOfLatestToast());
		// The assertion covers both refusals above.
		assertNull("no progress dialog: nothing was sent", ShadowDialog.getLatestDialog());
	}

	@Test
	public void wrongPasswordIsRefusedAndTheRightOneSignsIn() throws Exception {
		LoginActivity activity = login("ycm001", "654321");
		assertEquals(activity.getString(R.string.login_fail), waitForToast());
		UserData data = UserData.getInstance(RuntimeEnvironment.getApplication());
		// A failed login stores nothing locally.
		assertTrue(data.isEmpty());

		activity = login("ycm001", "123456");
		assertEquals(activity.getString(R.string.login_success), waitForToast());
		// The stored fields come from the server's answer for this account.
		assertEquals("1", data.getString("id_user"));
		assertEquals("张师傅", data.getString("name_user"));
		assertEquals("500", data.getString("pointn"));
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
