/*
 * Shows the videos of one track as a grid of thumbnails sized per column, with featured and
 * highlight badges. The constructor reads the span count from a StaggeredGridLayoutManager and
 * attaches a scroll listener that asks the registered callback for more items whenever the list
 * cannot scroll further down. Each row binds one BMGroovoVideo, and the width captured at holder
 * creation divided by the span count fixes the image width. Row clicks report the list index to
 * the same callback, which must be set before the first click.
 */
package com.dradeno.groovo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dradeno.groovo.BMMainApplication;
import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMGroovoVideo;
import com.dradeno.groovo.data.BMRecyclerViewHolder;
import com.dradeno.groovo.ui.BMUIUtils;
import com.dradeno.groovo.ui.GlideApp;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;

import java.util.List;

public class BMPerTrackVideosRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<BMGroovoVideo> itemList;
    int mHeaderSize = 0;
    public int mWidth = 0;
    /**
     * Number of grid columns. It stays 1 when the layout manager is not staggered, so each image
     * then takes the full width.
     */
    int mSpanCount = 1;
    private static final int TYPE_HEADER = 0;  // Declaring Variable to Understand which View is being worked on
    // IF the view under inflation and population is header or Item
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 2;
    private BMAdapterInterface.OnRecyclerAdapterListener onRecyclerAdapterListener;

    public BMPerTrackVideosRecycleAdapter(Context context, List<BMGroovoVideo> bmGroovoVideo,
                                          RecyclerView recyclerView) {
        this.itemList = bmGroovoVideo;
        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            mSpanCount = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager())
                    .getSpanCount();
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (recyclerView == null) {
                    return;
                }

                // Runs on every scroll state change, not only on idle, so one gesture that ends at
                // the bottom can call onLoadMore several times. A list too short to scroll down
                // triggers it on every state change.
                if (!recyclerView.canScrollVertically(1)) {
                    // End of the list
                    if (onRecyclerAdapterListener != null)
                        onRecyclerAdapterListener.onLoadMore();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (itemList != null && itemList.size() > 0) {
            return itemList.size() + mHeaderSize;
        }
        return mHeaderSize;
    }

    @Override
    public int getItemViewType(int position) {
        // With no header every position, 0 included, is an item. TYPE_HEADER is returned only for
        // position 0, and only when mHeaderSize is above 0.
        if (mHeaderSize == 0) return TYPE_ITEM;
        if (isPositionHeader(position))
            return TYPE_HEADER;
        return TYPE_ITEM;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The width recorded by the latest holder creation is used as the full grid width in
        // bindData.
        mWidth = parent.getWidth();
        // The same item layout is inflated for every view type.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .item_featured_recycleview, null);
        return new SolventViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
        } else if (holder instanceof SolventViewHolder) {
            final SolventViewHolder solventViewHolder = (SolventViewHolder) holder;
            // mHeaderSize is 0 here, so the index equals the adapter position.
            final int index = position - mHeaderSize;
            solventViewHolder.bindData(itemList.get(index));
        }
    }

    public void setOnRecyclerAdapterListener(BMAdapterInterface.OnRecyclerAdapterListener onRecyclerAdapterListener) {
        this.onRecyclerAdapterListener = onRecyclerAdapterListener;
    }

    public void setListItem(List<BMGroovoVideo> itemList) {
        this.itemList = itemList;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public boolean isPositionHeader(int position) {
        return position == 0;
    }

    public class SolventViewHolder extends BMRecyclerViewHolder implements View.OnClickListener {
        public TextView mMusicTitleTv;
        public ImageView mFeaturedImageIv;
        public LinearLayout mMusicLayout;
        public ImageView mFeaturedIcon;
        public ImageView mHighlightIcon;
        BMGroovoVideo mGroovoVideo;

        public SolventViewHolder(View itemView) {
            super(itemView);
            // Every row root gets this same fixed id, so the view passed to onAdapterItemClick
            // carries it.
            itemView.setId(17);
            itemView.setOnClickListener(this);
            mMusicLayout = (LinearLayout) itemView.findViewById(R.id.featured_text_ly);
            mMusicTitleTv = (TextView) itemView.findViewById(R.id.featured_name);
            mFeaturedImageIv = (ImageView) itemView.findViewById(R.id.featured_image);
            mFeaturedIcon = (ImageView) itemView.findViewById(R.id.feed_featured_icon);
            mHighlightIcon = (ImageView) itemView.findViewById(R.id.feed_highlight_icon);
            // The text panel and both badges start hidden, and bindData then sets each badge per
            // video.
            mMusicLayout.setVisibility(View.GONE);
            mFeaturedIcon.setVisibility(View.GONE);
            mHighlightIcon.setVisibility(View.GONE);
        }

        @Override
        public void updateUI() {
        }

        @Override
        public void onClick(View v) {
            // Only the row root registers this listener, so v is the itemView. getPosition() gives
            // -1 for a row being removed, and that -1 is passed on as it is.
            onRecyclerAdapterListener.onAdapterItemClick(v, getPosition() - mHeaderSize);
        }

        @Override
        public void bindData(Object data) {
            super.bindData(data);
            // Column width is mWidth / mSpanCount with integer division, for example 1080 / 2 =
            // 540 px. The placeholder and the override request both use that width, and the
            // override height comes from resizeHeight, so each cell keeps its size while the
            // thumbnail loads.
            mGroovoVideo = (BMGroovoVideo) data;

            /*
            *  placeholder(rectShape(mWidth/mSpanCount, (int)mGroovoVideo.getWidth(),
            *  (int)mGroovoVideo.getHeight(), mGroovoVideo.getIntColor())) creates a placeholder
            *  of the column width with the video's aspect ratio
            * */
            GlideApp.with(BMMainApplication.getContext()).load(mGroovoVideo.thumbnail_url)
                    .placeholder(BMUIUtils.rectShape(mWidth / mSpanCount, (int) mGroovoVideo
                            .getWidth(), (int) mGroovoVideo.getHeight(), mGroovoVideo
                            .getIntColor()))
                    .override(mWidth / mSpanCount, BMUIUtils.resizeHeight(mWidth / mSpanCount, (int) mGroovoVideo
                            .getWidth(), (int) mGroovoVideo.getHeight()))
                    .centerCrop()
                    .into(mFeaturedImageIv);

            // Both badges are set on every bind because a recycled holder would otherwise keep the
            // previous video's badges.
            if (mGroovoVideo.is_artist_highlighted) {
                mHighlightIcon.setVisibility(View.VISIBLE);
            } else {
                mHighlightIcon.setVisibility(View.GONE);
            }

            if (mGroovoVideo.featured) {
                mFeaturedIcon.setVisibility(View.VISIBLE);
            } else {
                mFeaturedIcon.setVisibility(View.GONE);
            }
        }
    }
}
