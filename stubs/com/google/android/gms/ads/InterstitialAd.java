/*
 * Stand-in for the Google Mobile Ads SDK (no ad service is reachable here). It serves a test
 * interstitial: a load reports back later on the main thread, and showing it reports that it
 * opened and then closed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AdListener mListener = new AdListener() {
	};
	private boolean mLoaded;
	private boolean mLoading;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public boolean isLoading() {
		return mLoading;
	}

	public void loadAd(AdRequest request) {
		mLoading = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mLoading = false;
				mLoaded = true;
				mListener.onAdLoaded();
			}
		});
	}

	public void show() {
		if (!mLoaded) {
			return;
		}
		mLoaded = false;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onAdOpened();
				mListener.onAdClosed();
			}
		});
	}
}
