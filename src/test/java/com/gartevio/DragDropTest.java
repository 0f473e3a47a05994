/*
 * Robolectric tests of dragging. On the main menu, a game tile dropped on the centre spot starts
 * DragActivityV2 with its number. In a game, pieces are long-pressed out of the list and released
 * over their own spot, another spot or the list. The static helpers here start a game and find
 * list cells and spots, and GameTest reuses them.
 */
package com.gartevio;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.gartevio.GameTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DragDropTest {

	private MainActivity menu;

	@Before
	public void setUp() {
		freshStart();
		menu = menuPastTutorial();
	}

	@Test
	public void gameTileDroppedOnCentreSpotStartsThatGame() {
		touch(menu, MotionEvent.ACTION_DOWN, centre(menu.game3));
		dragTo(menu, centre(menu.game3), centre(MainActivity.dpPlayGame));

		Intent game = shadowOf(menu).getNextStartedActivity();
		assertEquals(DragActivityV2.class.getName(), game.getComponent().getClassName());
		// The menu passes the tile's number, 3 for game3; a missing extra would read 0.
		assertEquals(3, game.getIntExtra("numOfGameToStart", 0));
		assertEquals(View.VISIBLE, MainActivity.playGameBackground1.getVisibility());
		assertSame(menu.game3.getDrawable(), MainActivity.playGameBackground1.getDrawable());
	}

	@Test
	public void gameTileReleasedAwayFromTheSpotStartsNothing() {
		touch(menu, MotionEvent.ACTION_DOWN, centre(menu.game3));
		dragTo(menu, centre(menu.game3), centre(menu.game1));
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	static ActivityController<DragActivityV2> startGame(int number) {
		// Builds the intent the menu would send, and shows the game in portrait where the menu
		// runs in landscape.
		Intent game = new Intent().setClassName("com.gartevio", DragActivityV2.class.getName());
		game.putExtra("numOfGameToStart", number);
		return show(DragActivityV2.class, game, "port");
	}

	static ImageCell listItem(int position) {
		// Works for a position that is bound on screen and holds a piece, not an ad.
		return ((RecyclerViewAdapter.ItemHolder) DragActivityV2.listOfPuzzlePieces.findViewHolderForAdapterPosition(position))
				.getImageCell();
	}

	static DropSpot spot(int id) {
		for (DropSpot spot : DragActivityV2.listOfDropSpots) {
			if (spot.getId() == id) {
				return spot;
			}
		}
		return null;
	}

	/** A point of the spot that no spot added after it covers. */
	static int[] visiblePart(View spot) {
		int[] at = new int[2];
		spot.getLocationOnScreen(at);
		// Inset 6 pixels from the top-left corner: a spot at (100, 200) gives (106, 206).
		return new int[]{at[0] + 6, at[1] + 6};
	}

	static void dragFromList(DragActivityV2 game, View piece, int[] to) {
		longPress(game, centre(piece));
		dragTo(game, centre(piece), to);
	}

	@Test
	public void piecesGoIntoTheirSpotsOrLieOnTheBoard() {
		DragActivityV2 game = startGame(3).get();
		RecyclerView list = DragActivityV2.listOfPuzzlePieces;
		int items = list.getAdapter().getItemCount();

		ImageCell first = listItem(0);
		android.graphics.Bitmap piece = first.mBitmap;
		// A list cell's id is 16 above its spot's id, so cell 20 belongs to spot 4.
		DropSpot own = spot(first.getId() - 16);
		dragFromList(game, first, visiblePart(own));
		assertTrue(own.mPieceOnRightPlace);
		assertSame(piece, ((BitmapDrawable) own.getBackground()).getBitmap());
		assertEquals(15, DragActivityV2.arrayOfPuzzlePieces.size());
		assertEquals(items - 1, list.getAdapter().getItemCount());

		// A piece on another spot lies on the board where it was released.
		View second = listItem(0);
		int ownId = second.getId() - 16;
		int otherId = 15;
		// Counts down from spot 15, passing over the piece's own spot and any spot already filled,
		// so the release is over a wrong, empty spot.
		while (otherId == ownId || spot(otherId).mPieceOnRightPlace) {
			otherId--;
		}
		DropSpot other = spot(otherId);
		int[] release = visiblePart(other);
		dragFromList(game, second, release);
		ImageCell onBoard = DragActivityV2.listOfCellsOnLayer.get(1);
		assertSame(DragActivityV2.mDragLayer, onBoard.getParent());
		assertEquals(ownId, onBoard.getId());
		assertFalse(other.mPieceOnRightPlace);
		int[] lies = centre(onBoard);
		// The piece was picked up at its centre, and DragLayer.onDrop sets its top-left to the
		// release point minus that offset, so its centre lands back under the finger; one pixel
		// allows for halving odd sizes.
		assertTrue(Math.abs(lies[0] - release[0]) <= 1 && Math.abs(lies[1] - release[1]) <= 1);
		assertEquals(14, DragActivityV2.arrayOfPuzzlePieces.size());

		// Touched again, it can be dragged into its own spot.
		touch(game, MotionEvent.ACTION_DOWN, lies);
		dragTo(game, lies, visiblePart(spot(ownId)));
		assertTrue(spot(ownId).mPieceOnRightPlace);
		assertNull(onBoard.getParent());
		// The first piece placed plus this one.
		assertEquals(2, DragActivityV2.numOfPiecesOnRightPlace);

		// A piece released over the list stays in it.
		View third = listItem(0);
		int[] overList = centre(listItem(1));
		dragFromList(game, third, overList);
		assertEquals(14, DragActivityV2.arrayOfPuzzlePieces.size());
		// The cell's parent is its item view, and that view's parent is the list.
		assertSame(DragActivityV2.listOfPuzzlePieces, third.getParent().getParent());
	}
}
