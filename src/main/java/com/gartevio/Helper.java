package com.gartevio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads asset bitmaps scaled toward a requested size.
 */
public class Helper {

	public Activity mContext;
	public Bitmap bmpTemp;
	public Bitmap returnBmp;
	
	public Helper(Activity context) {
		this.mContext = context;
	}
	
	public Activity getActivityContext(){
		return mContext;
	}
	
	 
    //This method dynamically generates a right sample size value that depends on
    //the required sizes.
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        // The smaller ratio keeps the decoded image at least about the requested size. For
        // example, 2000x1000 toward 500x500 gives ratios 2 and 4, so 2, decoding to 1000x500.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        
        return inSampleSize;
    }

public Bitmap getBitmapFromAssetToDimension(String strName, int reqWidth, int reqHeight){
    
	// Results live in shared fields, so each call overwrites the previous one.
	bmpTemp = null;
	returnBmp = null;

	InputStream istr = null;
    try {
		istr = mContext.getAssets().open(strName);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only pass fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(istr, null, options);
		// Calculate inSampleSize
		int inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		
		// Decode bitmap with inSampleSize set
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inSampleSize = inSampleSize;
		decodeOptions.inJustDecodeBounds = false;
		// RGB_565 takes 2 bytes per pixel and keeps no alpha.
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		if(istr!=null)
		{
			// Rewinds the stream for the second decode. If this throws, the catch path reopens the
			// asset.
			istr.reset();
		}
		bmpTemp = BitmapFactory.decodeStream(istr, null, decodeOptions);
		istr.close();
		
	} catch (Exception e) {
		// Fallback: decode at full size, then scale with a matrix.
		e.printStackTrace();
        try {
			if(istr!=null)
			{
				istr.close();
			}
			istr = mContext.getAssets().open(strName);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
        
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			    //decode the full bitmap using a 16 KB temp buffer
			    decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			    decodeOptions.inTempStorage = new byte[16 * 1024];
			    try {
			    	if(istr!=null)
			    	{
			    		istr.reset();
			    		
			    	}
			    	bmpTemp = BitmapFactory.decodeStream(istr, null, decodeOptions);
			    	if(istr!=null)
			    	{
			    		istr.close();
			    	}
					
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			    // A missing or undecodable asset has no picture to scale.
			    if(bmpTemp==null)
			    {
			    	return null;
			    }
			    //rescale our drawable to the correct width and height
			    Matrix m = new Matrix();
			    float scaleFactor = calculateScaleFactor(bmpTemp.getWidth(), bmpTemp.getHeight(), reqWidth, reqHeight);
				m.postScale(scaleFactor, scaleFactor);
				bmpTemp = Bitmap.createBitmap(bmpTemp, 0, 0, bmpTemp.getWidth(), bmpTemp.getHeight(), m, true);
	}
	
	
	return bmpTemp;
	
    
    
}

/**
 * Returns a scale factor. For example, an 800x400 landscape bitmap with
 * reqHeight 200 gives 0.5. Square bitmaps take the width branch.
 */
public float calculateScaleFactor(int width, int height, int reqWidth, int reqHeight) {
	float retVal=1.0f;
	// landscape bitmap: scale to the required height
	if (width > height) { 
		retVal = (float) reqHeight  / height;
		
	}
	// portrait or square bitmap: scale to the required width
	else{
		retVal = (float) reqWidth  / width;
		
	}
	return retVal;
}

}
