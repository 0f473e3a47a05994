/*
 * An Android activity that runs a 16-piece drag-and-drop picture puzzle. onCreate sizes everything
 * from the screen metrics, loads the chosen game's piece bitmaps and drop-zone backgrounds from
 * assets, lays 16 DropSpot targets on the DragLayer, and feeds a shuffled piece list to a
 * horizontal RecyclerView; drags start from touch-down or long press through the DragController. A
 * long press on an unfilled drop spot spends one of a limited number of quick previews, which
 * briefly shows every missing piece in its spot through a chain of animation listeners and
 * CountDownTimers. onPuzzleSolved starts a second chain (fade out, staggered scale-in, fade out,
 * trophy images) that ends by finishing with the game index as result code. Piece lists, drop
 * spots and lock flags live in public static fields, so they outlive an instance and are reset in
 * onCreate or cleared in onPause and onStop when the activity is finishing.
 */
package com.gartevio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gartevio.start.AdHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

public class DragActivityV2 extends Activity implements View.OnLongClickListener, View.OnClickListener, View.OnTouchListener, DropSpot.PuzzleSolvedListener, DropSpot.PuzzleDroppedEvent, AdHelper.AdsListener {

  /**
   * Preview budget, reset to 5 in onCreate. onLongClick decrements before testing, so the counts
   * 4, 3, 2, 1 and 0 each still show a preview (five in all), and from -1 on only a toast appears.
   */
  public static int numOfQuickPreviews = 5;

  /**
   * Toggled by the touch-mode menu item. When false, onLongClick does nothing and returns false,
   * and the start-up toast shows the touch hint instead of the long-press hint.
   */
  private boolean mLongClickStartsDrag = true;

  public Activity mContext = this;

  private DragController mDragController; // Object that sends out drag-drop events while a view is being moved.

  public RelativeLayout rlBottomPart;
  public LinearLayout llBottomPart;
  public RelativeLayout rlUpOfBottomPart;
  public RelativeLayout rlDownOfBottomPart;
  public RelativeLayout rlCenterOfBottomPartScroll;
  public RelativeLayout rlLeftOfBottomPartScroll;
  public RelativeLayout rlRightOfBottomPartScroll;
  public RelativeLayout rlDropZonesHolder;
  public RelativeLayout rlHList;

  private RecyclerViewAdapter myRecyclerViewAdapter;
  private LinearLayoutManager linearLayoutManager;

  /**
   * Scratch drawable, replaced every time a background is set, so it only ever points at the most
   * recent one.
   */
  public BitmapDrawable bdTemp;
  /**
   * Scratch bitmap reused by every decode; after a run it holds the last one decoded, which is the
   * bitmap onDestroy recycles.
   */
  public Bitmap bmTemp;

  /**
   * Item ids for the two entries added in onCreateOptionsMenu and matched in
   * onOptionsItemSelected.
   */
  private static final int CHANGE_TOUCH_MODE_MENU_ID = 2;
  private static final int QUICK_PREVIEW_MENU_ID = 1;

  public static DragLayer mDragLayer;

  /**
   * Starts empty in onCreate. Quick preview reads each cell's mOnRightPosition from this list and
   * compares its size with numOfPiecesOnRightPlace.
   */
  public static ArrayList<ImageCell> listOfCellsOnLayer;
  /**
   * Holds the 16 ImageCells that onCreate adds to the drag layer at a fixed spot.
   */
  public static ArrayList<ImageCell> listOfHelperCellsOnLayer;
  /**
   * The 16 grid spots in creation order, row by row and left to right; the winning chain walks
   * them by index in this order.
   */
  public static ArrayList<DropSpot> listOfDropSpots;
  /**
   * Number of pieces, grid spots and asset files read per game. Loops over assets and cells use
   * it, while the grid loop and the win chain use the literal 4x4 and 15 directly.
   */
  public final int NUM_OF_IMAGE_CELLS = 16;

  public static final boolean Debugging = false;
  /**
   * Side of one square piece in pixels, computed in onCreate before any asset is decoded, because
   * every decode scales to it.
   */
  public static int imageCellWidth;

  public Helper helper;

  /**
   * Shuffled piece list handed to the RecyclerView adapter. startDrag and onDropPuzzle compare its
   * size with puzzlesNo.
   */
  public static ArrayList<ListOfPuzzlePieces> arrayOfPuzzlePieces;
  /**
   * Piece bitmaps in asset order, so index i holds game file i.png. showAllPiecesOnRightPlace
   * looks pieces up by a spot's id here, which is why this list is not shuffled.
   */
  public static ArrayList<Bitmap> listOfPuzzlePiecesBitmaps;
  public static ArrayList<ImageView> listOfTrophyImages;
  public static ArrayList<Bitmap> listOfTrophyImagesBitmaps;
  public static RecyclerView listOfPuzzlePieces;
  /**
   * Drop-zone backgrounds bg0 to bg15 in order; grid spot k gets entry k.
   */
  public static ArrayList<Bitmap> arrayOfBackgroundPieces;
  public static ArrayList<Drawable> tempListOfBackgroundBitmaps;
  /**
   * Height of the piece strip, also used as the pixel distance each arrow tap scrolls.
   */
  public static int recyclerHeight;
  /**
   * Running index handed to each grid spot's setup call; it reaches 16 after onCreate.
   */
  public int currentDropSpotNum = 0;

  /**
   * Size of arrayOfPuzzlePieces taken when a drag starts, compared after a drop to see if the list
   * shrank.
   */
  public int puzzlesNo;

  /**
   * X of the last touch-down on the RecyclerView, compared on touch-up to pick which arrow to
   * pulse.
   */
  public int touchDownX;

  /**
   * Step counter for the staggered scale-in in scaleAllPuzzlePieces. Nothing here resets it, so
   * that chain runs once per activity instance.
   */
  public int ind = 0;

  /**
   * Stays 0 unless the launching intent carries a non-negative numOfGameToStart.
   */
  public int indexOfGameToStart;

  public ImageView arrScrollLeft;
  public ImageView arrScrollRight;
  public ImageView scrollText;

  /**
   * Set after onWindowFocusChanged has added the drop spot over the bottom strip, so that spot is
   * added only once.
   */
  public boolean hListDropSpotIsSet = false;

  /**
   * True while a quick preview runs (4 s) and from the moment the puzzle is solved; onTouch and
   * onLongClick ignore input while it is set.
   */
  public static boolean lockForQuickPreview;
  /**
   * Reset in onCreate and onStop. QuickPreview goes straight to showing missing pieces when it
   * equals the number of cells on the layer.
   */
  public static int numOfPiecesOnRightPlace;
  public boolean emptyDragLayer = false;

  /**
   * Set by the back dialog's Yes button so the trophy timer does not also call setResult and
   * finish.
   */
  public boolean dragActIsFinishing = false;

  /**
   * Cleared in onResume.
   */
  public static boolean lockedForWinningAnimation;

  /**
   * Each animation below is loaded once and shared by many views. Its listener is replaced on
   * every use, because an Animation keeps only one listener.
   */
  Animation hideAllOnWrongPlaces;
  Animation showAllOnWrongPlaces;
  Animation hideOnRightPlace;
  Animation showAllMissing;
  Animation hideAllPuzzlePiecesBeforeScale;
  Animation hideAllBeforeTrophy;

  /**
   * Timers are kept in fields so clearAllTimers can cancel them on the back-to-menu path.
   */
  public CountDownTimer trophyTimer;
  public CountDownTimer hideAllOnRightPlaceTimer;
  public CountDownTimer quickPreviewTimer;
  public CountDownTimer onPuzzleSolvedTimer;
  public CountDownTimer scalePuzzlePiecesTimer;
  public CountDownTimer hideAllBeforeTrophyTimer;

  ScaleAnimation scaleScrollArrows;
  ScaleAnimation scaleScrollText;
  ScaleAnimation scalePuzzlePieces;

  /**
   * Game index given to onPuzzleSolved; the back dialog uses it as result code once the win
   * animation has begun.
   */
  public int indexOfGameToFadeIn = 0;

  public static DisplayMetrics metrics;

  /**
   * Built by onKeyDown for the leave-game prompt; cleared in onPause when finishing.
   */
  AlertDialog.Builder dialogBuilder;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Created before the layout is inflated, because the DragLayer is wired to it right after
    // setContentView.
    mDragController = new DragController(this);

    // Must run before setContentView, or Android refuses the window feature.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    // Makes the volume keys control the music stream used by the sound pool.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    setContentView(R.layout.play_game);

    // The nativeLoaded callback later pushes the loaded ad into the RecyclerView adapter.
    AdHelper.getInstance(this).initializeAdMobNative(this, getResources().getInteger(R.integer.nativeNo));

    if (helper == null) {
      helper = new Helper(mContext);
    }

    // Static counters survive from an earlier game in the same process, so they are reset here.
    numOfPiecesOnRightPlace = 0;
    numOfQuickPreviews = 5;

    hideAllOnWrongPlaces = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
    showAllOnWrongPlaces = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
    hideOnRightPlace = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
    showAllMissing = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
    hideAllPuzzlePiecesBeforeScale = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
    hideAllBeforeTrophy = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);

    rlHList = (RelativeLayout) findViewById(R.id.rlHList);
    rlDropZonesHolder = (RelativeLayout) findViewById(R.id.rlDropZonesHolder);
    // Long presses on the grid holder go to onLongClick, which starts no drag for this view and
    // returns false.
    rlDropZonesHolder.setOnLongClickListener(this);

    rlBottomPart = (RelativeLayout) findViewById(R.id.rlBottomPart);
    llBottomPart = (LinearLayout) findViewById(R.id.llBottomPart);
    rlUpOfBottomPart = (RelativeLayout) findViewById(R.id.rlUpOfBottomPart);
    rlDownOfBottomPart = (RelativeLayout) findViewById(R.id.rlDownOfBottomPart);
    rlCenterOfBottomPartScroll = (RelativeLayout) findViewById(R.id.rlCenterOfBottomPartScroll);
    rlLeftOfBottomPartScroll = (RelativeLayout) findViewById(R.id.rlLeftOfBottomPartScroll);
    rlRightOfBottomPartScroll = (RelativeLayout) findViewById(R.id.rlRightOfBottomPartScroll);

    scrollText = (ImageView) findViewById(R.id.imgScrollText);

    arrScrollLeft = (ImageView) findViewById(R.id.imgArrLeft);
    arrScrollLeft.setOnClickListener(this);
    arrScrollRight = (ImageView) findViewById(R.id.imgArrRight);
    arrScrollRight.setOnClickListener(this);

    listOfCellsOnLayer = new ArrayList<>();
    listOfDropSpots = new ArrayList<>();

    // The drag layer is both the drag surface and a drop target, so pieces can be dropped anywhere
    // on it.
    mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
    mDragLayer.setDragController(mDragController);
    mDragController.addDropTarget(mDragLayer);

    metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);

    // Sizes are fractions of the screen. Width is 4/10/2 = 20 % and height 9216/200000, about 4.6
    // %; on 1080x1920 that gives 216 x 88 px.
    scrollText.setImageBitmap(helper.getBitmapFromAssetToDimension("scroll_text.png", metrics.widthPixels * 4 / 10 / 2, (metrics.heightPixels * 9216) / 200000));
    // Arrows are 15 % of the width and 5.12 % of the height: 162 x 98 px on 1080x1920.
    arrScrollLeft.setImageBitmap(helper.getBitmapFromAssetToDimension("scroll_left.png", metrics.widthPixels * 3 / 10 / 2, (metrics.heightPixels * 1024) / 20000));
    arrScrollRight.setImageBitmap(helper.getBitmapFromAssetToDimension("scroll_right.png", metrics.widthPixels * 3 / 10 / 2, (metrics.heightPixels * 1024) / 20000));

    bmTemp = helper.getBitmapFromAssetToDimension("play_background.png", metrics.widthPixels, metrics.heightPixels);
    bdTemp = new BitmapDrawable(bmTemp);
    mDragLayer.setBackgroundDrawable(bdTemp);

    // Strip background is 10.24 % of screen height (196 px on a 1920 px screen); the piece-list
    // background below is 21.76 % (417 px).
    bdTemp = new BitmapDrawable(helper.getBitmapFromAssetToDimension("scroll_bgd.png", metrics.widthPixels, (metrics.heightPixels * 1024) / 10000));
    rlDownOfBottomPart.setBackgroundDrawable(bdTemp);

    bdTemp = new BitmapDrawable(helper.getBitmapFromAssetToDimension("hlist_background.png", metrics.widthPixels, (metrics.heightPixels * 2176) / 10000));
    rlUpOfBottomPart.setBackgroundDrawable(bdTemp);

    // A catch-all drop spot covering the bottom 32 % of the screen, starting at 68 % of the
    // height. It gets index -1, outside the 0 to 15 used by the grid spots.
    MyAbsoluteLayout.LayoutParams bigBoxLayoutParams = new MyAbsoluteLayout.LayoutParams(metrics.widthPixels,
            metrics.heightPixels * 32 / 100,
            0,
            metrics.heightPixels * 68 / 100);

    DropSpot bigDropSpot = new DropSpot(mContext);
    bigDropSpot.setLayoutParams(bigBoxLayoutParams);
    bigDropSpot.setup(mContext, mDragLayer, mDragController, -1);
    mDragLayer.addView(bigDropSpot);

    float density = metrics.density;

    // 3 dp rounded to pixels; at density 3.0 that is 9 px.
    int threeDpInPixels = (int) (3.0f * density + 0.5f);
    // Screen width less 3 dp, split into 12 columns: (1080 - 9) / 12 = 89 on a 1080 px screen.
    int smallCellWidth = (metrics.widthPixels - threeDpInPixels) / 12;

    // Four small columns plus 1/48 of that: 356 + 89/12 = 356 + 7 = 363 px. Spots are placed at
    // steps under one cell width, so neighbours overlap.
    imageCellWidth = smallCellWidth * 4;
    imageCellWidth += (imageCellWidth / 4) / 12;

    // Wider than 600 dp uses 3/5 of a cell (217 px for a 363 px cell); otherwise a third of the
    // screen width (360 px at 1080).
    float widthInDp = metrics.widthPixels / density;
    if (widthInDp > 600.0f) {
      recyclerHeight = (imageCellWidth * 3) / 5;
    } else {
      recyclerHeight = metrics.widthPixels / 3;
    }

    //prepare bitmaps

    Bundle extras = getIntent().getExtras();
    // A missing key makes getInt return 0, and a negative value leaves the field at its default of
    // 0, so game 0 loads in both cases.
    if (extras != null) {
      if (extras.getInt("numOfGameToStart") >= 0) {
        indexOfGameToStart = extras.getInt("numOfGameToStart");
      }
    }

    // Must follow the imageCellWidth calculation, which sets the decode size, and come before the
    // grid loop, which reads arrayOfBackgroundPieces.
    PreparePuzzleBitmaps(indexOfGameToStart);

    // Builds the 4x4 grid. Columns 0 to 2 sit at 0, 3w/4 and 6w/4 and column 3 at 2w; row 0 sits
    // at y 0 and rows 1 to 3 at (3i - 1)w/4, that is w/2, 5w/4 and 2w. Spot k gets background k
    // and index k from currentDropSpotNum.
    for (int i = 0; i < 4; i++) {
      if (i == 0) {
        for (int j = 0; j < 4; j++) {
          DropSpot dropSpot = new DropSpot(mContext);
          if (j < 3) {
            MyAbsoluteLayout.LayoutParams bigHalfboxLayoutParams = new MyAbsoluteLayout.LayoutParams(imageCellWidth,
                    imageCellWidth,
                    ((j * 3) * imageCellWidth) / 4,
                    ((i * 3)) * imageCellWidth / 4);
            dropSpot.setLayoutParams(bigHalfboxLayoutParams);

            bdTemp = new BitmapDrawable(arrayOfBackgroundPieces.get(currentDropSpotNum));
            dropSpot.setBackgroundDrawable(bdTemp);
            // The post-increment keeps background index and setup index the same for each spot.
            dropSpot.setup(mContext, mDragLayer, mDragController, currentDropSpotNum++);

            mDragLayer.addView(dropSpot);
            listOfDropSpots.add(dropSpot);
          } else {
            MyAbsoluteLayout.LayoutParams bigHalfboxLayoutParams = new MyAbsoluteLayout.LayoutParams(imageCellWidth,
                    imageCellWidth,
                    (imageCellWidth * 8) / 4,
                    ((i * 3)) * imageCellWidth / 4);
            dropSpot.setLayoutParams(bigHalfboxLayoutParams);

            bdTemp = new BitmapDrawable(arrayOfBackgroundPieces.get(currentDropSpotNum));
            dropSpot.setBackgroundDrawable(bdTemp);
            dropSpot.setup(mContext, mDragLayer, mDragController, currentDropSpotNum++);

            mDragLayer.addView(dropSpot);
            listOfDropSpots.add(dropSpot);

          }
        }
      } else if (i == 3) {
        for (int j = 0; j < 4; j++) {
          DropSpot dropSpot = new DropSpot(mContext);
          if (j < 3) {
            MyAbsoluteLayout.LayoutParams bigHalfboxLayoutParams = new MyAbsoluteLayout.LayoutParams(imageCellWidth,
                    imageCellWidth,
                    ((j * 3) * imageCellWidth) / 4,
                    ((i * 3) - 1) * imageCellWidth / 4);
            dropSpot.setLayoutParams(bigHalfboxLayoutParams);

            bdTemp = new BitmapDrawable(arrayOfBackgroundPieces.get(currentDropSpotNum));
            dropSpot.setBackgroundDrawable(bdTemp);
            dropSpot.setup(mContext, mDragLayer, mDragController, currentDropSpotNum++);

            mDragLayer.addView(dropSpot);
            listOfDropSpots.add(dropSpot);
          } else {
            MyAbsoluteLayout.LayoutParams bigHalfboxLayoutParams = new MyAbsoluteLayout.LayoutParams(imageCellWidth,
                    imageCellWidth,
                    (imageCellWidth * 8) / 4,
                    ((i * 3) - 1) * imageCellWidth / 4);
            dropSpot.setLayoutParams(bigHalfboxLayoutParams);

            bdTemp = new BitmapDrawable(arrayOfBackgroundPieces.get(currentDropSpotNum));
            dropSpot.setBackgroundDrawable(bdTemp);
            dropSpot.setup(mContext, mDragLayer, mDragController, currentDropSpotNum++);

            mDragLayer.addView(dropSpot);
            listOfDropSpots.add(dropSpot);

          }
        }
      } else {
        for (int j = 0; j < 4; j++) {
          DropSpot dropSpot = new DropSpot(mContext);
          if (j < 3) {
            MyAbsoluteLayout.LayoutParams bigHalfboxLayoutParams = new MyAbsoluteLayout.LayoutParams(imageCellWidth,
                    imageCellWidth,
                    ((j * 3) * imageCellWidth) / 4,
                    ((i * 3) - 1) * imageCellWidth / 4);
            dropSpot.setLayoutParams(bigHalfboxLayoutParams);

            bdTemp = new BitmapDrawable(arrayOfBackgroundPieces.get(currentDropSpotNum));
            dropSpot.setBackgroundDrawable(bdTemp);
            dropSpot.setup(mContext, mDragLayer, mDragController, currentDropSpotNum++);

            mDragLayer.addView(dropSpot);
            listOfDropSpots.add(dropSpot);
          } else {
            MyAbsoluteLayout.LayoutParams bigHalfboxLayoutParams = new MyAbsoluteLayout.LayoutParams(imageCellWidth,
                    imageCellWidth,
                    (imageCellWidth * 8) / 4,
                    ((i * 3) - 1) * imageCellWidth / 4);
            dropSpot.setLayoutParams(bigHalfboxLayoutParams);

            bdTemp = new BitmapDrawable(arrayOfBackgroundPieces.get(currentDropSpotNum));
            dropSpot.setBackgroundDrawable(bdTemp);
            dropSpot.setup(mContext, mDragLayer, mDragController, currentDropSpotNum++);

            mDragLayer.addView(dropSpot);
            listOfDropSpots.add(dropSpot);

          }
        }
      }
    }

    // Every grid spot routes long presses to onLongClick, which is where quick preview starts.
    for (DropSpot ds : listOfDropSpots) {
      ds.setOnLongClickListener(this);
    }

    listOfHelperCellsOnLayer = new ArrayList<>();

    // Sixteen ImageCells, each one piece wide, all stacked at x = imageCellWidth, y = 200 on the
    // drag layer.
    for (int i = 0; i < NUM_OF_IMAGE_CELLS; i++) {
      ImageCell cell = new ImageCell(this);

      MyAbsoluteLayout.LayoutParams imgLayoutParams = new MyAbsoluteLayout.LayoutParams(imageCellWidth,
              imageCellWidth,
              imageCellWidth,
              200);
      cell.setLayoutParams(imgLayoutParams);

      mDragLayer.addView(cell);
      listOfHelperCellsOnLayer.add(i, cell);
    }

    listOfPuzzlePieces = (RecyclerView) findViewById(R.id.hrecyclerview);

    linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

    myRecyclerViewAdapter = new RecyclerViewAdapter(this, arrayOfPuzzlePieces);
    listOfPuzzlePieces.setAdapter(myRecyclerViewAdapter);
    listOfPuzzlePieces.setLayoutManager(linearLayoutManager);
    // Cache room for 20 item views covers all 16 pieces.
    listOfPuzzlePieces.setItemViewCacheSize(20);
    listOfPuzzlePieces.setDrawingCacheEnabled(true);
    listOfPuzzlePieces.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    // The touch listener only adds sound and arrow feedback; onTouch returns false for the
    // RecyclerView so it still scrolls.
    listOfPuzzlePieces.setOnTouchListener(this);

    // Starts at 16, one entry per piece.
    puzzlesNo = arrayOfPuzzlePieces.size();

    setupAnimations();

    String longPressString = mLongClickStartsDrag ? getResources().getString(R.string.tmLongPressToStartDragging) :
            getResources().getString(R.string.tmTouchToStartDragging);
    Toast.makeText(mContext, longPressString, Toast.LENGTH_SHORT).show();

    DropSpot solvePuzzle = new DropSpot(mContext);
    solvePuzzle.setOnPuzzleSolvedListener(this);
    solvePuzzle.setOnPuzzleDroppedEventListener(this);

  }

  /**
   * Recycles the bitmap behind an ImageView at most once. The cast needs the drawable to be a
   * BitmapDrawable.
   */
  public void recycleDrawable(ImageView imageView) {
    BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
    if (bitmapDrawable != null && !bitmapDrawable.getBitmap().isRecycled()) {
      bitmapDrawable.getBitmap().recycle();
    }
  }

  /**
   * Each return to the foreground clears the winning-animation lock and asks AdHelper to reload
   * the ad.
   */
  public void onResume() {

    super.onResume();

    lockedForWinningAnimation = false;
    AdHelper.getInstance(this).onReload(AdHelper.ACTION_AD_ONLY);

  }

  /**
   * Static lists outlive this activity, so they are dropped only when it is really finishing, not
   * on every pause. The bitmaps held by the helper and bmTemp are still on screen here, so they are
   * recycled in onDestroy.
   */
  public void onPause() {
    super.onPause();

    if (isFinishing()) {
      arrayOfPuzzlePieces = null;
      listOfPuzzlePiecesBitmaps = null;
      arrayOfBackgroundPieces = null;
      listOfHelperCellsOnLayer = null;
      listOfCellsOnLayer = null;
      listOfDropSpots = null;
      listOfTrophyImages = null;
      listOfTrophyImagesBitmaps = null;

      bdTemp = null;

      tempListOfBackgroundBitmaps = null;

      emptyDragLayer = false;

      dialogBuilder = null;

      System.gc();
    }

  }

  /**
   * The last pictures loaded, such as the last trophy image, are shown until the window is gone.
   */
  @Override
  public void onDestroy() {
    // Bitmaps are recycled only when the activity is really ending, not when it is destroyed for
    // re-creation.
    if (isFinishing()) {
      if (helper != null) {
        if (helper.bmpTemp != null) {
          helper.bmpTemp.recycle();
        }
        if (helper.returnBmp != null) {
          helper.returnBmp.recycle();
        }

        helper.bmpTemp = null;
        helper.returnBmp = null;
        helper = null;
      }

      if (bmTemp != null) {
        bmTemp.recycle();
      }
      bmTemp = null;
    }
    // super.onDestroy runs last, after the bitmaps have been released.
    super.onDestroy();
  }

  @Override
  public void onStop() {
    AdHelper.getInstance(this).onStop();
    // Static lock and counter would carry into the next game in the same process, so they are
    // reset on the way out.
    if (isFinishing()) {
      lockForQuickPreview = false;
      numOfPiecesOnRightPlace = 0;
    }

    super.onStop();

  }

  /**
   * All three scales pivot on the view's centre. Arrows grow 1.0 to 1.5 over 200 ms, the scroll
   * text pulses 0.9 to 1.1 over 150 ms, and pieces grow from 20 % to full size over 50 ms.
   */
  public void setupAnimations() {
    scaleScrollArrows = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    scaleScrollArrows.setDuration(200);
    scaleScrollText = new ScaleAnimation(0.9f, 1.1f, 0.9f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    scaleScrollText.setDuration(150);
    scalePuzzlePieces = new ScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    scalePuzzlePieces.setDuration(50);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);

    if (hasFocus) {
      if (!hListDropSpotIsSet) {
        RelativeLayout hListHolder = (RelativeLayout) findViewById(R.id.rlBottomPart);

        MyAbsoluteLayout.LayoutParams bigBoxLayoutParams = new MyAbsoluteLayout.LayoutParams(hListHolder.getWidth(),
                hListHolder.getHeight(),
                hListHolder.getLeft(),
                hListHolder.getTop());

        DropSpot bigDropSpot = new DropSpot(mContext);
        bigDropSpot.setLayoutParams(bigBoxLayoutParams);
        bigDropSpot.setup(mContext, mDragLayer, mDragController, -1);
        mDragLayer.addView(bigDropSpot);

        hListDropSpotIsSet = true;
      }
    }
  }

  @Override
  public void nativeLoaded() {
    myRecyclerViewAdapter.setNative();
  }

  @Override
  public void nativeFailed() {

  }

  /**
   * Has no body, so calls to it do nothing.
   */
  public void trace(String messageToTrace) {
  }

  /**
   * Takes the smaller of the two rounded ratios so the decoded image stays at least about the
   * requested size; the decoder rounds this down to a power of two. Example: 800x1200 into 363x363
   * gives height 3.31→3 and width 2.20→2, so 2.
   */
  public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
    // Raw height and width of image
    final int height = options.outHeight;
    final int width = options.outWidth;
    int inSampleSize = 1;

    if (height > reqHeight || width > reqWidth) {
      final int heightRatio = Math.round((float) height / (float) reqHeight);
      final int widthRatio = Math.round((float) width / (float) reqWidth);
      inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
    }
    return inSampleSize;
  }

  /**
   * Decodes bg0.png to bg15.png for the drop zones, sampled toward imageCellWidth. On any
   * exception it reopens the asset, decodes it at full size and scales it by width.
   */
  public ArrayList<Bitmap> getListOfBackgroundPieces() {
    ArrayList<Bitmap> listOfFullSizeBitmaps = new ArrayList<>();
    InputStream is = null;
    for (int i = 0; i < NUM_OF_IMAGE_CELLS; i++) {
      String imagePath = "drop_zones_backgrounds/bg" + i + ".png";
      try {
        is = getAssets().open(imagePath);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the image bounds; no pixels are allocated.
        options.inJustDecodeBounds = true;
        options.inPurgeable = true;
        options.inInputShareable = true;

        options.inPreferredConfig = Bitmap.Config.RGB_565;

        BitmapFactory.decodeStream(is, null, options);

        // Decode bitmap with inSampleSize set
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = false;
        // Both target sides are imageCellWidth because drop zones are square.
        decodeOptions.inSampleSize = calculateInSampleSize(options, imageCellWidth, imageCellWidth);

        // The bounds pass consumed the stream, so it is rewound for the real decode. If reset
        // throws, the catch path below decodes the file again.
        is.reset();

        bmTemp = BitmapFactory.decodeStream(is, null, decodeOptions);

        is.close();

        listOfFullSizeBitmaps.add(bmTemp);
      } catch (Exception e) {
        e.printStackTrace();

        try {
          if (is != null) {
            is.close();
          }
          is = getAssets().open(imagePath);
        } catch (IOException ioEx) {
          ioEx.printStackTrace();
        }

        bmTemp = BitmapFactory.decodeStream(is);
        try {
          is.close();
        } catch (IOException ioException) {
          ioException.printStackTrace();
        }

        // Scale uses width only, so height follows the source aspect; a 512 px wide image into 363
        // px gives 0.709.
        float scaleFactor = calculateScaleFactor(bmTemp.getWidth(), bmTemp.getHeight(), imageCellWidth, imageCellWidth);

        Matrix m = new Matrix();
        m.postScale(scaleFactor, scaleFactor);

        // Filtered scaling through a Matrix; the scaled copy is what goes in the list.
        listOfFullSizeBitmaps.add(Bitmap.createBitmap(bmTemp, 0, 0, bmTemp.getWidth(), bmTemp.getHeight(), m, true));
        is = null;
      }
    }
    return listOfFullSizeBitmaps;
  }

  /**
   * Returns a scale factor: the target width divided by the source width. height and reqHeight
   * are not used.
   */
  public float calculateScaleFactor(int width, int height, int reqWidth, int reqHeight) {
    return (float) reqWidth / width;
  }

  /**
   * Pairs a piece bitmap with a fixed id so the piece can still be identified after the list is
   * shuffled.
   */
  public class ListOfPuzzlePieces {
    public int bmpID;
    public Bitmap bmp;

    public ListOfPuzzlePieces(int bmpIDIncoming, Bitmap bmpIncoming) {
      bmpID = bmpIDIncoming;
      bmp = bmpIncoming;
    }
  }

  /**
   * Loads game<N>/0.png to 15.png. Each piece is forced to an imageCellWidth square and stored
   * twice: in order in listOfPuzzlePiecesBitmaps and, with id i + 16, in the returned list. Both
   * lists hold the same Bitmap objects.
   */
  public ArrayList<ListOfPuzzlePieces> getListOfBitmaps(int gameNumber) {
    InputStream is = null;

    ArrayList<ListOfPuzzlePieces> listOfPieces = new ArrayList<>();
    // Replaced on every call, so it always matches the game just loaded.
    listOfPuzzlePiecesBitmaps = new ArrayList<>();

    for (int i = 0; i < NUM_OF_IMAGE_CELLS; i++) {
      String imagePath = "game" + gameNumber + "/" + i + ".png";
      try {
        is = getAssets().open(imagePath);
        BitmapFactory.Options imageOptions = new BitmapFactory.Options();
        imageOptions.inPurgeable = true;
        imageOptions.inInputShareable = true;
        imageOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

        bmTemp = BitmapFactory.decodeStream(is, null, imageOptions);
        is.close();
        // Stretches to a square of the cell size without keeping the source aspect.
        bmTemp = Bitmap.createScaledBitmap(bmTemp, imageCellWidth, imageCellWidth, true);

        listOfPuzzlePiecesBitmaps.add(bmTemp);
        // Ids run from 16 to 31, so they never equal the grid indices 0 to 15.
        listOfPieces.add(new ListOfPuzzlePieces(i + 16, bmTemp));

      } catch (Exception e) {
        // Fallback: full decode, then width-ratio scaling like the drop-zone loader, so height
        // here keeps the source aspect.
        e.printStackTrace();

        try {
          if (is != null) {
            is.close();
          }
          is = getAssets().open(imagePath);
        } catch (IOException ioEx) {
          ioEx.printStackTrace();
        }

        bmTemp = BitmapFactory.decodeStream(is);
        try {
          is.close();
        } catch (IOException ioException) {
          ioException.printStackTrace();
        }

        float scaleFactor = calculateScaleFactor(bmTemp.getWidth(), bmTemp.getHeight(), imageCellWidth, imageCellWidth);

        Matrix m = new Matrix();
        m.postScale(scaleFactor, scaleFactor);

        bmTemp = Bitmap.createBitmap(bmTemp, 0, 0, bmTemp.getWidth(), bmTemp.getHeight(), m, true);

        listOfPuzzlePiecesBitmaps.add(bmTemp);
        listOfPieces.add(new ListOfPuzzlePieces(i + 16, bmTemp));

      }

    }

    // Only the adapter list is shuffled; the indexed bitmap list keeps file order for lookups.
    Collections.shuffle(listOfPieces);

    return listOfPieces;
  }

  /**
   * Pieces load before backgrounds; both read imageCellWidth, so onCreate calls this after
   * computing it.
   */
  public void PreparePuzzleBitmaps(int currentGameNo) {
    arrayOfPuzzlePieces = getListOfBitmaps(currentGameNo);
    arrayOfBackgroundPieces = getListOfBackgroundPieces();
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.imgArrLeft) {
      arrScrollLeft.startAnimation(scaleScrollArrows);
      listOfPuzzlePieces.smoothScrollBy(-recyclerHeight, 0);
      if (MainActivity.mSoundPool != null) {
        MainActivity.mSoundPool.play(MainActivity.mSoundPoolMap.get(MainActivity.SCROLL), MainActivity.leftVolume,
                MainActivity.rightVolume,
                MainActivity.priority,
                MainActivity.no_loop, MainActivity.normal_playback_rate);
      }
    } else if (v.getId() == R.id.imgArrRight) {
      arrScrollRight.startAnimation(scaleScrollArrows);
      listOfPuzzlePieces.smoothScrollBy(recyclerHeight, 0);
      if (MainActivity.mSoundPool != null) {
        MainActivity.mSoundPool.play(MainActivity.mSoundPoolMap.get(MainActivity.SCROLL), MainActivity.leftVolume,
                MainActivity.rightVolume,
                MainActivity.priority,
                MainActivity.no_loop, MainActivity.normal_playback_rate);
      }
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (lockForQuickPreview) {
      return false;
    }

    // RecyclerView touches only add feedback and always return false, so the list keeps its own
    // scrolling.
    if (v instanceof RecyclerView) {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        touchDownX = (int) event.getX();
        scrollText.startAnimation(scaleScrollText);
      } else if (event.getAction() == MotionEvent.ACTION_UP) {
        // The release sound depends on soundsOn, while the arrow-tap sound in onClick depends only
        // on the pool existing.
        if (MainActivity.soundsOn) {
          MainActivity.mSoundPool.play(MainActivity.mSoundPoolMap.get(MainActivity.SCROLL), MainActivity.leftVolume,
                  MainActivity.rightVolume,
                  MainActivity.priority,
                  MainActivity.no_loop, MainActivity.normal_playback_rate);
        }

        // A finger that ended left of where it went down pulses the left arrow. No horizontal
        // movement pulses neither.
        if (event.getX() < touchDownX) {
          arrScrollLeft.startAnimation(scaleScrollArrows);
        } else if (event.getX() > touchDownX) {
          arrScrollRight.startAnimation(scaleScrollArrows);
        }
      }
      return false;
    }

    // Any other view with this listener starts a drag on touch-down, whatever mLongClickStartsDrag
    // is.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      return startDrag(v);
    }

    return false;
  }

  /**
   * Counts down from j to 0 looking for i, so it is true exactly when 0 <= i <= j. Example: (3,
   * 15) is true, while (-1, 15) and (16, 15) are false.
   */
  private boolean resourceIsLessThan(int i, int j) {
    boolean retVal = false;

    for (int candidate = j; candidate >= 0; --candidate) {
      if (i == candidate) {
        retVal = true;
        break;
      }
    }

    return retVal;
  }

  @Override
  public boolean onLongClick(View v) {
    boolean retval = false;

    if (mLongClickStartsDrag) {

      // Make sure that the touch mode is relevant
      if (!v.isInTouchMode()) {
        // Outside touch mode, for example keyboard or trackball focus, no long press is handled.
        return false;
      }

      // A long press on a drop spot without its piece shows a quick preview
      if ((v instanceof DropSpot) && ((v.getId() != 0) || resourceIsLessThan(v.getId(), NUM_OF_IMAGE_CELLS - 1)) &&
              (!((DropSpot) v).mPieceOnRightPlace) && !lockForQuickPreview) {

        // Decrement happens before the checks, which is why 0 still gets a preview and -1 does
        // not.
        numOfQuickPreviews--;

        if (numOfQuickPreviews > 0) {
          if (MainActivity.soundsOn) {
            // Remaining previews play at 0.2 volume; the final one at 0 uses the normal left and
            // right volumes.
            MainActivity.mSoundPool.play(MainActivity.mSoundPoolMap.get(MainActivity.QUICK_PREVIEW), 0.2f,
                    0.2f,
                    MainActivity.priority,
                    MainActivity.no_loop, MainActivity.normal_playback_rate);
          }
          // Singular message for the last preview left; the else branch builds the plural one.
          if (numOfQuickPreviews == 1) {
            Toast.makeText(mContext, getResources().getString(R.string.tmOnly) + " " + numOfQuickPreviews +
                    " " + getResources().getString(R.string.tmQPOneLeft), Toast.LENGTH_SHORT).show();
          } else {
            Toast.makeText(mContext, numOfQuickPreviews + " " + getResources().getString(R.string.tmQPLeft), Toast.LENGTH_SHORT).show();
          }
          QuickPreview();
        } else if (numOfQuickPreviews == 0) {
          if (MainActivity.soundsOn) {
            MainActivity.mSoundPool.play(MainActivity.mSoundPoolMap.get(MainActivity.QUICK_PREVIEW), MainActivity.leftVolume,
                    MainActivity.rightVolume,
                    MainActivity.priority,
                    MainActivity.no_loop, MainActivity.normal_playback_rate);
          }
          Toast.makeText(mContext, getResources().getString(R.string.tmNoMoreQP), Toast.LENGTH_SHORT).show();
          QuickPreview();
        } else {
          // Budget spent: only the toast, no preview.
          Toast.makeText(mContext, getResources().getString(R.string.tmNoMoreQP), Toast.LENGTH_SHORT).show();
        }

      } else {
        // Spots and the grid holder never start a drag on long press, and nothing drags while a
        // preview or the solved state holds the lock.
        if (!(v instanceof DropSpot) && (v.getId() != R.id.rlDropZonesHolder) && !lockForQuickPreview) {
          retval = startDrag(v);
        }
      }
    }
    return retval;
  }

  /**
   * Locks input for 4 s and plays a reveal chain. Cells not on their place fade out and hide,
   * missing pieces fade into their empty spots, and after 1 s the old backgrounds return and the
   * hidden cells reappear. The menu entry calls this directly, outside onLongClick's lock check
   * and count.
   */
  public void QuickPreview() {

    lockForQuickPreview = true;

    // Ticks every second do nothing; only the 4 s end matters, when input unlocks and the go-on
    // toast shows.
    quickPreviewTimer = new CountDownTimer(4000, 1000) {

      public void onTick(long millisUntilFinished) {
      }

      public void onFinish() {
        lockForQuickPreview = false;
        Toast.makeText(mContext, getResources().getString(R.string.tmGoOn), Toast.LENGTH_SHORT).show();
      }
    }.start();

    // The reveal of missing pieces starts together with the fade-out of cells, from this
    // listener's onAnimationStart, not after it.
    hideAllOnWrongPlaces.setAnimationListener(new AnimationListener() {

      @Override
      public void onAnimationEnd(Animation animation) {
        for (int i = 0; i < listOfCellsOnLayer.size(); i++) {
          ImageCell cell = listOfCellsOnLayer.get(i);
          // Only cells not in their place are hidden; correctly placed cells stay visible after
          // the fade.
          if (!cell.mOnRightPosition) {
            cell.setVisibility(View.INVISIBLE);
          }
        }
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }

      @Override
      public void onAnimationStart(Animation animation) {
        showAllPiecesOnRightPlace();
      }
    });

    tempListOfBackgroundBitmaps = new ArrayList<>();

    if (listOfCellsOnLayer.size() > 0) {
      emptyDragLayer = false;

      // If every cell on the layer is already in place there is nothing to fade out, so the reveal
      // starts at once.
      if (numOfPiecesOnRightPlace == listOfCellsOnLayer.size()) {
        showAllPiecesOnRightPlace();
      } else {
        for (ImageCell cell : listOfCellsOnLayer) {
          cell.startAnimation(hideAllOnWrongPlaces);
        }
      }
    } else {
      // No cells on the layer: nothing to hide, go straight to revealing.
      showAllPiecesOnRightPlace();
    }
  }

  /**
   * Fades all cells in and then makes the ones not in place visible again, undoing the INVISIBLE
   * set during the hide step of QuickPreview.
   */
  public void showAllOnWrongPlace() {

    showAllOnWrongPlaces.setAnimationListener(new AnimationListener() {

      @Override
      public void onAnimationEnd(Animation animation) {

        for (int i = 0; i < listOfCellsOnLayer.size(); i++) {
          ImageCell cell = listOfCellsOnLayer.get(i);
          if (!cell.mOnRightPosition) {
            cell.setVisibility(View.VISIBLE);
          }
        }
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationStart(Animation animation) {

      }

    });
    for (ImageCell cell : listOfCellsOnLayer) {
      cell.startAnimation(showAllOnWrongPlaces);
    }
  }

  /**
   * Last step of the preview. Each unfilled spot gets back the background saved in tempList,
   * matched by id, and fades in; the start of that fade brings the hidden cells back.
   */
  public void hideAllOnRightPlace(ArrayList<ListOfPuzzlePiecesBackgroundsPuzzlePieces> tempList) {

    hideOnRightPlace.setAnimationListener(new AnimationListener() {

      @Override
      public void onAnimationEnd(Animation animation) {
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationStart(Animation animation) {

        showAllOnWrongPlace();
      }

    });

    for (int i = 0; i < listOfDropSpots.size(); i++) {
      DropSpot dp = listOfDropSpots.get(i);
      if (!dp.mPieceOnRightPlace) {
        for (ListOfPuzzlePiecesBackgroundsPuzzlePieces temp : tempList) {
          // A spot with no entry in tempList keeps its current background.
          if (temp.bmpID == dp.getId()) {
            dp.setBackgroundDrawable(temp.bgd);
          }
        }
        dp.startAnimation(hideOnRightPlace);
      }
    }
  }

  /**
   * Saved background of one spot, keyed by the spot's id, so the preview can restore it.
   */
  public class ListOfPuzzlePiecesBackgroundsPuzzlePieces {
    public int bmpID;
    public Drawable bgd;

    public ListOfPuzzlePiecesBackgroundsPuzzlePieces(int bmpIDIncoming, Drawable bgdIn) {
      bmpID = bmpIDIncoming;
      bgd = bgdIn;
    }

  }

  /**
   * Subtracts one for each threshold passed: 0 to 2 stay the same, 3 to 8 lose 1, 9 to 14 lose 2,
   * 15 and up lose 3. Example: 10 → 8, 15 → 12.
   */
  public int getPosition(int id) {
    int id2show;

    if (id > 14)
      id2show = id - 3;
    else if (id > 8)
      id2show = id - 2;
    else if (id > 2)
      id2show = id - 1;
    else
      id2show = id;

    return id2show;
  }

  /**
   * Saves each unfilled spot's background, paints the matching piece bitmap on it and fades it in.
   * When the fade ends, a 1 s timer hands the saved list to hideAllOnRightPlace.
   */
  public void showAllPiecesOnRightPlace() {

    // Final so the listener and timer closures can read the same list that the loop below fills.
    final ArrayList<ListOfPuzzlePiecesBackgroundsPuzzlePieces> tempList = new ArrayList<>();

    showAllMissing.setAnimationListener(new AnimationListener() {

      @Override
      public void onAnimationEnd(Animation animation) {

        // Keeps the revealed pieces on screen for one second before the backgrounds come back.
        hideAllOnRightPlaceTimer = new CountDownTimer(1000, 200) {
          public void onTick(long millisUntilFinished) {
          }

          public void onFinish() {
            hideAllOnRightPlace(tempList);
          }
        }.start();
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationStart(Animation animation) {
      }

    });
    for (int i = 0; i < listOfDropSpots.size(); i++) {
      DropSpot dp = listOfDropSpots.get(i);
      if (!dp.mPieceOnRightPlace) {

        // The background is saved before it is replaced; otherwise the restore step would have
        // nothing to put back.
        tempList.add(new ListOfPuzzlePiecesBackgroundsPuzzlePieces(dp.getId(), dp.getBackground()));

        // The spot's id is used as an index into the ordered piece bitmaps, so it must lie between
        // 0 and 15.
        bdTemp = new BitmapDrawable(listOfPuzzlePiecesBitmaps.get(dp.getId()));
        dp.setBackgroundDrawable(bdTemp);

        dp.startAnimation(showAllMissing);
      }
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    menu.add(0, QUICK_PREVIEW_MENU_ID, 0, R.string.menuQuickPreview);
    menu.add(0, CHANGE_TOUCH_MODE_MENU_ID, 0, R.string.menuTouchMode);
    return true;
  }

  /**
   * Both items are handled here and return true; anything else goes to the default handling.
   */
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case QUICK_PREVIEW_MENU_ID:
        QuickPreview();
        return true;
      case CHANGE_TOUCH_MODE_MENU_ID:
        // Flips between long-press drags and touch drags.
        mLongClickStartsDrag = !mLongClickStartsDrag;
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Records the piece count before the drag so onDropPuzzle can tell whether the drop removed a
   * piece. It returns true even when there is no controller, so the touch is still consumed.
   */
  public boolean startDrag(View v) {

    puzzlesNo = arrayOfPuzzlePieces.size();

    // Let the DragController initiate a drag-drop sequence.

    if (mDragController != null) {
      mDragController.startDrag(v, mDragLayer, v, DragController.DRAG_ACTION_MOVE);
    }

    return true;
  }

  /**
   * Uses the application context, so the toast does not hold this activity.
   */
  public void toast(String log) {
    Toast toast = Toast.makeText(getApplicationContext(), log, Toast.LENGTH_SHORT);
    toast.show();
  }

  /**
   * Shows four overlapping trophy quarters, each sliding 200 px from outside its own corner over 1
   * s, then after 2 s ends the activity with the game index as result code. On 1080 px width each
   * quarter is 1080·21/32 = 708 px with an 8 px margin, and the right and lower ones are offset by
   * half a quarter (354 px).
   */
  public void trophyAnimation(final int numOfGameToStart) {

    int trophySize = (metrics.widthPixels * 21) / 32;
    int trophyMargin = metrics.widthPixels / 128;

    listOfTrophyImages = new ArrayList<>();

    ImageView trophyTopLeft = new ImageView(mContext);
    bmTemp = helper.getBitmapFromAssetToDimension("bingo1.png", trophySize, trophySize);
    trophyTopLeft.setImageBitmap(bmTemp);
    MyAbsoluteLayout.LayoutParams bigBoxLayoutParamsTopLeft = new MyAbsoluteLayout.LayoutParams(trophySize, trophySize, trophyMargin, trophyMargin);
    trophyTopLeft.setLayoutParams(bigBoxLayoutParamsTopLeft);
    listOfTrophyImages.add(trophyTopLeft);
    mDragLayer.addView(trophyTopLeft);

    ImageView trophyTopRight = new ImageView(mContext);
    bmTemp = helper.getBitmapFromAssetToDimension("bingo2.png", trophySize, trophySize);
    trophyTopRight.setImageBitmap(bmTemp);
    MyAbsoluteLayout.LayoutParams bigBoxLayoutParamsTopRight = new MyAbsoluteLayout.LayoutParams(trophySize, trophySize, trophyMargin + trophySize / 2, trophyMargin);
    trophyTopRight.setLayoutParams(bigBoxLayoutParamsTopRight);
    listOfTrophyImages.add(trophyTopRight);
    mDragLayer.addView(trophyTopRight);

    ImageView trophyDownLeft = new ImageView(mContext);
    bmTemp = helper.getBitmapFromAssetToDimension("bingo3.png", trophySize, trophySize);
    trophyDownLeft.setImageBitmap(bmTemp);
    MyAbsoluteLayout.LayoutParams bigBoxLayoutParamsDownLeft = new MyAbsoluteLayout.LayoutParams(trophySize, trophySize, trophyMargin, trophyMargin + trophySize / 2);
    trophyDownLeft.setLayoutParams(bigBoxLayoutParamsDownLeft);
    listOfTrophyImages.add(trophyDownLeft);
    mDragLayer.addView(trophyDownLeft);

    ImageView trophyDownRight = new ImageView(mContext);
    bmTemp = helper.getBitmapFromAssetToDimension("bingo4.png", trophySize, trophySize);
    trophyDownRight.setImageBitmap(bmTemp);
    MyAbsoluteLayout.LayoutParams bigBoxLayoutParamsDownRight = new MyAbsoluteLayout.LayoutParams(trophySize, trophySize, trophyMargin + trophySize / 2, trophyMargin + trophySize / 2);
    trophyDownRight.setLayoutParams(bigBoxLayoutParamsDownRight);
    listOfTrophyImages.add(trophyDownRight);
    mDragLayer.addView(trophyDownRight);

    TranslateAnimation a = new TranslateAnimation(-200.0f, 0.0f, -200.0f, 0.0f);
    a.setDuration(1000);
    listOfTrophyImages.get(0).startAnimation(a);

    TranslateAnimation b = new TranslateAnimation(200.0f, 0.0f, -200.0f, 0.0f);
    b.setDuration(1000);
    listOfTrophyImages.get(1).startAnimation(b);

    TranslateAnimation c = new TranslateAnimation(-200.0f, 0.0f, 200.0f, 0.0f);
    c.setDuration(1000);
    listOfTrophyImages.get(2).startAnimation(c);

    TranslateAnimation d = new TranslateAnimation(200.0f, 0.0f, 200.0f, 0.0f);
    d.setDuration(1000);
    listOfTrophyImages.get(3).startAnimation(d);

    trophyTimer = new CountDownTimer(2000, 500) {
      public void onTick(long millisUntilFinished) {
      }

      public void onFinish() {

        // If the back dialog already began leaving, it owns the finish and its result code.
        if (!dragActIsFinishing) {
          setResult(numOfGameToStart);
          finish();
        }
      }
    }.start();

  }

  /**
   * Grows the spots in list order: each end event shows the finished spot and starts the next.
   * After the 16th, a 300 ms pause, a fade-out of all spots and a 200 ms pause lead to
   * trophyAnimation.
   */
  public void scaleAllPuzzlePieces(final int numOfGameToStart) {
    scalePuzzlePieces.setAnimationListener(new AnimationListener() {
      @Override
      public void onAnimationEnd(Animation animation) {

        ind++;
        // With ind at most 15, both ind - 1 and ind stay inside the 16-spot list; the else branch
        // runs once, when ind reaches 16.
        if (ind <= 15) {
          listOfDropSpots.get(ind - 1).clearAnimation();
          listOfDropSpots.get(ind - 1).setVisibility(View.VISIBLE);
          scalePuzzlePieces.setStartTime(ind * 100);
          listOfDropSpots.get(ind).startAnimation(scalePuzzlePieces);
        } else {
          listOfDropSpots.get(ind - 1).clearAnimation();
          listOfDropSpots.get(ind - 1).setVisibility(View.VISIBLE);

          scalePuzzlePiecesTimer = new CountDownTimer(300, 100) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {

              hideAllBeforeTrophy.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                  hideAllBeforeTrophyTimer = new CountDownTimer(200, 100) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                      trophyAnimation(numOfGameToStart);
                    }
                  }.start();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
              });
              // Every spot is hidden and faded together; the listener above fires trophyAnimation
              // after this fade.
              for (DropSpot ds : listOfDropSpots) {
                ds.setVisibility(View.INVISIBLE);
                ds.startAnimation(hideAllBeforeTrophy);
              }
            }
          }.start();
        }
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationStart(Animation animation) {
      }
    });

    listOfDropSpots.get(0).startAnimation(scalePuzzlePieces);
  }

  /**
   * First stage of the win sequence: all spots fade out, and when the shared animation ends they
   * are hidden and the staggered scale-in begins.
   */
  public void startWinningAnimation(final int numOfGameToStart) {
    hideAllPuzzlePiecesBeforeScale.setAnimationListener(new AnimationListener() {
      @Override
      public void onAnimationEnd(Animation animation) {

        for (DropSpot ds : listOfDropSpots) {
          ds.setVisibility(View.INVISIBLE);
        }
        scaleAllPuzzlePieces(numOfGameToStart);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationStart(Animation animation) {
      }
    });
    for (DropSpot ds : listOfDropSpots) {
      ds.startAnimation(hideAllPuzzlePiecesBeforeScale);
    }
  }

  /**
   * Static flag read by the back dialog. When true, leaving passes indexOfGameToFadeIn as result
   * code.
   */
  public static boolean winningAnimIsStarted = false;

  /**
   * Cancels each shared animation that has started and nulls it. The nulled fields are not loaded
   * again, so this runs only on the leave-game path just before finish.
   */
  public void clearAnimations() {
    if (hideAllPuzzlePiecesBeforeScale != null && hideAllPuzzlePiecesBeforeScale.hasStarted()) {
      hideAllPuzzlePiecesBeforeScale.cancel();
      hideAllPuzzlePiecesBeforeScale = null;
    }
    if (hideAllOnWrongPlaces != null && hideAllOnWrongPlaces.hasStarted()) {
      hideAllOnWrongPlaces.cancel();
      hideAllOnWrongPlaces = null;
    }
    if (hideAllBeforeTrophy != null && hideAllBeforeTrophy.hasStarted()) {
      hideAllBeforeTrophy.cancel();
      hideAllBeforeTrophy = null;
    }
    if (showAllOnWrongPlaces != null && showAllOnWrongPlaces.hasStarted()) {
      showAllOnWrongPlaces.cancel();
      showAllOnWrongPlaces = null;
    }
    if (showAllMissing != null && showAllMissing.hasStarted()) {
      showAllMissing.cancel();
      showAllMissing = null;
    }
    if (hideOnRightPlace != null && hideOnRightPlace.hasStarted()) {
      hideOnRightPlace.cancel();
      hideOnRightPlace = null;
    }
  }

  /**
   * Cancels every stored timer so no pending callback fires into a finishing activity.
   */
  public void clearAllTimers() {
    if (trophyTimer != null) {
      trophyTimer.cancel();
      trophyTimer = null;
    }
    if (hideAllOnRightPlaceTimer != null) {
      hideAllOnRightPlaceTimer.cancel();
      hideAllOnRightPlaceTimer = null;
    }
    if (quickPreviewTimer != null) {
      quickPreviewTimer.cancel();
      quickPreviewTimer = null;
    }
    if (onPuzzleSolvedTimer != null) {
      onPuzzleSolvedTimer.cancel();
      onPuzzleSolvedTimer = null;
    }
    if (scalePuzzlePiecesTimer != null) {
      scalePuzzlePiecesTimer.cancel();
      scalePuzzlePiecesTimer = null;
    }
    if (hideAllBeforeTrophyTimer != null) {
      hideAllBeforeTrophyTimer.cancel();
      hideAllBeforeTrophyTimer = null;
    }
  }

  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back asks before leaving and returns true, so the key alone never closes the game.
    if (keyCode == KeyEvent.KEYCODE_BACK) {

      dialogBuilder = new AlertDialog.Builder(mContext);
      dialogBuilder.setMessage(getString(R.string.dialog_go_to_main_menu_msg))
              .setPositiveButton(getString(R.string.dialog_yes_msg), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                  // Set first so a trophy timer that fires during the wait does not finish on its
                  // own.
                  dragActIsFinishing = true;

                  clearAllTimers();
                  cancelRunningAnimations();
                  clearAnimations();

                  // Everything is cleared again after one second, catching timers or animations
                  // started by callbacks that ran in between.
                  new CountDownTimer(1000, 100) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {

                      clearAllTimers();
                      cancelRunningAnimations();
                      clearAnimations();

                      // Once the win sequence has begun, the caller still gets the solved game
                      // index as result.
                      if (winningAnimIsStarted) {
                        setResult(indexOfGameToFadeIn);
                        finish();
                      } else {
                        finish();
                      }

                    }
                  }.start();
                }
              }).setNegativeButton(getString(R.string.dialog_cancel_msg), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
        }

      }).show();

      return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  /**
   * Null checks are needed because onPause nulls these static lists when the activity is
   * finishing.
   */
  public void cancelRunningAnimations() {
    if (listOfCellsOnLayer != null && listOfCellsOnLayer.size() > 0) {
      for (int i = 0; i < listOfCellsOnLayer.size(); i++) {
        listOfCellsOnLayer.get(i).clearAnimation();
      }
    }

    if (listOfDropSpots != null && listOfDropSpots.size() > 0) {
      for (int i = 0; i < listOfDropSpots.size(); i++) {
        listOfDropSpots.get(i).clearAnimation();
      }
    }

    if (listOfTrophyImages != null && listOfTrophyImages.size() > 0) {
      for (int i = 0; i < listOfTrophyImages.size(); i++) {
        listOfTrophyImages.get(i).clearAnimation();
      }
    }
  }

  @Override
  public void onPuzzleSolved(final int indexOfGameNoToFadeIn) {
    if (listOfPuzzlePieces != null) {
      listOfPuzzlePieces.setEnabled(false);
      listOfPuzzlePieces.setClickable(false);
      listOfPuzzlePieces.setOnTouchListener(null);
      listOfPuzzlePieces.setOnLongClickListener(null);
    }
    if (rlHList != null && listOfPuzzlePieces != null) {
      // Removing the list from its holder also removes its touch area from the screen.
      rlHList.removeView(listOfPuzzlePieces);
    }

    indexOfGameToFadeIn = indexOfGameNoToFadeIn;
    lockForQuickPreview = true;

    onPuzzleSolvedTimer = new CountDownTimer(8000, 1000) {
      public void onTick(long millisUntilFinished) {
      }

      public void onFinish() {
      }
    }.start();

    startWinningAnimation(indexOfGameNoToFadeIn);
  }

  @Override
  public void onDropPuzzle() {
    if (listOfPuzzlePieces != null && listOfPuzzlePieces.getChildCount() > 0) {
      if (puzzlesNo > arrayOfPuzzlePieces.size()) {
        myRecyclerViewAdapter.removeLastItem();
      }
    }
  }

}
