/*
 * Robolectric tests of a running game: native ads mixed into the piece list, the quick preview and
 * its limit of five, the options menu, winning with the last piece through to the menu marking the
 * game solved, and the back-key dialog. Each test resets static state with freshStart and opens
 * the menu past the tutorial. Games start through DragDropTest.startGame or, in the winning test,
 * by dragging a menu tile. They are played with touches, while play() lets frames and timers run.
 */
package com.gartevio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.TextView;

import com.gartevio.start.AdHelper;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.gartevio.DragDropTest.*;
import static com.gartevio.GameTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	private MainActivity menu;

	@Before
	public void setUp() {
		freshStart();
		menu = menuPastTutorial();
	}

	/** The list's item views in adapter order, bound by the game's own adapter. */
	private static List<RecyclerView.ViewHolder> listItems() {
		RecyclerView list = DragActivityV2.listOfPuzzlePieces;
		RecyclerView.Adapter adapter = list.getAdapter();
		List<RecyclerView.ViewHolder> items = new ArrayList<>();
		for (int position = 0; position < adapter.getItemCount(); position++) {
			// Creates and binds a fresh holder for every position rather than reading the list's
			// children, so positions scrolled off screen are checked as well.
			RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
			adapter.bindViewHolder(holder, position);
			items.add(holder);
		}
		return items;
	}

	private static void assertPiecesInOrderWithAds() {
		int skip = menuInt(R.integer.nativeGridSkip), start = menuInt(R.integer.nativeGridStart);
		List<UnifiedNativeAd> ads = AdHelper.getInstance((DragActivityV2) DragActivityV2.listOfPuzzlePieces.getContext()).getAdMobNativeAds();
		List<RecyclerView.ViewHolder> items = listItems();
		int piece = 0, ad = 0;
		for (int position = 0; position < items.size(); position++) {
			// Ads fill the positions where position % skip == start until the loaded ads run out.
			// With skip 5 and start 2, for example, positions 2, 7 and 12 would hold ads and every
			// other position a piece.
			if (position % skip == start && ad < ads.size()) {
				TextView title = items.get(position).itemView.findViewById(R.id.adTitle);
				TextView button = items.get(position).itemView.findViewById(R.id.adButton);
				assertEquals(ads.get(ad).getHeadline(), title.getText().toString());
				assertEquals(ads.get(ad++).getCallToAction(), button.getText().toString());
			} else {
				ImageCell cell = ((RecyclerViewAdapter.ItemHolder) items.get(position)).getImageCell();
				// Pieces must follow arrayOfPuzzlePieces order with no gaps, matched by bmpID
				// against the cell's id.
				assertEquals(DragActivityV2.arrayOfPuzzlePieces.get(piece++).bmpID, cell.getId());
			}
		}
		// Also fails if the list shows fewer pieces than the array holds.
		assertEquals(DragActivityV2.arrayOfPuzzlePieces.size(), piece);
	}

	private static int menuInt(int id) {
		return DragActivityV2.listOfPuzzlePieces.getResources().getInteger(id);
	}

	@Test
	public void nativeAdsSitAmongThePiecesInTheList() {
		DragActivityV2 game = startGame(2).get();
		int ads = menuInt(R.integer.nativeNo);
		assertTrue(ads >= 2);
		// Every requested native ad has loaded, and each one takes a row beside the 16 pieces.
		assertEquals(ads, AdHelper.getInstance(game).getAdMobNativeAds().size());
		assertEquals(16 + ads, DragActivityV2.listOfPuzzlePieces.getAdapter().getItemCount());
		assertPiecesInOrderWithAds();

		for (int i = 0; i < 2; i++) {
			ImageCell piece = listItem(0);
			// Position 0 each time: a placed piece leaves the list, so the next piece moves up.
			dragFromList(game, piece, visiblePart(spot(piece.getId() - 16)));
		}
		assertEquals(14, DragActivityV2.arrayOfPuzzlePieces.size());
		// Removing pieces keeps every ad, and the order check then finds the ads at the same
		// positions.
		assertEquals(14 + ads, DragActivityV2.listOfPuzzlePieces.getAdapter().getItemCount());
		assertPiecesInOrderWithAds();
	}

	private static Drawable[] spotBackgrounds() {
		Drawable[] backgrounds = new Drawable[16];
		for (int id = 0; id < 16; id++) {
			backgrounds[id] = spot(id).getBackground();
		}
		return backgrounds;
	}

	@Test
	public void quickPreviewShowsTheMissingPiecesFiveTimesAGame() {
		DragActivityV2 game = startGame(1).get();
		Drawable[] before = spotBackgrounds();
		// The expected toast after each of the five previews, counting down from 4 left; the fifth
		// preview still runs but reports that none are left.
		String[] counts = {"4 " + game.getString(R.string.tmQPLeft), "3 " + game.getString(R.string.tmQPLeft),
				"2 " + game.getString(R.string.tmQPLeft),
				game.getString(R.string.tmOnly) + " 1 " + game.getString(R.string.tmQPOneLeft),
				game.getString(R.string.tmNoMoreQP)};
		for (String count : counts) {
			longPress(game, visiblePart(spot(5)));
			// A long press and release on a spot starts a preview and uses one up.
			touch(game, MotionEvent.ACTION_UP, visiblePart(spot(5)));
			assertEquals(count, ShadowToast.getTextOfLatestToast());
			assertTrue(DragActivityV2.lockForQuickPreview);
			// 700 ms in, every spot shows its own piece from listOfPuzzlePiecesBitmaps.
			play(700);
			for (int id = 0; id < 16; id++) {
				assertSame(DragActivityV2.listOfPuzzlePiecesBitmaps.get(id),
						((BitmapDrawable) spot(id).getBackground()).getBitmap());
			}
			// Locked while it runs: another long press uses no preview.
			int left = DragActivityV2.numOfQuickPreviews;
			longPress(game, visiblePart(spot(6)));
			touch(game, MotionEvent.ACTION_UP, visiblePart(spot(6)));
			assertEquals(left, DragActivityV2.numOfQuickPreviews);
			// 3500 ms later the preview has ended: the lock is released, the go-on toast is shown
			// and the spots' backgrounds are back to what they were.
			play(3500);
			assertFalse(DragActivityV2.lockForQuickPreview);
			assertEquals(game.getString(R.string.tmGoOn), ShadowToast.getTextOfLatestToast());
			assertArrayEquals(before, spotBackgrounds());
		}
		// A sixth long press finds none left and leaves the game unlocked.
		longPress(game, visiblePart(spot(5)));
		touch(game, MotionEvent.ACTION_UP, visiblePart(spot(5)));
		assertEquals(game.getString(R.string.tmNoMoreQP), ShadowToast.getTextOfLatestToast());
		assertFalse(DragActivityV2.lockForQuickPreview);
	}

	@Test
	public void menuKeyOffersAFreePreviewAndTheTouchMode() {
		DragActivityV2 game = startGame(1).get();
		// Menu key down and up open the options panel.
		game.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		game.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		play(100);
		// Item 1 runs a preview without spending one, so the count stays at 5.
		assertTrue(game.getWindow().performPanelIdentifierAction(android.view.Window.FEATURE_OPTIONS_PANEL, 1, 0));
		assertTrue(DragActivityV2.lockForQuickPreview);
		assertEquals(5, DragActivityV2.numOfQuickPreviews);
		play(4100);

		// Item 2 turns off the long-press preview, so the press on spot 5 below no longer locks.
		assertTrue(game.getWindow().performPanelIdentifierAction(android.view.Window.FEATURE_OPTIONS_PANEL, 2, 0));
		longPress(game, visiblePart(spot(5)));
		touch(game, MotionEvent.ACTION_UP, visiblePart(spot(5)));
		assertFalse(DragActivityV2.lockForQuickPreview);
		ImageCell piece = listItem(0);
		dragFromList(game, piece, new int[]{centre(piece)[0], 60}); // straight up, so the list does not scroll
		// Released away from its spot, the piece stays among the 16.
		assertEquals(16, DragActivityV2.arrayOfPuzzlePieces.size());

		// Item 2 again; now the same piece, released over its own spot, leaves the list.
		assertTrue(game.getWindow().performPanelIdentifierAction(android.view.Window.FEATURE_OPTIONS_PANEL, 2, 0));
		dragFromList(game, piece, visiblePart(spot(piece.getId() - 16)));
		assertEquals(15, DragActivityV2.arrayOfPuzzlePieces.size());
	}

	@Test
	public void lastPieceWinsTheGameAndTheMenuShowsItSolved() {
		touch(menu, MotionEvent.ACTION_DOWN, centre(menu.game3));
		dragTo(menu, centre(menu.game3), centre(MainActivity.dpPlayGame));
		Intent started = shadowOf(menu).getNextStartedActivity();
		ActivityController<DragActivityV2> controller = show(DragActivityV2.class, started, "port");
		DragActivityV2 game = controller.get();
		DragActivityV2.numOfPiecesOnRightPlace = 15; // fifteen pieces are in their spots

		ImageCell last = listItem(0);
		dragFromList(game, last, visiblePart(spot(last.getId() - 16)));
		// Placing the sixteenth piece plays the solved sound and locks the board for the winning
		// animation.
		assertTrue(shadowOf(MainActivity.mSoundPool).wasResourcePlayed(R.raw.puzzle_solved));
		assertTrue(DragActivityV2.lockedForWinningAnimation);
		play(5000);
		assertEquals(4, DragActivityV2.listOfTrophyImages.size());
		play(2500);
		assertTrue(game.isFinishing());
		// Result code 3 matches game3; once the menu receives it, arrayOfSolvedPuzzles[2] is set,
		// the array counting from 0.
		assertEquals(3, shadowOf(game).getResultCode());

		// The game is closed before the menu gets its result, and by then the after-game
		// interstitial has loaded.
		controller.pause().stop().destroy();
		assertTrue(AdHelper.getInstance(menu).actionInterstitial.isLoaded());
		shadowOf(menu).receiveResult(started, shadowOf(game).getResultCode(), null);
		assertFalse(AdHelper.getInstance(menu).actionInterstitial.isLoaded()); // shown
		assertTrue(MainActivity.arrayOfSolvedPuzzles[2]);
		// After 2000 ms the game3 tile has given way to its solved image.
		play(2000);
		assertEquals(android.view.View.VISIBLE, menu.game3Solved.getVisibility());
		assertEquals(android.view.View.INVISIBLE, menu.game3.getVisibility());
	}

	@Test
	public void backAsksBeforeLeavingTheGame() {
		DragActivityV2 game = startGame(4).get();
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.dialog_go_to_main_menu_msg), shadowOf(dialog).getMessage().toString());
		// Declining keeps the game open.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		play(1500);
		assertFalse(game.isFinishing());

		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming does not finish the game at once: it is still open after 500 ms and has
		// finished by 1200 ms.
		play(500);
		assertFalse(game.isFinishing());
		play(700);
		assertTrue(game.isFinishing());
	}
}
