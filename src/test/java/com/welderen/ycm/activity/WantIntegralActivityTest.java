/*
 * Covers the enter-a-code screen. The code field groups digits in fours as they are typed, and a
 * code shorter than 16 digits is refused with a field error and starts nothing. The delete icon
 * clears the field. A valid code leads to a result screen with the good's name and the points
 * gained, and an unknown code leads to a failure result with the name hidden and the server's
 * message as text. submit taps the button, waits for the started intent and builds the result
 * activity from it.
 */
package com.welderen.ycm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welderen.ycm.AppTest;
import com.welderen.ycm.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class WantIntegralActivityTest extends AppTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Sends the typed code and opens the result screen it leads to. */
	private static WantIntegralResultActivity submit(WantIntegralActivity screen) throws Exception {
		screen.findViewById(R.id.bt_submit).performClick();
		final ShadowActivity shadow = shadowOf(screen);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadow.peekNextStartedActivity() != null;
			}
		});
		Intent next = shadow.getNextStartedActivity();
		return Robolectric.buildActivity(WantIntegralResultActivity.class, next).setup().get();
	}

	@Test
	public void codeGivesPointsOrTheServersMessage() throws Exception {
		signIn();
		WantIntegralActivity screen = Robolectric.buildActivity(WantIntegralActivity.class).setup().get();
		EditText code = (EditText) screen.findViewById(R.id.et_code);
		screen.findViewById(R.id.bt_submit).performClick();   // empty: the field shows its error
		shadowOf(Looper.getMainLooper()).idle();
		// Types fifteen digits one at a time, as a keyboard would, so the grouping runs after each
		// one.
		for (char c : "555566667777888".toCharArray())
			code.append(String.valueOf(c));
		// A space follows every fourth digit: 15 digits show as groups of 4, 4, 4 and 3.
		assertEquals("5555 6666 7777 888", code.getText().toString());
		screen.findViewById(R.id.bt_submit).performClick();
		assertEquals("请输入16位防伪码", code.getError().toString());
		// A refused code starts no result screen.
		assertNull(shadowOf(screen).getNextStartedActivity());

		code.append("8");   // after the layout pass the delete icon follows the text and clears the field
		shadowOf(Looper.getMainLooper()).idle();
		// x at width minus 1 is the field's rightmost pixel, where the icon sits.
		code.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, code.getWidth() - 1, 1, 0));
		assertEquals("", code.getText().toString());
		code.setText("5555666677778888");
		WantIntegralResultActivity result = submit(screen);
		assertEquals("兑换成功", text(result, R.id.tv_title));
		assertEquals("空气滤清器", text(result, R.id.tv_name));
		assertEquals("恭喜您获得50积分，当前可用积分550分", text(result, R.id.tv_content));

		code.setText("0000000000000000");
		// setText goes through the same grouping as typed input.
		assertEquals("0000 0000 0000 0000", code.getText().toString());
		result = submit(screen);
		assertEquals("兑换失败", text(result, R.id.tv_title));
		assertEquals(View.GONE, result.findViewById(R.id.tv_name).getVisibility());
		assertEquals("产品码0000000000000000不存在，请核对后重新输入", text(result, R.id.tv_content));
	}
}
