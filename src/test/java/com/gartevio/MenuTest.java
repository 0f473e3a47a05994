/*
 * Drives the main menu (MainActivity) under Robolectric, each test beginning from freshStart.
 * Progress is kept in the "list_of_solved_puzzles" preferences as one "index+solved|" entry per
 * game, and the tests check that it picks solved or unsolved tiles. They also check that it is
 * written only when exit is confirmed. Static menu state (soundsOn, arrayOfSolvedPuzzles,
 * mSoundPool, the button bitmaps) carries across activities, so tests set or reset it directly.
 * Dialog buttons are clicked and time is moved on with play before results are checked.
 */
package com.gartevio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.gartevio.start.AdHelper;
import com.gartevio.start.ConsentAds;
import com.gartevio.start.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.gartevio.GameTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Before
	public void setUp() {
		freshStart();
	}

	@Test
	public void launcherOpensMenuWithUnsolvedGamesAndTutorialOnFirstStart() {
		// setup() drives the launcher through its lifecycle; it must hand off to MainActivity and
		// finish itself.
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());

		MainActivity menu = show(MainActivity.class, next, "land").get();
		// Five games, each with an unsolved and a solved tile in the same place; on a fresh start
		// every unsolved tile shows.
		for (int i = 0; i < 5; i++) {
			assertEquals(View.VISIBLE, menu.listOfNonSolvedGames.get(i).getVisibility());
			assertEquals(View.INVISIBLE, menu.listOfSolvedGames.get(i).getVisibility());
		}
		// On a first start the menu opens the tutorial by itself.
		assertEquals(Tutorial.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savedProgressShowsTheSolvedTile() {
		// Indexes are zero-based and tiles one-based: "2+true" marks index 2, so game3Solved shows
		// and game3 hides, while index 1 ("1+false") leaves game2 unsolved.
		RuntimeEnvironment.getApplication().getSharedPreferences("list_of_solved_puzzles", Context.MODE_PRIVATE).edit()
				.putString("arrayOfSolvedPuzzles", "0+false|1+false|2+true|3+false|4+false|").commit();
		MainActivity menu = startMenu().get();
		assertEquals(View.VISIBLE, menu.game3Solved.getVisibility());
		assertEquals(View.INVISIBLE, menu.game3.getVisibility());
		assertEquals(View.VISIBLE, menu.game2.getVisibility());
		assertEquals(View.INVISIBLE, menu.game2Solved.getVisibility());
	}

	@Test
	public void soundButtonTurnsSoundOffAndOnAgain() {
		MainActivity menu = startMenu().get();
		ImageView sounds = menu.btnSounds;
		// The first click turns sound off, shows bitmap 3 and plays no click; the second turns it
		// on, shows bitmap 2 and plays R.raw.click.
		sounds.performClick();
		assertFalse(MainActivity.soundsOn);
		assertSame(MainActivity.listOfMusicSoundsBtnBitmaps.get(3), ((BitmapDrawable) sounds.getDrawable()).getBitmap());
		assertFalse(shadowOf(MainActivity.mSoundPool).wasResourcePlayed(R.raw.click));

		sounds.performClick();
		assertTrue(MainActivity.soundsOn);
		assertSame(MainActivity.listOfMusicSoundsBtnBitmaps.get(2), ((BitmapDrawable) sounds.getDrawable()).getBitmap());
		assertTrue(shadowOf(MainActivity.mSoundPool).wasResourcePlayed(R.raw.click));
	}

	private static SharedPreferences progress() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("list_of_solved_puzzles", Context.MODE_PRIVATE);
	}

	@Test
	public void exitSavesProgressShowsTheExitAdAndCloses() {
		MainActivity menu = startMenu().get();
		AdHelper ads = AdHelper.getInstance(menu);
		// Marks index 1 solved only in the static array; nothing reaches the preferences until
		// exit is confirmed.
		MainActivity.arrayOfSolvedPuzzles[1] = true;

		menu.onBackPressed();
		// Declining exit keeps the menu open and writes nothing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		play(100);
		assertFalse(menu.isFinishing());
		assertFalse(progress().contains("arrayOfSolvedPuzzles"));

		// By now the exit interstitial has loaded, as the ad stub posts its load result to the
		// main looper.
		assertTrue(ads.exitInterstitial.isLoaded());
		menu.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The stub clears isLoaded as soon as show() is called and posts opened then closed; the
		// menu finishes only after more time passes.
		play(16);
		assertFalse(ads.exitInterstitial.isLoaded()); // shown
		play(100);
		assertTrue(menu.isFinishing());
		// The in-memory array is saved in order, so index 1 true gives
		// "0+false|1+true|2+false|3+false|4+false|"; the tutorial count is 1 from the single
		// automatic opening on first start.
		assertEquals("0+false|1+true|2+false|3+false|4+false|", progress().getString("arrayOfSolvedPuzzles", null));
		assertEquals(1, progress().getInt("numOfStartedTutorials", -1));

		// Clearing the static array proves the reopened menu reads the solved tile back from the
		// preferences.
		MainActivity.arrayOfSolvedPuzzles = new boolean[5];
		MainActivity again = startMenu().get();
		assertEquals(View.VISIBLE, again.game2Solved.getVisibility());
		assertEquals(View.INVISIBLE, again.game2.getVisibility());
	}

	@Test
	public void privacyTextAsksForConsentAndRestarts() {
		MainActivity menu = menuPastTutorial();
		menu.findViewById(R.id.privacyText).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling leaves consent non-personalised and neither restarts nor finishes the menu.
		dialog.cancel();
		play(16);
		assertFalse(menu.isFinishing());
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertFalse(ConsentAds.isPersonalised(menu));

		menu.findViewById(R.id.privacyText).performClick();
		// Accepting stores personalised consent, then the menu finishes and restarts at
		// StartActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		play(16);
		assertTrue(ConsentAds.isPersonalised(menu));
		assertTrue(menu.isFinishing());
		assertEquals(StartActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void moreAppsOpensTheStoreOnlyWhenOnline() {
		MainActivity menu = menuPastTutorial();
		play(1000); // the internet check has found no network
		menu.findViewById(R.id.moreAppsPuzzle).performClick();
		assertEquals(menu.getString(R.string.noInternetCon), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(menu).getNextStartedActivity());

		// Feeding true to the menu's internet-check listener marks it online without a network.
		menu.listener.onTaskCompleted(true);
		String channel = menu.getString(R.string.moreAppsChannelName);
		menu.findViewById(R.id.moreAppsPuzzle).performClick();
		assertEquals(Uri.parse("market://search?q=pub:" + channel), shadowOf(menu).getNextStartedActivity().getData());

		// Where no store app handles market://, the web address; where nothing does, the message.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:" + channel));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(menu.getPackageManager()).addResolveInfoForIntent(web, browser);
		menu.findViewById(R.id.moreAppsPuzzle).performClick();
		assertEquals(web.getData(), shadowOf(menu).getNextStartedActivity().getData());

		// With neither address resolvable no activity starts and the R.string.gp_error toast
		// shows.
		shadowOf(menu.getPackageManager()).removeResolveInfosForIntent(web, "browser");
		menu.findViewById(R.id.moreAppsPuzzle).performClick();
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertEquals(menu.getString(R.string.gp_error), ShadowToast.getTextOfLatestToast());
	}
}
