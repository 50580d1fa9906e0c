/*
 * Checks where the splash screen leads: with no stored user it starts the login screen, and with a
 * stored user id it starts the main screen. splash waits without consuming the intent until the
 * splash has started something, since that start may come later, then takes it.
 */
package com.welderen.ycm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welderen.ycm.AppTest;
import com.welderen.ycm.data.UserData;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class StartActivityTest extends AppTest {

	private Intent splash() throws Exception {
		final ShadowActivity shadow = shadowOf(Robolectric.buildActivity(StartActivity.class).setup().get());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadow.peekNextStartedActivity() != null;
			}
		});
		return shadow.getNextStartedActivity();
	}

	@Test
	public void withoutStoredUserLeadsToLogin() throws Exception {
		assertEquals(LoginActivity.class.getName(), splash().getComponent().getClassName());
	}

	@Test
	public void withStoredUserLeadsToMain() throws Exception {
		// Stores the user id before the splash is built, so the splash can pick the main screen.
		UserData.getInstance(RuntimeEnvironment.getApplication()).save("id_user", "1");
		assertEquals(MainActivity.class.getName(), splash().getComponent().getClassName());
	}
}
