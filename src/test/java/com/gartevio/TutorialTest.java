/*
 * Opens the tutorial the way the menu does on a fresh start. setUp asserts that the menu started
 * Tutorial and shows that intent in landscape. One test pages through all six pages and checks the
 * title, description, image, indicator position and start button against the resources. The other
 * covers the back-key dialog. It also checks the menu's tutorial button, whose bitmap changes
 * while a tutorial is open and changes back once it pauses.
 */
package com.gartevio;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import static com.gartevio.GameTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

	private MainActivity menu;
	private Tutorial tutorial;

	@Before
	public void setUp() {
		freshStart();
		menu = startMenu().get();
		Intent opened = shadowOf(menu).getNextStartedActivity();
		assertEquals(Tutorial.class.getName(), opened.getComponent().getClassName());
		tutorial = show(Tutorial.class, opened, "land").get();
	}

	/**
	 * CirclePageIndicator exposes no getter for its page, so its private mCurrentPage field is
	 * read by reflection; renaming that field in the library turns this into NoSuchFieldException.
	 */
	private static int indicatorPage(CirclePageIndicator indicator) throws Exception {
		Field page = CirclePageIndicator.class.getDeclaredField("mCurrentPage");
		page.setAccessible(true);
		return page.getInt(indicator);
	}

	@Test
	public void sixPagesWithIndicatorAndSoundAndTheLastOneCloses() throws Exception {
		Resources res = tutorial.getResources();
		String[] titles = res.getStringArray(R.array.tutTitlesArray);
		String[] descriptions = res.getStringArray(R.array.tutDescriptionsArray);
		int[] images = {R.drawable.tut1, R.drawable.tut2, R.drawable.tut3, R.drawable.tut4, R.drawable.tut5, R.drawable.tut6};
		ViewPager pager = tutorial.findViewById(R.id.pager);
		CirclePageIndicator indicator = tutorial.findViewById(R.id.indicat);
		assertEquals(6, pager.getAdapter().getCount());

		View page = null;
		for (int position = 0; position < 6; position++) {
			// Jumps without smooth scrolling; play(600) then gives layout and the page change time
			// to settle.
			pager.setCurrentItem(position, false);
			play(600);
			// The pager also keeps neighbouring pages as children, so the page on screen is the
			// child whose left edge equals the pager's scroll offset.
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
					page = pager.getChildAt(i);
				}
			}
			assertEquals(titles[position], ((TextView) page.findViewById(R.id.txtTitle)).getText().toString());
			assertEquals(descriptions[position], ((TextView) page.findViewById(R.id.txtDescription)).getText().toString());
			// decodeResource returns a new bitmap, so one pixel at (8, 8) is compared rather than
			// bitmap identity.
			assertEquals(BitmapFactory.decodeResource(res, images[position]).getPixel(8, 8),
					((BitmapDrawable) ((ImageView) page.findViewById(R.id.tutImage)).getDrawable()).getBitmap().getPixel(8, 8));
			assertEquals(position, indicatorPage(indicator));
			// Only the last page, position 5, shows the start button; every other page has it
			// GONE.
			assertEquals(position == 5 ? View.VISIBLE : View.GONE, page.findViewById(R.id.btnStartPlaying).getVisibility());
		}
		// Changing pages plays the scroll sound through the menu's shared sound pool.
		assertTrue(shadowOf(MainActivity.mSoundPool).wasResourcePlayed(R.raw.scroll));

		((Button) page.findViewById(R.id.btnStartPlaying)).performClick();
		// Clicking the last page's start button closes the tutorial.
		assertTrue(tutorial.isFinishing());
	}

	@Test
	public void backAsksAndTheInfoButtonOpensItAgain() {
		// Both the down and the up event are sent; back then asks with a dialog instead of
		// finishing.
		tutorial.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tutorial.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(tutorial.isFinishing());
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(tutorial.getString(R.string.dialogMessageActivateTutAgain), shadowOf(dialog).getMessage().toString());
		// Confirming the dialog finishes the tutorial once play(16) lets the click run.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		play(16);
		assertTrue(tutorial.isFinishing());

		menu.btnTutorial.performClick();
		// While a tutorial is open the button shows bitmap 1.
		assertSame(MainActivity.listOfMusicSoundsBtnBitmaps.get(1), ((BitmapDrawable) menu.btnTutorial.getDrawable()).getBitmap());
		Intent again = shadowOf(menu).getNextStartedActivity();
		assertEquals(Tutorial.class.getName(), again.getComponent().getClassName());
		ActivityController<Tutorial> second = show(Tutorial.class, again, "land");
		// finish() alone does not move the controller's activity through its lifecycle; pause() is
		// the step after which the button is expected back at bitmap 0.
		second.get().finish();
		second.pause();
		assertSame(MainActivity.listOfMusicSoundsBtnBitmaps.get(0), ((BitmapDrawable) menu.btnTutorial.getDrawable()).getBitmap());
	}
}
