/*
 * Stand-in for the Google Mobile Ads SDK (no ad service is reachable here): a native ad's image.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public class NativeAd {

	public static class Image {
		private final Drawable mDrawable;

		public Image(Drawable drawable) {
			mDrawable = drawable;
		}

		public Drawable getDrawable() {
			return mDrawable;
		}
	}
}
