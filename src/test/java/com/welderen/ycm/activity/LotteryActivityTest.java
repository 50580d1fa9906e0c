/*
 * Drives the lottery screen. Each draw asks for confirmation, the first one also asks for a
 * questionnaire, and the wheel stops on the place of the level won. Afterwards the remaining
 * points, the count of prizes waiting for exchange and the prize list all update. The static
 * helpers text, open, draw and answer are package-private and are also used by
 * LotteryActivityNoPointsTest.
 */
package com.welderen.ycm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welderen.ycm.AppTest;
import com.welderen.ycm.R;
import com.welderen.ycm.data.UserData;
import com.welderen.ycm.weidget.Circleview;
import com.welderen.ycm.weidget.QuestionnaireDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class LotteryActivityTest extends AppTest {

	static {
		// It is set in a static block so that it is in place before any test in the class runs.
		System.setProperty("ycm.seed", "1"); // the server's draws give levels 3, 3, 0, 0, ...
	}

	static String text(LotteryActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the screen and waits for the running draw's info. */
	static LotteryActivity open() throws Exception {
		final LotteryActivity a = Robolectric.buildActivity(LotteryActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.tv_info).length() > 0;
			}
		});
		return a;
	}

	/** Taps the wheel's button and confirms; returns the confirmation's message. */
	static CharSequence draw(LotteryActivity a) {
		// The wheel's button has the plain id 1 rather than an R.id.
		a.findViewById(1).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The message is read through the shadow because AlertDialog offers no public getter for
		// it.
		return ((ShadowAlertDialog) Shadow.extract(confirm)).getMessage();
	}

	/** Waits for the questionnaire, picks option B and submits it. */
	static Dialog answer() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof QuestionnaireDialog;
			}
		});
		Dialog q = ShadowDialog.getLatestDialog();
		((RadioGroup) ((ViewGroup) q.findViewById(R.id.tv_question).getParent()).getChildAt(1)).getChildAt(1).performClick();
		q.findViewById(R.id.bt_confirm).performClick();
		return q;
	}

	@Test
	public void answeredQuestionThenDrawStopsOnTheLevelAndRefreshesPrizesAndPoints() throws Exception {
		final UserData user = signIn();
		final LotteryActivity a = open();
		assertTrue(text(a, R.id.tv_rule).startsWith("1. 每次抽奖消耗50积分"));
		assertEquals("每次抽奖消耗50积分，您当前可用积分500。", text(a, R.id.tv_info));
		assertEquals("0", text(a, R.id.tv_wait_exchange));

		// The confirmation repeats the info line and adds 是否继续？.
		assertEquals("每次抽奖消耗50积分，您当前可用积分500。是否继续？", draw(a));
		Dialog q = answer();
		assertEquals("您的维修厂平时最常用哪类机油滤清器？", ((TextView) q.findViewById(R.id.tv_question)).getText());

		assertEquals("恭喜您，抽中了3等奖", waitForToast()); // shown when the wheel stops
		// The wheel's angle is read by reflection from its private field named "Angel".
		Field angle = a.wheel.getClass().getDeclaredField("Angel");
		angle.setAccessible(true);
		// The modulo folds away full turns; for example, an angle of 1740 gives 1740 % 360 = 300,
		// inside the expected range.
		float place = angle.getFloat(a.wheel) % 360; // level 3 is the wheel's place 5, at 300°
		assertTrue(place + "°", place >= 300 && place < 310 && a.wheel.isStopRoter() && !q.isShowing());
		// The info line drops by the 50-point cost at once, from 500 to 450.
		assertEquals("每次抽奖消耗50积分，您当前可用积分450。", text(a, R.id.tv_info));
		// The stored points and the waiting-exchange count change later than the info line, so the
		// test waits for both.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "450".equals(user.getString("pointn")) && "1".equals(text(a, R.id.tv_wait_exchange));
			}
		});
		ListView list = (ListView) a.findViewById(R.id.lv_record);
		TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name);
		assertEquals("3等奖：50元话费充值卡", row.getText().toString());
	}

	@Test
	public void aTapWithoutTheDrawsInfoDoesNothing() throws Exception {
		// not signed in: the server refuses the draw's info, so the screen never holds one
		LotteryActivity a = Robolectric.buildActivity(LotteryActivity.class).setup().get();
		// With no draw info the tap is ignored, so no confirmation dialog appears.
		a.findViewById(1).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Threads that turn a wheel. */
	private static int wheels() {
		// It counts every Circleview frame on every live thread's stack, so it rises by one for
		// each such frame.
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().equals(Circleview.class.getName()))
					n++;
		return n;
	}

	@Test
	public void theWheelStopsTurningWithTheScreen() throws Exception {
		signIn();
		ActivityController<LotteryActivity> screen = Robolectric.buildActivity(LotteryActivity.class).setup();
		// The count is taken after setup, so it includes this screen's wheel; destroying the
		// screen must lower it by exactly one.
		int turning = wheels();
		screen.pause().stop().destroy();
		waitFor(() -> wheels() == turning - 1);
	}
}
