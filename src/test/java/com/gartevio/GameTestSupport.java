package com.gartevio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.gartevio.start.StartActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the game's screens as the app does and plays them with touches.
 */
public class GameTestSupport {

	/**
	 * A fresh start: the game keeps its state in static fields, which live on between tests.
	 */
	public static void freshStart() {
		ShadowChoreographer.setPaused(true);
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity.arrayOfSolvedPuzzles = new boolean[5];
		MainActivity.isOnline = false;
		MainActivity.rotateMoreAppsImage = null;
		DragActivityV2.lockForQuickPreview = false;
		DragActivityV2.lockedForWinningAnimation = false;
		DragActivityV2.winningAnimIsStarted = false;
	}

	/**
	 * Runs the screen for ms milliseconds, frame by frame.
	 */
	public static void play(long ms) {
		for (long t = 0; t < ms; t += 16) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	/**
	 * The launcher starts the main menu; returns it shown and focused.
	 */
	public static ActivityController<MainActivity> startMenu() {
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent menu = shadowOf(start).getNextStartedActivity();
		return show(MainActivity.class, menu, "land");
	}

	/**
	 * The main menu; the tutorial that it opens on a first start is left unopened.
	 */
	public static MainActivity menuPastTutorial() {
		MainActivity menu = startMenu().get();
		shadowOf(menu).getNextStartedActivity();
		return menu;
	}

	public static <T extends Activity> ActivityController<T> show(Class<T> type, Intent intent, String orientation) {
		RuntimeEnvironment.setQualifiers(orientation);
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		play(100);
		controller.windowFocusChanged(true);
		play(100);
		return controller;
	}

	public static int[] centre(View v) {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		return new int[]{at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2};
	}

	public static void touch(Activity activity, int action, int[] at) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, at[0], at[1], 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
		play(16);
	}

	/**
	 * Moves the finger from where it is down to the point, and lifts it there.
	 */
	public static void dragTo(Activity activity, int[] from, int[] to) {
		for (int step = 1; step <= 4; step++) {
			touch(activity, MotionEvent.ACTION_MOVE, new int[]{from[0] + (to[0] - from[0]) * step / 4,
					from[1] + (to[1] - from[1]) * step / 4});
		}
		touch(activity, MotionEvent.ACTION_UP, to);
	}

	public static void longPress(Activity activity, int[] at) {
		touch(activity, MotionEvent.ACTION_DOWN, at);
		play(ViewConfiguration.getLongPressTimeout() + 100);
	}
}
