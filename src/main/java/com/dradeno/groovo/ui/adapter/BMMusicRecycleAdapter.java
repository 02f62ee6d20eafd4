/*
 * Shows a list of tracks behind one fixed header row, and keeps each track row's play state and
 * title colours in step with BMMusicPlayManager. Adapter positions are offset by mHeaderSize:
 * position 0 is the header, and position n maps to mItemList index n - 1, both when binding and
 * when reporting clicks. Each track row registers with BMNotificationManager under its track id,
 * so an event for that track refreshes that row. When a scroll settles at the horizontal end, the
 * listener's onLoadMore is called, and new data arrives through setListItem.
 */
package com.dradeno.groovo.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.dradeno.groovo.ui.BMUIUtils;
import com.dradeno.groovo.ui.GlideApp;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;
import com.dradeno.groovo.ui.widget.BMGroovoMusicPlayProgress;
import com.dradeno.groovo.utils.Log;

import java.util.List;

public class BMMusicRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 2;
    /**
     * Number of leading non-track rows. Every conversion between adapter position and list index
     * subtracts it, but isPositionHeader checks position 0 directly.
     */
    public int mHeaderSize = 1;
    private RecyclerView mRecycleView;
    boolean loading = true;
    BMAdapterInterface.OnRecyclerAdapterListener onRecyclerAdapterListener;
    BMMusicPlayManager bmMusicPlayManager;

    private List<BMTrack> mItemList;

    public BMMusicRecycleAdapter(RecyclerView recyclerView, List<BMTrack> itemList, BMMusicPlayManager manager) {
        bmMusicPlayManager = manager;
        mRecycleView = recyclerView;
        mItemList = itemList;


        // The end-of-list scroll listener is attached only for a StaggeredGridLayoutManager; with
        // any other layout manager nothing here calls onLoadMore.
        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            final StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager)
                    recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    Log.i("ContentValues", "onPageScrollStateChanged()  state :" + newState);
                    if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                        Log.i("ContentValues", "onPageScrollStateChanged()  SCROLL_STATE_DRAGGING   :" + newState);
                    }


                    // Load more once scrolling stops at the end of the list
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Both checks are needed: a row that fits on screen can scroll neither
                        // way, so requiring canScrollLeft stops such a list from asking for more
                        // whenever it comes to rest.
                        boolean canScrollLeft = recyclerView.canScrollHorizontally(-1);
                        boolean atRightEnd   = !recyclerView.canScrollHorizontally(1);
                        if (canScrollLeft && atRightEnd) {
                            Log.i("ContentValues", "onScrollChange() End of list");
                            // With no listener set, reaching the end does nothing and loading is
                            // left unchanged.
                            if(onRecyclerAdapterListener != null) {
                                onRecyclerAdapterListener.onLoadMore();
                                loading = true;
                            }
                        }
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choice_music_recycleview, null);
            ListViewHolder chooseMusicListViewHolder = new ListViewHolder(v);
            return chooseMusicListViewHolder;
        } else if (viewType == TYPE_HEADER) {
            View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choice_music_header, null);
            HeaderViewHolder headerViewHolder = new HeaderViewHolder(header);
            return headerViewHolder;
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderViewHolder){
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
        } else  if (holder instanceof ListViewHolder){
            ListViewHolder listViewHolder = (ListViewHolder) holder;

            // Example: with mHeaderSize 1, adapter position 3 binds mItemList.get(2).
            int index = position - mHeaderSize;
            listViewHolder.bindData(mItemList.get(index));
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list still gives a count of mHeaderSize, so the header row is always
        // shown.
        if (mItemList != null && mItemList.size() > 0 ) {
            return mItemList.size() + mHeaderSize;
        } else {
            return mHeaderSize;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER;
        return TYPE_ITEM;
    }

    public void setOnRecyclerAdapterListener(BMAdapterInterface.OnRecyclerAdapterListener onRecyclerAdapterListener) {
        this.onRecyclerAdapterListener = onRecyclerAdapterListener;
    }

    public void setLoaded() {
        loading = false;
    }

    /**
     * Only the reference is replaced; this method makes no notify call on the adapter.
     */
    public void setListItem(List<BMTrack> itemList) {
        mItemList = itemList;
    }

    public class ListViewHolder extends BMRecyclerViewHolder implements View.OnClickListener, BMNotificationListner {

        /**
         * The track currently shown, compared by track id so that rebinding the same track skips
         * the image load and re-registration.
         */
        private BMTrack mTrack;
        public ImageView mAlbumImageBtn;
        public TextView mMusicTitle;
        public TextView mArtistNmae;
        public BMGroovoMusicPlayProgress mProgressbar;
        /**
         * The last status applied to the text colours. It starts at NONE, so a first bind whose
         * status is NONE keeps the layout's own colours.
         */
        BMMusicPlayManager.PLAY_STATUS beforeState= BMMusicPlayManager.PLAY_STATUS.NONE;

        public ListViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setId(BMUIUtils.TRACK_VIEW_ID);
            LinearLayout itemRoot = itemView.findViewById(R.id.music_item_ly);
            itemRoot.setOnClickListener(this);
            mAlbumImageBtn = itemView.findViewById(R.id.albumImageBtn);
            mMusicTitle = itemView.findViewById(R.id.music_title_tv);
            mArtistNmae = itemView.findViewById(R.id.musition_tv);
            View progress = itemView.findViewById(R.id.music_progress_circle_ly);
            mProgressbar = new BMGroovoMusicPlayProgress(progress);
        }

        @Override
        public void bindData(Object object) {
            super.bindData(object);

            // Artwork, text and registration are redone only when the track id differs from the
            // one already shown. updateUI below runs in every case, so the play state is still
            // refreshed.
            if(mTrack == null || object == null || !((BMTrack) object).getTrack_id().equals(mTrack.getTrack_id())) {
                mTrack = (BMTrack) object;

                Log.d("ContentValues", "mTrack getArtist_name: " + mTrack.getArtist_name());
                // The old registration is removed before registering under the new id, so a
                // recycled row stops hearing events for the track it showed before.
                BMNotificationManager.getInstance().removeNotification(this);
                BMNotificationManager.getInstance().register(mTrack.getTrack_id(), this);

                // The thumbnail loads only when both the cover and thumbnail URLs are non-null;
                // otherwise a black circle fills the album slot.
                if(mTrack.getCover_image_url() != null && mTrack.getThumbnail_url() != null)
                    GlideApp.with(BMMainApplication.getContext())
                            .load(mTrack.getThumbnail_url())
                            .centerCrop()
                            .circleCrop()
                            .into(mAlbumImageBtn);
                else
                    GlideApp.with(BMMainApplication.getContext())
                            .load(R.color.black)
                            .centerCrop()
                            .circleCrop()
                            .into(mAlbumImageBtn);

                mMusicTitle.setText(mTrack.getTitle());
                mArtistNmae.setText(mTrack.getArtist_name());
            }
            updateUI();

        }
        @Override
        public void updateUI() {
            // Status is looked up per track, but getProgress takes no track, so every row passes
            // the manager's one current progress value.
            BMMusicPlayManager.PLAY_STATUS play_status = bmMusicPlayManager.getStatus(mTrack);
            mProgressbar.setStateUI(play_status, bmMusicPlayManager.getProgress());
            // Colours change only on a status change. READY, PLAYING and PAUSE all mean the active
            // track: PLAYING to PAUSE stays green, and PAUSE to NONE turns the text white again.
            if(beforeState != play_status) {
                if(play_status == BMMusicPlayManager.PLAY_STATUS.READY || play_status == BMMusicPlayManager.PLAY_STATUS.PLAYING || play_status == BMMusicPlayManager.PLAY_STATUS.PAUSE) {
                    mMusicTitle.setTextColor(BMMainApplication.getContext().getColor(R.color.bright_sea_green));
                    mArtistNmae.setTextColor(BMMainApplication.getContext().getColor(R.color.bright_sea_green_80));
                } else {
                    mMusicTitle.setTextColor(BMMainApplication.getContext().getColor(R.color.white));
                    mArtistNmae.setTextColor(BMMainApplication.getContext().getColor(R.color.white_80));
                }
            }
            beforeState = play_status;
        }
        @Override
        public void onClick(View view) {
            // Reports the list index, not the adapter position: adapter position 1 becomes index
            // 0, which matches getItem.
            onRecyclerAdapterListener.onAdapterItemClick(view, getAdapterPosition() - mHeaderSize);
        }

        @Override
        public void onNotified(String eventName, BMNotiMessage object) {
            // The event name and message are ignored; any event for the registered track id
            // refreshes the row through updateOnBackgroundThread.
            updateOnBackgroundThread();
        }
    }
    public class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView searchImageBtn;
        public TextView searchTitle;
        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            LinearLayout searchTrackRoot = itemView.findViewById(R.id.searchTrackRoot);
            searchImageBtn = itemView.findViewById(R.id.searchImageBtn);
            searchTitle = itemView.findViewById(R.id.search_title_tv);

            // The root gets TRACK_VIEW_SEARCH_ID so the shared click listener can tell a header
            // tap from a track tap, which carries TRACK_VIEW_ID.
            searchTrackRoot.setId(BMUIUtils.TRACK_VIEW_SEARCH_ID);
            searchTrackRoot.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            // For the header, getAdapterPosition() is 0, so the index passed is -1; the view id is
            // what marks the tap as the header.
            onRecyclerAdapterListener.onAdapterItemClick(v, getAdapterPosition() - mHeaderSize);
        }
    }

    /**
     * Takes a list index, not an adapter position, so subtract mHeaderSize first.
     */
    public BMTrack getItem(int position) { return mItemList.get(position); }
    /**
     * Returns the list index found by equals, or -1 when the track is absent; add mHeaderSize to
     * get the adapter position.
     */
    public int getItemPosition(BMTrack track) { return mItemList.indexOf(track); }

    public boolean isPositionHeader(int position) {
        return position == 0;
    }
}
