/*
 * Runs the puzzle game's main menu. Five game tiles, each drawn in an unsolved and a solved form,
 * can be dragged through a DragController inside a DragLayer onto a central drop spot, and two
 * buttons open the tutorial and toggle sounds. onCreate fixes the order of setup: the helper and
 * display metrics must exist before setupViews loads scaled bitmaps, and readStatisticsFromXML
 * fills the static solved-puzzle array and tutorial counter that the auto-tutorial check and
 * refreshGameState then read. Menu animations are loaded and started on first window focus,
 * stopped in onPause and resumed in onResume, all through setMainMenuAnimationsToState. A finished
 * game's result marks its puzzle solved and cross-fades its tile, and progress is written to
 * SharedPreferences only when exit is confirmed.
 */
package com.gartevio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevio.start.AdHelper;
import com.gartevio.start.ConsentAds;
import com.gartevio.start.StartActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity is its own listener for touches on game tiles, clicks on the tutorial and sound
 * buttons, long clicks, and consent updates from ConsentAds.
 */
public class MainActivity extends Activity implements View.OnLongClickListener, View.OnClickListener, View.OnTouchListener, ConsentAds.ConsentListener {


    // Sound and state codes
    public final static int RIGHT_PLACE = 111;
    public final static int WRONG_PLACE = 112;
    public final static int PUZZLE_SOLVED = 113;
    public final static int SCROLL = 115;
    public final static int SCROLL_TUT_FORWARD = 116;
    public final static int SCROLL_TUT_BACKWARD = 117;
    public static final int BACK_TO_MAIN_MENU = 118;
    public static final int QUICK_PREVIEW = 119;
    public static final int TUTORIAL_ACTIVATED = 120;
    public static final int SOUND_ACTIVATED = 121;
    public static final int GAME_ACTIVATED = 122;
    public static final int GAME_STARTED = 777;
    public static final int GAME_FINISHED = 778;

    /**
     * Identifier handed to dpPlayGame.setup; the game tiles get ids 101 to 105 in setupViews, so
     * they stay distinct from it.
     */
    public final static int DROP_SPOT_ID = 100;

    /**
     * The three states setMainMenuAnimationsToState acts on; any other value only reattaches the
     * arrow listeners.
     */
    public final static int START_MAIN_MENU_ANIMATIONS = 500;
    public final static int STOP_MAIN_MENU_ANIMATIONS = 501;
    public final static int RESUME_MAIN_MENU_ANIMATIONS = 502;
    /**
     * Frame animation taken from playGameBackground0's background in setupViews; it is started on
     * window focus and by the start and resume states of the menu animations.
     */
    public static AnimationDrawable changePlayGameBackgroundsAnimation;
    /**
     * Set true in onResume; the stop branch of setMainMenuAnimationsToState reads it to pick which
     * centre background stays visible.
     */
    public static boolean mainMenuCurrentlyActive;

    // SOUNDPOOL
    public static SoundPool mSoundPool;

    // AUDIOMANAGER
    public static AudioManager mAudioManager;

    // Hash map used to hold sounds
    public static HashMap<Integer, Integer> mSoundPoolMap;
    /**
     * Arguments passed to every SoundPool.play call in this class: rate 1 is normal speed, a loop
     * value of 0 (the int default) plays the sound once, and all sounds use priority 1.
     */
    public static float normal_playback_rate = 1f;
    public static int no_loop;
    public static int priority = 1;

    // Drag and drop variables
    private DragController mDragController; // Object that handles a drag-drop operation.
    /**
     * Given this activity's controller in onCreate before setupViews hands both to the drop spot.
     */
    private DragLayer mDragLayer; // The ViewGroup within which an object can be dragged.
    private DropSpot mSpot2;
    /**
     * Static drop spot set up in setupViews with the drag layer, controller and DROP_SPOT_ID.
     */
    public static DropSpot dpPlayGame;

    // Activities that are called from this activity
    public static Intent startGame;

    /**
     * onActivityResult marks a puzzle solved only for results that arrive under this request code.
     */
    public static final int START_GAME_REQUEST = 5000;
    public static final int START_TUTORIAL_REQUEST = 10000;

    /**
     * Read by onLongClick; while true, a long click in touch mode starts a drag.
     */
    private boolean mLongClickStartsDrag = true; // If true, a long click starts a drag operation.

    /**
     * The activity itself, used as the Context for Helper, sound loading, animations and dialogs.
     */
    public Activity mContext = this;

    // Gui elements and layout (set in resource)
    private RelativeLayout loadingApp;
    public LinearLayout llMainLayout;
    public RelativeLayout rlFirst, rlSecond, rlThird, rlFourth, rlFifth, rlBottomRight;
    RelativeLayout rlTop;
    public ImageView appTitle;
    public ImageView game1, game1Bgd, game1Solved, game2, game2Bgd, game2Solved, game3, game3Bgd, game3Solved, game4, game4Bgd, game4Solved, game5, game5Bgd, game5Solved;

    /**
     * Two images stacked at the centre: 0 carries the animated play_bgd background, and 1 is shown
     * in its place when animations stop while the menu is not active.
     */
    public static ImageView playGameBackground0, playGameBackground1;

    public static ImageView arrUp, arrUpRight, arrRight, arrDown, arrDownRight;
    /**
     * Index i holds the state of game i+1. It is filled from preferences by readStatisticsFromXML
     * and set by onActivityResult, and being static it outlives a single activity instance.
     */
    public static boolean[] arrayOfSolvedPuzzles = {false, false, false, false, false};
    public static ImageView moreAppsPuzzle;
    public static ImageView btnTutorial;
    public ImageView btnSounds;
    /**
     * Indexed 0 info, 1 info clicked, 2 sound on, 3 sound off, as filled in setupViews; onClick
     * and onResume pick bitmaps by these positions.
     */
    public static ArrayList<Bitmap> listOfMusicSoundsBtnBitmaps;
    public Animation playTutorialButton;
    /**
     * Reset to true by every setupViews call; while false, the tutorial click plays no sound.
     */
    public static boolean soundsOn;
    /**
     * Reset to false by setupViews and set true by the first tutorial click; while true, stopping
     * the animations leaves the centre backgrounds as they are.
     */
    public static boolean tutorialIsActivated;
    /**
     * Parallel lists: index i holds the unsolved and solved view of game i+1, in the same order as
     * arrayOfSolvedPuzzles.
     */
    public ArrayList<ImageView> listOfNonSolvedGames;
    public ArrayList<ImageView> listOfSolvedGames;
    /**
     * Set when the tutorial button opens the tutorial and cleared again by onResume.
     */
    public static boolean cameFromTutorial;

    public static int currentArrowindex;
    public static ArrayList<ImageView> listOfArrows;
    /**
     * Two separate instances of the same fade resource, so each arrow group gets its own listener
     * and timing.
     */
    public static Animation fadeInOutArrows1;
    public static Animation fadeInOutArrows2;
    /**
     * The five per-game play images; their bitmaps are recycled by onStop when the activity
     * finishes.
     */
    public ArrayList<ImageView> listOfPlayGameBgdImages;
    public class ListOfPlayGameBackground {
        public int bmpID;
        public Bitmap bmp;

        public ListOfPlayGameBackground(int bmpID, Bitmap bmp) {
            this.bmpID = bmpID;
            this.bmp = bmp;
        }
    }
    /**
     * onWindowFocusChanged, onResume, onPause and onStop test this to know whether the menu
     * animations have been loaded and started.
     */
    public static Animation rotateMoreAppsImage;
    public static int currentPlayGameBackgroundBitmapID;

    /**
     * Loaded on first use by animateSolvedPuzzle and reused for each solved tile; onStop cancels
     * and drops it once it has started.
     */
    public Animation fadeInSolvedGame;
    public Animation fadeOutGame;
    public AlertDialog.Builder dialogBuilder;
	/**
	 * Edge length in pixels of every tile bitmap and of the centre background, computed in
	 * setupViews from the screen height.
	 */
	public int gameAndDropSpotDimension;

    DisplayMetrics metrics;
    public Bitmap bmTemp;
    /**
     * Loads scaled asset bitmaps. It is created in onCreate and onResume when null, and dropped by
     * onStop when finishing after its scratch bitmaps are recycled.
     */
    public Helper helperMethods;
    public BitmapDrawable bmdTemp;
    /**
     * onCreate launches the tutorial automatically while the counter read from preferences is
     * below this limit.
     */
    public static final int MAX_NUMBER_OF_TUTORIAL = 3;
    public static int currentTutorialIndex;
    /**
     * Stored when there is no solved-state array to write, and returned as the default when
     * nothing has been saved yet.
     */
    public final String EMPTY_LIST_OF_SOLVED_PUZZLES = "EMPTY";

    /**
     * curVolume and maxVolume are read from the music stream in setupSounds, while left and right
     * are fixed at 1.0, the top of SoundPool's 0 to 1 range, for every play call.
     */
    public static float curVolume;
    public static float maxVolume;
    public static float leftVolume;
    public static float rightVolume;
    public static float streamVolume;
    /**
     * Length used only if readStatisticsFromXML finds the solved-state array null.
     */
    public int NUM_OF_GAMES_TO_PLAY = 5;

    public ProgressDialog mainMenuProgressDialog;
    public int currentGameStatus;
    /**
     * Starts false and is only raised by the listener below; the more-apps tile checks it before
     * opening the store.
     */
    public static boolean isOnline = false;

    /**
     * Guards the one-time sizing of the centre background on the first window focus of this
     * instance.
     */
    public boolean appTitleIsSet = false;
    boolean tutorial;

    public InternetHelper.PingGoogleTask.OnTaskCompleted listener = new InternetHelper.PingGoogleTask.OnTaskCompleted() {
        @Override
        public void onTaskCompleted(Boolean hasInternet) {
            // A false result leaves isOnline unchanged, so nothing here lowers it once it has been
            // raised.
            if (hasInternet) {
                isOnline = hasInternet;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which Android enforces by
        // throwing otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_main);

        backPressed = false;
        // The connectivity check reports through listener; until it reports a connection, the
        // more-apps tile shows the no-internet message.
        InternetHelper.PingGoogleTask pingTask = new InternetHelper.PingGoogleTask(listener);
        pingTask.execute(getApplicationContext());
        mDragController = new DragController(this);

        // Must exist before setupViews, which loads every tile bitmap through it.
        if(helperMethods == null)
            helperMethods = new Helper(mContext);

        // The drag layer needs its controller, and the display metrics must be read, before
        // setupViews passes both to the drop spot and sizes the tiles from the height.
        mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
        mDragLayer.setDragController(mDragController);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        setupViews(); //gets ids from views we need to access
        setupSounds();

        // Loads the solved states and the tutorial counter checked just below; the tiles
        // themselves are updated from the array in onResume.
        readStatisticsFromXML();

        adjustPrivacyPolicyText();

        Log.e("TEST", "currentNoTutorial" + currentTutorialIndex);
        // Example with nothing saved: the counter reads as 0, passes the check, becomes 1 and the
        // tutorial opens. If 1 is saved on exit, the next start reads 2, opens it again and saves
        // 3, and the start after reads 4 and skips it.
        if (currentTutorialIndex < MAX_NUMBER_OF_TUTORIAL) {
            showAdOnAppStart = false;
            currentTutorialIndex++;
            Log.e("TEST", "currentNoTutorial" + currentTutorialIndex);
            startTutorial();
        }
    }


    /**
     * Opened with startActivity, not for a result, so returning from it triggers onResume but not
     * onActivityResult.
     */
    public void startTutorial() {
        Intent startTutorial = new Intent(mContext, Tutorial.class);
        startActivity(startTutorial);
    }

    /**
     * The pool is built for one stream, so at most one of these sounds plays at a time. The map
     * keys are the sound codes above and the values are the sample ids returned by load.
     */
    public void setupSounds() {
        mAudioManager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
        // The pool is static: one made by an earlier menu is freed before this menu makes its own.
        if (mSoundPool != null)
            mSoundPool.release();

        // SoundPool.Builder exists from Lollipop on; older versions use the constructor bound to
        // the music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSoundPool = new SoundPool.Builder().setMaxStreams(1).build();
        } else {
            mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }

        // A fresh map is built on each call, so its sample ids always belong to the pool just
        // created.
        mSoundPoolMap = new HashMap<Integer, Integer>();
        mSoundPoolMap.put(RIGHT_PLACE, mSoundPool.load(mContext, R.raw.right_place, 1));
        mSoundPoolMap.put(WRONG_PLACE, mSoundPool.load(mContext, R.raw.wrong_place, 1));
        mSoundPoolMap.put(GAME_ACTIVATED, mSoundPool.load(mContext, R.raw.game_activated, 1));
        mSoundPoolMap.put(PUZZLE_SOLVED, mSoundPool.load(mContext, R.raw.puzzle_solved, 1));
        mSoundPoolMap.put(SCROLL, mSoundPool.load(mContext, R.raw.scroll, 1));
        mSoundPoolMap.put(QUICK_PREVIEW, mSoundPool.load(mContext, R.raw.quick_preview, 1));
        // The tutorial and sound buttons load the same click resource as two separate samples.
        mSoundPoolMap.put(TUTORIAL_ACTIVATED, mSoundPool.load(mContext, R.raw.click, 1));
        mSoundPoolMap.put(SOUND_ACTIVATED, mSoundPool.load(mContext, R.raw.click, 1));

        curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        leftVolume = 1.0f;
        rightVolume = 1.0f;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Asks AdHelper to reload with EXIT_AD_ONLY each time the menu returns to the front.
        AdHelper.getInstance(this).onReload(AdHelper.EXIT_AD_ONLY);
        // Clears the double-tap guard so the tutorial button works again after returning from the
        // tutorial.
        tutorialAlreadyClicked = false;

        isInActivity = true;
        mainMenuCurrentlyActive = true;

        if(helperMethods == null)
            helperMethods = new Helper(mContext);

        // Restarts the menu animations only once they exist and the rotation reports it has ended,
        // as after onPause stopped them; the first start happens in onWindowFocusChanged instead.
        if (rotateMoreAppsImage != null && rotateMoreAppsImage.hasEnded())
            setMainMenuAnimationsToState(RESUME_MAIN_MENU_ANIMATIONS);
        // Restores the plain info icon that a tutorial click swapped for the clicked one.
        if (listOfMusicSoundsBtnBitmaps != null && listOfMusicSoundsBtnBitmaps.size() > 0)
            btnTutorial.setImageBitmap(listOfMusicSoundsBtnBitmaps.get(0));

        // Shows each game's solved or unsolved tile from the current array, including puzzles
        // solved while the menu was away.
        refreshGameState();
        if (currentTutorialIndex > 0 && adDisplayed) {
            cameFromTutorial = false;

            Toast.makeText(mContext, getResources().getString(R.string.tmActivateGame), Toast.LENGTH_LONG).show();

        }
        if (cameFromTutorial)
            cameFromTutorial = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // On first focus the centre background is resized to the tile dimension and centred, only
        // once per instance because appTitleIsSet is set first.
        if (hasFocus) {

            if (!appTitleIsSet) {

                appTitleIsSet = true;
                RelativeLayout.LayoutParams finishParams = new RelativeLayout.LayoutParams(gameAndDropSpotDimension, gameAndDropSpotDimension);
                finishParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
                playGameBackground0.setLayoutParams(finishParams);
            }

            // With no animations loaded yet, they are loaded and started here, where the views are
            // laid out and attached. On later focus gains, only the frame animation of the centre
            // background is restarted.
            if (rotateMoreAppsImage == null) {
                setupAnimations();
                setMainMenuAnimationsToState(START_MAIN_MENU_ANIMATIONS);
            } else
                changePlayGameBackgroundsAnimation.start();


        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (!isFinishing()) { // if activity is paused because other view is created --> stop animations
            // Stopping needs the animations to have been loaded on first focus, hence the null and
            // started checks.
            if (rotateMoreAppsImage != null && rotateMoreAppsImage.hasStarted())
                setMainMenuAnimationsToState(STOP_MAIN_MENU_ANIMATIONS);
        }

    }

    /**
     * The view must hold a BitmapDrawable or nothing, since any other drawable type fails the
     * cast. A recycled bitmap must not be drawn again, so this is only called while the activity
     * is finishing.
     */
    public void recycleDrawable(ImageView iv) {
        BitmapDrawable bmpTemp = (BitmapDrawable) iv.getDrawable();
        if (bmpTemp != null && bmpTemp.getBitmap() != null && !bmpTemp.getBitmap().isRecycled())
            bmpTemp.getBitmap().recycle();
    }

    boolean isInActivity;

    @Override
    protected void onStop() {
        super.onStop();
        isInActivity = false;
        // Bitmaps and animations are released only when the activity is finishing; a plain stop
        // keeps everything so the menu can come back unchanged.
        if (this.isFinishing()) {

            if (rotateMoreAppsImage != null && rotateMoreAppsImage.hasStarted())
                setMainMenuAnimationsToState(STOP_MAIN_MENU_ANIMATIONS);
            // Clears any solve cross-fade still running on the tiles.
            game1.clearAnimation();
            game1Solved.clearAnimation();
            game2.clearAnimation();
            game2Solved.clearAnimation();
            game3.clearAnimation();
            game3Solved.clearAnimation();
            game4.clearAnimation();
            game4Solved.clearAnimation();
            game5.clearAnimation();
            game5Solved.clearAnimation();
            if (fadeOutGame != null && fadeOutGame.hasStarted()) {
                fadeOutGame.cancel();
                fadeOutGame = null;
            }
            if (fadeInSolvedGame != null && fadeInSolvedGame.hasStarted()) {
                fadeInSolvedGame.cancel();
                fadeInSolvedGame = null;
            }

            if (listOfPlayGameBgdImages != null) {
                for (int i = 0; i < listOfPlayGameBgdImages.size(); i++) {
                    if (listOfPlayGameBgdImages.get(i) != null) {
                        recycleDrawable(listOfPlayGameBgdImages.get(i));
                    }
                }
            }
            if (playGameBackground0 != null) {
                recycleDrawable(playGameBackground0);
            }
            if (playGameBackground1 != null) {
                recycleDrawable(playGameBackground1);
            }
            // Recycles the helper's scratch bitmaps and drops the helper; onResume creates a new
            // one if this instance is shown again.
            if (helperMethods != null) {
                if (helperMethods.bmpTemp != null)
                    helperMethods.bmpTemp.recycle();
                if (helperMethods.returnBmp != null)
                    helperMethods.returnBmp.recycle();
                helperMethods.bmpTemp = null;
                helperMethods.returnBmp = null;
                helperMethods = null;
            }
            if (bmTemp != null) {
                bmTemp.recycle();
                bmTemp = null;
            }
            // Asks the runtime to collect now that the bitmaps are released; the call is only a
            // request.
            System.gc();
        }
    }

    /**
     * Static and working on static views, so it needs setupViews and setupAnimations to have run
     * first. Before that the fade animations are null, and the first listener call throws
     * NullPointerException.
     */
    public static void setMainMenuAnimationsToState(int animationState) {

        // Both listeners are reattached on every call. When fadeInOutArrows1 ends it starts
        // fadeInOutArrows2 on the two diagonal arrows. When that ends it restarts fadeInOutArrows1
        // on up, down and right. The arrows therefore pulse in two alternating groups until
        // stopped.
        fadeInOutArrows2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                arrUp.startAnimation(fadeInOutArrows1);
                arrDown.startAnimation(fadeInOutArrows1);
                arrRight.startAnimation(fadeInOutArrows1);


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        fadeInOutArrows1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                arrDownRight.startAnimation(fadeInOutArrows2);
                arrUpRight.startAnimation(fadeInOutArrows2);


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        if (animationState == STOP_MAIN_MENU_ANIMATIONS) {
            // A cleared arrow reports its fade's end, so the chain is let go before the arrows are
            // cleared, or it would start the other group again.
            fadeInOutArrows1.setAnimationListener(null);
            fadeInOutArrows2.setAnimationListener(null);
            moreAppsPuzzle.clearAnimation();

            playGameBackground0.clearAnimation();
            // With the tutorial not activated, the inactive menu shows image 1 and the active menu
            // shows image 0; once the tutorial is activated, the visibility is left as it is.
            if (!tutorialIsActivated) {
                if (!mainMenuCurrentlyActive) {
                    playGameBackground0.setVisibility(View.INVISIBLE);
                    playGameBackground1.setVisibility(View.VISIBLE);
                } else {
                    playGameBackground0.setVisibility(View.VISIBLE);
                    playGameBackground1.setVisibility(View.INVISIBLE);
                }
            }
            arrDown.clearAnimation();
            arrRight.clearAnimation();
            arrUp.clearAnimation();
            arrDownRight.clearAnimation();
            arrUpRight.clearAnimation();
        } else if (animationState == RESUME_MAIN_MENU_ANIMATIONS) {
            moreAppsPuzzle.startAnimation(rotateMoreAppsImage);
            changePlayGameBackgroundsAnimation.start();
            playGameBackground0.setVisibility(View.VISIBLE);
            playGameBackground1.setVisibility(View.INVISIBLE);
            // Only the up, down and right group starts here; the diagonal pair joins when this
            // fade ends.
            arrDown.startAnimation(fadeInOutArrows1);
            arrRight.startAnimation(fadeInOutArrows1);
            arrUp.startAnimation(fadeInOutArrows1);
        } else if (animationState == START_MAIN_MENU_ANIMATIONS) {
            moreAppsPuzzle.startAnimation(rotateMoreAppsImage);
            changePlayGameBackgroundsAnimation.start();
            playGameBackground0.setVisibility(View.VISIBLE);
            playGameBackground1.setVisibility(View.INVISIBLE);
            arrUp.startAnimation(fadeInOutArrows1);
            arrRight.startAnimation(fadeInOutArrows1);
            arrDown.startAnimation(fadeInOutArrows1);
        }
    }

    /**
     * Must run before the first setMainMenuAnimationsToState call, which relies on all three
     * animations.
     */
    public void setupAnimations() {
        // more apps puzzle animation

        rotateMoreAppsImage = AnimationUtils.loadAnimation(mContext, R.anim.rotation_animation);
        // setAnimation only attaches the rotation to the view; the start and resume states then
        // run it with startAnimation.
        moreAppsPuzzle.setAnimation(rotateMoreAppsImage);
        fadeInOutArrows1 = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
        fadeInOutArrows2 = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);

    }

    /**
     * Slides the tutorial button 10 pixels left over 500 ms, then back over another 500 ms. The
     * second slide is started from the first one's end listener.
     */
    public void testAnim() {
        TranslateAnimation animStart = new TranslateAnimation(0, -10, 0, 0);
        animStart.setDuration(500);


        TranslateAnimation playTutDown = new TranslateAnimation(-10, 0, 0, 0);
        playTutDown.setDuration(500);
        playTutDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animStart.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                btnTutorial.startAnimation(playTutDown);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        btnTutorial.startAnimation(animStart);

    }

    /**
     * Needs helperMethods, metrics, mDragLayer and mDragController from onCreate. It also resets
     * soundsOn and tutorialIsActivated on every call.
     */
    public void setupViews() {

        // GET VIEWS
        rlTop = (RelativeLayout) findViewById(R.id.rlTop);
        llMainLayout = (LinearLayout) findViewById(R.id.llMainLayout);
        rlFirst = (RelativeLayout) findViewById(R.id.rlFirst);
        rlSecond = (RelativeLayout) findViewById(R.id.rlSecond);
        rlThird = (RelativeLayout) findViewById(R.id.rlThird);
        rlFourth = (RelativeLayout) findViewById(R.id.rlFourth);
        rlFifth = (RelativeLayout) findViewById(R.id.rlFifth);
        appTitle = (ImageView) findViewById(R.id.appTitle);

        game1 = (ImageView) findViewById(R.id.game1);
        game1Bgd = (ImageView) findViewById(R.id.game1Bgd);
        game1Solved = (ImageView) findViewById(R.id.game1Solved);
        arrDownRight = (ImageView) findViewById(R.id.arrDownRight);

        game2 = (ImageView) findViewById(R.id.game2);
        game2Bgd = (ImageView) findViewById(R.id.game2Bgd);
        game2Solved = (ImageView) findViewById(R.id.game2Solved);
        arrDown = (ImageView) findViewById(R.id.arrDown);

        game3 = (ImageView) findViewById(R.id.game3);
        game3Bgd = (ImageView) findViewById(R.id.game3Bgd);
        game3Solved = (ImageView) findViewById(R.id.game3Solved);

        playGameBackground0 = (ImageView) findViewById(R.id.dropSpotBackground0);
        // The background must be set before it is read back, and the resource must be an animation
        // list for the cast to AnimationDrawable to succeed.
        playGameBackground0.setBackgroundResource(R.drawable.play_bgd);
        changePlayGameBackgroundsAnimation = (AnimationDrawable) playGameBackground0.getBackground();
        playGameBackground1 = (ImageView) findViewById(R.id.dropSpotBackground1);

        // Drop spot 2 (drop spot - play game)
        dpPlayGame = (DropSpot) findViewById(R.id.drop_spot2);
        dpPlayGame.setup(mContext, mDragLayer, mDragController, DROP_SPOT_ID);

        arrRight = (ImageView) findViewById(R.id.arrRight);
        arrUpRight = (ImageView) findViewById(R.id.arrUpRight);

        arrUp = (ImageView) findViewById(R.id.arrUp);

        game4 = (ImageView) findViewById(R.id.game4);
        game4Bgd = (ImageView) findViewById(R.id.game4Bgd);
        game4Solved = (ImageView) findViewById(R.id.game4Solved);

        game5 = (ImageView) findViewById(R.id.game5);
        game5Bgd = (ImageView) findViewById(R.id.game5Bgd);
        game5Solved = (ImageView) findViewById(R.id.game5Solved);

        moreAppsPuzzle = (ImageView) findViewById(R.id.moreAppsPuzzle);
        moreAppsPuzzle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens the store app's search first and falls back to the web search when no app
                // handles it. If both fail, or isOnline is still false, only a toast is shown.
                if (isOnline) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    intent.setData(Uri.parse("market://search?q=pub:" + getString(R.string.moreAppsChannelName)));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        // If Google Play is not installed
                        try {
                            Intent intent2 = new Intent(Intent.ACTION_VIEW);
                            intent2.setData(Uri.parse("http://play.google.com/store/search?q=pub:" + getString(R.string.moreAppsChannelName)));
                            startActivity(intent2);
                        } catch (Exception ex) {

                            Toast.makeText(getApplicationContext(), getString(R.string.gp_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.noInternetCon), Toast.LENGTH_SHORT).show();
                }
            }
        });

        rlBottomRight = (RelativeLayout) findViewById(R.id.rlBottomRight);


        // The tile size is 21/110 of the screen height, multiplied before the integer division to
        // keep precision. A 1080-pixel height gives 1080 * 21 = 22680, and dividing by 110 gives
        // 206 pixels.
        gameAndDropSpotDimension = (metrics.heightPixels * 21) / 110;

        listOfArrows = new ArrayList<>();
        listOfArrows.add(arrDown);
        listOfArrows.add(arrUpRight);
        listOfArrows.add(arrRight);
        listOfArrows.add(arrDownRight);
        listOfArrows.add(arrUp);

        // bmTemp is reused for each load, so after setupViews it holds only the last bitmap
        // assigned to it, which is the one onStop recycles.
        bmTemp = helperMethods.getBitmapFromAssetToDimension("game1.png", gameAndDropSpotDimension, gameAndDropSpotDimension);

        game1.setImageBitmap(bmTemp);
        // Each game's unsolved and solved views share the id 100 plus the game number, so a
        // dragged tile carries the same id whichever form is visible.
        game1.setId(101);

        bmTemp = helperMethods.getBitmapFromAssetToDimension("game1_win.png", gameAndDropSpotDimension, gameAndDropSpotDimension);

        game1Solved.setImageBitmap(bmTemp);
        game1Solved.setId(101);

        // Both forms of each tile take touches, so either visible form can be dragged.
        game1.setOnTouchListener(this);
        game1Solved.setOnTouchListener(this);

        bmTemp = helperMethods.getBitmapFromAssetToDimension("game2.png", gameAndDropSpotDimension, gameAndDropSpotDimension);

        game2.setImageBitmap(bmTemp);
        game2.setId(102);

        bmTemp = helperMethods.getBitmapFromAssetToDimension("game2_win.png", gameAndDropSpotDimension, gameAndDropSpotDimension);

        game2Solved.setImageBitmap(bmTemp);
        game2Solved.setId(102);

        game2.setOnTouchListener(this);
        game2Solved.setOnTouchListener(this);


        bmTemp = helperMethods.getBitmapFromAssetToDimension("game3.png", gameAndDropSpotDimension, gameAndDropSpotDimension);

        game3.setImageBitmap(bmTemp);
        game3.setId(103);

        bmTemp = helperMethods.getBitmapFromAssetToDimension("game3_win.png", gameAndDropSpotDimension, gameAndDropSpotDimension);

        game3Solved.setImageBitmap(bmTemp);
        game3Solved.setId(103);

        game3.setOnTouchListener(this);
        game3Solved.setOnTouchListener(this);

        bmTemp = helperMethods.getBitmapFromAssetToDimension("game4.png", gameAndDropSpotDimension, gameAndDropSpotDimension);

        game4.setImageBitmap(bmTemp);
        game4.setId(104);

        bmTemp = helperMethods.getBitmapFromAssetToDimension("game4_win.png", gameAndDropSpotDimension, gameAndDropSpotDimension);

        game4Solved.setImageBitmap(bmTemp);
        game4Solved.setId(104);

        game4.setOnTouchListener(this);
        game4Solved.setOnTouchListener(this);

        bmTemp = helperMethods.getBitmapFromAssetToDimension("game5.png", gameAndDropSpotDimension, gameAndDropSpotDimension);

        game5.setImageBitmap(bmTemp);
        game5.setId(105);

        bmTemp = helperMethods.getBitmapFromAssetToDimension("game5_win.png", gameAndDropSpotDimension, gameAndDropSpotDimension);

        game5Solved.setImageBitmap(bmTemp);
        game5Solved.setId(105);

        game5.setOnTouchListener(this);
        game5Solved.setOnTouchListener(this);

        // Built with an anonymous ArrayList subclass. The order must match arrayOfSolvedPuzzles,
        // since refreshGameState pairs them by index.
        listOfNonSolvedGames = new ArrayList<ImageView>() {{
            add(game1);
            add(game2);
            add(game3);
            add(game4);
            add(game5);
        }};


        listOfSolvedGames = new ArrayList<ImageView>() {{
            add(game1Solved);
            add(game2Solved);
            add(game3Solved);
            add(game4Solved);
            add(game5Solved);
        }};

        moreAppsPuzzle.setImageBitmap(helperMethods.getBitmapFromAssetToDimension("more_apps_puzzle.png", gameAndDropSpotDimension, gameAndDropSpotDimension));

        listOfMusicSoundsBtnBitmaps = new ArrayList<>();
        // Positions are fixed because onClick and onResume fetch icons by index.
        listOfMusicSoundsBtnBitmaps.add(0, helperMethods.getBitmapFromAssetToDimension("info.png", gameAndDropSpotDimension, gameAndDropSpotDimension));
        listOfMusicSoundsBtnBitmaps.add(1, helperMethods.getBitmapFromAssetToDimension("info_click.png", gameAndDropSpotDimension, gameAndDropSpotDimension));
        listOfMusicSoundsBtnBitmaps.add(2, helperMethods.getBitmapFromAssetToDimension("sound_on.png", gameAndDropSpotDimension, gameAndDropSpotDimension));
        listOfMusicSoundsBtnBitmaps.add(3, helperMethods.getBitmapFromAssetToDimension("sound_off.png", gameAndDropSpotDimension, gameAndDropSpotDimension));

        btnTutorial = (ImageView) findViewById(R.id.btnTutorial);
        btnTutorial.setOnClickListener(this);
        btnTutorial.setImageBitmap(listOfMusicSoundsBtnBitmaps.get(0));

        btnSounds = (ImageView) findViewById(R.id.btnSounds);
        btnSounds.setOnClickListener(this);
        btnSounds.setImageBitmap(listOfMusicSoundsBtnBitmaps.get(2));

        soundsOn = true;
        tutorialIsActivated = false;

        listOfPlayGameBgdImages = new ArrayList<>();
        listOfPlayGameBgdImages.add(game1Bgd);
        listOfPlayGameBgdImages.add(game2Bgd);
        listOfPlayGameBgdImages.add(game3Bgd);
        listOfPlayGameBgdImages.add(game4Bgd);
        listOfPlayGameBgdImages.add(game5Bgd);
        // Loads play_game1.png to play_game5.png into the matching per-game images, with i + 1
        // giving the game number.
        for (int i = 0; i < listOfPlayGameBgdImages.size(); i++) {
            listOfPlayGameBgdImages.get(i).setImageBitmap(helperMethods.getBitmapFromAssetToDimension("play_game" + (i + 1) + ".png", gameAndDropSpotDimension, gameAndDropSpotDimension));
        }
    }

    // Enables dragging of views
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // While a winning animation holds the lock, touches are consumed and no drag starts.
        if(DragActivityV2.lockedForWinningAnimation)
            return true;
        else {

            final int action = ev.getAction();
            // Only ACTION_DOWN starts a drag; returning true for it keeps the rest of the gesture
            // coming to this listener.
            if (action == MotionEvent.ACTION_DOWN) {
                return (startDrag(v));
            }

            return false;
        }
    }



    // Enable to drag views
    public boolean startDrag(View v) {
        // The view is passed both as the drag source and as the drag info, and the result is true
        // in every case.
        mDragController.startDrag(v, mDragLayer, v, DragController.DRAG_ACTION_MOVE);

        return true;
    }


    // SOUND, STORY(TUTORIAL) ONCLICK LISTENERS
    public boolean tutorialAlreadyClicked;
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnTutorial:
                // Ignores repeated taps until onResume clears the guard, so the tutorial is not
                // opened twice.
                if (!tutorialAlreadyClicked) {
                    tutorialAlreadyClicked = true;

                    if (!tutorialIsActivated) {
                        tutorialIsActivated = true;
                        // Swaps in the clicked icon; onResume puts the plain one back.
                        btnTutorial.setImageBitmap(listOfMusicSoundsBtnBitmaps.get(1));

                    }

                    if (soundsOn)
                        mSoundPool.play(mSoundPoolMap.get(TUTORIAL_ACTIVATED),
                                leftVolume, rightVolume, priority, no_loop, normal_playback_rate);


                    cameFromTutorial = true;
                    startTutorial();

                }

                break;
            case R.id.btnSounds:
                // Turning sound off is silent; turning it on plays the click as confirmation after
                // soundsOn is set.
                if (soundsOn) {
                    btnSounds.setImageBitmap(listOfMusicSoundsBtnBitmaps.get(3));
                    soundsOn = false;


                } else {
                    soundsOn = true;
                    btnSounds.setImageBitmap(listOfMusicSoundsBtnBitmaps.get(2));

                    mSoundPool.play(mSoundPoolMap.get(SOUND_ACTIVATED),
                            leftVolume, rightVolume, priority, no_loop, normal_playback_rate);
                }
                break;
        }


    }

    @Override
    public boolean onLongClick(View v) {
        // Outside touch mode the long click is left unhandled and no drag starts.
        if (mLongClickStartsDrag) {
            if (!v.isInTouchMode()) {
                return false;
            }
            return startDrag(v);
        }

        return false;
    }

    boolean backPressed = false;
    boolean onBackClicked = false;

    @Override
    public void onBackPressed() {
        // The confirm button saves progress and shows the exit interstitial; it is the only place
        // in this class where progress is written. Cancel just closes the dialog.
        backPressed = true;
        dialogBuilder = new AlertDialog.Builder(
                mContext);
        dialogBuilder.setMessage(getString(R.string.dialog_exit_msg))
                .setPositiveButton(getString(R.string.dialog_yes_msg),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                saveStatisticsToXML();

                                AdHelper.getInstance(MainActivity.this).showAppExitInterstitial();

                            }
                        })
                .setNegativeButton(getString(R.string.dialog_cancel_msg),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                            }
                        }).show();
    }

    /**
     * The solved tile fades in first, and only when the fade ends do the two views swap
     * visibility. The listener is replaced on each call, so it refers to the pair passed last.
     */
    public void animateSolvedPuzzle(final ImageView toBeInvisible,
                                    final ImageView toBeVisible) {
        if (fadeInSolvedGame == null)
            fadeInSolvedGame = AnimationUtils.loadAnimation(mContext,
                    R.anim.fade_in_solved_game);
        fadeInSolvedGame.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toBeVisible.setVisibility(View.VISIBLE);
                toBeInvisible.setVisibility(View.INVISIBLE);
            }
        });
        toBeVisible.startAnimation(fadeInSolvedGame);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes 1..5 name the solved game, and game N maps to arrayOfSolvedPuzzles[N-1].
        // Other codes only reach the interstitial below.
        if (requestCode == START_GAME_REQUEST && resultCode > 0 && resultCode < 6) {
            // The preview lock is released at once. The winning-animation lock that blocks tile
            // touches is released after the 1000 ms timer, whose 100 ms ticks do nothing.
            DragActivityV2.lockForQuickPreview = false;
            new CountDownTimer(1000, 100) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    DragActivityV2.lockedForWinningAnimation = false;
                }
            }.start();
            if (arrayOfSolvedPuzzles != null) {
                switch (resultCode) {
                    case 1:
                        // Only the first solve of a game animates, and a repeat result for a
                        // solved game changes nothing. Example: result code 3 sets index 2 and
                        // cross-fades game3 into game3Solved.
                        if (!arrayOfSolvedPuzzles[0]) {
                            arrayOfSolvedPuzzles[0] = true;
                            animateSolvedPuzzle(game1, game1Solved);

                        }
                        break;
                    case 2:
                        if (!arrayOfSolvedPuzzles[1]) {
                            arrayOfSolvedPuzzles[1] = true;
                            animateSolvedPuzzle(game2, game2Solved);

                        }
                        break;
                    case 3:
                        if (!arrayOfSolvedPuzzles[2]) {
                            arrayOfSolvedPuzzles[2] = true;
                            animateSolvedPuzzle(game3, game3Solved);

                        }
                        break;
                    case 4:
                        if (!arrayOfSolvedPuzzles[3]) {
                            arrayOfSolvedPuzzles[3] = true;
                            animateSolvedPuzzle(game4, game4Solved);

                        }
                        break;
                    case 5:
                        if (!arrayOfSolvedPuzzles[4]) {
                            arrayOfSolvedPuzzles[4] = true;
                            animateSolvedPuzzle(game5, game5Solved);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // Runs for every result delivered here, whether or not it named a solved game.
        AdHelper.getInstance(this).showInterstitalForActionName("onBack");

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Relies on both tile lists having at least as many entries as the array. The unsolved view is
     * shown exactly when the solved one is hidden.
     */
    public void refreshGameState() {
        if (arrayOfSolvedPuzzles != null && arrayOfSolvedPuzzles.length > 0) {
            for (int i = 0; i < arrayOfSolvedPuzzles.length; i++) {
                listOfSolvedGames.get(i).setVisibility(arrayOfSolvedPuzzles[i] ? View.VISIBLE : View.INVISIBLE);
                listOfNonSolvedGames.get(i).setVisibility(listOfSolvedGames.get(i).getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    public void readStatisticsFromXML() {
        SharedPreferences prefs = getSharedPreferences("list_of_solved_puzzles", MODE_PRIVATE);
        String restoredText = prefs.getString("arrayOfSolvedPuzzles", EMPTY_LIST_OF_SOLVED_PUZZLES);

        if (arrayOfSolvedPuzzles == null)
            arrayOfSolvedPuzzles = new boolean[NUM_OF_GAMES_TO_PLAY];
        // Example: "0+true|1+false|2+false|3+false|4+true|" splits on the escaped bar into five
        // chunks, since String.split drops the trailing empty string. Each chunk splits on the
        // escaped plus, and its second part is parsed case-insensitively as true or else false, so
        // game1 and game5 come back solved. The chunk position, not the stored leading number,
        // picks the index.
        if (!restoredText.equalsIgnoreCase(EMPTY_LIST_OF_SOLVED_PUZZLES)) {
            String[] dataChunks = restoredText.split("\\|");
            for (int i = 0; i < dataChunks.length; i++) {
                String[] data = dataChunks[i].split("\\+");
                arrayOfSolvedPuzzles[i] = Boolean.parseBoolean(data[1]);
            }
        } else
            for (boolean puzzle : arrayOfSolvedPuzzles)
                puzzle = false;
        Log.e("TEST", "currentNoTutorial Get" + currentTutorialIndex);
        // A missing key reads as -1, so a first start yields 0; onCreate may then raise the
        // counter before it is saved.
        currentTutorialIndex = prefs.getInt("numOfStartedTutorials", -1) + 1;
    }

    /**
     * Example for game1 solved only: "0+true|1+false|2+false|3+false|4+false|". Each commit writes
     * synchronously, and the final commit stores the tutorial counter as well.
     */
    public void saveStatisticsToXML() {
        SharedPreferences.Editor editor = getSharedPreferences("list_of_solved_puzzles", MODE_PRIVATE).edit();
        StringBuilder sb = new StringBuilder();
        // A null or empty array writes the EMPTY marker instead, which readStatisticsFromXML
        // treats as nothing saved.
        if (arrayOfSolvedPuzzles != null && arrayOfSolvedPuzzles.length > 0) {
            for (int i = 0; i < arrayOfSolvedPuzzles.length; i++) {
                sb.append(i);
                sb.append("+");
                sb.append(arrayOfSolvedPuzzles[i]);
                sb.append("|");
            }
            editor.putString("arrayOfSolvedPuzzles", sb.toString());
            editor.commit();
        } else {
            editor.putString("arrayOfSolvedPuzzles", EMPTY_LIST_OF_SOLVED_PUZZLES);
            editor.commit();
        }
        Log.e("TEST", "currentNoTutorial Put" + currentTutorialIndex);
        editor.putInt("numOfStartedTutorials", currentTutorialIndex);
        editor.commit();
    }

    private void adjustPrivacyPolicyText() {
        TextView privacyText = (TextView)findViewById(R.id.privacyText);
        // ORs the underline flag into the existing paint flags instead of replacing them.
        privacyText.setPaintFlags(privacyText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the consent dialog through ConsentAds; consentUpdated below is this
                // activity's callback as its ConsentListener.
                ConsentAds consentAds = new ConsentAds(MainActivity.this);
                consentAds.showMyConsentDialog(true);
            }
        });
    }
    boolean adDisplayed = false;
    boolean showAdOnAppStart = false;

    /**
     * Replaces the menu with StartActivity, finishing this activity first and fading between the
     * two.
     */
    @Override
    public void consentUpdated() {
        finish();
        startActivity(new Intent(this, StartActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
