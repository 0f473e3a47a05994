/*
 * A layout that acts as a drop target, a drag source and a drag listener, and whose view id picks
 * its role. setup must run first, since it stores the activity, drag layer, controller and id.
 * When the id equals MainActivity.DROP_SPOT_ID, a dropped ImageView shows its picture and starts
 * DragActivityV2 for the chosen game. Any other id other than -1 makes it a puzzle slot: a piece
 * whose id matches locks in and raises a shared counter, and sixteen matches fire the solved
 * listener. A mismatched piece is moved to the drop point on the drag layer instead. The listeners
 * and game number are static, so all instances share them.
 */
package com.gartevio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class DropSpot extends MyAbsoluteLayout implements DropTarget,
		DragSource, DragController.DragListener {

	/**
	 * Static, so one listener is shared by every instance and is called after each drop on a spot
	 * that is not the main-menu spot.
	 */
	public static PuzzleDroppedEvent mPuzzleDroppedListener;
	private DragLayer mDragLayer;
	public static boolean gameIsJustActivated = false;

	public ImageCell mImageCell;
	public static int numOfGameToStart;
	public Intent startGame;
	public Context mContext;
	public Activity refOfActivity;
	/**
	 * Set once a matching piece lands here, and from then on onDragEnter stays silent for this
	 * spot.
	 */
	public boolean mPieceOnRightPlace = false;
	private DragController mDragController; // Object that sends out drag-drop
											// events
	public static PuzzleSolvedListener mListener;

	/**
	 * Holds only a resource id; it is stored and returned here but never applied in this class.
	 */
	private int mSavedBackground = R.color.drop_target_color1;

	public interface PuzzleDroppedEvent {
		void onDropPuzzle();
	}

	public interface PuzzleSolvedListener {
		void onPuzzleSolved(int numOfGame);
	}

	public DropSpot(Context context) {
		super(context);
		mContext = context;
	}

	public DropSpot(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DropSpot(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPuzzleDroppedEventListener(PuzzleDroppedEvent listener) {
		mPuzzleDroppedListener = listener;
	}

	public void setOnPuzzleSolvedListener(PuzzleSolvedListener listener) {
		mListener = listener;
	}

	public DragController getDragController() {
		return mDragController;
	}

	@Override
	public void setDragController(DragController dragger) {
		mDragController = dragger;
	}

	public DragLayer getDragLayer() {
		return mDragLayer;
	}

	public void setDragLayer(DragLayer mDragLayer) {
		this.mDragLayer = mDragLayer;
	}

	public int getSavedBackground() {
		return mSavedBackground;
	}

	public void setSavedBackground(int backgroundResID) {
		mSavedBackground = backgroundResID;
	}

	/******************* DragSource ********************************/

	/**
	 * Since DropSpot implements DragSource we will need these. But for the drag
	 * source, most of them can instead be implemented to do nothing.
	 */

	@Override
	public boolean allowDrag() {
		// mImageCell must be assigned before a drag starts from here; an empty cell cannot be
		// dragged.
		return !mImageCell.mEmpty;
	}

	@Override
	public void onDropCompleted(View target, boolean success) {

	}

	/******************* DragSource ****************************/
	/******************* DragListener ****************************/

	@Override
	public void onDragStart(DragSource source, Object info,
			int dragAction) {

		toast("onDragStart");

	}

	@Override
	public void onDragEnd() {
		toast("onDragEnd");

	}

	/******************* DragListener ****************************/
	
	
	/******************** Drop target ****************************************/
	@Override
	public void onDragEnter(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {

		// Ids of -1 or below mark a spot that is not a puzzle slot.
		if (this.getId() > -1) {
			if (!mPieceOnRightPlace) {
				toast("onDragEnter");
			}
		}
	}

	@Override
	public void onDragOver(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {

	}

	@Override
	public void onDragExit(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {

		toast("onDragExit");

	}

	@Override
	public boolean isEnabled() {
		// Only true after a drag layer has been supplied, normally by setup, so drops are refused
		// until then.
		return mDragLayer != null;
	}

	@Override
	public boolean acceptDrop(DragSource source, int x, int y,
			int xOffset, int yOffset, DragView dragView, Object dragInfo) {
		// Acceptance depends only on isEnabled; position and payload are not checked.
		return this.isEnabled();
	}

	@Override
	public Rect estimateDropLocation(DragSource source, int x, int y,
			int xOffset, int yOffset, DragView dragView, Object dragInfo,
			Rect recycle) {

		// No estimated drop rectangle is offered.
		return null;
	}

	/**
	 * Handle an object being dropped on the DropSpot
	 */
	@Override
	public void onDrop(DragSource source, int x,
			int y, int xOffset, int yOffset, DragView dragView,
			Object dragInfo) {

		// Main-menu role: dragInfo must be an ImageView here, and refOfActivity must have been set
		// by setup.
		if (this.getId() == MainActivity.DROP_SPOT_ID) {

			// showing next activity
			ImageView iv = ((ImageView) dragInfo);
			MainActivity.mainMenuCurrentlyActive = false;
			gameIsJustActivated = true;

			Drawable dr = iv.getDrawable();

			// The background view is made visible first, so the dropped drawable shows even if it
			// was hidden.
			if (MainActivity.playGameBackground1.getVisibility() == View.INVISIBLE) {
				MainActivity.playGameBackground1.setVisibility(View.VISIBLE);
			}

				MainActivity.playGameBackground1.setImageDrawable(dr);
			
			// hide the drag view so the next activity
			// will not see the drag artifact
			if(dragView!=null)
			{
				dragView.setVisibility(View.INVISIBLE);
			}
			if(MainActivity.soundsOn)
			{
				MainActivity.mSoundPool.play(MainActivity.mSoundPoolMap.get(MainActivity.GAME_ACTIVATED),
						MainActivity.leftVolume, 
						MainActivity.rightVolume, MainActivity.priority, MainActivity.no_loop, MainActivity.normal_playback_rate);
			}
			
			startGame = new Intent(refOfActivity, DragActivityV2.class);
			// The game number is the dragged view's id minus 100, so id 103 gives game 3. It is
			// also kept statically for the later onPuzzleSolved call.
			numOfGameToStart = iv.getId() - 100;
			startGame.putExtra("numOfGameToStart", numOfGameToStart);

			// The result returns to refOfActivity under START_GAME_REQUEST.
			refOfActivity.startActivityForResult(startGame, MainActivity.START_GAME_REQUEST);
		} else {
			// A spot with id -1 places nothing, but it still reaches the dropped listener below.
			if (this.getId() != -1) {
				if(mDragLayer==null)
				{
					// Without a drag layer the method returns early, so the dropped listener is
					// not called either.
					return;
				}
				
					// In the slot role, dragInfo must be an ImageCell.
					ImageCell cell = ((ImageCell) dragInfo);
					// A piece dragged from the list is swapped for a helper cell already on the
					// layer, and that helper cell becomes the piece that is placed.
					if (cell.mFromHList) {
						ImageCell tempCell = null;
						// Running i from 16 and taking i % 16 walks indices 0 up to size minus 1
						// when there are at most sixteen pieces; for three pieces, i = 16, 17, 18
						// gives 0, 1, 2.
						for (int i = 16; i < DragActivityV2.arrayOfPuzzlePieces
								.size() + 16; i++) {
							if (cell.getId() == DragActivityV2.arrayOfPuzzlePieces
									.get(i % 16).bmpID) {
								// The same index is removed from both lists, and the loop then
								// breaks, so the two lists stay aligned position for position.
								tempCell = DragActivityV2.listOfHelperCellsOnLayer
										.remove(i % 16);
								DragActivityV2.listOfCellsOnLayer.add(tempCell);
								DragActivityV2.arrayOfPuzzlePieces.remove(i % 16);
								break;
							}
						}
		
						// The id is cut to the 0–15 range so it can be compared with slot ids; for
						// example 21 becomes 5.
						tempCell.setId(cell.getId() % 16);
						tempCell.mCurrentBitmapID = cell.mCurrentBitmapID;
						tempCell.mBitmap = cell.mBitmap;
						tempCell.setImageBitmap(cell.mBitmap);
						tempCell.mMainContext = cell.mMainContext;
						tempCell.mFromHList = false;
						// mMainContext must implement View.OnTouchListener, or this cast fails.
						tempCell.setOnTouchListener((View.OnTouchListener) cell.mMainContext);
		
						
						
						
						
						if (this.getId() == tempCell.getId()) {
		
							this.setBackgroundDrawable(
									new BitmapDrawable(tempCell.mBitmap));
									
							// Marks this slot as filled, and the placed view is then removed from
							// its parent.
							mPieceOnRightPlace = true;
							((ViewGroup) tempCell.getParent())
									.removeView(tempCell);
							// A static counter shared by all slots on the board.
							DragActivityV2.numOfPiecesOnRightPlace++;
		
							// Sixteen correct pieces finish a puzzle. The counter is reset to 0 so
							// the next game counts from zero. PUZZLE_SOLVED plays on completion,
							// RIGHT_PLACE on any other correct piece and WRONG_PLACE on a misplaced one.
							if (DragActivityV2.numOfPiecesOnRightPlace == 16) {
		
								DragActivityV2.numOfPiecesOnRightPlace = 0;
								DragActivityV2.winningAnimIsStarted = true;
		
								if (MainActivity.soundsOn) {
									MainActivity.mSoundPool.play(
											MainActivity.mSoundPoolMap
													.get(MainActivity.PUZZLE_SOLVED),
											MainActivity.leftVolume,
											MainActivity.rightVolume,
											MainActivity.priority, MainActivity.no_loop,
											MainActivity.normal_playback_rate);
								}
		
								// With no listener set, the counter is still reset, but there is
								// no callback and no animation lock.
								if (mListener != null) {
									// The lock is set before the callback, so it is already in
									// force while the listener runs.
									DragActivityV2.lockedForWinningAnimation = true;
									mListener.onPuzzleSolved(numOfGameToStart);
								}
		
							} else {
								if (MainActivity.soundsOn) {
									MainActivity.mSoundPool.play(
											MainActivity.mSoundPoolMap
													.get(MainActivity.RIGHT_PLACE),
											MainActivity.leftVolume,
											MainActivity.rightVolume,
											MainActivity.priority, MainActivity.no_loop,
											MainActivity.normal_playback_rate);
								}
							}
		
						} else {
							if (MainActivity.soundsOn) {
								MainActivity.mSoundPool.play(
										MainActivity.mSoundPoolMap
												.get(MainActivity.WRONG_PLACE),
										MainActivity.leftVolume,
										MainActivity.rightVolume,
										MainActivity.priority, MainActivity.no_loop,
										MainActivity.normal_playback_rate);
							}
		
							// dropTarget top and left for convert positions to
							// global coordinates like in HListView
							int tGlobalTop = getTop();
							int tGlobalLeft = getLeft();
		
							int width = tempCell.getWidth();
							int height = tempCell.getHeight();
		
							// Subtracting the offset turns the touch point into the piece's
							// top-left corner, and adding this spot's left minus its padding gives
							// parent coordinates. For example, x 50, offset 20, left 300 and
							// padding 0 give 330.
							x = x - xOffset + tGlobalLeft - getPaddingLeft();
							y = y - yOffset + tGlobalTop - getPaddingTop();
		
							MyAbsoluteLayout.LayoutParams lp = new MyAbsoluteLayout.LayoutParams(
									width, height, x, y);
		
							// Keeps the misplaced piece drawn above the other pieces.
							tempCell.bringToFront();
		
							// The piece stays on the drag layer at the new position; it is not
							// attached to this slot.
							mDragLayer.updateViewLayout(tempCell, lp);
		
						}
					}
					else // come from DragLayer
					{
						// A piece already on the layer is compared with the slot by its own id,
						// with no reduction modulo 16.
						if (this.getId() == cell.getId()) {
							DragActivityV2.numOfPiecesOnRightPlace++;
		
							this.setBackgroundDrawable(
									new BitmapDrawable(cell.mBitmap));
									
							mPieceOnRightPlace = true;
		
							if (DragActivityV2.numOfPiecesOnRightPlace == 16) {
		
								DragActivityV2.numOfPiecesOnRightPlace = 0;
								DragActivityV2.winningAnimIsStarted = true;
		
								if (MainActivity.soundsOn) {
									MainActivity.mSoundPool.play(
											MainActivity.mSoundPoolMap.get(
													MainActivity.PUZZLE_SOLVED),
											MainActivity.leftVolume,
											MainActivity.rightVolume,
											MainActivity.priority, MainActivity.no_loop,
											MainActivity.normal_playback_rate);
								}
		
								if (mListener != null) {
									DragActivityV2.lockedForWinningAnimation = true;
									mListener.onPuzzleSolved(numOfGameToStart);
								}
		
							} else {
								if (MainActivity.soundsOn) {
									MainActivity.mSoundPool.play(
											MainActivity.mSoundPoolMap.get(
													MainActivity.RIGHT_PLACE),
											MainActivity.leftVolume,
											MainActivity.rightVolume,
											MainActivity.priority, MainActivity.no_loop,
											MainActivity.normal_playback_rate);
								}
							}
							((ViewGroup) cell.getParent())
									.removeView(cell);
						} else {
		
							if (MainActivity.soundsOn) {
								MainActivity.mSoundPool.play(
										MainActivity.mSoundPoolMap
												.get(MainActivity.WRONG_PLACE),
										MainActivity.leftVolume,
										MainActivity.rightVolume,
										MainActivity.priority, MainActivity.no_loop,
										MainActivity.normal_playback_rate);
							}
		
							// dropTarget top and left for convert positions to
							// global coordinates like in HListView
							int tGlobalTop = getTop();
							int tGlobalLeft = getLeft();
		
							int width = cell.getWidth();
							int height = cell.getHeight();
		
							// Same conversion as in the list branch: touch point to the piece's
							// corner, then into the parent's coordinates.
							x = x - xOffset + tGlobalLeft - getPaddingLeft();
							y = y - yOffset + tGlobalTop - getPaddingTop();
		
							MyAbsoluteLayout.LayoutParams lp = new MyAbsoluteLayout.LayoutParams(
									width, height, x, y);
		
							cell.bringToFront();
		
							mDragLayer.updateViewLayout(cell, lp);
		
						}
					}

			}
			// Reached for every drop on a non-menu spot, whether it matched, missed or was ignored
			// because the id is -1.
			if(mPuzzleDroppedListener!=null)
			{
				mPuzzleDroppedListener.onDropPuzzle();
			}
		}
		
	}

	public void setup(Activity refOfActivity, DragLayer dragLayer,
			DragController dragController, int id) {

		this.mDragLayer = dragLayer;
		this.mDragController = dragController;
		this.refOfActivity = refOfActivity;
		this.setId(id);

		// Registration happens only when a controller is given; otherwise this spot gets no drag
		// events.
		if (dragController != null) {
			dragController.setDragListener(this);
			dragController.addDropTarget(this);
		}
	}
	
	/**
	 * The method has no body, so every toast call in this class does nothing.
	 */
	public void toast(String str) {
	}
	
	/******************** Drop target ********************************************/
}
