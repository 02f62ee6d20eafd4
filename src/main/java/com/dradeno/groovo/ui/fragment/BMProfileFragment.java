/*
 * Shows the saved Groovo videos in a two-column staggered grid under a banner ad, and lets the
 * user open, remove or share one of them. onCreateView builds the ad view and an adapter over the
 * list that BMGroovoVideoManager loads. onResume then fills the adapter through doResume, which
 * also shows a one-time tooltip and decides whether the banner loads. mFeedList is shared by the
 * adapter calls, the click handlers and the notification handler, which inserts reshared videos
 * and drops deleted ones. A long press enters remove mode and stores the chosen video in the
 * adapter's mSelectRemoveFeed, and removeFeed deletes that video's files and saves the shortened
 * list back through the manager.
 */
package com.dradeno.groovo.ui.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dradeno.groovo.BMMainApplication;
import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMGroovoVideo;
import com.dradeno.groovo.data.BMProfile;
import com.dradeno.groovo.manager.BMAnalyticsManager;
import com.dradeno.groovo.manager.BMAppManager;
import com.dradeno.groovo.manager.BMGroovoVideoManager;
import com.dradeno.groovo.manager.BMInAppManager;
import com.dradeno.groovo.manager.BMNotiMessage;
import com.dradeno.groovo.manager.BMNotificationListner;
import com.dradeno.groovo.manager.BMNotificationManager;
import com.dradeno.groovo.manager.BMResourceManager;
import com.dradeno.groovo.ui.BMDetailArtistActivity;
import com.dradeno.groovo.ui.BMFollowerProfileActivity;
import com.dradeno.groovo.ui.BMFollowingActivity;
import com.dradeno.groovo.ui.BMMyProfileActivity;
import com.dradeno.groovo.ui.BMPurchaseActivity;
import com.dradeno.groovo.ui.BMStarredTrackActivity;
import com.dradeno.groovo.ui.BMUIUtils;
import com.dradeno.groovo.ui.BMUserVideosActivity;
import com.dradeno.groovo.ui.adapter.BMMyProfileAdapter;
import com.dradeno.groovo.ui.common.BMAbstractAdListener;
import com.dradeno.groovo.ui.common.BMFragment;
import com.dradeno.groovo.ui.common.BMNestedRecyclerView;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;
import com.dradeno.groovo.ui.interfaceCallback.BMServerCallback;
import com.dradeno.groovo.utils.BMUtils;
import com.dradeno.groovo.utils.Log;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.util.ArrayList;

/**
 * Serves as the toolbar and remove/share button click listener, as the adapter's listener for item
 * clicks, long clicks, load-more and refresh, as the profile sign-in listener, and as a listener
 * for feed notifications.
 */
public class BMProfileFragment extends BMFragment
        implements View.OnClickListener, BMServerCallback.OnProfileListener, BMAdapterInterface.OnRecyclerAdapterListener,
                    BMAdapterInterface.OnRecyclerAdapterListener2, BMNotificationListner {
    private static final String TAG = BMProfileFragment.class.getSimpleName();

    public AdView adView;
    boolean isLoadingProfileFeeds;
    /**
     * Sent to the detail screen as KEY_EXTRA_DETAIL_LIST_AFTER when a video is opened in normal
     * mode.
     */
    String mProfileFeedAfter;
    private ProgressBar mAdProgressBar;
    public RelativeLayout bannerContainer;

    ViewGroup viewGroup;

    SwipeRefreshLayout mSwipeRefreshLayout;

    BMProfile mProfile;

    BMMyProfileAdapter mRcAdapter;
    RecyclerView mRecyclerView;


    /**
     * mViewType holds NORMAR_MODE or REMOVE_MODE. Remove mode lasts from a long press on a video
     * until the selected video is tapped again, a video is removed, or the fragment pauses.
     */
    int NORMAR_MODE=1;
    int REMOVE_MODE=2;
    int mViewType=NORMAR_MODE;
    /**
     * True when onCreate received a saved state, meaning the fragment is being recreated.
     */
    boolean mInstance=false;
    /**
     * Set to true on every onResume.
     */
    boolean mHasInstance =false;

    /**
     * The list the adapter is given. onCreateView replaces it with the manager's list, a restored
     * state may replace it again, and sign-out sets it to null, after which reshare notifications
     * are ignored.
     */
    ArrayList<BMGroovoVideo> mFeedList = null;

    /**
     * Bundle key under which onSaveInstanceState stores mFeedList and onCreateView reads it back.
     */
    final String KEY_FEEDS_LIST="key_feed_list";


    boolean mExpanded = false;

    /**
     * State codes for setRemoveButtonLayoutState. SET registers this fragment with the hosting
     * activity, while SHOW and HIDE toggle the activity's remove layout.
     */
    final int REMOVE_LAYOUT_SET = 0;
    final int REMOVE_LAYOUT_SHOW = 1;
    final int REMOVE_LAYOUT_HIDE = 2;

    /**
     * State codes for setShareButtonLayoutState, which work the same way for the share layout; its
     * SET also registers through the remove-mode listener setter.
     */
    final int SHARE_LAYOUT_SET = 4;
    final int SHARE_LAYOUT_SHOW = 5;
    final int SHARE_LAYOUT_HIDE = 6;

    public BMProfileFragment() {
    }
    public static BMProfileFragment newInstance() {
        return new BMProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        // Records whether the fragment is being restored, so mInstance is false on a first
        // creation and true after recreation.
        if(savedInstanceState == null)
            mInstance = false;
        else
            mInstance = true;

        // Only the delete and reshare keys are registered here, until onDestroy.
        BMNotificationManager.getInstance().register("notiKeyDeleteFeed", this);
        BMNotificationManager.getInstance().register("notiKeyReshareFeed", this);

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "save instacne: " + outState);

        // The list is only written when it exists, so after sign-out has nulled it the bundle
        // holds no list.
        if (mFeedList != null) {
            outState.putParcelableArrayList(KEY_FEEDS_LIST, mFeedList);
            Log.d(TAG, "saved " + mFeedList.size());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Log.d(TAG, "onCreateView()");

        Log.d(TAG, "saveinstance: " + savedInstanceState + ", container: " + container);

        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        setToolbar(view);

        viewGroup = (ViewGroup) view.findViewById(R.id.profile_root_ly);

        mAdProgressBar = (ProgressBar) view.findViewById(R.id.ad_progress);
        // The ad spinner stays visible until the ad loads or fails, or until updateAdReload hides
        // it.
        mAdProgressBar.setVisibility(View.VISIBLE);

        ImageButton mCancelBtn = (ImageButton) view.findViewById(R.id.ad_cancel_btn);
        // The ad's cancel button does not close the banner; it opens BMPurchaseActivity.
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG,"onClick(): "+view);
                Intent intent = new Intent(getActivity(), BMPurchaseActivity.class);
                startActivity(intent);
            }
        });

        bannerContainer = (RelativeLayout) view.findViewById(R.id.banner_container);
        // The banner stays hidden until updateAdReload shows it, which it does only for
        // non-premium users when the purchase state is not READY.
        bannerContainer.setVisibility(View.GONE);

        LinearLayout adContainer = (LinearLayout) view.findViewById(R.id.ad_container);
        String ad_id = BMMainApplication.getContext().getResources().getString(R.string.fb_banner_profilepage_ad_id);
        // The banner is built on the application context. A banner from an earlier view is
        // released first; the last one is released in onDestroy, through destrodyAd.
        destrodyAd();
        // Built with the rectangle size of height 250, and filled only when updateAdReload calls
        // loadAd.
        adView = new com.facebook.ads.AdView(BMMainApplication.getContext(),ad_id,AdSize.RECTANGLE_HEIGHT_250);

        // Each ad event goes to BMAbstractAdListener, tagged with the profile view name. A loaded
        // or failed ad also hides the spinner.
        BMAbstractAdListener adListener = new BMAbstractAdListener(BMAnalyticsManager.VALUE_VIEW.profile.name()) {
            @Override
            public void onError(Ad ad, AdError adError) {
                super.onError(ad, adError);
                mAdProgressBar.setVisibility(View.GONE);
            }
            @Override
            public void onAdLoaded(Ad ad) {
                super.onAdLoaded(ad);
                mAdProgressBar.setVisibility(View.GONE);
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
        };
        com.facebook.ads.AdListener newAdListener = adListener;
        adView.setAdListener(newAdListener);
        adContainer.addView(adView);

        mCenterProgressBar = (ProgressBar) view.findViewById(R.id.center_progressbar);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_myprofile_layout);
        mRecyclerView = (BMNestedRecyclerView)view.findViewById(R.id.myProfileRecycleView);
        // A fixed size lets the RecyclerView skip relayout of itself when items are inserted or
        // removed.
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Two columns stacked vertically, with items of uneven height packed into the shorter
        // column.
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // The empty list is replaced at once by the list returned after loadPublicGroovoVideos,
        // and that reference is the one handed to the adapter.
        mFeedList = new ArrayList<>();

        BMGroovoVideoManager.getInstance().loadPublicGroovoVideos();
        mFeedList= BMGroovoVideoManager.getInstance().getPublicGroovoVideos();
        mRcAdapter = new BMMyProfileAdapter(mRecyclerView,mFeedList);
        mRcAdapter.setOnRecyclerAdapterListener(this);
        mRcAdapter.setOnRecyclerAdapterListener2(this);

        mRecyclerView.setAdapter(mRcAdapter);
        // This has an effect only when hosted by BMMyProfileActivity, where it registers this
        // fragment as the remove-mode button listener.
        setRemoveButtonLayoutState(REMOVE_LAYOUT_SET);

        // The pull gesture only logs and stops the spinner at once; nothing is reloaded.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mProfile != null)
                    Log.d(TAG, "refresh by refresh listener");
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        // On recreation the saved list replaces mFeedList. The adapter only receives it when
        // doResume calls updateFeedlistUI. getParcelableArrayList returns null when the key was
        // never saved, which leaves mFeedList null.
        if (savedInstanceState != null) {
            mFeedList = savedInstanceState.getParcelableArrayList(KEY_FEEDS_LIST);

            Log.d(TAG, "feedlist: " + mFeedList);
            if (mFeedList != null)
                Log.d(TAG, "feedlist size: " + mFeedList.size());
        }

        return view;
    }


    @Override
    public void onNotified(String message, BMNotiMessage messageInfo)
    {
        Log.d(TAG, "profile nNotified()  key " + message);

        // Sign-out clears the profile and the list, then runs doResume so the adapter is given the
        // null list and the ad state is rechecked.
        if ("notiKeySignOut".contentEquals(message)) {
            mProfile = null;
            mFeedList = null;
            Log.d(TAG, "doresume after singout");
            doResume();
        }
        else if ("notiKeyReshareFeed".contentEquals(message)) {
            if (messageInfo != null && messageInfo.data instanceof BMGroovoVideo) {
                BMGroovoVideo feed = (BMGroovoVideo)messageInfo.data;

                if (mFeedList != null && mRcAdapter != null) {
                    // A reshared video goes to the top of the list and is announced to the adapter
                    // as an insert at row 0.
                    mFeedList.add(0, feed);
                    mRcAdapter.notifyItemInserted(0);
                }
            }
        }
        else if ("notiKeyDeleteFeed".contentEquals(message)) {
            if (messageInfo != null && messageInfo.data instanceof BMGroovoVideo) {
                BMGroovoVideo feed = (BMGroovoVideo)messageInfo.data;
                // getItemPosition gives an index into the list, and a negative result means the
                // video is not shown, so nothing changes. Adapter rows are offset by mHeaderSize:
                // with a header size of 1, list index 3 is adapter row 4.
                int position = mRcAdapter.getItemPosition(feed);
                Log.d(TAG, "position: " + position + ", feedlist: " + mFeedList);
                if (position >= 0) {
                    mRcAdapter.notifyItemRemoved(position + mRcAdapter.mHeaderSize);
                    // The list entry is removed after the adapter is told about the removed row,
                    // and the shortened list is then handed back to the adapter.
                    mFeedList.remove(position);
                    mRcAdapter.setListItem(mFeedList);
                }
            }
        }
    }


    /**
     * Titles the toolbar, wires the left button to onClick, where it finishes the activity, and
     * hides the right button.
     */
    public void setToolbar(View view) {
        TextView title = (TextView) view.findViewById(R.id.toolbar_title_text);
        ImageButton leftbtn = (ImageButton) view.findViewById(R.id.toolbar_left_btn);
        ImageButton rightbtn = (ImageButton) view.findViewById(R.id.toolbar_right_btn);
        title.setText(R.string.SAVED_VIDEOS);
        leftbtn.setVisibility(View.VISIBLE);
        leftbtn.setBackgroundResource(R.drawable.back);
        leftbtn.setOnClickListener(this);
        rightbtn.setVisibility(View.GONE);
    }
    public void doPause()
    {
        Log.d(TAG, "doPause()");
    }
    /**
     * Runs on every onResume and after sign-out, in this order: the one-time tooltip, a full
     * reload of the adapter from mFeedList, then the ad decision.
     */
    public void doResume()
    {
        Log.i(TAG, "doResume()");
        showTooltip();
        updateFeedlistUI(true, mFeedList, 0);
        updateAdReload();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i(TAG, "onAttach()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "adapter: " + mRcAdapter + ", rcview: " + mRecyclerView);
        // Releasing the adapter and detaching it from the RecyclerView leaves nothing from the
        // destroyed views attached to it. A new adapter is built in the next onCreateView.
        if (mRcAdapter != null) {
            mRcAdapter.release();
            if (mRecyclerView !=null)
                mRecyclerView.setAdapter(null);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(TAG, "onDetach()");
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume()");
        mHasInstance =true;
        doResume();
    }
    @Override
    public void onPause() {
        super.onPause();
        Log.v("onPause", " checkAppfinish  ::"+ BMUIUtils.isApplicationSentToBackground(getContext()));
        // Leaving the screen in remove mode drops the selection, redraws every row, and hides both
        // the remove and share layouts in the activity.
        if(  mViewType == REMOVE_MODE)
        {
            setNormalMode(true);
            setRemoveButtonLayoutState(REMOVE_LAYOUT_HIDE);
            setShareButtonLayoutState(SHARE_LAYOUT_HIDE);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy()");
        // Releases the banner and removes this fragment from the notification manager, pairing the
        // two registrations made in onCreate.
        destrodyAd();
        BMNotificationManager.getInstance().removeNotification(this);
    }

    /**
     * adView is null until onCreateView first runs, so the null check covers a destroy before any
     * view was built.
     */
    public void destrodyAd(){
        Log.i(TAG, "destrodyAd :: ");
        if(adView!=null) {
            adView.destroy();
        }
    }


    @Override
    public void onAdapterItemClick(View v,int position) {
        Log.v(TAG, "OnAdapterItemClick View " + v.getId());
        switch (v.getId()) {
            // groovo item view
            case 11:{
                if (mViewType == NORMAR_MODE)
                {
                    // trimListWithIndex returns the index the tapped item has inside the trimmed
                    // list together with that list. The detail screen gets both, plus the paging
                    // cursor and the profile.
                    Pair<Integer, ArrayList<BMGroovoVideo>> data = BMUtils.trimListWithIndex(position, mFeedList);
                    Integer clickedIndex = data.first;
                    ArrayList<BMGroovoVideo> listToPass = data.second;

                    Intent intent = new Intent(getContext(), BMDetailArtistActivity.class);
                    intent.putExtra("KEY_EXTRA_DETAIL_LIST_AFTER", mProfileFeedAfter);
                    intent.putParcelableArrayListExtra("KEY_EXTRA_GROOVO_LIST", listToPass);
                    intent.putExtra("KEY_EXTRA_DETAIL_DATA_POSITION", clickedIndex);
                    intent.putExtra("KEY_EXTRA_PROFILE_DATA", mProfile);
                    intent.putExtra("KEY_EXTRA_DETAIL_VIEWTYPE", 12);
                    getContext().startActivity(intent);
                }
                else {
                    // remove mode: tapping the selected item leaves the mode, tapping another one selects it
                    BMGroovoVideo bmGroovoVideo = mRcAdapter.getItem(position);


                    if (bmGroovoVideo != null) {
                        // The selected and tapped videos are compared by reshare_id. A match
                        // leaves remove mode with a full redraw.
                        if( (mRcAdapter.mSelectRemoveFeed != null ) && (mRcAdapter.mSelectRemoveFeed == null ||mRcAdapter.mSelectRemoveFeed.reshare_id.equals(mFeedList.get(position).reshare_id) ))
                        {
                            setNormalMode(true);
                            setRemoveButtonLayoutState(REMOVE_LAYOUT_HIDE);
                        }
                        else {
                            // The row of the previous selection is redrawn as well as the new one,
                            // each shifted by mHeaderSize, so both rows reflect the change of
                            // selection.
                            if( mRcAdapter.mSelectRemoveFeed != null)
                                mRcAdapter.notifyItemChanged(mRcAdapter.getItemPosition(mRcAdapter.mSelectRemoveFeed) + mRcAdapter.mHeaderSize);
                            mRcAdapter.mSelectRemoveFeed = bmGroovoVideo;
                            mRcAdapter.notifyItemChanged(position + mRcAdapter.mHeaderSize);
                            setRemoveButtonLayoutState(REMOVE_LAYOUT_SHOW);
                        }

                    }
                }
            }break;
            // artist track view
            case BMUIUtils.ARTIST_PROFILE_TRACK_VIEW_ID:{
                // Looks up the track at this position in mProfile.artistMusicList, so mProfile
                // must already be set by onSignInDataChangeListener. The detail screen opens at
                // position 0 with that track highlighted.
                Log.e(TAG, "OnAdapterItemClick View " + "ARTIST_PROFILE_TRACK_VIEW_ID");
                Pair<Integer, ArrayList<BMGroovoVideo>> data = BMUtils.trimListWithIndex(position, mFeedList);
                Integer clickedIndex = data.first;
                ArrayList<BMGroovoVideo> listToPass = data.second;

                Intent intent = new Intent(getContext(), BMDetailArtistActivity.class);
                intent.putExtra("KEY_EXTRA_DETAIL_DATA_POSITION", 0);
                intent.putExtra("KEY_EXTRA_DETAIL_HILIGHT_TRACK", mProfile.artistMusicList.get(position).track );
                intent.putExtra("KEY_EXTRA_DETAIL_VIEWTYPE", 22);
                getContext().startActivity(intent);
            }
            break;

            // Header rows open the following, followers, starred-track and user-video screens.
            // Only the user-video screen receives the profile.
            case R.id.following_ly:
                Intent following = new Intent(getActivity(),BMFollowingActivity.class);
                startActivity(following);
                break;

            case R.id.followers_ly:
                Intent follower = new Intent(getActivity(),BMFollowerProfileActivity.class);
                startActivity(follower);
                break;
            case R.id.starred_track_ly:
                Intent startTrack = new Intent(getActivity(), BMStarredTrackActivity.class);
                startActivity(startTrack);
                break;
            case R.id.user_vids_ly:
                Intent userVidsIntent = new Intent(getActivity(),BMUserVideosActivity.class);
                userVidsIntent.putExtra("KEY_EXTRA_USERVIDS_PROFILE",mProfile);
                startActivity(userVidsIntent);
                break;
        }

    }

    /**
     * Clears the mode and the selection. removeFeed passes false because it has already announced
     * its removed row, while other callers pass true to redraw every row.
     */
    private void setNormalMode(boolean isFullReset)
    {
        mViewType=NORMAR_MODE;
        mRcAdapter.mSelectRemoveFeed = null;
        if( isFullReset)
            mRcAdapter.notifyDataSetChanged();
    }



    @Override
    public void onAdapterItemLongClick(View v, int position) {
        Log.v(TAG, "onAdapterItemLongClick View "+v.getId());
        switch (v.getId()) {
            case 11:
            {
                BMGroovoVideo bmGroovoVideo = mRcAdapter.getItem(position);
                mViewType = REMOVE_MODE;
                mRcAdapter.mSelectRemoveFeed = bmGroovoVideo;
                mRcAdapter.notifyDataSetChanged();
                setRemoveButtonLayoutState(REMOVE_LAYOUT_SHOW);
            }
            break;
        }
    }


    @Override
    public void onLoadMore() {
        Log.d("onLoadMore :: " , "");

        if (mProfile != null) {
            String after = mProfileFeedAfter;
        }
    }
    @Override
    public void onRefresh() {
        Log.d("onRefresh :: ", "");

        BMProfile profile = mProfile;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("onActivityResult ", "requestCode ::" + requestCode);
        switch (requestCode) {
            case BMUIUtils.REQUEST_CODE_SIGNUP:
                Log.v("onActivityResult ", "requestCode REQUEST_CODE_SIGNUP");

                break;

            case BMUIUtils.REQUEST_CODE_SIGNIN:
                Log.v("onActivityResult ", "requestCode REQUEST_CODE_SIGNIN");

                break;

            case BMUIUtils.REQUEST_CODE_EDIT_PROFILE:
                Log.v("onActivityResult ", "requestCode REQUEST_CODE_EDIT_PROFILE");

                break;

        }
    }




    @Override
    public void onSignInDataChangeListener(BMProfile Profile) {
        Log.d("onSignInDataChangeListener ", " bmProfile ::  "+ Profile);
        mProfile = Profile;
        mRcAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSignUpDataChangeListener(BMProfile Profile) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_left_btn:
                getActivity().finish();
                break;
            case R.id.removefeedBtn:
                removeFeed();
                break;
            case R.id.shareFeedBtn:
                // Asks the activity to show the share buttons for the video selected in remove
                // mode.
                setShareButtonLayoutState(SHARE_LAYOUT_SHOW);
                break;

        }

    }

    /**
     * With creatingView true, the list replaces the adapter's list, loading is marked finished,
     * and every row is redrawn. Otherwise, rows are announced as inserted starting after the old
     * size plus the header; for example, an old size of 10 with a header of 1 starts at row 11.
     */
    private void updateFeedlistUI(boolean creatingView, ArrayList<BMGroovoVideo> list, int sizeBeforeUpdate) {
        if (creatingView) {
            mRcAdapter.setListItem(list);
            mRcAdapter.setLoaded();
            mRcAdapter.notifyDataSetChanged();
        }
        else {
            mRcAdapter.setListItem(list);
            mRcAdapter.notifyItemRangeInserted(sizeBeforeUpdate + mRcAdapter.mHeaderSize, list.size() + mRcAdapter.mHeaderSize);
        }
    }

    private void updateUploadedFeedUI() {
    }


    /**
     * Does nothing unless the hosting activity is BMMyProfileActivity. SHOW passes the adapter's
     * current selection.
     */
    public void setRemoveButtonLayoutState(int state)
    {
        if (getActivity() instanceof BMMyProfileActivity)
        {
            BMMyProfileActivity activity = (BMMyProfileActivity)getActivity();
            switch (state) {
                case REMOVE_LAYOUT_SET:
                    activity.setProfileRemoveModeButtonListener(this);
                    break;
                case REMOVE_LAYOUT_SHOW:
                    activity.showRemoveButtonLayout(mRcAdapter.mSelectRemoveFeed);
                    break;
                case REMOVE_LAYOUT_HIDE:
                    activity.hideRemoveButtonLayout();
                    break;
            }
        }
    }


    /**
     * Guarded the same way as setRemoveButtonLayoutState. SHOW hands the activity the video
     * currently selected in remove mode.
     */
    public void setShareButtonLayoutState(int state)
    {
        if (getActivity() instanceof BMMyProfileActivity)
        {
            BMMyProfileActivity activity = (BMMyProfileActivity)getActivity();
            switch (state) {
                case SHARE_LAYOUT_SET:
                    activity.setProfileRemoveModeButtonListener(this);
                    break;
                case SHARE_LAYOUT_SHOW:
                    activity.showShareButtonsLayout(mRcAdapter.mSelectRemoveFeed);
                    break;
                case SHARE_LAYOUT_HIDE:
                    activity.hideShareButtonsLayout();
                    break;
            }
        }
    }

    /**
     * Steps run in order: delete the thumbnail and video files, announce the removed row using the
     * position read while the video is still in mFeedList, drop it from the list, hand the list to
     * the adapter, leave remove mode without a full redraw, hide the remove layout, and save the
     * list through the manager.
     */
    public void removeFeed()
    {
        BMGroovoVideo selectFeed = mRcAdapter.mSelectRemoveFeed;

        if( selectFeed != null) {

            BMResourceManager.getInstance().removeFileOrDirectory(new File(selectFeed.getInternalThumbnailPath()));
            BMResourceManager.getInstance().removeFileOrDirectory(new File(selectFeed.getInternalVideoPath()));

            mRcAdapter.notifyItemRemoved(mRcAdapter.getItemPosition(selectFeed)+ mRcAdapter.mHeaderSize);
            mFeedList.remove(selectFeed);
            mRcAdapter.setListItem(mFeedList);
            setNormalMode(false);

            setRemoveButtonLayoutState(REMOVE_LAYOUT_HIDE);

            BMGroovoVideoManager.getInstance().savePublicGroovoVideos(mFeedList);
        }
        else {
            // Reached when no video is selected, for example when the remove button is pressed
            // outside remove mode.
            Log.w(TAG, "error groovo is not selected...: " + mRcAdapter.getItemCount());
        }

    }

    /**
     * Animates the view's height from its current height to targetHeight with a decelerating
     * curve. It writes the layout height and requests layout on each frame. The view is made
     * visible first so the growth can be seen; from 0 to 300 the height climbs fast and slows near
     * 300.
     */
    public static void expand(final View view, int duration, int targetHeight) {

        int prevHeight  = view.getHeight();

        view.setVisibility(View.VISIBLE);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(prevHeight, targetHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.getLayoutParams().height = (int) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

    /**
     * Shows the profile tooltip only while the tutorial flag is unset, then sets the flag, so
     * later resumes skip it.
     */
    public void showTooltip()
    {
        if ((BMAppManager.getInstance().isSeenProfilTutorial() == false  )) {
            String toolTipMessage = getString(R.string.TRY_MAKING_SOME);
            BMUIUtils.toolTipPopup(getContext(), toolTipMessage, BMUIUtils.TOOLTIP_MODE_PROFILE);
            BMAppManager.getInstance().setSeenProfileTutorial(true);
        }
    }

    /**
     * While the purchase state is READY, only the spinner shows and no ad is requested. Otherwise,
     * premium users get no banner, and every other user gets the banner with a fresh loadAd on
     * each resume.
     */
    private void updateAdReload() {
        if(BMInAppManager.getInstance().mPurchaseState  == BMInAppManager.PURCHASE_SATAE.READY)
        {
            mAdProgressBar.setVisibility(View.VISIBLE);
        }
        else {
            mAdProgressBar.setVisibility(View.GONE);

            if (BMInAppManager.getInstance().isPremium())
                bannerContainer.setVisibility(View.GONE);
            else {
                bannerContainer.setVisibility(View.VISIBLE);
                adView.loadAd();
            }
        }
    }
}
