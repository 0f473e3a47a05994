package com.gartevio;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * The floating picture of the dragged view that follows the finger.
 */
public class DragView extends ImageView {

	public DragView(Context context, Bitmap picture) {
		super(context);
		setImageBitmap(picture);
	}
}
