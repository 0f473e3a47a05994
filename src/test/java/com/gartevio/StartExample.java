package com.gartevio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;

import com.gartevio.start.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the game under Robolectric as its host would: builds the launcher, follows every
 * activity started from it, and writes a picture of each screen to target/screens (or the folder
 * in -Dscreens.dir). Run it with the README's start command; it is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		File dir = new File(System.getProperty("screens.dir", "target/screens"));
		dir.mkdirs();
		// Frames run only as the clock moves on, as on a device; the menu's animations never end.
		ShadowChoreographer.setPaused(true);
		// This machine has no way out, so the host gives the app no network.
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
					.getActivityInfo(next.getComponent(), PackageManager.GET_META_DATA);
			if (info.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				RuntimeEnvironment.setQualifiers("land");
			} else if (info.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				RuntimeEnvironment.setQualifiers("port");
			}
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
			activity = controller.get();
			// The window gains focus once it has been drawn; then the screen runs for three seconds.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			controller.windowFocusChanged(true);
			for (int frame = 0; frame < 180; frame++) {
				shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
			}
			View screen = activity.getWindow().getDecorView();
			Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(picture));
			File file = new File(dir, activity.getClass().getSimpleName() + ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen: " + file.getAbsolutePath());
		}
	}
}
