/*
 * An ImageView that carries per-piece state flags and an optional bitmap. It records the last
 * background resource id set on it and reports that id, or -1 if none has been set.
 */
package com.gartevio;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageCell extends ImageView {

	public boolean mEmpty = true;
	public RecyclerViewAdapter mAdapter;
	public Bitmap mBitmap = null;
	public int mCurrentBitmapID = -1;
	public boolean mOnRightPosition = false;
	public boolean mFromHList = false;
	public static Bitmap mTemp;
	public static int mTempBitmapID;
	
	public boolean mPreviousEmptyState = true;

	public Context mMainContext;

	public ImageCell(Context context) {
		super(context);
	}

	public ImageCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ImageCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setBackgroundResource(int resid) {
		mCurrentBitmapID = resid;
		super.setBackgroundResource(resid);
	}

	public int getBackgroundResource() {
		// Resource ids are positive, so the initial -1 or any zero value is returned as -1.
		if (this.mCurrentBitmapID > 0) {
			return this.mCurrentBitmapID;
		} else {
			return -1;
		}
	}
}
