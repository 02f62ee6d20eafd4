/*
 * Shows raw media items as grid cells with a thumbnail, a duration label for videos, a badge for
 * GIFs and a selection mark. When the RecyclerView uses a staggered grid, the constructor records
 * the span count and adds a scroll listener that calls the listener's onRefresh at the top and
 * onLoadMore at the bottom once scrolling stops. onCreateViewHolder records the parent width.
 * bindData divides that width by the span count to size each Glide load and its placeholder.
 * selectRawMItem holds the thumbnail URL of the selected item, and bindData compares each row
 * against it to set the selection mark.
 */
package com.dradeno.groovo.ui.adapter;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMRawMeterial;
import com.dradeno.groovo.data.BMRecyclerViewHolder;
import com.dradeno.groovo.ui.BMUIUtils;
import com.dradeno.groovo.ui.GlideApp;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;
import com.dradeno.groovo.utils.Log;

import java.util.List;

public class BMRawMRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 2;

    private List<BMRawMeterial> itemList;
    private Context mContext;
    BMAdapterInterface.OnRecyclerAdapterListener onRecyclerAdapterListener;
    public String selectRawMItem = null;
    int mHeaderSize = 0;
    boolean loading = true;
    int mWidth = 0;
    int mSpanCount = 1;

    public BMRawMRecycleAdapter(Context context, RecyclerView recyclerView,
                                 List<BMRawMeterial> list, String[] unique_key) {
        this.mContext = context;
        this.itemList = list;
        // Only a staggered grid gets the span count and the scroll listener; with any other layout
        // manager mSpanCount stays 1, so each cell is sized to the full parent width.
        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager)recyclerView.getLayoutManager();
            mSpanCount = layoutManager.getSpanCount();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // Edges are checked only when scrolling settles, so one fling fires at most
                    // one callback. The top is tested first: a list short enough that it can
                    // scroll neither way triggers onRefresh, not onLoadMore.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                        if (!recyclerView.canScrollVertically(-1)) {
                            Log.i(TAG, "onScrollChange() Top of list");
                            if (onRecyclerAdapterListener != null) {
                                onRecyclerAdapterListener.onRefresh();
                                loading = true;
                            }
                        } else if (!recyclerView.canScrollVertically(1)) {
                            Log.i(TAG, "onScrollChange() End of list");
                            if (onRecyclerAdapterListener != null) {
                                onRecyclerAdapterListener.onLoadMore();
                                loading = true;
                            }
                        }
                    }
                }

            });
        }
    }

    /**
     * This form adds no scroll listener and leaves mSpanCount at 1.
     */
    public BMRawMRecycleAdapter(Context context, List<BMRawMeterial> list) {
        this.mContext = context;
        this.itemList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Taken again for each new holder; bindData reads it later to size images, so the value
        // reflects the parent's last known width.
        mWidth = parent.getWidth();

        if(viewType == TYPE_ITEM){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_featured_recycleview, null);
            return new SolventViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {

        if(holder instanceof SolventViewHolder){
            SolventViewHolder viewHolder = (SolventViewHolder) holder;
            // Maps an adapter position to a list index by removing header rows; with mHeaderSize
            // at 0, position 5 reads itemList index 5.
            int position = pos - mHeaderSize;

            viewHolder.bindData(itemList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list reports only the header rows, so no item row is bound against an
        // empty list.
        if (itemList != null && itemList.size() > 0){
            return itemList.size() + mHeaderSize;
        }
        return mHeaderSize;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public boolean isPositionHeader(int position) {
        return position == 0;
    }

    public boolean isPositionFooter(int position) {
        return position == itemList.size()+1;
    }

    public void setOnRecyclerAdapterListener(BMAdapterInterface.OnRecyclerAdapterListener listener){
        this.onRecyclerAdapterListener = listener;
    }
    public void setLoaded(){
        loading = false;
    }

    public void setListItem(List<BMRawMeterial> list){
        this.itemList = list;
    }

    public class SolventViewHolder extends BMRecyclerViewHolder implements View.OnClickListener{

        LinearLayout mTextLayout;
        public ImageView selectImage;
        public ImageView thumbnailIv;
        public TextView titleTv;
        public ImageView mFeaturedIcon;
        public ImageView mHighlightIcon;
        public TextView mDuration;
        public ImageView mGifIcon;
        BMRawMeterial mRawMeterial;

        public void updateUI() {

        }

        public SolventViewHolder(View itemView) {
            super(itemView);
            // Every cell's view carries this id, and it is the view passed to onAdapterItemClick.
            itemView.setId(BMUIUtils.RAWM_VIEW_ID);
            itemView.setOnClickListener(this);
            selectImage = itemView.findViewById(R.id.select_image);
            mTextLayout = itemView.findViewById(R.id.featured_text_ly);
            // The title block and the featured and highlight icons are hidden once at creation,
            // and bindData never shows them again.
            mTextLayout.setVisibility(View.GONE);
            titleTv = itemView.findViewById(R.id.featured_name);
            thumbnailIv = itemView.findViewById(R.id.featured_image);
            mDuration = itemView.findViewById(R.id.duration_tv);
            mGifIcon = itemView.findViewById(R.id.gif_icon);
            selectImage.setSelected(false);
            selectImage.setVisibility(View.VISIBLE);
            mFeaturedIcon = (ImageView) itemView.findViewById(R.id.feed_featured_icon);
            mHighlightIcon = (ImageView) itemView.findViewById(R.id.feed_highlight_icon);
            mFeaturedIcon.setVisibility(View.GONE);
            mHighlightIcon.setVisibility(View.GONE);
        }

        public void bindData(Object object){
            super.bindData(object);

            mRawMeterial = (BMRawMeterial)object;

            if (itemList != null && itemList.size() > 0){

                // Width is the column width, for example a 1080 px parent with 3 spans gives 360
                // px. Height comes from BMUIUtils.resizeHeight using that width and the media's
                // own width and height. The placeholder is built from the same numbers and the
                // item's thumbnail color.
                GlideApp.with(mContext)
                        .load(mRawMeterial.getThumbnail_url())
                        .centerCrop()
                        .placeholder(BMUIUtils.rectShape(
                                mWidth/mSpanCount,
                                (int)mRawMeterial.getWidth(), (int)mRawMeterial.getHeight(),
                                mRawMeterial.getThumbnailColor()))
                        .override(
                                mWidth/mSpanCount,
                                BMUIUtils.resizeHeight(mWidth/mSpanCount,
                                        (int)mRawMeterial.getWidth(), (int)mRawMeterial.getHeight()))
                        .into(thumbnailIv);

                //VIDEO CASE
                if (mRawMeterial.getMediaType() == BMRawMeterial.BMRawMeterialType.Video) {
                    // The duration is turned into a string by appending "" before it is formatted.
                    mDuration.setText(BMUIUtils.convertVideoTimeFormatRM(mRawMeterial.getDuration()+""));
                    mDuration.setVisibility(View.VISIBLE);
                    mGifIcon.setVisibility(View.GONE);
                }else if (mRawMeterial.getMediaType() == BMRawMeterial.BMRawMeterialType.Gif) {
                    // Each branch sets both the duration label and the GIF badge, so a recycled
                    // cell never keeps the previous item's badge.
                    mDuration.setVisibility(View.GONE);
                    mGifIcon.setVisibility(View.VISIBLE);
                }else{
                    mDuration.setVisibility(View.GONE);
                    mGifIcon.setVisibility(View.GONE);
                }

                // Selection is matched by thumbnail URL, so every item sharing the selected URL
                // shows as selected.
                if (selectRawMItem != null && selectRawMItem.equals(mRawMeterial.getThumbnail_url())){
                    selectImage.setSelected(true);
                }else{
                    selectImage.setSelected(false);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Removes header rows so the listener receives an index into itemList, matching
            // onBindViewHolder.
            onRecyclerAdapterListener.onAdapterItemClick(v,getAdapterPosition()-mHeaderSize);
        }
    }
}
