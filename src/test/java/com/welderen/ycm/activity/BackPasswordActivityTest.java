/*
 * Opens the forgotten-password screen through the login screen's button. It checks that a badly
 * formed phone number is refused locally. It then checks that an accepted number starts a
 * 60-second countdown on the send button.
 */
package com.welderen.ycm.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.*;

import com.welderen.ycm.*;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class BackPasswordActivityTest extends AppTest {

	@Test
	public void invalidPhoneIsRefusedAndAKnownOneGetsTheServersMsgWhileCountingDown() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.bt_forget_password).performClick();
		BackPasswordActivity activity = Robolectric.buildActivity(BackPasswordActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		EditText phone = (EditText) activity.findViewById(R.id.et_phone);
		Button button = (Button) activity.findViewById(R.id.bt_back_password);
		// Ten digits starting with 2 fail the format check; no dialog appears, so nothing was
		// sent.
		phone.setText("2380013800");
		button.performClick();
		assertEquals("手机号码格式不正确", String.valueOf(phone.getError()));
		assertNull(ShadowDialog.getLatestDialog());

		phone.setText("13800138000");
		button.performClick();
		assertEquals("新密码已通过短信发送到您的手机，请查收", waitForToast());
		// After the server's message the button is disabled and its label carries the seconds
		// left, starting at 60.
		assertEquals("短信获取新密码(60)", button.getText().toString());
		assertFalse(button.isEnabled());
		// Advancing the main looper's clock by 60 seconds runs the countdown to its end, which
		// restores the label and enables the button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("短信获取新密码", button.getText().toString());
		assertTrue(button.isEnabled());
	}
}
