/*
 * Supplies the pages of a ViewPager tutorial. The page count comes from the title string array.
 * Each page is inflated from a layout and filled, by position, from the image, title and
 * description arrays. Page 5 also shows a button that plays a sound, if sounds are on, and
 * finishes the hosting activity.
 */
package com.gartevio;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class MyPagerAdapter extends PagerAdapter{

	/**
	 * Six images, so the title and description arrays must hold no more than six entries, or
	 * instantiateItem indexes past this array.
	 */
	private Integer[] images = {
		R.drawable.tut1,
		R.drawable.tut2,
		R.drawable.tut3,
		R.drawable.tut4,
		R.drawable.tut5,
		R.drawable.tut6,
		
	};
	
	public LayoutInflater inflater;
	/**
	 * These fields are overwritten on each instantiateItem call, so they only ever refer to the
	 * most recently built page.
	 */
	public View view;
	public TextView txtTipTitle;
	public TextView txtDescription;
	public ImageView iv;
	public String[] tipTitle;
	public String[] tipDescription;
	public Button btnStartToPlay;
	public Activity act;

	public MyPagerAdapter(Activity act){
		this.act = act;
		tipTitle = act.getResources().getStringArray(R.array.tutTitlesArray);
		tipDescription = act.getResources().getStringArray(R.array.tutDescriptionsArray);
		
	}
	
	
	
    @Override
    public int getCount(){
        return tipTitle.length;
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object){
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(View container, int position){
    	inflater = (LayoutInflater) container.getContext()
    		    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.tutorial,null);
		txtDescription = (TextView) view.findViewById(R.id.txtDescription);
		txtTipTitle = (TextView) view.findViewById(R.id.txtTitle);
		iv = (ImageView) view.findViewById(R.id.tutImage);
		btnStartToPlay = (Button) view.findViewById(R.id.btnStartPlaying);
        ((ViewPager)container).addView(view);
        iv.setImageResource(images[position]);
        txtDescription.setText(tipDescription[position]);
        txtTipTitle.setText(tipTitle[position]);
        
        // the last page shows the button that closes the tutorial
        if(position==5)
    	{
    		
    		btnStartToPlay.setVisibility(View.VISIBLE);
    		btnStartToPlay.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {

					if (MainActivity.soundsOn) {
						MainActivity.mSoundPool.play(
								MainActivity.mSoundPoolMap
										.get(MainActivity.TUTORIAL_ACTIVATED),
								MainActivity.leftVolume,
								MainActivity.rightVolume,
								MainActivity.priority, MainActivity.no_loop,
								MainActivity.normal_playback_rate);
					}
					act.finish();
					
				}
    		});

    	}
        return view;
    }

    /**
     * The key passed in is the view added in instantiateItem, so it can be removed directly.
     */
    @Override
    public void destroyItem(View container, int position, Object object){
        ((ViewPager)container).removeView((View)object);
    }

}
