package com.welderen.ycm.activity;

import static org.junit.Assert.*;

import android.widget.EditText;

import com.welderen.ycm.*;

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
		modify("654321", "abcdef", "abcdef");
		assertEquals("原密码错误，请重新输入", waitForToast());
		modify("123456", "abcdef", "abcdef");
		assertEquals("密码修改成功，请牢记您的新密码", waitForToast());
		assertTrue(activity.isFinishing());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_id)).setText("ycm001");
		((EditText) login.findViewById(R.id.et_login_pwd)).setText("abcdef");
		login.findViewById(R.id.bt_login).performClick();
		assertEquals(login.getString(R.string.login_success), waitForToast());
	}
}
