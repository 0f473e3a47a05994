/*
 * Adapts a list of puzzle pieces for a RecyclerView and, once setNative is called, interleaves
 * native ads at fixed intervals. getItemViewType picks ad slots from the skip and start integer
 * resources and the ad count, and getPosition maps every other adapter position back to a puzzle
 * index. onBindViewHolder uses both to fill either an ItemHolder or a NativeItemHolder. count is
 * the one shared total: it starts as the puzzle count, grows by the ad count in setNative and
 * shrinks in removeLastItem, and each change is followed by notifyDataSetChanged.
 */
package com.gartevio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.gartevio.start.AdHelper;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private LayoutInflater layoutInflater;
    public List<DragActivityV2.ListOfPuzzlePieces> puzzles;
    public Activity context;
    /**
     * Total adapter rows, puzzles plus ads; getItemCount returns it rather than deriving it from
     * the lists.
     */
    private int count;
    private boolean nativeAdsLoaded = false;
    private ArrayList<UnifiedNativeAd> listOfNativeAds;
    private int nativeSkip;
    private int nativeStart;
    private int nativeNo;

    public RecyclerViewAdapter(Activity context, ArrayList<DragActivityV2.ListOfPuzzlePieces> puzzles) {

        this.layoutInflater = LayoutInflater.from(context);
        this.puzzles = puzzles;
        this.context = context;
        this.count = puzzles.size();
    }

    public int getItemViewType(int position)
    {
        // Position p is an ad when p % nativeSkip == nativeStart and fewer than nativeNo slots
        // come before it. With skip 5, start 2 and 3 ads, positions 2, 7 and 12 are ads, while 17
        // is not (17/5 = 3, not below 3).
        if(nativeAdsLoaded && position % nativeSkip == nativeStart && nativeNo > position / nativeSkip)
        {
            return 1;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        switch(viewType)
        {
            case 0:
            {
                itemView = layoutInflater.inflate(R.layout.layout_item,parent,false);
                return new ItemHolder(itemView,this);
            }

            case 1:
            {
                itemView= layoutInflater.inflate(R.layout.native_ad_item,parent,false);
                return new NativeItemHolder(itemView);
            }
        }

        // Reached only for view types other than 0 and 1, which getItemViewType never returns.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder.getItemViewType() == 0)
        {
            final ItemHolder item = (ItemHolder) holder;

            // count is raised by the full ad count, so mapped indices can pass the end of puzzles;
            // such rows return here and keep whatever the holder showed before.
            if(puzzles.size() <= getPosition(position))
                return;

            item.imageView.setId(puzzles.get(getPosition(position)).bmpID);
            item.imageView.mCurrentBitmapID = puzzles.get(getPosition(position)).bmpID;
            item.imageView.mFromHList = true;
            item.imageView.mBitmap = puzzles.get(getPosition(position)).bmp;



            // Each cell is forced to a square of recyclerHeight on both sides.
            item.itemHolder.setLayoutParams(new RelativeLayout.LayoutParams(DragActivityV2.recyclerHeight,DragActivityV2.recyclerHeight));

            // Trim image and add it to the cell
            item.imageView.setImageBitmap(TrimBitmap(puzzles.get(getPosition(position)).bmp));

        }
        else
        {
            // The ad index is the interval number: position 7 with skip 5 binds ad 1.
            int adPosition = position / nativeSkip;
            NativeItemHolder item = (NativeItemHolder) holder;
            UnifiedNativeAd nativeAd = listOfNativeAds.get(adPosition);

            item.title.setText(nativeAd.getHeadline());
            item.button.setText(nativeAd.getCallToAction());
            item.cover.setImageDrawable(nativeAd.getImages().get(0).getDrawable());

            item.holder.setHeadlineView(item.title);
            item.holder.setCallToActionView(item.button);

            item.holder.setNativeAd(nativeAd);

        }

    }

    @Override
    public int getItemCount() {
        return count;
    }


    /**
     * Runs once; later calls are ignored, so ads fetched afterwards never appear.
     */
    public void setNative()
    {
        if(!nativeAdsLoaded)
        {
            listOfNativeAds = AdHelper.getInstance(context).getAdMobNativeAds();
            nativeSkip = context.getResources().getInteger(R.integer.nativeGridSkip);
            nativeStart = context.getResources().getInteger(R.integer.nativeGridStart);
            nativeNo = listOfNativeAds.size();
            count += nativeNo;
            nativeAdsLoaded = true;
            this.notifyDataSetChanged();
        }
    }

    public int getPosition(int position)
    {
        // Subtracts the ad slots that precede the position. With skip 5, start 2 and 3 ads,
        // position 8 gives (6/5)+1 = 2 and maps to 6. Position 13 gives 3, which is not below
        // nativeNo, so all 3 ads are subtracted and it maps to 10. Positions up to nativeStart
        // pass through unchanged.
        if(nativeAdsLoaded && position > nativeStart)
        {
            int nativeBetween = ((position - nativeStart) / nativeSkip) + 1;
            if(nativeNo > nativeBetween)
                return position - nativeBetween;
            else
                return position - nativeNo;
        }
        else
            return position;
    }


    public class ItemHolder extends RecyclerView.ViewHolder{
        private RecyclerViewAdapter parent;
        public RelativeLayout itemHolder;
        public ImageCell imageView;


        public ItemHolder(View itemView, RecyclerViewAdapter myadapter )
        {
            super(itemView);
            this.parent = myadapter;
            itemHolder = (RelativeLayout) itemView.findViewById(R.id.itemHolder);
            imageView = (ImageCell) itemView.findViewById(R.id.image);
            // The hosting Activity must implement View.OnLongClickListener, or this cast throws
            // ClassCastException.
            imageView.setOnLongClickListener((View.OnLongClickListener)context);
            imageView.mAdapter = myadapter;
            imageView.mMainContext = context;
        }

        public ImageCell getImageCell(){
            return imageView;
        }

    }

    // Ad View Holder
    class NativeItemHolder extends RecyclerView.ViewHolder
    {

        TextView title;
        TextView button;
        ImageView cover;
        UnifiedNativeAdView holder;


        public NativeItemHolder(View itemView)
        {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.adTitle);
            button = (TextView) itemView.findViewById(R.id.adButton);
            cover = (ImageView) itemView.findViewById(R.id.adCover);
            holder = (UnifiedNativeAdView) itemView.findViewById(R.id.adHolder);

            // Ad cells take the cell width DragActivityV2.imageCellWidth but share recyclerHeight
            // with the puzzle cells.
            holder.setLayoutParams(new RelativeLayout.LayoutParams(DragActivityV2.imageCellWidth,DragActivityV2.recyclerHeight));


        }


    }

    /**
     * Returns a copy that keeps the rows from the top down to row endHeight, at full width. Only
     * the bottom edge is trimmed.
     */
    public static Bitmap TrimBitmap(Bitmap bmp) {
        int imgHeight = bmp.getHeight();
        int imgWidth  = bmp.getWidth();

        //TRIM WIDTH - LEFT
        int startWidth = 0;
        for(int x = 0; x < imgWidth; x++) {
            if (startWidth == 0) {
                for (int y = 0; y < imgHeight; y++) {
                    if (bmp.getPixel(x, y) != Color.TRANSPARENT) {
                        startWidth = x;
                        break;
                    }
                }
            } else break;
        }

        //TRIM HEIGHT - BOTTOM
        int endHeight = 0;
        // Scans rows from the bottom up and stops at the first row holding any non-transparent
        // pixel. If the bitmap is fully transparent, endHeight stays 0 and a one-row bitmap
        // results.
        for(int y = imgHeight - 1; y >= 0; y--) {
            if (endHeight == 0) {
                for (int x = 0; x < imgWidth; x++) {
                    if (bmp.getPixel(x, y) != Color.TRANSPARENT) {
                        endHeight = y;
                        break;
                    }
                }
            } else break;
        }

        return Bitmap.createBitmap(bmp, 0, 0, imgWidth, endHeight + 1);
    }

    OnItemLongClickListener onItemLongClickListener;

    /**
     * Receives the long-pressed holder and its index; the adapter only stores and returns the
     * listener set here.
     */
    public interface OnItemLongClickListener{
        boolean onItemLongClicked(ItemHolder itemHolder,int index);
    }
    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener){
        this.onItemLongClickListener = longClickListener;
    }
    public OnItemLongClickListener getOnItemLongClickListener(){
        return onItemLongClickListener;
    }

    public void removeLastItem()
    {
        // When the last row is an ad slot, the ad and the row before it are both dropped, so the
        // list does not end on an ad. nativeNo is left unchanged.
        if(getItemViewType(count-1) == 1)
            count -= 2;
        else
            count--;

        this.notifyDataSetChanged();

    }

}
