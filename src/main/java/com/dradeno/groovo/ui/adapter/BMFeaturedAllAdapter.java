/*
 * Feeds a staggered grid of featured videos, with one full-width banner-ad header at position 0
 * and one tile per video after it. Adapter positions are offset by mHeaderSize, so position p
 * binds itemList index p - 1, and the count is the list size plus one, or just one when the list
 * is null or empty. The header always shows. The scroll-aware constructor reads the grid's span
 * count and asks the registered listener for more items once the grid can no longer scroll down.
 * Each header holder creates an AdView, kept in mAdViews until destrodyAd runs, and shows or hides
 * the banner from the in-app purchase state it is notified about. Tiles size their thumbnails as
 * mWidth / mSpanCount, where mWidth is the parent width captured in onCreateViewHolder.
 */
package com.dradeno.groovo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dradeno.groovo.BMMainApplication;
import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMGroovoVideo;
import com.dradeno.groovo.data.BMProfile;
import com.dradeno.groovo.data.BMRecyclerViewHolder;
import com.dradeno.groovo.manager.BMAnalyticsManager;
import com.dradeno.groovo.manager.BMInAppManager;
import com.dradeno.groovo.manager.BMNotiMessage;
import com.dradeno.groovo.manager.BMNotificationListner;
import com.dradeno.groovo.manager.BMNotificationManager;
import com.dradeno.groovo.ui.BMUIUtils;
import com.dradeno.groovo.ui.GlideApp;
import com.dradeno.groovo.ui.common.BMAbstractAdListener;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;
import com.dradeno.groovo.utils.Log;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class BMFeaturedAllAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "ContentValues";

    // The items to display in your RecyclerView
    public List<BMGroovoVideo> itemList;
    /**
     * Number of leading header rows, used in onBindViewHolder, getItemCount and tile clicks.
     * isPositionHeader checks only position 0, so the two agree only while this stays 1.
     */
    public int mHeaderSize = 1;
    /**
     * Overwritten with the parent's width each time a holder is created, so it stays 0 until the
     * first onCreateViewHolder call.
     */
    public int mWidth = 0;

    BMAdapterInterface.OnRecyclerAdapterListener onRecyclerAdapterListener;
    /**
     * HeaderViewHolder.updateUI calls loadAd through this field, so it acts on whichever AdView
     * was created last.
     */
    public AdView adView;
    /**
     * Holds every header AdView until destrodyAd destroys and empties it.
     */
    private final List<AdView> mAdViews = new ArrayList<>();

    private static final int TYPE_HEADER = 0;  // Declaring Variable to Understand which View is being worked on
    // IF the view under inflation and population is header or Item
    private static final int TYPE_FOOTER = 1;
    /**
     * getItemViewType returns only TYPE_HEADER or TYPE_ITEM.
     */
    private static final int TYPE_ITEM = 2;

    /**
     * Contract for a supplier of the video list; the adapter itself never calls getData.
     */
    public interface DataInterface {
        public List<BMGroovoVideo> getData();
    }

    /**
     * Defaults to 1 so tile width math has a non-zero divisor when the grid isn't a
     * StaggeredGridLayoutManager or the first constructor is used.
     */
    int mSpanCount = 1;

    /**
     * Keeps mSpanCount at 1 and attaches no scroll listener, so onLoadMore is never triggered for
     * this instance.
     */
    public BMFeaturedAllAdapter(Context context, List<BMGroovoVideo> list) {
        this.itemList = list;
    }

    public BMFeaturedAllAdapter(RecyclerView recyclerView, List<BMGroovoVideo> list, final List<BMProfile> featuredProfileList) {
        this.itemList = list;

        // The span count is read once here, so later span changes on the layout manager are not
        // seen by tile sizing.
        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            mSpanCount = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                super.onScrollStateChanged(recyclerView, state);

                Log.d(TAG, "state: " + state + ", " + recyclerView.canScrollVertically(1));

                // canScrollVertically(1) is false once the bottom is reached. This runs on every
                // state change, so one fling to the bottom can call onLoadMore more than once (for
                // example on SETTLING and then IDLE), and the listener has to tolerate repeats.
                if (recyclerView != null && !recyclerView.canScrollVertically(1)) {
                    // reached end
                    if (onRecyclerAdapterListener != null) {
                        onRecyclerAdapterListener.onLoadMore();
                    }
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        mWidth = viewGroup.getWidth();

        if(viewType == TYPE_HEADER) {
            View headerView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_featured_banner, viewGroup, false);
            // The cast relies on the header being inflated with the RecyclerView as parent, so its
            // params are the staggered manager's type. setFullSpan stretches the banner across all
            // columns.
            StaggeredGridLayoutManager.LayoutParams clp = (StaggeredGridLayoutManager.LayoutParams)headerView.getLayoutParams();
            clp.setFullSpan(true);
            return new HeaderViewHolder(headerView);
        } else {
            // Inflated without a parent, so the root has no layout params until the layout manager
            // supplies defaults when the view is added.
            View view =  LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_featured_recycleview, null);
            return new SolventViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder voteHolder = (HeaderViewHolder) holder;
            voteHolder.bindData(null);
        } else if (holder instanceof SolventViewHolder) {
            SolventViewHolder vh = (SolventViewHolder) holder;
            // Example: position 3 binds itemList index 2.
            int mIndex = position - mHeaderSize;
            vh.bindData(itemList.get(mIndex));
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list still yields a count of 1, keeping the header on screen.
        if(itemList != null && itemList.size() > 0) {
            return (itemList.size() + mHeaderSize);
        } else {
            return mHeaderSize;
        }
    }

    @Override
    public int getItemViewType(int position) {

        if (isPositionHeader (position)) {
            return TYPE_HEADER;
        }

        return TYPE_ITEM;
    }

    /**
     * Banner header: builds its AdView and registers for purchase-state notifications. updateUI
     * then decides between spinner, hidden banner and loaded ad.
     */
    public class HeaderViewHolder extends BMRecyclerViewHolder implements View.OnClickListener, BMNotificationListner {
        public LinearLayout item_profile_rootview;
        public RelativeLayout bannerContainer;

        //Featured User Profile
        private RecyclerView mFeaturedProfileRecyclerView;
        private BMFeaturedProfileRecycleAdapter mFeaturedProfileAdapter;

        private ProgressBar mAdProgressBar;

        public HeaderViewHolder(View view) {
            super(view);
            item_profile_rootview = (LinearLayout) view.findViewById(R.id.item_featured_header_rootview);

            mAdProgressBar = view.findViewById(R.id.ad_progress);

            ImageButton cancelBtn = (ImageButton) view.findViewById(R.id.ad_cancel_btn);
            cancelBtn.setOnClickListener(this);

            bannerContainer = (RelativeLayout) view.findViewById(R.id.banner_container);
            // Hidden until updateUI has checked the purchase state.
            bannerContainer.setVisibility(View.GONE);

            LinearLayout adContainer = (LinearLayout) view.findViewById(R.id.ad_container);

            String placementId = BMMainApplication.getContext().getResources().getString(R.string.fb_banner_discovery_ad_id);

            // Each new header replaces the adapter's adView field. Every created AdView is kept
            // so destrodyAd can reach all of them.
            adView = new AdView(BMMainApplication.getContext(), placementId, AdSize.RECTANGLE_HEIGHT_250);
            mAdViews.add(adView);
            // Each override only defers to BMAbstractAdListener, which receives the discovery view
            // name.
            adView.setAdListener(new BMAbstractAdListener(BMAnalyticsManager.VALUE_VIEW.discovery.name()) {
                @Override
                public void onError(Ad ad, AdError adError) {
                    super.onError(ad, adError);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    super.onAdLoaded(ad);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    super.onAdClicked(ad);
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    super.onInterstitialDisplayed(ad);
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    super.onInterstitialDismissed(ad);
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    super.onLoggingImpression(ad);
                }
            });
            adContainer.addView(adView);

            // Every header instance registers under "purchaseState". A notification re-runs
            // updateUI via onNotified.
            BMNotificationManager.getInstance().register("purchaseState", this);
        }

        public void bindData(Object obj) {
            super.bindData(obj);
            // Fresh full-span params are set on every bind, replacing the root's params so the
            // header spans all columns.
            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setFullSpan(true);

            item_profile_rootview.setLayoutParams(layoutParams);

            updateUI();
        }

        @Override
        public void onNotified(String sender, BMNotiMessage msg) {
            // Delegates to the base holder's updateOnBackgroundThread.
            updateOnBackgroundThread();
        }

        @Override
        public void updateUI() {
            // While the purchase state is READY only the spinner shows. Otherwise premium users
            // get no banner, and everyone else sees it with loadAd called again on each bind or
            // notification.
            if(BMInAppManager.getInstance().mPurchaseState == BMInAppManager.PURCHASE_SATAE.READY) {
                mAdProgressBar.setVisibility(View.VISIBLE);
            } else {
                mAdProgressBar.setVisibility(View.GONE);

                if (BMInAppManager.getInstance().isPremium() == true) {
                    bannerContainer.setVisibility(View.GONE);
                } else {
                    bannerContainer.setVisibility(View.VISIBLE);

                    adView.loadAd();

                }
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if( id == R.id.ad_cancel_btn){
                // Reports position 0 with the cancel button as the view, so the listener tells it
                // apart from tiles by the view's id.
                onRecyclerAdapterListener.onAdapterItemClick(v, 0);
            }
        }
    }

    public class SolventViewHolder extends BMRecyclerViewHolder implements View.OnClickListener {
        public int mId;

        public ImageView mFeaturedImageIv;
        public TextView mMusicTitleTv;
        public LinearLayout mMusicLayout;

        public ImageView mFeaturedIcon;
        public ImageView mHighlightIcon;

        BMGroovoVideo mGroovoVideo;

        public SolventViewHolder(View view) {
            super(view);
            // Fixed id 17 reaches onAdapterItemClick as the clicked view's id; the profile
            // adapter's cards use 16.
            view.setId(17);
            view.setOnClickListener(this);

            mMusicLayout = (LinearLayout) view.findViewById(R.id.featured_text_ly);
            mMusicTitleTv = (TextView) view.findViewById(R.id.featured_name);
            mFeaturedImageIv = (ImageView) view.findViewById(R.id.featured_image);

            mFeaturedIcon  = (ImageView) view.findViewById(R.id.feed_featured_icon);
            mHighlightIcon  = (ImageView) view.findViewById(R.id.feed_highlight_icon);

            // Both icons are hidden at creation, and bindData never makes them visible.
            mFeaturedIcon.setVisibility(View.GONE);
            mHighlightIcon.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            // Converts the adapter position to a list index: position 1 reports index 0.
            onRecyclerAdapterListener.onAdapterItemClick(v, getPosition() - mHeaderSize);
        }

        public int getId() {
            return mId;
        }

        public void bindData(Object obj) {
            super.bindData(obj);

            mGroovoVideo = (BMGroovoVideo) obj;

            // The music row shows only when the video has a track with a non-null title.
            if(mGroovoVideo.track != null && mGroovoVideo.track.getTitle() != null) {
                mMusicLayout.setVisibility(View.VISIBLE);
                mMusicTitleTv.setText(mGroovoVideo.track.getTitle() + " - " + mGroovoVideo.track.getArtist_name());
            } else {
                mMusicLayout.setVisibility(View.GONE);
            }

            // Width is the column width, e.g. mWidth 1080 with span 2 gives 540. Height comes from
            // resizeHeight using the video's width and height, and the placeholder uses the same
            // size in the video's colour.
            GlideApp.with(BMMainApplication.getContext())
                    .load(mGroovoVideo.thumbnail_url)
                    .placeholder(BMUIUtils.rectShape((mWidth / mSpanCount), (int) mGroovoVideo.getWidth(), (int) mGroovoVideo.getHeight(), mGroovoVideo.getIntColor()))
                    .override((mWidth / mSpanCount), BMUIUtils.resizeHeight((mWidth / mSpanCount), (int) mGroovoVideo.getWidth(), (int) mGroovoVideo.getHeight()))
                    .centerCrop()
                    .into(mFeaturedImageIv);

        }

        public void updateUI() {
        }
    }

    public void setOnRecyclerAdapterListener(BMAdapterInterface.OnRecyclerAdapterListener listener) {
        onRecyclerAdapterListener = listener;
    }

    /**
     * Swaps the list reference without notifying, so the caller must trigger a data-change
     * notification.
     */
    public void setListItem(List<BMGroovoVideo> list) {
        this.itemList = list;
    }

    /**
     * Indexes itemList directly, without the header offset used by onBindViewHolder.
     */
    public BMGroovoVideo getItem(int position) {
        Log.e(TAG, "getItem :: " + itemList.get(position));
        return itemList.get(position);
    }

    /**
     * Destroys every AdView created by the header holders.
     */
    public void destrodyAd(){
        Log.i(TAG, "destrodyAd :: ");

        // Destroys each stored AdView, then clears the list so a second call does nothing.
        for (AdView view : mAdViews) {
            view.destroy();
        }
        mAdViews.clear();
    }

    public boolean isPositionHeader (int position) {
        return position  == 0;
    }

}
