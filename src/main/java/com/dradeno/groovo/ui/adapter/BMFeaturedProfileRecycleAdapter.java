/*
 * Feeds a horizontal list of profile cards. mHeaderSize is 0, so every position is a card and the
 * list index equals the position. The scroll-aware constructor attaches a listener to a
 * LinearLayoutManager. When scrolling comes to rest at the left edge it calls onRefresh, and at
 * the right edge it calls onLoadMore, setting loading to true; setLoaded resets it. Each card
 * shows the name, an optional bio, a background from the cover or profile image, a circular avatar
 * and up to three feed thumbnails.
 */
package com.dradeno.groovo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradeno.groovo.BMMainApplication;
import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMProfile;
import com.dradeno.groovo.data.BMRecyclerViewHolder;
import com.dradeno.groovo.ui.GlideApp;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;
import com.dradeno.groovo.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class BMFeaturedProfileRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "ContentValues";

    // The items to display in your RecyclerView
    public List<BMProfile> itemList;

    /**
     * Zero means no header row. onCreateViewHolder always builds a SolventViewHolder whatever this
     * value is.
     */
    int mHeaderSize = 0;
    int mWidth = 0;

    /**
     * Set to true after each refresh or load-more request and to false by setLoaded. Nothing in
     * this class reads it.
     */
    boolean loading = true;

    private BMAdapterInterface.OnRecyclerAdapterListener onRecyclerAdapterListener;

    private static final int TYPE_HEADER = 0;  // Declaring Variable to Understand which View is being worked on
    // IF the view under inflation and population is header or Item
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 2;

    /**
     * The scroll listener is attached only when the RecyclerView already has a
     * LinearLayoutManager. The context argument is not used.
     */
    public BMFeaturedProfileRecycleAdapter(Context context, List<BMProfile> list, RecyclerView recyclerView) {
        this.itemList = list;

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                    super.onScrollStateChanged(recyclerView, state);

                    if (RecyclerView.SCROLL_STATE_DRAGGING == state) {
                        Log.i(TAG, "onPageScrollStateChanged()  SCROLL_STATE_DRAGGING   :" + state);
                    }

                    if(state == RecyclerView.SCROLL_STATE_IDLE){ //완전히스크롤이멈추었을때
                        // The left edge is tested first, so a list too short to scroll in either
                        // direction triggers onRefresh rather than onLoadMore.
                        if (!recyclerView.canScrollHorizontally(-1)) { // Left
                            Log.i(TAG, "onScrollChange() Top of list");
                            if (onRecyclerAdapterListener != null) {
                                onRecyclerAdapterListener.onRefresh();
                                // loading changes only when a listener is registered.
                                loading = true;
                            }
                        } else if (!recyclerView.canScrollHorizontally(1)) { // Right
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

    /**
     * Leaves itemList null and attaches no listener, so getItemCount returns 0 until setListItem
     * provides a list.
     */
    public BMFeaturedProfileRecycleAdapter(List<BMProfile> myDataset, RecyclerView recyclerView, View vActionBar, View vTitle) {
    }

    @Override
    public int getItemCount() {
        // With mHeaderSize 0, a null or empty list gives a count of 0.
        if(itemList != null && itemList.size() > 0) {
            return (itemList.size() + mHeaderSize);
        } else {
            return mHeaderSize;
        }
    }

    @Override
    public int getItemViewType(int position) {

        // With no header every position is an item; otherwise only position 0 is the header.
        if(mHeaderSize == 0) {
            return TYPE_ITEM;
        }else {
            if (isPositionHeader(position)) {
                return TYPE_HEADER;
            }

            return TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        mWidth = viewGroup.getWidth();

        // The view type is ignored, so every holder is a card and the HeaderViewHolder branches in
        // onBindViewHolder never match.
        View view =  LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recomd_profile_recycleview, null);
        return new SolventViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both branches bind the same way. With mHeaderSize 0, position 2 binds itemList index 2.
        if(mHeaderSize == 0) {
            if (holder instanceof HeaderViewHolder) {
                // the header has nothing to bind
            } else if (holder instanceof SolventViewHolder) {
                // Guards against a list cleared to null after the count was taken.
                if (itemList != null) {
                    SolventViewHolder vh = (SolventViewHolder) holder;
                    int mIndex = position - mHeaderSize;
                    vh.bindData(itemList.get(mIndex));
                }
            }
        }else{
            if (holder instanceof HeaderViewHolder) {
                // the header has nothing to bind
            } else if (holder instanceof SolventViewHolder) {
                if (itemList != null) {
                    SolventViewHolder vh = (SolventViewHolder) holder;
                    int mIndex = position - mHeaderSize;
                    vh.bindData(itemList.get(mIndex));
                }
            }
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder  {
        public HeaderViewHolder(View view) {
            super(view);
        }
    }

    public class SolventViewHolder extends BMRecyclerViewHolder implements View.OnClickListener {
        ImageView mBackgroundIv;
        ImageView mProfileIv;
        TextView mUserNameTv;
        TextView mBioTv;

        ImageView mFeedIv1;
        ImageView mFeedIv2;
        ImageView mFeedIv3;

        BMProfile mProfile;

        public SolventViewHolder(View view) {
            super(view);
            // Fixed id 16 reaches onAdapterItemClick as the clicked view's id.
            view.setId(16);
            view.setOnClickListener(this);

            mBackgroundIv = (ImageView) view.findViewById(R.id.featured_background_image);

            mProfileIv = (ImageView) view.findViewById(R.id.user_img);

            mUserNameTv = (TextView) view.findViewById(R.id.username_tv);
            mBioTv = (TextView) view.findViewById(R.id.bio_name_tv);


            mFeedIv1 = (ImageView) view.findViewById(R.id.feed_1);
            mFeedIv2 = (ImageView) view.findViewById(R.id.feed_2);
            mFeedIv3 = (ImageView) view.findViewById(R.id.feed_3);
        }

        @Override
        public void onClick(View v) {
            if (onRecyclerAdapterListener != null) {
                // Reports the list index; clicks are dropped while no listener is set.
                onRecyclerAdapterListener.onAdapterItemClick(v, getPosition() - mHeaderSize);
            }
        }


        public void bindData(Object obj) {
            super.bindData(obj);

            mProfile = (BMProfile) obj;

            mUserNameTv.setText(mProfile.name);

            String about = mProfile.bio;

            // A null or empty bio hides the bio line.
            if(about != null && about.length() > 0) {
                mBioTv.setVisibility(View.VISIBLE);
                mBioTv.setText(about);
            } else {
                mBioTv.setVisibility(View.GONE);
            }

            // The background prefers cover_url, then profile_url, and otherwise is cleared so a
            // recycled card doesn't keep the previous image. thumbnail(0.1f) first shows a
            // tenth-size preview.
            if(mProfile.cover_url != null) {
                GlideApp.with(BMMainApplication.getContext())
                        .load(mProfile.cover_url)
                        .thumbnail(0.1f)
                        .centerCrop()
                        .into(mBackgroundIv);
            } else if(mProfile.profile_url != null){
                GlideApp.with(BMMainApplication.getContext())
                        .load(mProfile.profile_url)
                        .thumbnail(0.1f)
                        .centerCrop()
                        .into(mBackgroundIv);
            } else {
                mBackgroundIv.setImageDrawable(null);
            }

            // The avatar is always requested from profile_url and cropped to a circle.
            GlideApp.with(BMMainApplication.getContext())
                    .load(mProfile.profile_url)
                    .centerCrop()
                    .circleCrop()
                    .into(mProfileIv);

            // feed_thumbnail_urls must be non-null. Each branch sets all three visibilities so
            // recycled cards are reset; e.g. five URLs show only the first three.
            ArrayList<String> feedUrls = mProfile.feed_thumbnail_urls;
            if(feedUrls.size() <= 0){
                mFeedIv1.setVisibility(View.GONE);
                mFeedIv2.setVisibility(View.GONE);
                mFeedIv3.setVisibility(View.GONE);
            } else if(feedUrls.size() == 1){
                mFeedIv1.setVisibility(View.VISIBLE);
                mFeedIv2.setVisibility(View.GONE);
                mFeedIv3.setVisibility(View.GONE);

                GlideApp.with(BMMainApplication.getContext())
                        .load(feedUrls.get(0))
                        .centerCrop()
                        .into(mFeedIv1);
            } else if(feedUrls.size() == 2){
                mFeedIv1.setVisibility(View.VISIBLE);
                mFeedIv2.setVisibility(View.VISIBLE);
                mFeedIv3.setVisibility(View.GONE);

                GlideApp.with(BMMainApplication.getContext())
                        .load(feedUrls.get(0))
                        .centerCrop()
                        .into(mFeedIv1);

                GlideApp.with(BMMainApplication.getContext())
                        .load(feedUrls.get(1))
                        .centerCrop()
                        .into(mFeedIv2);
            } else if(feedUrls.size() >= 3){
                mFeedIv1.setVisibility(View.VISIBLE);
                mFeedIv2.setVisibility(View.VISIBLE);
                mFeedIv3.setVisibility(View.VISIBLE);

                GlideApp.with(BMMainApplication.getContext())
                        .load(feedUrls.get(0))
                        .centerCrop()
                        .into(mFeedIv1);

                GlideApp.with(BMMainApplication.getContext())
                        .load(feedUrls.get(1))
                        .centerCrop()
                        .into(mFeedIv2);

                GlideApp.with(BMMainApplication.getContext())
                        .load(feedUrls.get(2))
                        .centerCrop()
                        .into(mFeedIv3);
            }
        }

        public void updateUI() {
        }

    }

    /**
     * Clears loading, which the scroll listener sets after a request.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnRecyclerAdapterListener(BMAdapterInterface.OnRecyclerAdapterListener listener) {
        onRecyclerAdapterListener = listener;
    }

    /**
     * Swaps the list reference without notifying; the caller must trigger a data-change
     * notification.
     */
    public void setListItem(List<BMProfile> list) {
        this.itemList = list;
    }

    /**
     * Consulted only when mHeaderSize is non-zero.
     */
    public boolean isPositionHeader (int position) {
        return position  == 0;
    }
}
