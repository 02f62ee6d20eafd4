/*
 * Shows a user's videos as thumbnails in a staggered grid and asks for more data when the list is
 * scrolled to its end. The constructor reads the column count from the RecyclerView's layout
 * manager and attaches the scroll listener that calls onLoadMore. onCreateViewHolder records the
 * parent width, and bindData divides it by that column count to size each thumbnail. Adapter
 * positions are shifted by mHeaderSize to index itemList, both when binding and when reporting
 * clicks.
 */
package com.dradeno.groovo.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dradeno.groovo.BMMainApplication;
import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMGroovoVideo;
import com.dradeno.groovo.data.BMRecyclerViewHolder;
import com.dradeno.groovo.ui.BMLikedGroovoActivity;
import com.dradeno.groovo.ui.BMUIUtils;
import com.dradeno.groovo.ui.GlideApp;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;
import com.dradeno.groovo.utils.Log;

import java.util.List;

public class BMUserVideosAllRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public BMUserVideosAllRecycleAdapter(Context context, List<BMGroovoVideo> itemList, RecyclerView recyclerView) {
        this.itemList = itemList;

        // The cast requires the context to be an Activity, or it throws ClassCastException; the
        // liked-videos screen gets no header row.
        if ((Activity) context instanceof BMLikedGroovoActivity) {
           mHeaderSize = 0;
        }
        // Only a StaggeredGridLayoutManager supplies a column count; any other manager leaves
        // mSpanCount at 1, so each thumbnail spans the full parent width.
        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager gridLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            mSpanCount = gridLayoutManager.getSpanCount();
        }

        this.dataInterface = dataInterface;

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                Log.d("ContentValues", "state: " + newState + ", " + recyclerView.canScrollVertically(1));
                // canScrollVertically(1) is false once the end of the list is visible. This runs
                // on every state change (dragging, settling, idle), so onLoadMore can fire several
                // times for one arrival at the bottom.
                if (null != recyclerView && !recyclerView.canScrollVertically(1) && onRecyclerAdapterListener != null) {
                    onRecyclerAdapterListener.onLoadMore();
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null or empty list still reports the header rows: 10 videos with mHeaderSize 1 give 11
        // rows, and an empty list gives 1.
        if (null != itemList && itemList.size() > 0) {
            return itemList.size() + mHeaderSize;
        } else {
            return mHeaderSize;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderSize == 0) {
            return TYPE_ITEM;
        }
        if (isPositionHeader(position))
            return TYPE_HEADER;
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // The width stays 0 until the first holder is created; e.g. 1080 px over 3 columns later
        // gives 360 px per thumbnail.
        mWidth = parent.getWidth();
        if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_featured_header, parent, false);

            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) v.getLayoutParams();
            // Full span stretches the header across all columns; the cast assumes a
            // StaggeredGridLayoutManager.
            layoutParams.setFullSpan(true);
            return new HeaderViewHolder(v);

        } else {
            // With no parent passed, the root's layout_ attributes are not applied and
            // RecyclerView supplies default params.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_featured_recycleview, null);
            viewHolder = new SolventViewHolder(v);
            return viewHolder;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            // empty
        } else if (holder instanceof SolventViewHolder) {
            SolventViewHolder viewHolder = (SolventViewHolder) holder;
            // With mHeaderSize 1, adapter position 1 binds itemList item 0.
            position = position - mHeaderSize;
            viewHolder.bindData(itemList.get(position));
        }
    }

    public class SolventViewHolder extends BMRecyclerViewHolder implements View.OnClickListener {

        public int mId;
        public LinearLayout mMusicLayout;
        public TextView mMusicTitleTv;
        public ImageView mFeaturedImageIv;
        public ImageView mHighlightIcon;
        public ImageView mFeaturedIcon;

        BMGroovoVideo mGroovoVideo;

        public int getId() {
            return mId;
        }

        /**
         * Hides the music text and both badges up front; bindData shows the badges per video.
         */
        public SolventViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            RelativeLayout rl = ((RelativeLayout)itemView.findViewById(R.id.featured_root_view));
            rl.setBackgroundColor(BMMainApplication.getContext().getResources().getColor(R.color.black_two, BMMainApplication.getContext().getTheme()));

            mMusicLayout = (LinearLayout)view.findViewById(R.id.featured_text_ly);
            mMusicTitleTv = (TextView)view.findViewById(R.id.featured_name);

            mFeaturedImageIv = (ImageView)view.findViewById(R.id.featured_image);
            mFeaturedIcon = (ImageView)view.findViewById(R.id.feed_featured_icon);
            mHighlightIcon = (ImageView)view.findViewById(R.id.feed_highlight_icon);

            mMusicLayout.setVisibility(View.GONE);
            mFeaturedIcon.setVisibility(View.GONE);
            mHighlightIcon.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View view) {
            // Reports the index in itemList, not the adapter position.
            onRecyclerAdapterListener.onAdapterItemClick(view, getPosition()-mHeaderSize);
        }

        @Override
        public void bindData(Object data) {
            super.bindData(data);
            mGroovoVideo = (BMGroovoVideo)data;

            // The placeholder uses the same column width and the video's own size and colour, so
            // the cell is sized before the image loads.
            GlideApp.with(BMMainApplication.getContext())
                    .load(mGroovoVideo.thumbnail_url)
                    .placeholder(BMUIUtils.rectShape(mWidth/mSpanCount, (int)mGroovoVideo.getWidth(), (int)mGroovoVideo.getHeight(), mGroovoVideo.getIntColor()))
                    .override(mWidth/mSpanCount, BMUIUtils.resizeHeight(mWidth/mSpanCount, (int)mGroovoVideo.getWidth(), (int)mGroovoVideo.getHeight()))
                    .centerCrop()
                    .into(mFeaturedImageIv);

            // Both branches set visibility because holders are recycled; otherwise an earlier
            // video's badge would stay visible.
            if (mGroovoVideo.is_artist_highlighted) { // 아티스트 하이라이트
                mHighlightIcon.setVisibility(View.VISIBLE);
            } else {
                mHighlightIcon.setVisibility(View.GONE);
            }

            if (mGroovoVideo.featured) { // 관리자 추천
                mFeaturedIcon.setVisibility(View.VISIBLE);
            } else {
                mFeaturedIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void updateUI() {
        }
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 2;

    int mHeaderSize=0;
    public int mWidth = 0;
    int mSpanCount = 1;
    public DataInterface dataInterface;

    private BMAdapterInterface.OnRecyclerAdapterListener onRecyclerAdapterListener;

    public void setOnRecyclerAdapterListener(BMAdapterInterface.OnRecyclerAdapterListener onRecyclerAdapterListener) {
        this.onRecyclerAdapterListener = onRecyclerAdapterListener;
    }

    public interface DataInterface {
        List<BMGroovoVideo> getData();
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public List<BMGroovoVideo> itemList;

    /**
     * Swaps the list without notifying the RecyclerView; the caller must call a notify method to
     * redraw.
     */
    public void setListItem(List<BMGroovoVideo> list){
        itemList = list;
    }

    /**
     * Only position 0 can be a header, and this is consulted only when mHeaderSize is non-zero.
     */
    public boolean isPositionHeader(int position) {
        return position == 0;
    }

}
