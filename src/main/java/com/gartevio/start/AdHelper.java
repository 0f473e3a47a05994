package com.gartevio.start;

import android.app.Activity;
import android.os.Bundle;

import com.gartevio.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;

/**
 * The game's wrapper over the ads SDK: native ads for the piece list, an interstitial after a
 * game and one on leaving. One instance serves the app, for the activity that asked last.
 */
public class AdHelper {

	public static final int ACTION_AD_ONLY = 1;
	public static final int EXIT_AD_ONLY = 2;

	public interface AdsListener {
		void nativeLoaded();

		void nativeFailed();
	}

	private static AdHelper instance;

	private Activity mActivity;
	public InterstitialAd actionInterstitial;
	public InterstitialAd exitInterstitial;
	private ArrayList<UnifiedNativeAd> mNativeAds = new ArrayList<>();
	private AdsListener mNativeListener;
	// The activity that finishes when the exit interstitial closes.
	private Activity mExitingActivity;

	public static AdHelper getInstance(Activity activity) {
		if (instance == null) {
			instance = new AdHelper();
		}
		instance.mActivity = activity;
		return instance;
	}

	public void initializeAdMobNative(final AdsListener listener, final int count) {
		mNativeListener = listener;
		final ArrayList<UnifiedNativeAd> ads = new ArrayList<>();
		mNativeAds = ads;
		new AdLoader.Builder(mActivity, mActivity.getString(R.string.admobNativeId))
				.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
					@Override
					public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
						ads.add(ad);
						if (ads.size() == count && mNativeListener == listener) {
							listener.nativeLoaded();
						}
					}
				})
				.withAdListener(new AdListener() {
					@Override
					public void onAdFailedToLoad(int errorCode) {
						if (mNativeListener == listener) {
							listener.nativeFailed();
						}
					}
				}).build().loadAds(buildRequest(), count);
	}

	public ArrayList<UnifiedNativeAd> getAdMobNativeAds() {
		return mNativeAds;
	}

	/**
	 * Loads the after-game (ACTION_AD_ONLY) or the exit (EXIT_AD_ONLY) interstitial, unless it is
	 * loaded already.
	 */
	public void onReload(int which) {
		if (which == ACTION_AD_ONLY) {
			if (actionInterstitial == null) {
				actionInterstitial = newInterstitial(new AdListener() {
					@Override
					public void onAdClosed() {
						onReload(ACTION_AD_ONLY);
					}
				});
			}
			load(actionInterstitial);
		} else if (which == EXIT_AD_ONLY) {
			if (exitInterstitial == null) {
				exitInterstitial = newInterstitial(new AdListener() {
					@Override
					public void onAdClosed() {
						closeExitingActivity();
					}
				});
			}
			load(exitInterstitial);
		}
	}

	public void showInterstitalForActionName(String actionName) {
		if (actionInterstitial != null && actionInterstitial.isLoaded()) {
			actionInterstitial.show();
		} else {
			onReload(ACTION_AD_ONLY);
		}
	}

	/**
	 * Shows the exit interstitial; the activity finishes when it closes, or at once if none is
	 * loaded.
	 */
	public void showAppExitInterstitial() {
		mExitingActivity = mActivity;
		if (exitInterstitial != null && exitInterstitial.isLoaded()) {
			exitInterstitial.show();
		} else {
			closeExitingActivity();
		}
	}

	/**
	 * Drops what the leaving activity had pending, so no callback reaches it.
	 */
	public void onStop() {
		if (mNativeListener == mActivity) {
			mNativeListener = null;
		}
		if (mExitingActivity == mActivity) {
			mExitingActivity = null;
		}
	}

	private void closeExitingActivity() {
		if (mExitingActivity != null) {
			mExitingActivity.finish();
			mExitingActivity = null;
		}
	}

	private InterstitialAd newInterstitial(AdListener listener) {
		InterstitialAd ad = new InterstitialAd(mActivity.getApplicationContext());
		ad.setAdUnitId(mActivity.getString(R.string.admobInterstitialId));
		ad.setAdListener(listener);
		return ad;
	}

	private void load(InterstitialAd ad) {
		if (!ad.isLoaded() && !ad.isLoading()) {
			ad.loadAd(buildRequest());
		}
	}

	/**
	 * Asks for non-personalised ads unless the player agreed to personalised ones.
	 */
	private AdRequest buildRequest() {
		AdRequest.Builder builder = new AdRequest.Builder();
		if (!ConsentAds.isPersonalised(mActivity)) {
			Bundle extras = new Bundle();
			extras.putString("npa", "1");
			builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
		}
		return builder.build();
	}
}
