package com.welderen.ycm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.welderen.ycm.AppTest;
import com.welderen.ycm.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** In its own JVM: it spends all the seed user's points. */
public class LotteryActivityNoPointsTest extends AppTest {

	@Test
	public void drawsWithoutEnoughPointsAreRefused() throws Exception {
		signIn();
		final LotteryActivity a = LotteryActivityTest.open();
		// Starting from 500, each draw costs 50, so ten draws bring the balance to 0; left is the
		// balance expected after each draw.
		for (int left = 450; left >= 0; left -= 50) {
			LotteryActivityTest.draw(a);
			// Only the first draw brings up the questionnaire.
			if (left == 450)
				LotteryActivityTest.answer();
			final String info = "每次抽奖消耗50积分，您当前可用积分" + left + "。";
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return info.equals(LotteryActivityTest.text(a, R.id.tv_info));
				}
			});
		}
		// the screen still holds the qualification it opened with: the server refuses
		LotteryActivityTest.draw(a);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("您没有抽奖资格：每次抽奖需要50积分");
			}
		});
		// reopened, the screen refuses by itself, without asking to confirm
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		LotteryActivity b = LotteryActivityTest.open();
		b.findViewById(1).performClick();
		assertEquals("您没有抽奖资格", ShadowToast.getTextOfLatestToast());
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(LotteryActivityTest.text(b, R.id.tv_info).endsWith("可用积分0。"));
	}
}
