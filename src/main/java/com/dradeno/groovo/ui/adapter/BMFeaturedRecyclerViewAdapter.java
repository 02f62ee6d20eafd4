/*
 * Shows a list of BMGroovoVideo items in a RecyclerView, with room for leading header rows, and
 * reports item clicks and "load more" requests to a BMAdapterInterface.OnRecyclerAdapterListener.
 * The constructor reads the column count from a StaggeredGridLayoutManager and registers a scroll
 * listener that asks for more data when the list cannot scroll further down. onCreateViewHolder
 * records the parent's width, and SolventViewHolder.bindData sizes each thumbnail to that width
 * divided by the column count. Adapter positions are shifted by mHeaderSize both when binding and
 * when reporting clicks, so list indexes stay aligned with adapter rows.
 */
package com.dradeno.groovo.ui.adapter;

import android.app.Activity;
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
import com.dradeno.groovo.ui.BMLikedGroovoActivity;
import com.dradeno.groovo.ui.BMUIUtils;
import com.dradeno.groovo.ui.GlideApp;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;
import com.dradeno.groovo.utils.Log;

import java.util.List;

public class BMFeaturedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_FOOTER = 1;
    /**
     * Number of header rows before the first video, so the list index is the adapter position
     * minus this value.
     */
    int mHeaderSize = 0;
    /**
     * Parent width in pixels, captured in onCreateViewHolder. It stays 0 until the first holder is
     * created.
     */
    public int mWidth = 0;
    /**
     * Column count, left at 1 unless the layout manager is a StaggeredGridLayoutManager. With a
     * width of 1080 and 2 spans, each thumbnail is 540 pixels wide.
     */
    int mSpanCount = 1;
    private BMAdapterInterface.OnRecyclerAdapterListener onRecyclerAdapterListener;
    public List<BMGroovoVideo> itemList;
    public DataInterface dataInterface;

    public interface DataInterface {
        List<BMGroovoVideo> getData();
    }

    public BMFeaturedRecyclerViewAdapter(Context mContext, List<BMGroovoVideo> itemList, RecyclerView mRecyclerView) {

        this.itemList = itemList;

        // The liked-videos screen gets no header row.
        if ((Activity) mContext instanceof BMLikedGroovoActivity)
            mHeaderSize = 0;

        // Read once here, so a layout manager or span change made later is not picked up.
        if (mRecyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager)
            mSpanCount = ((StaggeredGridLayoutManager) mRecyclerView.getLayoutManager()).getSpanCount();

        this.dataInterface = dataInterface;

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.d("ContentValues", "state: " + newState + ", " + recyclerView.canScrollVertically(1));
                if (recyclerView != null) {
                    if (!recyclerView.canScrollVertically(1)) {
                        if (onRecyclerAdapterListener != null) {
                            onRecyclerAdapterListener.onLoadMore();
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // With 10 videos and one header this returns 11; a null or empty list yields only the
        // header rows.
        return null != itemList && itemList.size() > 0 ? itemList.size() + mHeaderSize : mHeaderSize;
    }

    @Override
    public int getItemViewType(int position) {

        // Without a header every position is an item; otherwise only position 0 is the header.
        if (mHeaderSize == 0)
            return TYPE_ITEM;
        else if (isPositionHeader(position))
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    public boolean isPositionHeader(int position) {
        return position == 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        mWidth = viewGroup.getWidth();

        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_featured_header, viewGroup, false);
            // Casting to StaggeredGridLayoutManager.LayoutParams requires the RecyclerView to use
            // that manager; full span stretches the header across all columns.
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            lp.setFullSpan(true);
            return new HeaderViewHolder(view);

        } else {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_featured_recycleview,
                    null);
            return new SolventViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (!(holder instanceof HeaderViewHolder) && holder instanceof SolventViewHolder) {
            final SolventViewHolder mHolder = (SolventViewHolder) holder;
            // Converts an adapter row to a list index, e.g. position 3 with one header reads item
            // 2.
            position = position - mHeaderSize;
            mHolder.bindData(itemList.get(position));
        }

    }

    public void setOnRecyclerAdapterListener(BMAdapterInterface.OnRecyclerAdapterListener onRecyclerAdapterListener) {
        this.onRecyclerAdapterListener = onRecyclerAdapterListener;
    }

    /**
     * Only swaps the reference; the caller must notify the adapter for the rows to redraw.
     */
    public void setListItem(List<BMGroovoVideo> fileList) {
        this.itemList = fileList;
    }

    public class SolventViewHolder extends BMRecyclerViewHolder implements View.OnClickListener {
        public int mId;
        BMGroovoVideo mGroovoVideo;
        public LinearLayout mMusicLayout;
        public ImageView mFeaturedIcon;
        public ImageView mHighlightIcon;
        public ImageView mFeaturedImageIv;
        public TextView mMusicTitleTv;

        public SolventViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            mMusicLayout = (LinearLayout) view.findViewById(R.id.featured_text_ly);
            mMusicTitleTv = (TextView) view.findViewById(R.id.featured_name);
            mFeaturedImageIv = (ImageView) view.findViewById(R.id.featured_image);
            mFeaturedIcon = (ImageView) view.findViewById(R.id.feed_featured_icon);
            mHighlightIcon = (ImageView) view.findViewById(R.id.feed_highlight_icon);

            mFeaturedIcon.setVisibility(View.GONE);
            mHighlightIcon.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            // Reports the list index, not the adapter row; the listener must be set before any
            // item is clicked.
            onRecyclerAdapterListener.onAdapterItemClick(v, getPosition() - mHeaderSize);
        }

        public int getId() {
            return mId;
        }

        @Override
        public void updateUI() {

        }

        @Override
        public void bindData(Object object) {
            super.bindData(object);
            mGroovoVideo = (BMGroovoVideo) object;

            // The music label is shown only when the video has a track with a title.
            if (mGroovoVideo.track != null && mGroovoVideo.track.getTitle() != null) {
                mMusicLayout.setVisibility(View.VISIBLE);
                mMusicTitleTv.setText(mGroovoVideo.track.getTitle()+" - "+mGroovoVideo.track.getArtist_name());
            } else {
                mMusicLayout.setVisibility(View.GONE);
            }

            // Both the placeholder rectangle and the decode size use the column width (mWidth /
            // mSpanCount), with the height derived by BMUIUtils from the video's own width and
            // height.
            GlideApp.with(BMMainApplication.getContext())
                    .load(mGroovoVideo.thumbnail_url)
                    .placeholder(BMUIUtils.rectShape(mWidth / mSpanCount, (int) mGroovoVideo.getWidth(), (int) mGroovoVideo.getHeight(), mGroovoVideo.getIntColor()))
                    .override(mWidth / mSpanCount, BMUIUtils.resizeHeight(mWidth / mSpanCount, (int) mGroovoVideo.getWidth(), (int) mGroovoVideo.getHeight()))
                    .centerCrop()
                    .into(mFeaturedImageIv);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
