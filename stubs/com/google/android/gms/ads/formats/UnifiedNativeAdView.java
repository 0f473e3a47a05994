/*
 * Stand-in for the Google Mobile Ads SDK (no ad service is reachable here): the view that holds a
 * native ad's asset views.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {

	private View mHeadlineView;
	private View mCallToActionView;
	private UnifiedNativeAd mNativeAd;

	public UnifiedNativeAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeadlineView(View view) {
		mHeadlineView = view;
	}

	public void setCallToActionView(View view) {
		mCallToActionView = view;
	}

	public void setNativeAd(UnifiedNativeAd ad) {
		mNativeAd = ad;
	}
}
