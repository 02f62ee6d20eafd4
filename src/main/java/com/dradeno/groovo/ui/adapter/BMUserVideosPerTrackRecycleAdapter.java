/*
 * Lists tracks, each with a thumbnail, title, artist and a count from getFeedCount, and asks for
 * more data when the list is scrolled to its end. The constructor reads the column count from a
 * StaggeredGridLayoutManager and attaches the scroll listener that calls onLoadMore. Adapter
 * positions are shifted by mHeaderSize to index itemList, both when binding and when reporting
 * clicks. Every row is built from the per-track layout.
 */
package com.dradeno.groovo.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dradeno.groovo.BMMainApplication;
import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMRecyclerViewHolder;
import com.dradeno.groovo.data.BMTrack;
import com.dradeno.groovo.ui.BMLikedGroovoActivity;
import com.dradeno.groovo.ui.GlideApp;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;

import java.util.List;

public class BMUserVideosPerTrackRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public BMUserVideosPerTrackRecycleAdapter(Context context, List<BMTrack> itemList, RecyclerView recyclerView) {
        this.itemList = itemList;

        // The cast requires the context to be an Activity, or it throws ClassCastException.
        if ((Activity) context instanceof BMLikedGroovoActivity) {
           mHeaderSize = 0;
        }
        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager gridLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            mSpanCount = gridLayoutManager.getSpanCount();
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // canScrollVertically(1) turns false at the end of the list. Each later state
                // change calls onLoadMore again, so one arrival at the bottom can trigger it more
                // than once.
                if (null != recyclerView && !recyclerView.canScrollVertically(1) && onRecyclerAdapterListener != null) {
                    onRecyclerAdapterListener.onLoadMore();
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null or empty list reports only the header rows; e.g. 5 tracks with mHeaderSize 0 give
        // 5 rows.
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
        mWidth = parent.getWidth();
        // viewType is not consulted, so every position, including 0, gets a SolventViewHolder
        // bound to a track.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_uservideos_pertrack_recycleview, null);
        viewHolder = new SolventViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            // empty
        } else if (holder instanceof SolventViewHolder) {
            SolventViewHolder viewHolder = (SolventViewHolder) holder;
            // Subtracting the header rows turns the adapter position into an itemList index.
            position = position - mHeaderSize;
            viewHolder.bindData(itemList.get(position));
        }
    }

    public class SolventViewHolder extends BMRecyclerViewHolder implements View.OnClickListener {
        public TextView mArtistNameeTv;
        public ImageView mImageIv;
        public TextView mCountTv;
        public TextView mMusicTitleTv;

        BMTrack mTrack;

        public SolventViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);

            mImageIv = (ImageView)itemView.findViewById(R.id.pertrack_item_image);
            mCountTv = (TextView)itemView.findViewById(R.id.pertrack_tv);
            mMusicTitleTv = (TextView)itemView.findViewById(R.id.pertrack_title);
            mArtistNameeTv = (TextView)itemView.findViewById(R.id.pertrack_artist);

        }

        @Override
        public void onClick(View view) {
            // The callback receives the itemList index, the same shift used in onBindViewHolder.
            onRecyclerAdapterListener.onAdapterItemClick(view, getPosition()-mHeaderSize);
        }

        @Override
        public void bindData(Object data) {
            super.bindData(data);
            mTrack = (BMTrack) data;
            // A null item leaves the views showing whatever the recycled holder last displayed.
            if (mTrack != null) {
                mMusicTitleTv.setText(mTrack.getTitle());
                mArtistNameeTv.setText(mTrack.getArtist_name());

                GlideApp.with(BMMainApplication.getContext())
                        .load(mTrack.getThumbnail_url())
                        .centerCrop()
                        .into(mImageIv);

                // Concatenating with an empty string passes text; an int given directly to setText
                // would be read as a string resource id.
                mCountTv.setText(mTrack.getFeedCount() + "");
            }
        }

        @Override
        public void updateUI() {
        }
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 2;

    /**
     * Number of leading rows before the tracks; every position shift in this adapter uses it.
     */
    int mHeaderSize = 0;
    public int mWidth = 0;
    int mSpanCount = 1;

    private BMAdapterInterface.OnRecyclerAdapterListener onRecyclerAdapterListener;

    public void setOnRecyclerAdapterListener(BMAdapterInterface.OnRecyclerAdapterListener onRecyclerAdapterListener) {
        this.onRecyclerAdapterListener = onRecyclerAdapterListener;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public List<BMTrack> itemList;

    /**
     * Swaps the list without notifying the RecyclerView; the caller must call a notify method for
     * rows to update.
     */
    public void setListItem(List<BMTrack> list){
        itemList = list;
    }

    /**
     * Only position 0 can be a header, and this is checked only when mHeaderSize is non-zero.
     */
    public boolean isPositionHeader(int position) {
        return position == 0;
    }

}
