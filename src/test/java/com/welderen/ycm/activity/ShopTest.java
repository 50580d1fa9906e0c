package com.welderen.ycm.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welderen.ycm.AppTest;
import com.welderen.ycm.R;

import java.net.URL;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Helpers of the points shop's tests. */
abstract class ShopTest extends AppTest {

	static <T extends Activity> T open(Class<T> c, Intent intent) {
		// setup drives the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static View view(Object root, int id) {
		// Accepts either an Activity or a View as the root of the search.
		return root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
	}

	static String text(Object root, int id) {
		return ((TextView) view(root, id)).getText().toString();
	}

	/** Sets up backend state (a cart row) directly, as the user's other device would. */
	static void send(String query) throws Exception {
		// Opening the stream is enough to send the request; the reply is not read. Requires the
		// ycm.server system property.
		new URL(System.getProperty("ycm.server") + "?" + query).openStream().close();
	}

	static AlertDialog dialogAfter(final AlertDialog old) throws Exception {
		// Waits for a dialog other than old. Passing null waits for any dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != old);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits until the row shows the picture loaded from the backend instead of the placeholder. */
	static void waitForPicture(View row) throws Exception {
		final ImageView pic = (ImageView) row.findViewById(R.id.iv_pic);
		// The picture counts as loaded once the drawable no longer comes from the placeholder
		// resource.
		waitFor(() -> shadowOf(pic.getDrawable()).getCreatedFromResId() != R.drawable.default_image);
	}
}
