/*
 * Shows a list of tracks. Each row has a circular thumbnail, a title, an artist, a play-progress
 * widget and, in one view type, a star button. onBindViewHolder passes each track to
 * ListViewHolder.bindData, which registers the holder with BMNotificationManager under the track
 * id. Notifications for that id reach onNotified, and updateUI asks the shared BMMusicPlayManager
 * for the track's status and progress. Row taps, and reaching the top or bottom of a staggered
 * grid once scrolling stops, are reported to the OnRecyclerAdapterListener, which must be set
 * before any row is tapped.
 */
package com.dradeno.groovo.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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
import com.dradeno.groovo.ui.GlideApp;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;
import com.dradeno.groovo.ui.widget.BMGroovoMusicPlayProgress;
import com.dradeno.groovo.utils.Log;

import java.util.List;

public class BMStarredTrackRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "ContentValues";

    private List<BMTrack> mItemList;
    public BMTrack mSelectTrack;
    /**
     * Read by every holder as it binds: only the value 12 shows the star button with the track's
     * collect state, and any other value hides the button.
     */
    public int mViewtype;
    private BMAdapterInterface.OnRecyclerAdapterListener onRecyclerAdapterListener;
    /**
     * Offset between adapter positions and list indices; it starts at 0, so adapter position 3
     * reads mItemList.get(3).
     */
    int mHeaderSize = 0;
    boolean loading = true;

    /**
     * Supplied by the caller and shared by all holders; updateUI asks it for each track's status
     * and for the playback progress.
     */
    BMMusicPlayManager bmMusicPlayManager;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 2;

    public BMStarredTrackRecycleAdapter(RecyclerView recyclerView, List<BMTrack> musicPlayList, BMMusicPlayManager manager) {
        bmMusicPlayManager = manager;
        mItemList = musicPlayList;
        // The refresh and load-more listener is attached only when the RecyclerView already has a
        // StaggeredGridLayoutManager; with any other layout manager, or none set yet, neither
        // callback fires.
        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView
                    .getLayoutManager();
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
                    // Edges are checked only after scrolling settles. The top test comes first, so
                    // a list short enough to fit without scrolling reports onRefresh and never
                    // onLoadMore.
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

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_starred_track_recycleview, viewGroup, false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ListViewHolder) {
            ListViewHolder listViewHolder = (ListViewHolder) holder;
            // With mHeaderSize at 0, the adapter position is used directly as the list index.
            int itemPosition = position - mHeaderSize;
            BMTrack item = mItemList.get(itemPosition);
            listViewHolder.bindData(item);
        }
    }


    @Override
    public int getItemCount() {
        // A null list and an empty list both count as zero rows.
        if (mItemList != null && mItemList.size() > 0) {
            return mItemList.size();
        } else {
            return 0;
        }

    }


    public void setOnRecyclerAdapterListener(BMAdapterInterface.OnRecyclerAdapterListener onRecyclerAdapterListener) {
        this.onRecyclerAdapterListener = onRecyclerAdapterListener;
    }

    public void setListItem(List<BMTrack> itemList) {
        mItemList = itemList;
    }

    public BMTrack getItem(int index) {
        Log.e(TAG, "getItem :: " + mItemList.get(index));
        return mItemList.get(index);
    }

    /**
     * Returns -1 when the track is absent, as List.indexOf does, and matches by BMTrack.equals.
     */
    public int getItemPosition(BMTrack item) {
        Log.e(TAG, "getItemPosition :: " + mItemList.indexOf(item));
        return mItemList.indexOf(item);
    }

    /**
     * Every position reports TYPE_ITEM, so onCreateViewHolder always inflates the same row layout.
     */
    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * One row. It keeps the bound track in mTrack and the last status seen in beforeState, so
     * updateUI can skip recoloring when the status has not changed.
     */
    public class ListViewHolder extends BMRecyclerViewHolder implements View.OnClickListener, BMNotificationListner {
        private BMTrack mTrack;
        BMMusicPlayManager.PLAY_STATUS beforeState = BMMusicPlayManager.PLAY_STATUS.NONE;

        public int mId;
        public String mViewId = null;
        public LinearLayout mTrackLy;
        public ImageView mAlbumImage;
        public TextView mMusicTitle;
        public TextView mArtistNmae;
        ImageButton mStarred;
        public BMGroovoMusicPlayProgress mProgressbar;

        public ListViewHolder(@NonNull View itemView) {
            super(itemView);

            mTrackLy = itemView.findViewById(R.id.starred_track_ly);
            mAlbumImage = itemView.findViewById(R.id.starred_item_image);
            mMusicTitle = itemView.findViewById(R.id.starred_track_title);
            mArtistNmae = itemView.findViewById(R.id.starred_track_artist);
            mStarred = itemView.findViewById(R.id.starred_btn);
            // The row body is tagged false, while the star button's tag holds its star state,
            // starting at true, and getBookmark reads it back.
            mTrackLy.setTag(false);
            mStarred.setTag(true);
            mTrackLy.setOnClickListener(this);
            mStarred.setOnClickListener(this);
            View view = itemView.findViewById(R.id.music_progress_circle_ly);
            mProgressbar = new BMGroovoMusicPlayProgress(view);

        }

        /**
         * Acts only when track has the same id as the bound track, so a call for another track
         * leaves this row unchanged. It sets the button tag and drawable together and writes the
         * flag back into mTrack through setCollect.
         */
        public void setBookmark(boolean star, BMTrack track) {
            if (mTrack.getTrack_id().equals(track.getTrack_id())) {
                if (star) {
                    mStarred.setTag(true);
                    mStarred.setBackgroundResource(R.drawable.bookmarking);
                } else {
                    mStarred.setTag(false);
                    mStarred.setBackgroundResource(R.drawable.bookmark);
                }
                mTrack.setCollect(star);
            }


        }

        /**
         * Answers from the button tag that setBookmark keeps; the track argument is not consulted.
         */
        public boolean getBookmark(BMTrack track) {
            return ((boolean) mStarred.getTag());
        }

        @Override
        public void bindData(Object obj) {

            BMTrack track;
            super.bindData(obj);
            // Rebinds only when nothing is bound yet, obj is null, or the track id differs.
            // Binding the same id again keeps the earlier mTrack object, even if obj is a
            // different instance, and only refreshes the status through updateUI.
            if (mTrack == null || (track = (BMTrack) obj) == null || !track.getTrack_id().equals(mTrack.getTrack_id())) {
                mTrack = (BMTrack) obj;
                if (mTrack != null) {
                    Log.d(TAG, "mTrack getArtist_name: " + mTrack.getArtist_name());
                    // The earlier registration is dropped before registering under the new id, so
                    // a recycled row is not left registered under the track it showed before.
                    BMNotificationManager.getInstance().removeNotification(this);
                    BMNotificationManager.getInstance().register(mTrack.getTrack_id(), this);


                    // With no thumbnail URL, a black circle is drawn instead of the thumbnail.
                    if (mTrack.getThumbnail_url() != null) {
                        GlideApp.with(BMMainApplication.getContext()).load(mTrack.getThumbnail_url()).centerCrop().circleCrop().into(mAlbumImage);
                    } else {
                        GlideApp.with(BMMainApplication.getContext()).load(R.color.black).centerCrop().circleCrop().into(mAlbumImage);
                    }
                    mMusicTitle.setText(mTrack.getTitle());
                    mArtistNmae.setText(mTrack.getArtist_name());
                    // The star button is hidden with GONE here; this branch never makes it visible
                    // again.
                    if (mViewtype == 12) {
                        setBookmark(mTrack.getCollect(), mTrack);

                    } else {
                        mStarred.setVisibility(View.GONE);
                    }

                }

            }

            updateUI();

        }

        @Override
        public void updateUI() {
            Log.d(TAG, "updateUI() ");
            // The progress widget is refreshed on every call, whether or not the status changed.
            BMMusicPlayManager.PLAY_STATUS state = bmMusicPlayManager.getStatus(mTrack);
            mProgressbar.setStateUI(state, bmMusicPlayManager.getProgress());

            // Colors change only when the status differs from the previous call. For example, NONE
            // followed by PLAYING turns the text green once, and a second PLAYING leaves the
            // colors alone. READY, PLAYING and PAUSE all use the green pair, and any other status
            // uses white.
            if (beforeState != state) {
                if (state == BMMusicPlayManager.PLAY_STATUS.READY ||
                        state == BMMusicPlayManager.PLAY_STATUS.PLAYING ||
                        state == BMMusicPlayManager.PLAY_STATUS.PAUSE) {
                    mMusicTitle.setTextColor(BMMainApplication.getContext().getColor(R.color.bright_sea_green));
                    mArtistNmae.setTextColor(BMMainApplication.getContext().getColor(R.color.bright_sea_green_80));
                } else {
                    mMusicTitle.setTextColor(BMMainApplication.getContext().getColor(R.color.white));
                    mArtistNmae.setTextColor(BMMainApplication.getContext().getColor(R.color.white_80));
                }
            }


            // Stored after the comparison so that the next call compares against this status.
            beforeState = state;

        }

        @Override
        public void onClick(View view) {

            // Passes the tapped view, either the row body or the star button, along with the
            // current adapter position.
            onRecyclerAdapterListener.onAdapterItemClick(view, getAdapterPosition());

        }

        @Override
        public void onNotified(String key, BMNotiMessage Message) {
            Log.v(TAG, " getAdapterPosition():" + getAdapterPosition() + " key : " + key + " , state.data :: " + Message.data);
            // Any notification for the registered track leads to a refresh; the key and the
            // message are only logged.
            updateOnBackgroundThread();
        }


    }

}
