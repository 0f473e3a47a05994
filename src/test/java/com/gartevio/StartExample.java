package com.gartevio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.gartevio.start.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static com.gartevio.GameTestSupport.*;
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
		// A host with no network, as this machine has none; frames run as the clock moves on.
		freshStart();
		Robolectric.buildActivity(StartActivity.class).setup();
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
					.getActivityInfo(next.getComponent(), PackageManager.GET_META_DATA);
			String orientation = info.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "land" : "port";
			Activity activity = show(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
					next, orientation).get();
			play(3000);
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
