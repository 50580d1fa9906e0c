/*
 * Checks the My tab for a signed-in user: the name, points and level icon shown, the screen each
 * entry opens, the avatar flow from camera through crop to upload, and logout. openMyTab signs in
 * through AppTest, then builds MainActivity, switches to the tab and keeps the activity in main
 * for the tests' clicks. It returns the signed-in user's data.
 */
package com.welderen.ycm.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.welderen.ycm.*;
import com.welderen.ycm.activity.MainActivity;
import com.welderen.ycm.data.UserData;

import java.io.InputStream;
import java.net.URL;
import java.security.Permission;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

public class MyFragmentTest extends AppTest {

	private MainActivity main;

	private UserData openMyTab() throws Exception {
		UserData data = signIn();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_my).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return data;
	}

	@Test
	public void showsNamePointsLevelAndEachEntryOpensItsScreen() throws Exception {
		openMyTab();
		TextView name = (TextView) main.findViewById(R.id.tv_name);
		assertEquals("张师傅 500", name.getText() + " " + ((TextView) main.findViewById(R.id.tv_integral)).getText());
		// Index 2 of getCompoundDrawables is the right-hand drawable (the order is left, top,
		// right, bottom).
		assertEquals(R.drawable.ic_level_1, shadowOf(name.getCompoundDrawables()[2]).getCreatedFromResId());
		String opened = "";
		for (int id : new int[] { R.id.iv_setting, R.id.ll_my_info, R.id.ll_my_car, R.id.ll_my_order,
				R.id.ll_my_integral, R.id.ll_delivery_address, R.id.ll_modify_pwd, R.id.ll_want_recommend,
				R.id.ll_my_recommend }) {
			main.findViewById(id).performClick();
			// Strips ".activity." and "Activity" from the short class name, so
			// ".activity.EditInfoActivity" becomes "EditInfo"; each name is followed by a space.
			opened += shadowOf(main).getNextStartedActivity().getComponent().getShortClassName().replaceAll("\\.activity\\.|Activity", "") + " ";
		}
		// iv_setting and ll_my_info both open EditInfo, which is why it appears twice.
		assertEquals("EditInfo EditInfo Car MyOrder MyIntegral Address ModifyPwd RecommendMember MyRecommendList ", opened);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void headOffersCameraOrAlbumAndTheCropIsUploadedAsJpeg() throws Exception {
		UserData data = openMyTab();
		main.findViewById(R.id.iv_head).performClick();
		assertEquals("[拍照, 相册, 取消]", Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
		// Item 0 is the first entry, 拍照, which should start the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(main).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Intent result = new Intent().putExtra("data", Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888));
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, result); // as the crop app hands it back
		assertEquals("头像修改成功", waitForToast());

		String url = data.getString("picture");
		InputStream in = new URL(url).openStream();
		// Shift binds tighter than OR, so bytes 0xFF and 0xD8 combine to 0xFF00 | 0xD8 = 0xFFD8,
		// the JPEG start-of-image marker.
		assertEquals(0xFFD8, in.read() << 8 | in.read()); // the server serves the JPEG it was sent
		in.close();
		data.cleanData();
		// The stored data has been cleared, so this fresh sign-in must report the same picture
		// URL, which shows the server kept the upload.
		assertEquals(url, signIn().getString("picture"));
	}

	@Test
	public void logoutClearsTheUserAndShowsTheLoginScreen() throws Exception {
		UserData data = openMyTab();
		main.findViewById(R.id.bt_exit).performClick();
		// Installed only after the dialog is open. The finally block removes it even when the
		// click throws, so later code can exit the JVM normally.
		System.setSecurityManager(new SecurityManager() { // refuses ActsManager.exit's System.exit
			public void checkPermission(Permission perm) {
				if (perm.getName().startsWith("exitVM"))
					throw new SecurityException();
			}
		});
		try {
			// The positive button confirms the logout.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			System.setSecurityManager(null);
		}
		assertTrue(data.isEmpty());
		assertEquals(".activity.LoginActivity", shadowOf(main).getNextStartedActivity().getComponent().getShortClassName());
		assertTrue(main.isFinishing());
	}
}
