/*
 * Lists music entries (albums or tracks) in a horizontally scrolling RecyclerView, one row each
 * with a cover image and a name. The list is supplied by the constructor or by setListItem.
 * Positions are offset by mHeaderSize, which stays 0 in this code, so an adapter position equals a
 * list index. A scroll listener calls the registered listener's onRefresh when scrolling stops at
 * the start of the list and onLoadMore when it stops at the end. A row click is reported with its
 * list index.
 */
package com.dradeno.groovo.ui.adapter;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradeno.groovo.BMMainApplication;
import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMMusic;
import com.dradeno.groovo.data.BMProfile;
import com.dradeno.groovo.data.BMRecyclerViewHolder;
import com.dradeno.groovo.ui.GlideApp;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;
import com.dradeno.groovo.utils.Log;

import java.util.List;

public class BMArtistProfileTrackListRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns only TYPE_HEADER or TYPE_ITEM, and returns TYPE_HEADER only when
     * mHeaderSize is nonzero and the position is 0.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 2;

    public List<BMMusic> itemList;
    /**
     * The number of leading positions that are not list items. It is subtracted when binding and
     * when reporting clicks.
     */
    int mHeaderSize = 0;
    /**
     * Set to the parent's width each time a holder is created.
     */
    int mWidth = 0;
    /**
     * Set to true whenever a refresh or load-more request goes out, and back to false through
     * setLoaded.
     */
    boolean loading = true;
    private BMAdapterInterface.OnRecyclerAdapterListener onRecyclerAdapterListener;

    /**
     * This constructor ignores all its arguments and leaves itemList null, so getItemCount returns
     * mHeaderSize until setListItem is called.
     */
    public BMArtistProfileTrackListRecycleAdapter(List<BMProfile> mProfileList, RecyclerView mRecyclerView, View bottomLayout, View headerView) {
    }

    public BMArtistProfileTrackListRecycleAdapter(Context context, List<BMMusic> mlist, RecyclerView recyclerView) {
        itemList = mlist;

        // The refresh and load-more callbacks exist only when the RecyclerView already has a
        // LinearLayoutManager at construction time.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                }

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                        Log.i(TAG, "onPageScrollStateChanged()  SCROLL_STATE_DRAGGING   :" + newState);
                    }

                    // Edges are checked horizontally once scrolling has settled. If the list
                    // cannot scroll left (-1), it is at the start and onRefresh fires. Otherwise,
                    // if it cannot scroll right (1), onLoadMore fires. When all rows fit on
                    // screen, both checks are true and only onRefresh fires.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (!recyclerView.canScrollHorizontally(-1)) {
                            Log.i(TAG, "onScrollChange() Top of list");
                            if (onRecyclerAdapterListener != null) {
                                onRecyclerAdapterListener.onRefresh();
                                loading = true;
                            }
                        } else if (!recyclerView.canScrollHorizontally(1)) {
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

    @Override
    public int getItemCount() {
        // Example: 5 items with mHeaderSize 0 gives 5. A null or empty list gives just
        // mHeaderSize.
        if (itemList != null && itemList.size() > 0) {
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

        if (isPositionHeader(position)) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mWidth = parent.getWidth();
        View itemView;
        RecyclerView.ViewHolder vh;

        // Every view type inflates the same row layout and builds a SolventViewHolder, so the
        // HeaderViewHolder branch in onBindViewHolder is not reached with these holders.
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_artist_profile_tracklist_recycleview, parent, false);
        vh = new SolventViewHolder(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            Log.v(TAG, "HeaderViewHolder");
        } else if (holder instanceof SolventViewHolder) {
            Log.v(TAG, "SolventViewHolder");

            SolventViewHolder solventViewHolder = (SolventViewHolder) holder;
            // Converts the adapter position to a list index. For example, with one header,
            // position 3 reads item 2.
            int poz = position - mHeaderSize;
            solventViewHolder.bindData(itemList.get(poz));
        }
    }

    public void setLoaded() {
        loading = false;
    }

    // Keep a reference to the listener.
    public void setOnRecyclerAdapterListener(BMAdapterInterface.OnRecyclerAdapterListener listener) {
        onRecyclerAdapterListener = listener;
    }

    public void setListItem(List<BMMusic> mList) {
        itemList = mList;
    }

    public boolean isPositionHeader(int position) {
        return position == 0;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class SolventViewHolder extends BMRecyclerViewHolder implements View.OnClickListener {
        public int mId;
        BMMusic mMusic;
        ImageView mMultipleAlbumIv;
        ImageView mAlbumCoverIv;
        TextView mAlbumNameTv;

        public SolventViewHolder(View itemView) {
            super(itemView);
            // Every row view gets the id 18, and this view is the one passed to the click
            // callback.
            itemView.setId(18);
            itemView.setOnClickListener(this);
            mMultipleAlbumIv = itemView.findViewById(R.id.multiple_album_iv);
            mAlbumCoverIv = itemView.findViewById(R.id.album_cover_iv);
            mAlbumNameTv = itemView.findViewById(R.id.album_name_tv);
            // The album icon starts hidden. bindData sets it on every bind because holders are
            // reused across album and track rows.
            mMultipleAlbumIv.setVisibility(View.GONE);
        }

        @Override
        public void bindData(Object itemObject) {
            super.bindData(itemObject);
            mMusic = (BMMusic) itemObject;
            // Rows of type "album" show the multiple-album icon and read the album fields. Every
            // other type reads the track. A null cover or name leaves that view empty.
            if (mMusic.type.equals("album")) {
                mMultipleAlbumIv.setVisibility(View.VISIBLE);
                if (mMusic.album.cover_image_url != null) {
                    GlideApp.with(BMMainApplication.getContext()).load(mMusic.album.cover_image_url).centerCrop().into(mAlbumCoverIv);
                } else {
                    clearCover();
                }
                if (mMusic.album.name != null) {
                    mAlbumNameTv.setText(mMusic.album.name);
                } else {
                    mAlbumNameTv.setText("");
                }
            } else {
                // A reused holder may still show the icon from an earlier album row, so it is
                // hidden again here.
                mMultipleAlbumIv.setVisibility(View.GONE);
                if (mMusic.track.getCover_image_url() != null) {
                    GlideApp.with(BMMainApplication.getContext()).load(mMusic.track.getCover_image_url()).centerCrop().into(mAlbumCoverIv);
                } else {
                    clearCover();
                }

                if (mMusic.track.getTitle() != null) {
                    mAlbumNameTv.setText(mMusic.track.getTitle());
                } else {
                    mAlbumNameTv.setText("");
                }
            }
        }

        /**
         * Cancels any pending Glide load into the cover view and removes its drawable, so a reused
         * row does not show the previous row's cover.
         */
        private void clearCover() {
            GlideApp.with(BMMainApplication.getContext()).clear(mAlbumCoverIv);
            mAlbumCoverIv.setImageDrawable(null);
        }

        public int getId() {
            return mId;
        }

        @Override
        public void updateUI() {

        }

        @Override
        public void onClick(View v) {
            // Reports the list index, which is the position minus the header count. A listener
            // must be set through setOnRecyclerAdapterListener before any row is clicked.
            onRecyclerAdapterListener.onAdapterItemClick(v, getPosition() - mHeaderSize);
        }
    }

}
