package com.gartevio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.viewpagerindicator.CirclePageIndicator;

// This class handles the TUTORIAL part of the app.
public class Tutorial extends Activity {

    private RelativeLayout rlSplash;
    ImageView appTitle;
    private Helper help;
    // Track the activity
    public Activity tutorialActRef;
    // Pager indicator
    public CirclePageIndicator indicator;
    public int currentPageIndex;
    private boolean appTitleIsSet;
    private Animation fadeInAppTitle;
    private Animation fadeOutSplashScreen;
    public Bitmap tmpBmp;
    public Bitmap tmpBmp1;
    DisplayMetrics metrics;
    public AlertDialog.Builder dialogBuilder;

    /**
     * Kept as a field so the anonymous listeners and the Helper get the activity itself.
     */
    public Tutorial() {
        tutorialActRef = this;
        appTitleIsSet = false;


    } // Tutorial


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Maximize the screen realstate
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to run before setContentView, otherwise Android throws.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Change the VOLUME CONTROL sensitive buttons to affect the Music stream type
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_tutorial);

        // Get the device density
        final float densityScreen = getResources().getDisplayMetrics().density;

        currentPageIndex = 0;

        // Get the metrics about the current screen
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Get a pointer to a HELPER
        help = new Helper(tutorialActRef);

        // Prepare ImageView for Splash title if its the first time for the tutorial
        appTitle = (ImageView) findViewById(R.id.splashTitle);
        // Get the relative layout of the splash screen
        rlSplash = (RelativeLayout) findViewById(R.id.rlSplash);

        // Create Slider Pager
        final MyPagerAdapter pagerAdapter = new MyPagerAdapter(tutorialActRef);
        final ViewPager myPager = (ViewPager) findViewById(R.id.pager);
        myPager.setAdapter(pagerAdapter);
        myPager.setCurrentItem(0); // Set selected slide
        // Swipable Tutorial Images
        indicator = (CirclePageIndicator)findViewById(R.id.indicat);
        // Define indicator size
        indicator.setRadius(10*densityScreen);

        Resources res = getResources();
        indicator.setPageColor(res.getColor(R.color.pager_indicator_color));
        indicator.setFillColor(res.getColor(R.color.pager_indicator_fill_color));
        indicator.setStrokeColor(res.getColor(R.color.pager_indicator_stroke_color));
        // Sizes are in dp scaled to pixels. At density 2 the radius is 20 px and the stroke 4 px.
        indicator.setStrokeWidth(2 * densityScreen);

        indicator.setViewPager(myPager);

        // The listener is set on the indicator, not the pager. The indicator owns the pager's
        // listener and passes the calls on, so its dots keep following the pages.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPageIndex = position; //update in class

                if(MainActivity.soundsOn) {
                    // PLAY SCROLL SOUND
                    MainActivity.mSoundPool.play(MainActivity.mSoundPoolMap.get(MainActivity.SCROLL), MainActivity.leftVolume, MainActivity.rightVolume, MainActivity.priority, MainActivity.no_loop, MainActivity.normal_playback_rate);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Activate Tutorial
        MainActivity.cameFromTutorial = true;

    } // oncreate()



    // Create the Splash animations
    public void setUpTutorialAnim(){

        /*-------------------setup-splash-animations-------------------*/
        // Setup the app title animation (fadeIn)
        fadeInAppTitle = new AlphaAnimation(0.0f, 1.0f);
        fadeInAppTitle.setInterpolator(new AccelerateInterpolator());
        fadeInAppTitle.setDuration(1000);

        // Setup the splash background image animation (fadeOut)
        fadeOutSplashScreen = new AlphaAnimation(1.0f, 0.0f);
        fadeOutSplashScreen.setInterpolator(new AccelerateInterpolator());
        // The title fade ends at 1000 ms and the splash starts fading at 2000 ms, one second
        // later. The splash is fully faded at 2800 ms.
        fadeOutSplashScreen.setStartOffset(1000 * 2);
        fadeOutSplashScreen.setDuration(800);

        // Set the animation listener for the title
        fadeInAppTitle.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Make the title visible again
                if(appTitle.getVisibility() == View.INVISIBLE) {
                    appTitle.setVisibility(View.VISIBLE);
                }
            }
        });

        // Set the animation listener for the splash image
        fadeOutSplashScreen.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            // Without fillAfter the view would jump back to full alpha when the animation ends, so
            // both views are hidden here.
            @Override
            public void onAnimationEnd(Animation animation) {
                // Make the splash and the title invisible
                if(rlSplash.getVisibility() == View.VISIBLE) {
                    rlSplash.setVisibility(View.INVISIBLE);
                }
                if(appTitle.getVisibility() == View.VISIBLE){
                    appTitle.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    } // setUpTutorialAnim()


    /**
     * Runs here rather than in onCreate because the parent layout has a real size only after
     * layout. With a parent 1000 px tall, the title is scaled to 200 px high.
     */
    @Override public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);

        if(hasFocus) {
            if (MainActivity.currentTutorialIndex >= 0 && MainActivity.currentTutorialIndex < MainActivity.MAX_NUMBER_OF_TUTORIAL) {
                // Runs once per activity instance. onCreate sets cameFromTutorial to true, so the
                // splash is skipped while that flag stays true.
                if (!appTitleIsSet && !MainActivity.cameFromTutorial) {
                    // First get the animations in place
                    setUpTutorialAnim();

                    // Scale and set the Title Splash image and its rll position
                    appTitle.setImageBitmap(
                            help.getBitmapFromAssetToDimension(
                                    "app_title.png",
                                    ((RelativeLayout) appTitle.getParent()).getWidth(),
                                    ((RelativeLayout) appTitle.getParent()).getHeight() / 5));
                    // Set before the animations start, so a later focus change cannot set up and
                    // play the splash again.
                    appTitleIsSet = true;

                    // Start title animation (NOTE that the wallpaper must fadeout EXACTLY 1s after)
                    appTitle.startAnimation(fadeInAppTitle);

                    // SPLASH SCREEN ANIMATION
                    rlSplash.startAnimation(fadeOutSplashScreen);

                    // Count the tutorial as seen
                    MainActivity.currentTutorialIndex++;
                }
            } // if
        }
    }  // onWindowFocusChanged()



    // When the user decide to quit pressing the back button and cancell the tutorial
    @Override
    public void onBackPressed(){

        // Check if its the last page for the tutorial
        if(currentPageIndex != 5) {
            // Set the alert dialog
            // Start by re-creating it (must reset the message text)
            // On any page but 5 the back key only opens this dialog. super is never called, so
            // only the OK button closes the activity. On page 5 back does nothing.
            dialogBuilder = new AlertDialog.Builder(tutorialActRef);

            dialogBuilder.setMessage(tutorialActRef.getResources().getString(R.string.dialogMessageActivateTutAgain))
                    .setPositiveButton(getString(R.string.dialog_ok_msg), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Simulate the end of the tutorial
                            finish();
                        }
                        // End of the listener
                    }).show();
        }


    }  // onBackPressed()



    @Override
    public void onPause() {
        // onPause also fires when the app goes to the background, so the cleanup below runs only
        // when the activity is really closing.
        super.onPause();   // invoked also when the app goes in background mode

        // If this activity is the object of finished mission
        if(isFinishing()){

            // Set tutorial to inactive
            MainActivity.tutorialIsActivated = false;

            if (MainActivity.btnTutorial != null && MainActivity.listOfMusicSoundsBtnBitmaps != null) {
                // Puts the tutorial button back to the first bitmap of the list, and only when
                // both statics exist.
                MainActivity.btnTutorial.setImageBitmap(MainActivity.listOfMusicSoundsBtnBitmaps.get(0));
            }


            if (tmpBmp1 != null) {
                // Each bitmap is recycled and then nulled, so the same object is never recycled
                // twice.
                tmpBmp1.recycle();
                tmpBmp1 = null;
            }

            if (tmpBmp != null) {
                tmpBmp.recycle();
                tmpBmp = null;
            }

            if (fadeInAppTitle != null) {
                // Cancelled before being dropped so their end listeners do not touch views of a
                // closing activity.
                fadeInAppTitle.cancel();
                fadeInAppTitle = null;
            }

            if (fadeOutSplashScreen != null) {
                fadeOutSplashScreen.cancel();
                fadeOutSplashScreen = null;
            }

            help = null;

            System.gc();

        }  // if

    }  // onPause()



} // class()
