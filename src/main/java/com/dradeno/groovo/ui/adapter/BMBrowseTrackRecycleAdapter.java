/*
 * Shows browse entries in a grid, one cell each with a thumbnail and a title. The track-count text
 * is hidden but still filled. Every position is a plain item, and the count equals the list size.
 * When the RecyclerView uses a GridLayoutManager, a scroll listener calls the registered
 * listener's onRefresh when scrolling stops at the top and onLoadMore when it stops at the bottom.
 * Cell clicks report the raw adapter position.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradeno.groovo.BMMainApplication;
import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMBrowse;
import com.dradeno.groovo.data.BMRecyclerViewHolder;
import com.dradeno.groovo.ui.GlideApp;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;
import com.dradeno.groovo.utils.Log;

import java.util.List;

public class BMBrowseTrackRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 2;
    private BMAdapterInterface.OnRecyclerAdapterListener onRecyclerAdapterListener;
    private int lastPosition = -1;
    private List<BMBrowse> itemList;
    /**
     * Subtracted from the position when binding. It stays 0 here, so the position is used as the
     * list index.
     */
    int mHeaderSize = 0;
    /**
     * Set to true when a refresh or load-more request goes out, and back to false through
     * setLoaded.
     */
    boolean loading = true;

    public BMBrowseTrackRecycleAdapter(Context context, List<BMBrowse> l, RecyclerView recyclerView) {
        itemList = l;
        // The listener is attached only when the grid layout manager is already set at
        // construction time; other layouts get no refresh or load-more calls.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    Log.i(TAG, "onPageScrollStateChanged()  state :" + newState);
                    if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                        Log.i(TAG, "onPageScrollStateChanged()  SCROLL_STATE_DRAGGING   :" + newState);
                    }

                    // Edges are checked vertically once scrolling settles. Being unable to scroll
                    // up (-1) triggers onRefresh, which takes priority. Being unable to scroll
                    // down (1) then triggers onLoadMore. A grid that fits on one screen therefore
                    // only ever triggers a refresh.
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

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder vh;
        // Every view type inflates the same cell layout and holder.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_browse_track_recycleview, parent, false);
        vh = new ListViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ListViewHolder) {
            ListViewHolder mViewHolder = (ListViewHolder) holder;
            int poz = position - mHeaderSize;
            mViewHolder.bindData(itemList.get(poz));
        }
    }

    @Override
    public int getItemCount() {
        // No header is added to the count, unlike the artist-profile adapter. A null list gives 0.
        if (itemList != null) {
            return itemList.size();
        } else {
            return 0;
        }
    }

    public void setLoaded() {
        loading = false;
    }

    // Keep a reference to the listener.
    public void setOnRecyclerAdapterListener(BMAdapterInterface.OnRecyclerAdapterListener listener) {
        onRecyclerAdapterListener = listener;
    }

    public void setListItem(List<BMBrowse> mlist) {
        itemList = mlist;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is an item, so isPositionHeader is not used when choosing view types.
        return TYPE_ITEM;
    }

    public boolean isPositionHeader(int position) {
        return position == 0;
    }

    public class ListViewHolder extends BMRecyclerViewHolder implements View.OnClickListener {

        public int mId;
        public ImageView mImage;
        public TextView mAlbumTv;
        public TextView mTrackCountTv;

        public ListViewHolder(View itemView) {
            super(itemView);
            // Every cell view gets the id 16, and this view is the one passed to the click
            // callback.
            itemView.setId(16);
            itemView.setOnClickListener(this);
            mImage = itemView.findViewById(R.id.browse_cover_image);
            mAlbumTv = itemView.findViewById(R.id.browse_album_tv);
            mTrackCountTv = itemView.findViewById(R.id.browse_trackcount_tv);
            // The count text stays hidden, although bindData still writes to it.
            mTrackCountTv.setVisibility(View.GONE);
        }

        @Override
        public void updateUI() {

        }

        @Override
        public void onClick(View v) {
            // Reports getPosition() with no header offset. A listener must be set before any cell
            // is clicked.
            onRecyclerAdapterListener.onAdapterItemClick(v, getPosition());
        }

        @Override
        public void bindData(Object itemObject) {
            BMBrowse album = (BMBrowse) itemObject;
            // With no thumbnail, the pending Glide request is cleared and the image emptied, so a
            // reused cell does not keep the previous picture.
            if (album != null && album.getThumbnail_url() != null) {
                GlideApp.with(BMMainApplication.getContext()).load(album.getThumbnail_url()).fitCenter().into(mImage);
            } else {
                GlideApp.with(BMMainApplication.getContext()).clear(mImage);
                mImage.setImageDrawable(null);
            }
            mAlbumTv.setText(album.getTitle());
            // Example: a count of 12 gives "12 " followed by the MY_TRACKS string.
            mTrackCountTv.setText(album.getCount() + " " + BMMainApplication.getContext().getResources().getString(R.string.MY_TRACKS));
        }
    }
}
