package com.gartevio;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.gartevio.start.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());

		MainActivity menu = show(MainActivity.class, next, "land").get();
		for (int i = 0; i < 5; i++) {
			assertEquals(View.VISIBLE, menu.listOfNonSolvedGames.get(i).getVisibility());
			assertEquals(View.INVISIBLE, menu.listOfSolvedGames.get(i).getVisibility());
		}
		assertEquals(Tutorial.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savedProgressShowsTheSolvedTile() {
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
		sounds.performClick();
		assertFalse(MainActivity.soundsOn);
		assertSame(MainActivity.listOfMusicSoundsBtnBitmaps.get(3), ((BitmapDrawable) sounds.getDrawable()).getBitmap());
		assertFalse(shadowOf(MainActivity.mSoundPool).wasResourcePlayed(R.raw.click));

		sounds.performClick();
		assertTrue(MainActivity.soundsOn);
		assertSame(MainActivity.listOfMusicSoundsBtnBitmaps.get(2), ((BitmapDrawable) sounds.getDrawable()).getBitmap());
		assertTrue(shadowOf(MainActivity.mSoundPool).wasResourcePlayed(R.raw.click));
	}
}
