/*
 * Shows track search results in a RecyclerView, one inflated row per BMTrack, and ties each row to
 * the app's playback state. The constructor keeps the caller's list and creates its own
 * BMMusicPlayManager, which all rows query for status and progress. When the RecyclerView uses a
 * StaggeredGridLayoutManager, a scroll listener asks the adapter listener to refresh when
 * scrolling stops at the top, or to load more when it stops at the bottom. Each ListViewHolder
 * registers with BMNotificationManager under its track id, so play notifications refresh that
 * row's progress and text colors. Row clicks go to the same listener with the holder's position.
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
import com.dradeno.groovo.data.BMRecyclerViewHolder;
import com.dradeno.groovo.data.BMTrack;
import com.dradeno.groovo.manager.BMNotiMessage;
import com.dradeno.groovo.manager.BMNotificationListner;
import com.dradeno.groovo.manager.BMNotificationManager;
import com.dradeno.groovo.media.BMMusicPlayManager;
import com.dradeno.groovo.ui.GlideApp;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;
import com.dradeno.groovo.ui.widget.BMGroovoMusicPlayProgress;
import com.dradeno.groovo.utils.Log;

import java.util.List;

public class BMSearchTrackRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "ContentValues";
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 2;
    public List<BMTrack> itemList;
    public BMTrack mSelectTrack;
    /**
     * Shared by every holder of this adapter: updateUI asks it for the status of the holder's own
     * track but reads a single progress value for all rows.
     */
    public BMMusicPlayManager bmMusicPlayManager;
    /**
     * Subtracted from the adapter position in onBindViewHolder; at 0 an adapter position maps
     * straight to the same list index.
     */
    int mHeaderSize = 0;
    /**
     * Set back to true after each refresh or load-more request and cleared only by setLoaded.
     */
    boolean loading = true;
    private BMAdapterInterface.OnRecyclerAdapterListener onRecyclerAdapterListener;

    public BMSearchTrackRecycleAdapter(Context context, List<BMTrack> itemList, RecyclerView recyclerView) {
        this.itemList = itemList;
        bmMusicPlayManager = new BMMusicPlayManager();

        // With any other layout manager no listener is added, so onRefresh and onLoadMore are
        // never called from here.
        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager linearLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    Log.i(TAG, "onPageScrollStateChanged()  state :" + newState);

                    if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                        Log.i(TAG, "onPageScrollStateChanged()  SCROLL_STATE_DRAGGING   :" + newState);
                    }

                    // Edges are checked only once scrolling settles, so one fling yields at most
                    // one callback. The top test runs first: a list too short to scroll cannot
                    // scroll up either, so it triggers onRefresh and never onLoadMore.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (!recyclerView.canScrollVertically(-1)) {
                            Log.i(TAG, "onScrollChange() Top of list");
                            // With no listener set the request is skipped and loading is left as
                            // it was.
                            if (null != onRecyclerAdapterListener) {
                                onRecyclerAdapterListener.onRefresh();
                                loading = true;
                            }

                        } else if (!recyclerView.canScrollVertically(1)) {
                            Log.i(TAG, "onScrollChange() End of list");
                            if (null != onRecyclerAdapterListener) {
                                onRecyclerAdapterListener.onLoadMore();
                                loading = true;
                            }
                        }
                    }
                }
            });
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_track_recycleview, parent, false);
        return new ListViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // - get element from your dataset at this position
        if (holder instanceof ListViewHolder) {
            ListViewHolder viewHolder = (ListViewHolder) holder;
            // For example, with mHeaderSize 0, adapter position 3 binds itemList.get(3).
            int tmpPosition = position - mHeaderSize;
            viewHolder.bindData(itemList.get(tmpPosition));
        }

    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty rather than failing.
        if (null != itemList)
            return itemList.size();
        else
            return 0;
    }

    public void setLoaded() {
        loading = false;
    }

    public void setOnRecyclerAdapterListener(BMAdapterInterface.OnRecyclerAdapterListener onRecyclerAdapterListener) {
        this.onRecyclerAdapterListener = onRecyclerAdapterListener;
    }

    /**
     * Only the reference is swapped; no notify call is made here, so RecyclerView does not redraw
     * until one is made.
     */
    public void setListItem(List<BMTrack> itemList) {
        this.itemList = itemList;
    }

    /**
     * Indexes the list directly with no header offset, so an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public BMTrack getItem(int position) {
        return itemList.get(position);
    }

    /**
     * Matches with equals and returns -1 when the track is absent; the lookup runs twice, once for
     * the log and once for the result.
     */
    public int getItemPosition(BMTrack content) {
        Log.e(TAG, "getItemPosition :: " + itemList.indexOf(content));
        return itemList.indexOf(content);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the item type, so onCreateViewHolder can ignore viewType and
        // always inflate the track row.
        return TYPE_ITEM;
    }

    public boolean isPositionHeader(int position) {
        return position == 0;
    }

    public class ListViewHolder extends BMRecyclerViewHolder implements View.OnClickListener, BMNotificationListner {
        /**
         * Status applied by the last updateUI; it starts at NONE, so a first status of NONE leaves
         * the layout's own text colors untouched.
         */
        BMMusicPlayManager.PLAY_STATUS beforeState = BMMusicPlayManager.PLAY_STATUS.NONE;
        public int mId;
        public String mViewId = null;
        public LinearLayout mTrackLy;
        public ImageView mImage;
        public TextView mTrackTitle;
        public TextView mArtistNmae;
        public BMGroovoMusicPlayProgress mProgressbar;
        private BMTrack mTrack;

        public ListViewHolder(View view) {
            super(view);

            mTrackLy = view.findViewById(R.id.search_track_ly);

            mImage = view.findViewById(R.id.search_item_image);

            mTrackTitle = view.findViewById(R.id.search_track_title);
            mArtistNmae = view.findViewById(R.id.search_track_artist);
            // Only the row layout is clickable; clicks go through onClick below.
            mTrackLy.setOnClickListener(this);


            View progressView = view.findViewById(R.id.music_progress_circle_ly);
            // Wraps the circular progress layout; updateUI drives it with the status and progress.
            mProgressbar = new BMGroovoMusicPlayProgress(progressView);

        }

        @Override
        public void bindData(Object data) {
            super.bindData(data);
            BMTrack tmpTrack = (BMTrack) data;
            // Rebind the views only when the track changed; the play state is always refreshed
            if (mTrack == null || tmpTrack == null || !tmpTrack.getTrack_id().equals(mTrack.getTrack_id())) {
                // Dropping the old registration before registering under the new id stops a
                // recycled holder from reacting to notifications for the track it showed before.
                mTrack = tmpTrack;
                BMNotificationManager.getInstance().removeNotification(this);
                BMNotificationManager.getInstance().register(mTrack.getTrack_id(), this);
                // A null thumbnail falls back to a black circle, so a recycled row does not keep
                // the previous track's image.
                if (mTrack.getThumbnail_url() != null) {
                    GlideApp.with(BMMainApplication.getContext())
                            .load(mTrack.getThumbnail_url()).centerCrop().circleCrop()
                            .into(mImage);
                } else {
                    GlideApp.with(BMMainApplication.getContext())
                            .load(R.color.black).centerCrop().circleCrop()
                            .into(mImage);
                }
                mTrackTitle.setText(mTrack.getTitle());
                mArtistNmae.setText(mTrack.getArtist_name());
            }
            // Runs even when the same track is bound again, so play state stays current after each
            // rebind.
            updateUI();
        }

        @Override
        public void updateUI() {
            BMMusicPlayManager.PLAY_STATUS playStatus = bmMusicPlayManager.getStatus(mTrack);
            mProgressbar.setStateUI(playStatus, bmMusicPlayManager.getProgress());

            // Colors change only on a status transition. For example, NONE to PLAYING turns the
            // text green, PLAYING to PAUSE keeps it green without resetting it, and PAUSE to NONE
            // turns it white.
            if (beforeState != playStatus) {
                if (playStatus == BMMusicPlayManager.PLAY_STATUS.READY || playStatus == BMMusicPlayManager.PLAY_STATUS.PLAYING || playStatus == BMMusicPlayManager.PLAY_STATUS.PAUSE) {
                    mTrackTitle.setTextColor(BMMainApplication.getContext().getColor(R.color.bright_sea_green));
                    mArtistNmae.setTextColor(BMMainApplication.getContext().getColor(R.color.bright_sea_green_80));

                } else {
                    mTrackTitle.setTextColor(BMMainApplication.getContext().getColor(R.color.white));
                    mArtistNmae.setTextColor(BMMainApplication.getContext().getColor(R.color.white_80));
                }
            }

            beforeState = playStatus;
        }

        @Override
        public void onClick(View view) {
            // Unlike the scroll callbacks this call has no null check, so a listener is expected
            // to be set before rows can be clicked.
            onRecyclerAdapterListener.onAdapterItemClick(view, getPosition());
        }

        @Override
        public void onNotified(String key, BMNotiMessage msg) {
            // Key and message are ignored; any notification for the registered track re-runs the
            // UI refresh through the base class helper.
            updateOnBackgroundThread();
        }

    }


}
