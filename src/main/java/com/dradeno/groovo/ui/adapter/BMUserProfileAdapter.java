/*
 * Shows a profile screen as a RecyclerView with one header row followed by a grid of video
 * thumbnails. Adapter position 0 is the header and every later position maps to itemList at
 * position minus mHeaderSize. The header is either a visited-user header or an own-account header,
 * chosen by mProfileView when holders are created. Item clicks, header control clicks and clicks
 * in the header's nested track list all go to the single OnRecyclerAdapterListener. When the
 * RecyclerView uses a StaggeredGridLayoutManager, a scroll listener also asks that listener to
 * refresh or load more whenever scrolling stops at either end.
 */
package com.dradeno.groovo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dradeno.groovo.BMMainApplication;
import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMGroovoVideo;
import com.dradeno.groovo.data.BMMusic;
import com.dradeno.groovo.data.BMProfile;
import com.dradeno.groovo.data.BMRecyclerViewHolder;
import com.dradeno.groovo.ui.BMUIUtils;
import com.dradeno.groovo.ui.GlideApp;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;
import com.dradeno.groovo.utils.Log;

import java.io.File;
import java.util.List;

public class BMUserProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {
    private List<BMGroovoVideo> itemList;
    public BMGroovoVideo mSelectRemoveFeed;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 2;

    /**
     * Selects the header layout in onCreateViewHolder: 13 builds a HeaderUserProfileHolder and any
     * other value builds a HeaderMyProfileHolder.
     */
    int mProfileView= 13;
    BMAdapterInterface.OnRecyclerAdapterListener onRecyclerAdapterListener;
    BMAdapterInterface.OnRecyclerAdapterListener2 onRecyclerAdapterListener2;
    private BMProfile mUserInfo;
    /**
     * When true, the visited-user header shows the follow button and sets its state from the
     * profile's bookmarked flag; otherwise the button is hidden.
     */
    private boolean mRefreshUserInfoFlag = false;
    /**
     * Number of leading non-video rows, used by getItemCount, the bind index and click positions.
     * isPositionHeader treats only position 0 as the header, so the index math lines up only while
     * this stays 1.
     */
    public int mHeaderSize = 1;
    int mFooterSize = 1;
    boolean loading = true;
    /**
     * Parent width captured in onCreateViewHolder; it stays 0 until the first holder is created
     * and is divided by mSpanCount to get the thumbnail column width.
     */
    int mWidth= 0;
    /**
     * Stays 1 unless the constructor finds a StaggeredGridLayoutManager, in which case it takes
     * that manager's span count.
     */
    int mSpanCount = 1;
    String initEmptyUserNameStr = "";

    public BMUserProfileAdapter(final Context context, List<BMGroovoVideo> itemList) {
        this.itemList = itemList;
    }

    //user profile
    public BMUserProfileAdapter(final RecyclerView recyclerView, List<BMGroovoVideo> itemList, BMProfile userItem, int profileview) {
        this.itemList = itemList;
        this.mUserInfo = userItem;
        mProfileView= profileview;
        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager linearLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            mSpanCount = linearLayoutManager.getSpanCount();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull final RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }

                @Override
                public void onScrollStateChanged(@NonNull final RecyclerView recyclerView, final int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    Log.i("ContentValues", "onPageScrollStateChanged()  state :" + newState);
                    if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                        Log.i("ContentValues", "onPageScrollStateChanged()  SCROLL_STATE_DRAGGING   :" +  newState);
                    }
                    // Acts only once scrolling has settled. The top check comes first, so a list
                    // too short to scroll in either direction triggers onRefresh rather than
                    // onLoadMore.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (!recyclerView.canScrollVertically(-1)) {
                            Log.i("ContentValues", "onScrollChange() Top of list");
                            if (onRecyclerAdapterListener != null) {
                                onRecyclerAdapterListener.onRefresh();
                                loading = true;
                            }
                        } else if (!recyclerView.canScrollVertically(1)) {
                            Log.i("ContentValues", "onScrollChange() End of list");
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
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        BMRecyclerViewHolder vh = null;
        // Width is refreshed on every holder creation so later thumbnail sizing uses the current
        // parent width.
        mWidth = parent.getWidth();
        if (viewType == TYPE_ITEM) {
            // Video cells are inflated without a parent, so their size comes from the layout
            // manager rather than the parent's layout params.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_featured_recycleview, null);
            vh = new SolventViewHolder(v);
        } else if (viewType == TYPE_HEADER) {
            if (mProfileView== 13 ) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_userprofile_header, parent, false);
                vh = new HeaderUserProfileHolder(v);
            }else{
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myprofile_header, parent, false);
                vh = new HeaderMyProfileHolder(v);
            }
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // Both header types are bound with the adapter's mUserInfo. The position is ignored for
        // headers because only position 0 ever produces one.
        if (holder instanceof HeaderUserProfileHolder) {
            ((HeaderUserProfileHolder) holder).bindData(mUserInfo);
        } else if (holder instanceof HeaderMyProfileHolder) {
            ((HeaderMyProfileHolder) holder).bindData(mUserInfo);
        }else if (holder instanceof SolventViewHolder) {
            SolventViewHolder listholder = (SolventViewHolder) holder;
            // Removes the header offset. For example, adapter position 3 with mHeaderSize 1 binds
            // itemList.get(2).
            int index = position - mHeaderSize;
            listholder.bindData(itemList.get(index));
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list still yields the header row alone, for example a count of 1. Ten
        // videos give 11.
        if (itemList == null || itemList.size() <= 0) {
            return mHeaderSize;
        }
        return itemList.size() + mHeaderSize;
    }

    public void setOnRecyclerAdapterListener(BMAdapterInterface.OnRecyclerAdapterListener onRecyclerAdapterListener) {
        this.onRecyclerAdapterListener = onRecyclerAdapterListener;
    }

    /**
     * Only clears the loading flag. The scroll listener sets it back to true after each refresh or
     * load-more request.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setUserItem(final BMProfile userItem) {
        mUserInfo = userItem;
    }

    public void setRefreshUserInfoFlag(final boolean bFlag) {
        mRefreshUserInfoFlag = bFlag;
    }

    public boolean getRefreshUserInfoFlag() {
        return mRefreshUserInfoFlag;
    }
    /**
     * Replaces the list reference only. The caller must notify the adapter for the change to be
     * drawn.
     */
    public void setListItem(List<BMGroovoVideo> list) {
        itemList = list;
    }

    @Override
    public int getItemViewType(final int position) {
        // Only TYPE_HEADER and TYPE_ITEM are returned, so onCreateViewHolder only handles those
        // two types.
        if (isPositionHeader(position)) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    public boolean isPositionHeader(final int position) {
        return position == 0;
    }

    public boolean isPositionFooter(final int position) {
        return position == itemList.size() + 1;
    }

    /**
     * Grid cell showing one video's thumbnail, its content-type and status badges, and a selection
     * mark that follows mSelectRemoveFeed.
     */
    public class SolventViewHolder extends BMRecyclerViewHolder implements View.OnClickListener {
        public TextView titleTv;
        public ImageView thumbnailIv;
        public ImageView selectImage;
        LinearLayout mTextLayout;
        public ImageView mFeaturedIcon;
        public ImageView mHighlightIcon;
        public ImageView mStaticIcon;
        BMGroovoVideo mGroovoVideo;

        public SolventViewHolder(View v) {
            super(v);
            // Gives every cell root the same id. This root view is the one onClick hands to the
            // listener.
            v.setId(11);
            v.setOnClickListener(this);

            mTextLayout = v.findViewById(R.id.featured_text_ly);
            // The title block is hidden for every cell on this screen; only the image and the
            // icons show.
            mTextLayout.setVisibility(View.GONE);

            titleTv = v.findViewById(R.id.featured_name);
            thumbnailIv = v.findViewById(R.id.featured_image);

            selectImage = v.findViewById(R.id.select_image);
            selectImage.setVisibility(View.VISIBLE);
            selectImage.setSelected(false);

            mFeaturedIcon = v.findViewById(R.id.feed_featured_icon);
            mHighlightIcon = v.findViewById(R.id.feed_highlight_icon);
            mStaticIcon = v.findViewById(R.id.static_icon);

            mFeaturedIcon.setVisibility(View.GONE);
            mHighlightIcon.setVisibility(View.GONE);

        }

        @Override
        public void onClick(final View view) {
            Log.v("ContentValues", "onClick  view :: "  + view);
            if (onRecyclerAdapterListener != null) {
                // Sends the list index, not the adapter position. With one header, a tap on
                // adapter position 4 is reported as 3.
                onRecyclerAdapterListener.onAdapterItemClick(view, getAdapterPosition() - mHeaderSize);
            }

        }

        @Override
        public void updateUI(){
        }
        @Override
        public void bindData(final Object data) {
            super.bindData(data);

            mGroovoVideo  = (BMGroovoVideo) data;

            // A null or empty thumbnail_url falls back to the video's internal thumbnail file.
            // That path is loaded without placeholder or size override.
            if(mGroovoVideo.thumbnail_url==null || mGroovoVideo.thumbnail_url.length()==0) {
                String thumbPath = mGroovoVideo.getInternalThumbnailPath();

                GlideApp.with(BMMainApplication.getContext()).load(new File(thumbPath)).into(thumbnailIv);
            }else{
                Log.d("ContentValues", "thumbnail: " + mGroovoVideo.thumbnail_url);
                // The remote image is forced to the column width, for example 1080 / 2 = 540 px
                // for two spans. Its height comes from resizeHeight using the video's own width
                // and height. The placeholder is drawn from the same column width and dimensions
                // plus the video's colour, so the cell keeps roughly its final size while loading.
                GlideApp.with(BMMainApplication.getContext()).load(mGroovoVideo.thumbnail_url)
                        .placeholder(BMUIUtils.rectShape(mWidth/mSpanCount,(int)mGroovoVideo.getWidth(), (int)mGroovoVideo.getHeight(), mGroovoVideo.getIntColor()))
                        .override(mWidth/mSpanCount,BMUIUtils.resizeHeight(mWidth/mSpanCount, (int)mGroovoVideo.getWidth(), (int)mGroovoVideo.getHeight())).fitCenter().into(thumbnailIv);
            }

            // Each badge is set in both branches because holders are recycled and would otherwise
            // keep the previous video's visibility.
            if(mGroovoVideo.type.equals("image")){
                mStaticIcon.setVisibility(View.VISIBLE);
            }else{
                mStaticIcon.setVisibility(View.GONE);
            }

            if(mGroovoVideo.is_artist_highlighted){
                mHighlightIcon.setVisibility(View.VISIBLE);
            }else{
                mHighlightIcon.setVisibility(View.GONE);
            }

            if(mGroovoVideo.featured){
                mFeaturedIcon.setVisibility(View.VISIBLE);
            }else{
                mFeaturedIcon.setVisibility(View.GONE);
            }

            // The check mark is on only when a feed is selected and its feed_id equals this
            // video's. Every other case resets it so recycled cells do not show a stale selection.
            if(mSelectRemoveFeed==null){
                selectImage.setSelected(false);
            }else if(mSelectRemoveFeed.feed_id.equals(mGroovoVideo.feed_id)){
                selectImage.setSelected(true);
            }else{
                selectImage.setSelected(false);
            }
        }
    }

    /**
     * Header for a visited user's profile: avatar, bio, social-link buttons, follow button, counts
     * and a horizontal list of the artist's tracks.
     */
    public class HeaderUserProfileHolder extends BMRecyclerViewHolder implements View.OnClickListener {
        public ImageView userImageBtn;
        public RelativeLayout item_profile_rootview;
        public ImageButton instaBtn;
        public ImageButton cloudBtn;
        public ImageButton youtubeBtn;
        public TextView headerTitle;
        public LinearLayout mSNSLayout;
        public TextView mFollowBtn;
        ImageView userImageCrownBtn;
        LinearLayout mFollowingLy;
        LinearLayout mFollowersLy;
        LinearLayout mStarredTrackLy;
        LinearLayout mVidsLy;
        TextView mFollowingCount;
        TextView mFollowersCount;
        TextView mStarredTrackCount;
        private BMProfile mProfile;


        BMArtistProfileTrackListRecycleAdapter mTrackListAdapter;
        RecyclerView mTrackListRv;
        TextView mTrackListTv;
        private List<BMMusic> mTrackList;


        /**
         * Every tappable control shares this holder's onClick, so the listener receives the tapped
         * view to tell them apart.
         */
        public HeaderUserProfileHolder(View v) {
            super(v);
            item_profile_rootview = v.findViewById(R.id.item_profile_rootview);
            mSNSLayout = (LinearLayout) v.findViewById(R.id.sns_ly);
            headerTitle = (TextView) v.findViewById(R.id.bio_tv);
            userImageBtn = v.findViewById(R.id.userImageBtn);
            instaBtn = (ImageButton) v.findViewById(R.id.instaBtn);
            cloudBtn = (ImageButton) v.findViewById(R.id.cloudBtn);
            youtubeBtn = (ImageButton) v.findViewById(R.id.youtubeBtn);
            userImageBtn.setOnClickListener(this);
            instaBtn.setOnClickListener(this);
            cloudBtn.setOnClickListener(this);
            youtubeBtn.setOnClickListener(this);

            mFollowBtn = (TextView) v.findViewById(R.id.follow_btn);
            mFollowBtn.setOnClickListener(this);
            // Hidden at creation; setUserInfoView decides whether to show it from
            // mRefreshUserInfoFlag.
            mFollowBtn.setVisibility(View.GONE);

            userImageCrownBtn = v.findViewById(R.id.userImageCrownBtn);
            mFollowingLy = (LinearLayout) v.findViewById(R.id.following_ly);
            mFollowersLy = (LinearLayout) v.findViewById(R.id.followers_ly);
            mStarredTrackLy = (LinearLayout) v.findViewById(R.id.starred_track_ly);
            mFollowingCount = (TextView)v.findViewById(R.id.following_count);
            mFollowersCount = (TextView)v.findViewById(R.id.followers_count);
            mStarredTrackCount = (TextView)v.findViewById(R.id.starred_track_count);

            mFollowingLy.setOnClickListener(this);
            mFollowersLy.setOnClickListener(this);
            mStarredTrackLy.setOnClickListener(this);
            mVidsLy = (LinearLayout) v.findViewById(R.id.user_vids_ly);
            mVidsLy.setOnClickListener(this);

            setUITrackList(v);
        }

        /**
         * Builds the nested horizontal track list once per holder. When called from the
         * constructor, mProfile has not been bound yet, so the list reference passed to the track
         * adapter is whatever mTrackList holds then. setUserInfoView later pushes artistMusicList
         * into the adapter for artists.
         */
        public void setUITrackList(final View view) {
            mTrackListTv= (TextView)itemView.findViewById(R.id.artist_tracklist_tv);

            mTrackListRv  = (RecyclerView)itemView.findViewById(R.id.artist_tracklist_rv);
            mTrackListRv.setHasFixedSize(true);
            LinearLayoutManager llm = new LinearLayoutManager(BMMainApplication.getContext());
            llm.setOrientation(LinearLayoutManager.HORIZONTAL);
            mTrackListRv.setLayoutManager(llm);

            if (mProfile != null) {
                if(mProfile.artistMusicList!=null){
                    mTrackList = mProfile.artistMusicList;
                }
            }

            mTrackListAdapter = new BMArtistProfileTrackListRecycleAdapter(BMMainApplication.getContext(), this.mTrackList, mTrackListRv);
            mTrackListAdapter.setOnRecyclerAdapterListener(new BMAdapterInterface.OnRecyclerAdapterListener() {
                @Override
                public void onLoadMore() {

                }
                @Override
                public void onRefresh() {

                }
                @Override
                public void onAdapterItemClick(View view, int position) {
                    // Track taps are forwarded with the nested adapter's own position and without
                    // subtracting mHeaderSize.
                    onRecyclerAdapterListener.onAdapterItemClick(view, position);
                }
            });
            mTrackListRv.setAdapter(mTrackListAdapter);

        }
        @Override
        public void updateUI(){
        }
        @Override
        public void bindData(final Object data) {
            super.bindData(data);

            mProfile = (BMProfile)data;

            // Full-span params make the header stretch across every column of the staggered grid
            // instead of taking a single cell.
            StaggeredGridLayoutManager.LayoutParams layoutParams =new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
            layoutParams.setFullSpan(true);
            item_profile_rootview.setLayoutParams(layoutParams);

            setUserInfoView();
        }
        /**
         * Most fields are read from the adapter's mUserInfo, while the artist check and the track
         * list use the bound mProfile. onBindViewHolder passes the same object into both. A null
         * mUserInfo falls through to the default avatar, an empty bio and zero counts.
         */
        public void setUserInfoView() {
            if(mProfileView== 12) {
                headerTitle.setText(initEmptyUserNameStr);
            }else if (mUserInfo != null && mUserInfo.bio != null) {
                headerTitle.setText(mUserInfo.bio);
            } else {
                headerTitle.setText(initEmptyUserNameStr);
            }

            userImageBtn.setVisibility(View.VISIBLE);
            headerTitle.setVisibility(View.VISIBLE);
            // The social row starts invisible but keeps its space. Any one non-empty link makes it
            // visible, and each button shows only when its own link is present.
            mSNSLayout.setVisibility(View.INVISIBLE);

            if (mUserInfo != null) {
                if (mUserInfo.profile_url != null) {
                    GlideApp.with(BMMainApplication.getContext()).load(mUserInfo.profile_url).placeholder(R.drawable.profile_empty_big).circleCrop().into(userImageBtn);
                } else {
                    GlideApp.with(BMMainApplication.getContext()).load(Integer.valueOf(R.drawable.profile_empty_big)).circleCrop().into(userImageBtn);
                }

                if (mUserInfo.instagram != null && mUserInfo.instagram.length() > 0) {
                    mSNSLayout.setVisibility(View.VISIBLE);
                    instaBtn.setVisibility(View.VISIBLE);
                } else {
                    instaBtn.setVisibility(View.GONE);
                }
                if (mUserInfo.soundcloud != null && mUserInfo.soundcloud.length() > 0) {
                    mSNSLayout.setVisibility(View.VISIBLE);
                    cloudBtn.setVisibility(View.VISIBLE);
                } else {
                    cloudBtn.setVisibility(View.GONE);
                }
                if (mUserInfo.youtube != null && mUserInfo.youtube.length() > 0) {
                    mSNSLayout.setVisibility(View.VISIBLE);
                    youtubeBtn.setVisibility(View.VISIBLE);
                } else {
                    youtubeBtn.setVisibility(View.GONE);
                }

                // The button is selected when the user is bookmarked, and that selected state then
                // chooses between the FOLLOWING and FOLLOW labels.
                if(mRefreshUserInfoFlag) {
                    mFollowBtn.setVisibility(View.VISIBLE);
                    mFollowBtn.setSelected(mUserInfo.bookmarked);
                    if (mFollowBtn.isSelected()) {
                        mFollowBtn.setText(R.string.FOLLOWING);
                    } else {
                        mFollowBtn.setText(R.string.FOLLOW);
                    }
                }else{
                    mFollowBtn.setVisibility(View.INVISIBLE);
                }

                // Counts are written only when a count object exists; otherwise the text views
                // keep whatever they already show.
                if (mUserInfo.count != null) {
                    mFollowingCount.setText("" + mUserInfo.count.following);
                    mFollowersCount.setText("" + mUserInfo.count.follower);
                    mStarredTrackCount.setText("" +mUserInfo.count.track);
                }
                // For artists the crown and the track list are shown, and the nested adapter is
                // handed the current track list and redrawn. Non-artists have all three hidden.
                if (mProfile.isArtist()) {
                    userImageCrownBtn.setVisibility(View.VISIBLE);
                    mTrackListTv.setVisibility(View.VISIBLE);
                    mTrackListRv.setVisibility(View.VISIBLE);
                    mTrackList = mProfile.artistMusicList;
                    mTrackListAdapter.setListItem(mTrackList);
                    mTrackListAdapter.notifyDataSetChanged();
                } else {
                    userImageCrownBtn.setVisibility(View.GONE);
                    mTrackListRv.setVisibility(View.GONE);
                    mTrackListTv.setVisibility(View.GONE);

                }
            } else {
                GlideApp.with(BMMainApplication.getContext()).load(Integer.valueOf(R.drawable.profile_empty_big)).circleCrop().into(userImageBtn);
                headerTitle.setText(initEmptyUserNameStr);
                mFollowBtn.setVisibility(View.INVISIBLE);
                mFollowingCount.setText("0");
                mFollowersCount.setText("0");
                mStarredTrackCount.setText("0");
            }
        }

        @Override
        public void onClick(final View v) {
            // The header sits at adapter position 0, so this reports position 0 - 1 = -1 together
            // with the tapped view.
            onRecyclerAdapterListener.onAdapterItemClick(v, getAdapterPosition() - mHeaderSize);
        }
    }

    //MyAccount
    public class HeaderMyProfileHolder extends BMRecyclerViewHolder implements View.OnClickListener {
        public ImageView userImageBtn;
        LinearLayout mFollowingLy;
        LinearLayout mFollowersLy;
        LinearLayout mStarredTrackLy;
        LinearLayout mVidsLy;
        ImageView userImageCrownBtn;
        public TextView headerBio;
        TextView mVidsCount;
        TextView mFollowingCount;
        TextView mFollowersCount;
        TextView mStarredTrackCount;
        public LinearLayout item_profile_rootview;
        private BMProfile mProfile;

        BMArtistProfileTrackListRecycleAdapter mTrackListAdapter;
        RecyclerView mTrackListRv;
        TextView mTrackListTv;
        private List<BMMusic> mTrackList;

        public HeaderMyProfileHolder(View v) {
            super(v);
            item_profile_rootview = v.findViewById(R.id.item_profile_rootview);
            headerBio = (TextView) v.findViewById(R.id.bio_tv);
            userImageBtn = v.findViewById(R.id.userImageBtn);
            userImageBtn.setOnClickListener(this);

            mFollowingLy = (LinearLayout) v.findViewById(R.id.following_ly);
            mFollowersLy = (LinearLayout) v.findViewById(R.id.followers_ly);
            mStarredTrackLy = (LinearLayout) v.findViewById(R.id.starred_track_ly);
            mFollowingCount = (TextView)v.findViewById(R.id.following_count);
            mFollowersCount = (TextView)v.findViewById(R.id.followers_count);
            mStarredTrackCount = (TextView)v.findViewById(R.id.starred_track_count);

            mFollowingLy.setOnClickListener(this);
            mFollowersLy.setOnClickListener(this);
            mStarredTrackLy.setOnClickListener(this);

            userImageCrownBtn = v.findViewById(R.id.userImageCrownBtn);

            mVidsLy = (LinearLayout) v.findViewById(R.id.user_vids_ly);
            mVidsCount = (TextView)v.findViewById(R.id.user_vids_count);

            mVidsLy.setOnClickListener(this);

            setUITrackList(v);
        }

        /**
         * Same nested track-list setup as the visited-user header, with track taps forwarded
         * unchanged to the adapter's listener.
         */
        public void setUITrackList(final View view) {
            mTrackListTv= (TextView)itemView.findViewById(R.id.artist_tracklist_tv);

            mTrackListRv  = (RecyclerView)itemView.findViewById(R.id.artist_tracklist_rv);
            mTrackListRv.setHasFixedSize(true);
            LinearLayoutManager llm = new LinearLayoutManager(BMMainApplication.getContext());
            llm.setOrientation(LinearLayoutManager.HORIZONTAL);
            mTrackListRv.setLayoutManager(llm);

            if (mProfile != null) {
                if(mProfile.artistMusicList!=null){
                    mTrackList = mProfile.artistMusicList;
                }
            }

            mTrackListAdapter = new BMArtistProfileTrackListRecycleAdapter(BMMainApplication.getContext(), this.mTrackList, mTrackListRv);
            mTrackListAdapter.setOnRecyclerAdapterListener(new BMAdapterInterface.OnRecyclerAdapterListener() {
                @Override
                public void onLoadMore() {

                }
                @Override
                public void onRefresh() {

                }
                @Override
                public void onAdapterItemClick(View view, int position) {
                    onRecyclerAdapterListener.onAdapterItemClick(view, position);
                }
            });
            mTrackListRv.setAdapter(mTrackListAdapter);
        }

        @Override
        public void updateUI(){
        }
        /**
         * Stores the profile and makes the header span all grid columns. It then always shows the
         * default avatar, an empty bio and zero counts; no field of the bound profile is written
         * into the views here.
         */
        @Override
        public void bindData(final Object data) {
            super.bindData(data);

            mProfile = (BMProfile)data;

            StaggeredGridLayoutManager.LayoutParams layoutParams =new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
            layoutParams.setFullSpan(true);
            item_profile_rootview.setLayoutParams(layoutParams);

            userImageBtn.setVisibility(View.VISIBLE);
            headerBio.setVisibility(View.VISIBLE);

            GlideApp.with(BMMainApplication.getContext()).load(Integer.valueOf(R.drawable.profile_empty_big)).circleCrop().into(userImageBtn);
            headerBio.setText(initEmptyUserNameStr);
            mFollowingCount.setText("0");
            mFollowersCount.setText("0");
            mStarredTrackCount.setText("0");
        }

        @Override
        public void onClick(final View v) {
            // As in the other header, the header's adapter position 0 becomes -1 here, and the
            // tapped view identifies the control.
            onRecyclerAdapterListener.onAdapterItemClick(v, getAdapterPosition() - mHeaderSize);
        }
    }
}
