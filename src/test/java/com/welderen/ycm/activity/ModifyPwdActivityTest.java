/*
 * Checks the change-password screen. Three local checks each refuse with their own toast before
 * any request: the old password, a new password of at least six characters, and a matching repeat.
 * A wrong old password is then refused by the backend, and the right one succeeds and closes the
 * screen. modify fills the three fields, taps the button and returns the latest toast, which only
 * reflects the synchronous checks; backend replies are awaited with waitForToast.
 */
package com.welderen.ycm.activity;

import static org.junit.Assert.*;

import android.widget.EditText;

import com.welderen.ycm.*;
import com.welderen.ycm.app.MjkdApplication;
import com.welderen.ycm.data.UserData;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ModifyPwdActivityTest extends AppTest {

	private ModifyPwdActivity activity;

	private String modify(String old, String pwd, String again) {
		((EditText) activity.findViewById(R.id.et_old_pwd)).setText(old);
		((EditText) activity.findViewById(R.id.et_new_pwd)).setText(pwd);
		((EditText) activity.findViewById(R.id.et_new_pwd_sure)).setText(again);
		activity.findViewById(R.id.bt_modify).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void shortUnlikeOrWrongPasswordsAreRefusedThenTheNewOneSignsIn() throws Exception {
		signIn();
		activity = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
		assertEquals("请输入正确的原密码", modify("12345", "abcdef", "abcdef"));
		assertEquals("请输入至少6位的新密码", modify("123456", "abcde", "abcde"));
		assertEquals("两次密码输入不一致", modify("123456", "abcdef", "abcdeg"));
		// A well-formed but wrong old password passes the local checks, so the refusal comes from
		// the server's reply.
		modify("654321", "abcdef", "abcdef");
		assertEquals("原密码错误，请重新输入", waitForToast());
		modify("123456", "abcdef", "abcdef");
		assertEquals("密码修改成功，请牢记您的新密码", waitForToast());
		assertTrue(activity.isFinishing());
		// the silent re-login now signs in with the new password and refreshes the points
		UserData data = UserData.getInstance(activity);
		// Resets the stored points so that reading 500 afterwards proves the refresh stored fresh
		// data, which needs the re-login with the new password to succeed.
		data.save("pointn", "0");
		MjkdApplication.getInstance().refreshUserData();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "500".equals(data.getString("pointn"));
			}
		});
	}
}
