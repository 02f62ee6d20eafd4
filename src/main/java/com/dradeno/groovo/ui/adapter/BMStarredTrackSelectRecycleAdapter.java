/*
 * Shows a list of tracks for selection. Each row has a circular thumbnail, a title, an artist and
 * a play-progress widget, with no star button. onBindViewHolder passes each track to
 * ListViewHolder.bindData, which registers the holder with BMNotificationManager under the track
 * id, and each notification reaches onNotified, which calls updateOnBackgroundThread. updateUI
 * reads status and progress from the adapter's own BMMusicPlayManager. Row taps go to the
 * OnRecyclerAdapterListener, and on a staggered grid the listener also hears onRefresh at the top
 * and onLoadMore at the bottom once scrolling stops.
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
import com.dradeno.groovo.ui.GlideApp;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;
import com.dradeno.groovo.ui.widget.BMGroovoMusicPlayProgress;
import com.dradeno.groovo.utils.Log;

import java.util.List;

public class BMStarredTrackSelectRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "ContentValues";

    private List<BMTrack> mItemList;
    public BMTrack mSelectTrack;
    private BMAdapterInterface.OnRecyclerAdapterListener onRecyclerAdapterListener;
    int mHeaderSize = 0;
    boolean loading = true;
    /**
     * Created here rather than passed in; it is public, and every holder's updateUI reads status
     * and progress from it.
     */
    public BMMusicPlayManager bmMusicPlayManager = new BMMusicPlayManager();


    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 2;

    public BMStarredTrackSelectRecycleAdapter(RecyclerView recyclerView, List<BMTrack> musicPlayList) {
        mItemList = musicPlayList;
        // The scroll listener is attached only if a StaggeredGridLayoutManager is already set when
        // the adapter is built; otherwise neither onRefresh nor onLoadMore is ever called.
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
                    // Checked only once scrolling stops. The top test wins, so a list that fits
                    // without scrolling reports onRefresh rather than onLoadMore.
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

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_starred_track_select_recycleview, viewGroup, false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ListViewHolder) {
            ListViewHolder listViewHolder = (ListViewHolder) holder;
            // mHeaderSize starts at 0, so the adapter position is the list index.
            int itemPosition = position - mHeaderSize;
            BMTrack item = mItemList.get(itemPosition);
            listViewHolder.bindData(item);
        }
    }


    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero rows.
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
     * Gives -1 for a track not in the list, following List.indexOf and BMTrack.equals.
     */
    public int getItemPosition(BMTrack item) {
        Log.e(TAG, "getItemPosition :: " + mItemList.indexOf(item));
        return mItemList.indexOf(item);
    }


    /**
     * Every position reports TYPE_ITEM, so the same row layout is always inflated.
     */
    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * One selectable row. beforeState remembers the last status shown so that updateUI recolors
     * only on a change.
     */
    public class ListViewHolder extends BMRecyclerViewHolder implements View.OnClickListener, BMNotificationListner {
        BMMusicPlayManager.PLAY_STATUS beforeState = BMMusicPlayManager.PLAY_STATUS.NONE;


        private BMTrack mTrack;
        public LinearLayout mTrackLy;
        public ImageView mAlbumImage;
        public TextView mTrackTitle;
        public TextView mArtistNmae;
        public BMGroovoMusicPlayProgress mProgressbar;

        public ListViewHolder(@NonNull View itemView) {
            super(itemView);

            mTrackLy = itemView.findViewById(R.id.starred_track_ly);
            mAlbumImage = itemView.findViewById(R.id.starred_item_image);
            mTrackTitle = itemView.findViewById(R.id.starred_track_title);

            mArtistNmae = itemView.findViewById(R.id.starred_track_artist);
            // The row body is tagged false, and taps on it go to onClick on this holder.
            mTrackLy.setTag(false);
            mTrackLy.setOnClickListener(this);

            View view = itemView.findViewById(R.id.music_progress_circle_ly);
            mProgressbar = new BMGroovoMusicPlayProgress(view);


        }

        @Override
        public void bindData(Object obj) {

            BMTrack track;
            super.bindData(obj);
            // A new track is bound only when none is bound yet or the track id differs. The same
            // id keeps the earlier mTrack object and only refreshes the status below.
            if (mTrack == null || (track = (BMTrack) obj) == null || !track.getTrack_id().equals(mTrack.getTrack_id())) {
                mTrack = (BMTrack) obj;
                Log.d(TAG, "mTrack getArtist_name: " + mTrack.getArtist_name());
                // Unregistering first means a recycled row does not stay registered under the
                // track it showed before.
                BMNotificationManager.getInstance().removeNotification(this);
                BMNotificationManager.getInstance().register(mTrack.getTrack_id(), this);


                // With a null thumbnail URL, a black circle replaces the thumbnail.
                if (mTrack.getThumbnail_url() != null) {
                    GlideApp.with(BMMainApplication.getContext()).load(mTrack.getThumbnail_url()).centerCrop().circleCrop().into(mAlbumImage);
                } else {
                    GlideApp.with(BMMainApplication.getContext()).load(R.color.black).centerCrop().circleCrop().into(mAlbumImage);
                }

                mTrackTitle.setText(mTrack.getTitle());
                mArtistNmae.setText(mTrack.getArtist_name());

            }

            updateUI();

        }

        @Override
        public void updateUI() {
            Log.d(TAG, "updateUI() ");
            // The progress widget is set on every call, even when the status is unchanged.
            BMMusicPlayManager.PLAY_STATUS state = bmMusicPlayManager.getStatus(mTrack);
            mProgressbar.setStateUI(state, bmMusicPlayManager.getProgress());

            // Recoloring happens only when the status changes. For example, PLAYING followed by
            // PAUSE recolors to the same green, while PAUSE followed by NONE switches to white.
            // READY, PLAYING and PAUSE use green, and every other status uses white.
            if (beforeState != state) {
                if (state == BMMusicPlayManager.PLAY_STATUS.READY ||
                        state == BMMusicPlayManager.PLAY_STATUS.PLAYING ||
                        state == BMMusicPlayManager.PLAY_STATUS.PAUSE) {
                    mTrackTitle.setTextColor(BMMainApplication.getContext().getColor(R.color.bright_sea_green));
                    mArtistNmae.setTextColor(BMMainApplication.getContext().getColor(R.color.bright_sea_green_80));
                } else {
                    mTrackTitle.setTextColor(BMMainApplication.getContext().getColor(R.color.white));
                    mArtistNmae.setTextColor(BMMainApplication.getContext().getColor(R.color.white_80));
                }
            }


            // Saved after the comparison so that the next call can detect a change.
            beforeState = state;

        }

        @Override
        public void onClick(View view) {

            // Reports the tapped view and the current adapter position; the listener must already
            // be set.
            onRecyclerAdapterListener.onAdapterItemClick(view, getAdapterPosition());

        }

        @Override
        public void onNotified(String key, BMNotiMessage Message) {
            Log.v(TAG, " getAdapterPosition():" + getAdapterPosition() + " key : " + key + " , state.data :: " + Message.data);
            // Any notification for the registered id triggers a refresh; the key and the message
            // are only logged.
            updateOnBackgroundThread();
        }


    }

}
