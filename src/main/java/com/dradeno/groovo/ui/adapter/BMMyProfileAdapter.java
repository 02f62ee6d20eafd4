/*
 * Displays videos as a grid of thumbnails with no header rows, so each adapter position equals its
 * list index. Each cell is as wide as the parent width captured in onCreateViewHolder divided by
 * the grid's span count, and its height is scaled from the video's own width and height. One video
 * can be marked through mSelectRemoveFeed; a holder shows the mark by setting its select image
 * selected when the reshare_id matches. Taps go to the first listener and long presses to the
 * second, both with list indices. When a vertical scroll settles at the bottom, onLoadMore is
 * requested.
 */
package com.dradeno.groovo.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.dradeno.groovo.data.BMGroovoVideo;
import com.dradeno.groovo.data.BMRecyclerViewHolder;
import com.dradeno.groovo.data.BMTrack;
import com.dradeno.groovo.manager.BMNotiMessage;
import com.dradeno.groovo.manager.BMNotificationListner;
import com.dradeno.groovo.manager.BMNotificationManager;
import com.dradeno.groovo.ui.BMUIUtils;
import com.dradeno.groovo.ui.GlideApp;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;
import com.dradeno.groovo.ui.widget.BMGroovoProgressCircle;
import com.dradeno.groovo.utils.Log;

import java.util.List;

public class BMMyProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 2;
    /**
     * Zero here, so subtracting it in bind and click leaves positions unchanged, and
     * isPositionHeader returns false while it stays 0.
     */
    public int mHeaderSize = 0;
    BMAdapterInterface.OnRecyclerAdapterListener onRecyclerAdapterListener;
    BMAdapterInterface.OnRecyclerAdapterListener2 onRecyclerAdapterListener2;
    boolean loading = true;
    /**
     * Parent width in pixels, recorded on each onCreateViewHolder call; it is 0 until the first
     * holder is created.
     */
    int mWidth = 0;
    String initEmptyBioStr = "";
    /**
     * The video marked in remove mode, matched by reshare_id rather than by reference each time a
     * holder binds; setting it does not redraw holders by itself.
     */
    public BMGroovoVideo mSelectRemoveFeed;

    private List<BMGroovoVideo> itemList;
    /**
     * Column count, read from the staggered grid. It defaults to 1, so mWidth / mSpanCount divides
     * by 1 when another layout manager is used.
     */
    int mSpanCount = 1;

    public BMMyProfileAdapter(RecyclerView recyclerView, List<BMGroovoVideo> list) {
        itemList = list;

        if ( recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            mSpanCount =((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    Log.i("ContentValues", "onPageScrollStateChanged()  state :" + newState);

                    // Load more once scrolling stops at the bottom of the list
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Requiring canScrollUp stops a grid that fits on one screen from asking
                        // for more each time it comes to rest.
                        boolean canScrollUp = recyclerView.canScrollVertically(-1);
                        boolean atBottom  = !recyclerView.canScrollVertically(1);
                        if (canScrollUp && atBottom) {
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
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mWidth = parent.getWidth();
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_featured_recycleview, null);
            SolventViewHolder solventViewHolder = new SolventViewHolder(v);

            return solventViewHolder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Log.d("ContentValues", "p: " + position + ", view: " + holder.getClass().getSimpleName());
        if (holder instanceof SolventViewHolder) {
            SolventViewHolder solventViewHolder = (SolventViewHolder)holder;
            int index = position - mHeaderSize;
            solventViewHolder.bindData(itemList.get(index));

        }
    }

    @Override
    public int getItemCount() {
        if (itemList != null && itemList.size() > 0 ) {
            return itemList.size() + mHeaderSize;
        } else {
            return mHeaderSize;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is an item; TYPE_HEADER is never returned, which matches mHeaderSize of
        // 0.
        return TYPE_ITEM;
    }

    public void setOnRecyclerAdapterListener(BMAdapterInterface.OnRecyclerAdapterListener onRecyclerAdapterListener) {
        this.onRecyclerAdapterListener = onRecyclerAdapterListener;
    }
    public void setOnRecyclerAdapterListener2(BMAdapterInterface.OnRecyclerAdapterListener2 onRecyclerAdapterListener) {
        this.onRecyclerAdapterListener2 = onRecyclerAdapterListener;
    }
    public void setLoaded() {
        loading = false;
    }

    /**
     * Replaces the list reference only; no notify call is made here.
     */
    public void setListItem(List<BMGroovoVideo> itemList) {
        this.itemList = itemList;
    }

    public boolean isPositionHeader(int position) {
        if(mHeaderSize > 0)
            return position == 0;
        return false;
    }
    public boolean isPositionFooter(int position) {
        return position == itemList.size() + 1;
    }

    /**
     * Takes a list index, logs the element and returns it.
     */
    public BMGroovoVideo getItem(int position) {
        Log.e("ContentValues", "getItem :: "+itemList.get(position));
        return itemList.get(position);}

    /**
     * Tries equals first, then falls back to matching reshare_id, so a different instance of the
     * same video is still found. In the fallback the last match wins, and -1 means no match.
     * Example: for list [A, B] and a copy of B, the result is 1.
     */
    public int getItemPosition(BMGroovoVideo video) {
        int position =  itemList.indexOf(video);
        if(position == -1) {
            position = -1;
            for(int i=0; i<itemList.size(); i++) {
                if(itemList.get(i).reshare_id.equals(video.reshare_id))
                    position = i;
            }
        } else {
            position = itemList.indexOf(video);
        }
        return position;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Log.d("ContentValues", "");
    }

    /**
     * Unregisters this adapter from BMNotificationManager.
     */
    public void release() {
        Log.d("ContentValues", "");
        BMNotificationManager.getInstance().removeNotification(this);
    }

    public class SolventViewHolder extends BMRecyclerViewHolder implements View.OnClickListener, View.OnLongClickListener, BMNotificationListner {
        public TextView titleTv;
        public BMGroovoProgressCircle mProgressbar;
        public ImageView thumbnailIv;
        public ImageView mFeaturedIcon;
        public ImageView mHighlightIcon;
        public ImageView mStaticIcon;
        public ImageView selectImage;
        LinearLayout mTextLayout;
        private BMGroovoVideo mGroovoVideo;

        public SolventViewHolder(View itemView) {
            super(itemView);
            itemView.setId(11);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            mTextLayout = itemView.findViewById(R.id.featured_text_ly);
            mTextLayout.setVisibility(View.GONE);
            titleTv = itemView.findViewById(R.id.featured_name);
            thumbnailIv = itemView.findViewById(R.id.featured_image);

            selectImage = itemView.findViewById(R.id.select_image);
            // Shown on every cell; its selected state, set in bindData, marks the video held in
            // mSelectRemoveFeed.
            selectImage.setVisibility(View.VISIBLE);
            selectImage.setSelected(false);

            mFeaturedIcon = itemView.findViewById(R.id.feed_featured_icon);
            mHighlightIcon = itemView.findViewById(R.id.feed_highlight_icon);
            mStaticIcon = itemView.findViewById(R.id.static_icon);
            mFeaturedIcon.setVisibility(View.GONE);
            mHighlightIcon.setVisibility(View.GONE);

            View progress = itemView.findViewById(R.id.progress_circle_ly);
            mProgressbar = new BMGroovoProgressCircle(progress, BMGroovoProgressCircle.VIEW_TYPE_PROGRESS_UPLOAD);
            // Upload progress is scaled to a maximum of 1000.
            mProgressbar.setMax(1000);
        }

        @Override
        public void bindData(Object object) {
            super.bindData(object);
            BMGroovoVideo groovoVideo = (BMGroovoVideo) object;

            // The selection mark is refreshed before the same-video check below, so a change to
            // mSelectRemoveFeed updates the mark even on a holder whose video stays the same.
            if (mSelectRemoveFeed == null) {
                selectImage.setSelected(false);
            } else if (mSelectRemoveFeed.reshare_id.equals(groovoVideo.reshare_id)) {
                selectImage.setSelected(true);
            } else {
                selectImage.setSelected(false);
            }

            // A holder bound to the same reshare_id as last time returns here and skips the icons
            // and thumbnail. A new video falls through, and everything below it is redone.
            if (this.mGroovoVideo == null || !this.mGroovoVideo.reshare_id.equals(groovoVideo.reshare_id)) {
                this.mGroovoVideo = groovoVideo;
            } else {
                Log.d("ContentValues", "already binded data: " + mGroovoVideo.reshare_id);
                return;
            }

            Log.d("ContentValues", "mGroovoVideo:type " + mGroovoVideo.type);
            // Only type "image" shows the static icon; a null type is treated like any other
            // non-image type.
            if (mGroovoVideo.type != null && mGroovoVideo.type.equals("image")) {
                mStaticIcon.setVisibility(View.VISIBLE);
            } else {
                mStaticIcon.setVisibility(View.GONE);
            }

            // notification
            BMNotificationManager.getInstance().removeNotification(this);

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

            updateUI();
        }

        @Override
        public void onNotified(String eventName, BMNotiMessage object) {
        }

        @Override
        public void updateUI() {
            Log.d("ContentValues", "updateUI()");
            // Of the two internal paths, only the thumbnail path is used; when it is null, no
            // image is loaded.
            mGroovoVideo.getInternalVideoPath();
            String thumbPath = mGroovoVideo.getInternalThumbnailPath();
            if (thumbPath != null) {
                Bitmap bm = BitmapFactory.decodeFile(thumbPath);
                // The placeholder and the decoded bitmap share the column width mWidth /
                // mSpanCount, and resizeHeight scales the height from the video's own dimensions.
                // Example: a parent 1080 px wide with 3 spans gives cells 360 px wide.
                GlideApp.with(BMMainApplication.getContext())
                        .load(bm)
                        .placeholder(BMUIUtils.rectShape(mWidth / mSpanCount, (int)mGroovoVideo.getWidth(), (int)mGroovoVideo.getHeight(), mGroovoVideo.getIntColor()))
                        .override(mWidth / mSpanCount, BMUIUtils.resizeHeight(mWidth / mSpanCount, (int)mGroovoVideo.getWidth(), (int)mGroovoVideo.getHeight()))
                        .into(thumbnailIv);
            }

            // The title is set only for videos that have a track; the text layout holding it was
            // hidden in the constructor.
            BMTrack track = mGroovoVideo.track;
            if (track != null) {
                titleTv.setText(track.getTitle());
            }
        }

        @Override
        public void onClick(View v) {
            Log.v("ContentValues", "onClick  view :: "+v);
            // The position minus mHeaderSize, which is 0, so the listener gets the list index that
            // getItem expects; onRecyclerAdapterListener must be set before a tap.
            onRecyclerAdapterListener.onAdapterItemClick(v, getAdapterPosition() - mHeaderSize );
        }

        @Override
        public boolean onLongClick(View v) {
            Log.v("ContentValues", "onLongClick  view :: "+v);
            // onRecyclerAdapterListener2 is called without a null check, so it must be set before
            // a long press.
            onRecyclerAdapterListener2.onAdapterItemLongClick(v, getAdapterPosition() - mHeaderSize );
            // Consumed, so lifting the finger does not also click (which would leave remove mode).
            return true;
        }
    }
}
