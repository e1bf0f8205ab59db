/*
 * Runs the app's launch outside a test run, through JUnitCore, so that RobolectricTestRunner
 * provides the Android environment. Launch.start builds SplashActivity and, for each screen, waits
 * up to 5000 for the next started activity. It prints the screen's class, title and the visible
 * texts of its views, and starts the next activity until none comes. If the screen.png system
 * property is set, the final screen's decor view is drawn into a bitmap and written to that file
 * as a PNG.
 */
package com.valreren.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valreren.app.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric (not a test): starts SplashActivity, follows the activities each screen
 * starts until one stays, prints every screen (activity, title, visible texts) and, with -Dscreen.png=FILE,
 * writes a PNG of the last one.
 */
public class ScreenDump {

	public static void main(String[] args) {
		// Launch must run through the Robolectric runner, so main invokes JUnitCore on it instead
		// of calling it directly.
		Result result = new JUnitCore().run(Launch.class);
		for (Failure f : result.getFailures()) {
			System.err.println(f.getTrace());
		}
		// The exit status is 0 only when the run had no failures, and each failure's trace goes to
		// standard error first.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public static class Launch {
		@Test
		public void start() throws Exception {
			Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
			Intent next;
			while (true) {
				// The wait comes before print, so each screen is printed after it has had time to
				// settle, and a screen that starts nothing within 5000 ends the loop as the last
				// one.
				next = AppRun.nextActivity(activity, 5000);
				print(activity);
				if (next == null) {
					break;
				}
				activity = AppRun.start(next);
			}
			String png = System.getProperty("screen.png");
			if (png != null && !png.isEmpty()) {
				System.out.println("PNG " + screenshot(activity, new File(png)).getAbsolutePath());
			}
		}

		private static void print(Activity activity) {
			View decor = activity.getWindow().getDecorView();
			System.out.println("SCREEN " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
			System.out.println("TITLE " + activity.getTitle());
			printTexts(decor);
		}

		private static void printTexts(View v) {
			// An invisible or gone view is skipped together with all of its children.
			if (v.getVisibility() != View.VISIBLE) {
				return;
			}
			if (v instanceof TextView) {
				CharSequence t = ((TextView) v).getText();
				if (t != null && t.length() > 0) {
					System.out.println("TEXT " + t);
				}
			}
			if (v instanceof ViewGroup) {
				ViewGroup g = (ViewGroup) v;
				for (int i = 0; i < g.getChildCount(); i++) {
					printTexts(g.getChildAt(i));
				}
			}
		}

		private static File screenshot(Activity activity, File out) throws Exception {
			View decor = activity.getWindow().getDecorView();
			// The bitmap takes the decor view's laid-out size; a zero width or height makes
			// createBitmap throw.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			// getAbsoluteFile makes getParentFile non-null even for a bare file name such as
			// "out.png".
			out.getAbsoluteFile().getParentFile().mkdirs();
			try (OutputStream os = new FileOutputStream(out)) {
				// PNG is lossless, so the quality value 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			}
			return out;
		}
	}
}
