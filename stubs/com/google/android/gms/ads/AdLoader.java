/*
 * Stand-in for the Google Mobile Ads SDK (no ad service is reachable here). It serves test native
 * ads, each with a headline, a call to action and one plain image, reported one by one later on
 * the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.Collections;

public class AdLoader {

	private static final int[] TEST_IMAGE_COLORS = {0xFF90CAF9, 0xFFA5D6A7, 0xFFFFCC80, 0xFFCE93D8, 0xFFEF9A9A};

	private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener mNativeListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private AdLoader(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener) {
		mNativeListener = nativeListener;
	}

	public void loadAds(AdRequest request, int count) {
		for (int i = 0; i < count; i++) {
			final UnifiedNativeAd ad = new UnifiedNativeAd("Test Ad " + (i + 1), "Install",
					Collections.singletonList(new NativeAd.Image(new ColorDrawable(TEST_IMAGE_COLORS[i % TEST_IMAGE_COLORS.length]))));
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mNativeListener.onUnifiedNativeAdLoaded(ad);
				}
			});
		}
	}

	public static class Builder {
		private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener mNativeListener;

		public Builder(Context context, String adUnitId) {
		}

		public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
			mNativeListener = listener;
			return this;
		}

		public Builder withAdListener(AdListener listener) {
			return this;
		}

		public AdLoader build() {
			return new AdLoader(mNativeListener);
		}
	}
}
