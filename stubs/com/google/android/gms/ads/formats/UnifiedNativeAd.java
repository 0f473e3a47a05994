/*
 * Stand-in for the Google Mobile Ads SDK (no ad service is reachable here): a native ad's assets.
 */
package com.google.android.gms.ads.formats;

import java.util.List;

public class UnifiedNativeAd {

	public interface OnUnifiedNativeAdLoadedListener {
		void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
	}

	private final String mHeadline;
	private final String mCallToAction;
	private final List<NativeAd.Image> mImages;

	public UnifiedNativeAd(String headline, String callToAction, List<NativeAd.Image> images) {
		mHeadline = headline;
		mCallToAction = callToAction;
		mImages = images;
	}

	public String getHeadline() {
		return mHeadline;
	}

	public String getCallToAction() {
		return mCallToAction;
	}

	public List<NativeAd.Image> getImages() {
		return mImages;
	}
}
