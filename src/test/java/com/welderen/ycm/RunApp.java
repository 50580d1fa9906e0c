/*
 * Launches StartActivity under Robolectric and waits until it starts another activity. It then
 * builds that activity from the same intent, prints the texts it shows by walking the view tree,
 * and draws the window into a 480×800 bitmap saved as a PNG. Nothing is asserted; the run only
 * reports what the app reaches.
 */
package com.welderen.ycm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welderen.ycm.activity.StartActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app as the launcher does (README: mvn -q test -Dtest=RunApp): the backend's
 * replacement, StartActivity, the splash, then the screen it leads to, printed with its texts and
 * saved as target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp extends AppTest {

	@Test
	public void start() throws Exception {
		// The splash's shadow is kept so that the intents it starts can be read after it moves on
		// by itself.
		final ShadowActivity splash = shadowOf(Robolectric.buildActivity(StartActivity.class).setup().get());
		// Uses peek so the intent is not consumed while polling; getNextStartedActivity below
		// consumes it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return splash.peekNextStartedActivity() != null;
			}
		});
		Intent next = splash.getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		// Building with the splash's intent passes its extras on to the next screen.
		Activity activity = Robolectric.buildActivity(screen, next).setup().get();
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen reached: " + screen.getSimpleName());
		printTexts(root);
		// Measuring and laying out at exactly 480×800 makes the drawing fill the bitmap created
		// below with the same size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality argument of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// Buttons and EditTexts are TextViews too, so they print here, with a hint in brackets
		// when one is set; hidden ones are skipped.
		if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			System.out.println("  " + text.getText() + (text.getHint() != null ? " [" + text.getHint() + "]" : ""));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
