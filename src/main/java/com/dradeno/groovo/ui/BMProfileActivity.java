/*
 * Shows one user's profile: a header with the user's details above a two-column grid of their
 * videos, with follow, block and navigation actions. onCreate takes the profile from the launching
 * intent, draws the header and starts profileFeedAsyncTask. That task fetches the profile and one
 * page of videos in the background, then hands them to updateProfileUI and setProfileFeedUI on the
 * main thread. mUserItem, mFeedList and the paging cursor mFeedListAfter are shared by the tasks,
 * the adapter callbacks and onResume, which refetches the profile with RxJava each time the screen
 * resumes. Further pages load through onLoadMore, and a right swipe anywhere closes the screen.
 */
package com.dradeno.groovo.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMGroovoVideo;
import com.dradeno.groovo.data.BMProfile;
import com.dradeno.groovo.data.BMResult;
import com.dradeno.groovo.manager.BMAppManager;
import com.dradeno.groovo.manager.BMDradenoManager;
import com.dradeno.groovo.ui.adapter.BMUserProfileAdapter;
import com.dradeno.groovo.ui.common.BMActivity;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;
import com.dradeno.groovo.ui.interfaceCallback.BMDefaultPopupListener;
import com.dradeno.groovo.ui.interfaceCallback.BMTouchInterface;
import com.dradeno.groovo.ui.widget.BMOnTouchListener;
import com.dradeno.groovo.ui.widget.BMToastBar;
import com.dradeno.groovo.utils.BMUtils;
import com.dradeno.groovo.utils.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.function.Function;

import org.json.JSONObject;

/**
 * Implements three listener interfaces, so toolbar button clicks, adapter item clicks and
 * load-more requests, and swipe gestures all call back into this activity.
 */
public class BMProfileActivity extends BMActivity implements View.OnClickListener,
        BMAdapterInterface.OnRecyclerAdapterListener, BMTouchInterface.OnSwipeTouchListener {
    private static final String TAG = BMProfileActivity.class.getSimpleName();

    TextView toolbaTitletTxt;
    ImageView backgrondImage;
    SwipeRefreshLayout mSwipeRefreshLayout;
    RecyclerView mRecyclerView;
    BMUserProfileAdapter mRcAdapter;
    /**
     * Selects between two layouts: with 12 the toolbar's more button is hidden and the feed task
     * uses BMAppManager's profile, while any other value shows the button and fetches the profile
     * through BMDradenoManager. onCreate sets it to 13 before the adapter is built, so the adapter
     * receives 13, not this initial 12.
     */
    int profileViewType = 12;
    /**
     * Feed items shown by the adapter; setProfileFeedUI replaces this reference on refresh, so
     * every new list is passed to the adapter again through setListItem.
     */
    ArrayList<BMGroovoVideo> mFeedList = new ArrayList<BMGroovoVideo>();
    /**
     * Paging cursor returned by the last successful feed request; a refresh clears it so the first
     * page is fetched, and onLoadMore sends nothing while it is null.
     */
    String mFeedListAfter;

    /**
     * Starts as an empty profile that is handed to the adapter; onCreate then replaces it with the
     * intent's profile, and the feed task and onResume later replace it with the fetched one.
     */
    BMProfile mUserItem = new BMProfile();

    /**
     * Lives for one gesture: created on ACTION_DOWN and dropped after ACTION_UP, so each swipe is
     * judged from its own down and up events.
     */
    BMOnTouchListener bmOnTouchListener = null;

    /**
     * Base addresses; the user's stored handle is appended to each to build the page opened in
     * BMSocialWebViewActivity.
     */
    String mInstagramURL = "http://instagram.com/";
    String mSoundcloudURL = "http://soundcloud.com/";
    String myoutubeURL = "http://youtube.com/user/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Intent getIntent = getIntent();
        // getSerializableExtra returns null when the extra is absent; setProfileUI and the refresh
        // listener check for that case.
        BMProfile profileItem = (BMProfile)getIntent.getSerializableExtra("KEY_EXTRA_PROFILE_DATA");

        BMAppManager.getInstance();
        profileViewType = 13;

        backgrondImage = (ImageView) findViewById(R.id.background_iv);

        // 새로고침
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_profile_layout);

        // 프로필 컨텐츠 뷰
        mRecyclerView = (RecyclerView) findViewById(R.id.profileRecycleView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        // Two spans.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);

        // create an Object for Adapter
        mRcAdapter = new BMUserProfileAdapter(mRecyclerView, mFeedList, mUserItem, profileViewType);
        // set the adapter object to the Recyclerview
        mRecyclerView.setAdapter(mRcAdapter);
        // Item clicks and load-more requests from the adapter arrive at onAdapterItemClick and
        // onLoadMore.
        mRcAdapter.setOnRecyclerAdapterListener(this);

        // Assigned after the adapter was built, so the adapter still holds the empty profile until
        // setProfileUI passes this one on.
        mUserItem = profileItem;

        // 액션바 설정
        setToolbar();

        // 프로파일 정보UI
        setProfileUI();

        // 해당 유저의 그루보비디오 를 가져온다
        new profileFeedAsyncTask(mUserItem, true).execute();

        // Pull-to-refresh reloads the profile and the first page of the feed; the spinner is
        // stopped in the task's onPostExecute.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mUserItem != null) {
                    new profileFeedAsyncTask(mUserItem, true).execute();
                }
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so on first launch the profile is fetched here as well
        // as by the feed task.
        loadAndUpdateProfile();
    }

    public void setToolbar() {

        // The title shows the profile's name, or nothing when it is unknown; this reads mUserItem,
        // so it runs only after onCreate has assigned it.
        toolbaTitletTxt = (TextView) findViewById(R.id.toolbar_title_text);
        ImageButton leftBtn = (ImageButton) findViewById(R.id.toolbar_left_btn);
        ImageButton rightBtn = (ImageButton) findViewById(R.id.toolbar_right_btn);

        toolbaTitletTxt.setText("");
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setBackgroundResource(R.drawable.back);
        leftBtn.setOnClickListener(this);

        if (mUserItem != null && mUserItem.name != null) {
            toolbaTitletTxt.setText(mUserItem.name);
        } else {
            toolbaTitletTxt.setText("");
        }

        if (profileViewType == 12) {
            rightBtn.setVisibility(View.GONE);
        } else {
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setBackgroundResource(R.drawable.moreoption);
            rightBtn.setOnClickListener(this);
        }

    }


    /**
     * Sees every touch before the child views do, so a swipe is detected over the whole screen.
     * ACTION_DOWN starts a new BMOnTouchListener with this activity as its swipe callback, and
     * ACTION_UP hands that listener the release and then clears it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // 스와이프 제스처 감지
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {

                bmOnTouchListener = new BMOnTouchListener().setOnSwipeTouchListener(this).onTouch(ev);

                break;
            }
            case MotionEvent.ACTION_UP: {
                // An ACTION_UP with no recorded ACTION_DOWN is ignored.
                if (bmOnTouchListener != null)
                {
                    bmOnTouchListener.onTouch(ev);
                }
                bmOnTouchListener = null;

                break;
            }
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                break;
        }

        // The event is always passed on, so scrolling, pull-to-refresh and clicks still receive it
        // after swipe detection.
        return super.dispatchTouchEvent(ev);

    }

    @Override
    public void onSwipeRight() {
        Log.v(TAG, "onSwipeRight ");

        // A right swipe closes the profile, like the back button.
        finish();
    }

    @Override
    public void onSwipeLeft() {
        Log.v(TAG, "onSwipeLeft ");
    }

    @Override
    public void onSwipeTop() {
        Log.v(TAG, "onSwipeTop ");
    }

    @Override
    public void onSwipeBottom() {
        Log.v(TAG, "onSwipeBottom ");
    }

    /**
     * Left empty; pull-to-refresh is handled by the listener set on mSwipeRefreshLayout in
     * onCreate.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onAdapterItemClick(View v, int position) {
        Log.v(TAG, "OnAdapterItemClick View " + v.getId());

        Intent intent = null;

        // Dispatches by the clicked view's id. The cases mix fixed numbers
        // (BMUIUtils.ARTIST_PROFILE_TRACK_VIEW_ID and 11) with layout ids of header controls;
        // position is the adapter position that comes with the click.
        switch (v.getId()) {
            case BMUIUtils.ARTIST_PROFILE_TRACK_VIEW_ID:

                Log.e(TAG, "OnAdapterItemClick View ARTIST_PROFILE_TRACK_VIEW_ID");
                Pair<Integer, ArrayList<BMGroovoVideo>> trimmList = BMUtils.trimListWithIndex(position, mFeedList);

                Integer subPosition = trimmList.first;
                ArrayList<BMGroovoVideo> trimmedList = trimmList.second;

                intent = new Intent(this, BMDetailArtistActivity.class);

                // Opens the artist detail screen at its first item, highlighting the track at this
                // position in the profile's artistMusicList, so here position indexes that list
                // rather than mFeedList.
                intent.putExtra("KEY_EXTRA_DETAIL_DATA_POSITION", 0);
                intent.putExtra("KEY_EXTRA_DETAIL_HILIGHT_TRACK", mUserItem.artistMusicList.get(position).track);
                intent.putExtra("KEY_EXTRA_DETAIL_VIEWTYPE", 22);

                startActivity(intent);

                break;
            case 11:

                // trimListWithIndex returns a sublist of mFeedList together with the clicked
                // item's index inside it. The detail screen receives that sublist and index along
                // with the current cursor, the view type and the profile.
                Pair<Integer, ArrayList<BMGroovoVideo>> trimmList2 = BMUtils.trimListWithIndex(position, mFeedList);

                Integer subPosition2 = trimmList2.first;
                ArrayList<BMGroovoVideo> trimmedList2 = trimmList2.second;


                intent = new Intent(this, BMDetailArtistActivity.class);

                intent.putExtra("KEY_EXTRA_DETAIL_LIST_AFTER", mFeedListAfter);
                intent.putParcelableArrayListExtra("KEY_EXTRA_GROOVO_LIST", trimmedList2);
                intent.putExtra("KEY_EXTRA_DETAIL_DATA_POSITION", subPosition2);
                intent.putExtra("KEY_EXTRA_DETAIL_VIEWTYPE", profileViewType);

                intent.putExtra("KEY_EXTRA_PROFILE_DATA", mUserItem);

                startActivity(intent);

                break;
            case R.id.following_ly: {

                intent = new Intent(getApplicationContext(), BMFollowingActivity.class);
                intent.putExtra("KEY_EXTRA_PROFILE_DATA", mUserItem);
                intent.putExtra("KEY_EXTRA_VIEW", profileViewType);
                startActivity(intent);
                break;
            }
            case R.id.followers_ly: {

                intent = new Intent(getApplicationContext(), BMFollowerProfileActivity.class);
                intent.putExtra("KEY_EXTRA_PROFILE_DATA", mUserItem);
                intent.putExtra("KEY_EXTRA_VIEW", profileViewType);
                startActivity(intent);
                break;
            }
            case R.id.starred_track_ly: {
                /*If count of starred is zero then no activity*/
                if(mUserItem != null && mUserItem.count != null) {
                    // A null profile or null counts also open nothing.
                    if (mUserItem.count.track > 0) {
                        intent = new Intent(this, BMStarredTrackActivity.class);
                        intent.putExtra("KEY_EXTRA_PROFILE_DATA", mUserItem);
                        intent.putExtra("KEY_EXTRA_VIEW", profileViewType);
                        startActivity(intent);
                    }
                }

                break;
            }
            case R.id.follow_btn: {
                // A followed user is unfollowed only after the confirmation popup.
                if (v.isSelected()) {
                    // The popup runs the unfollow task only when its unfollow button is pressed.
                    popupUnFollow(v, mUserItem);
                } else {
                    // Follows at once; the button becomes selected only after the request
                    // succeeds.
                    new BookmarkProfileAsyncTask(true, mUserItem, v).execute();
                }
                break;
            }
            case R.id.user_vids_ly:{
                intent = new Intent(this, BMUserVideosActivity.class);
                intent.putExtra("KEY_EXTRA_USERVIDS_PROFILE", mUserItem);
                startActivity(intent);
                break;
            }

            case R.id.userImageBtn: {
                // Without a profile image URL the tap does nothing.
                if (mUserItem.profile_url != null) {
                    intent = new Intent(this, BMProfileZoomImageActivity.class);
                    intent.putExtra("KEY_EXTRA_PROFILE_DETAIL_IMAGE_DATA", mUserItem.profile_url);
                    startActivity(intent);
                }

            }
            break;
            case R.id.instaBtn: {


                intent = new Intent(this, BMSocialWebViewActivity.class);

                String filePath = mInstagramURL + mUserItem.instagram;

                intent.putExtra("KEY_EXTRA_SOCAIL_ID", filePath);

                startActivity(intent);
            }

            break;
            case R.id.cloudBtn: {

                intent = new Intent(this, BMSocialWebViewActivity.class);

                String filePath = mSoundcloudURL + mUserItem.soundcloud;

                intent.putExtra("KEY_EXTRA_SOCAIL_ID", filePath);

                startActivity(intent);

            }

            break;
            case R.id.youtubeBtn: {

                intent = new Intent(this, BMSocialWebViewActivity.class);

                // For YouTube the handle goes under the /user/ path of the base address.
                String filePath = myoutubeURL + mUserItem.youtube;

                intent.putExtra("KEY_EXTRA_SOCAIL_ID", filePath);

                startActivity(intent);
            }

            break;
            default:
                break;
        }

    }

    @Override
    public void onLoadMore() {
        Log.d("onLoadMore :: ", "");
        if (mUserItem != null)
        {
            // A null cursor means either no page has loaded yet or the last page returned none, so
            // no request is sent.
            if (mFeedListAfter != null) {
                // refresh=false makes the results append to the list instead of replacing it.
                new profileFeedAsyncTask(mUserItem, false).execute();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left_btn:
                onBackPressed();
                break;
            case R.id.toolbar_right_btn:

                // The more-options menu has a single entry here, blocking this user.
                moreOptionPopup(1, new String[]{getString(R.string.BLOCK_THIS_USER)}, mUserItem);

                break;
            default:
                break;
        }
    }


    //----------------------------------------------------------------------------------------------
    // Unfollow 팝업
    //----------------------------------------------------------------------------------------------
    private void popupUnFollow(View v, BMProfile tag) {


        // Builds a custom confirmation dialog showing the user's picture and name; v is the follow
        // button that was tapped.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.layout_dialog_unfollow
                , null);

        ImageView profileImage = (ImageView) popupView.findViewById(R.id.profile_image);
        TextView unfollowTxt = (TextView) popupView.findViewById(R.id.unfollow_text);

        // A missing profile image falls back to the large empty-profile drawable; both are cropped
        // to a circle.
        if (tag.profile_url == null) {
            GlideApp.with(getApplicationContext())
                    .load(getResources().getDrawable(R.drawable.profile_empty_big, getTheme()))
                    .centerCrop()
                    .circleCrop()
                    .into(profileImage);

        } else {
            GlideApp.with(getApplicationContext())
                    .load(tag.profile_url)
                    .centerCrop()
                    .circleCrop()
                    .into(profileImage);

        }

        // UNFOLLOW_4 is a format string that takes the user's name.
        String unfollowString = String.format(getResources().getString(R.string.UNFOLLOW_4), tag.name);

        unfollowTxt.setText(unfollowString);


        Button cancelBtn = (Button) popupView.findViewById(R.id.cancel_btn);
        Button unFollowBtn = (Button) popupView.findViewById(R.id.unfollow_btn);


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(popupView);
        // Not cancelable, so back or an outside tap cannot close it; only the two buttons do.
        builder.setCancelable(false);
        final AlertDialog unfollowDialog = builder.create();

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                unfollowDialog.dismiss();
            }
        });

        unFollowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passing the tapped button lets the task switch its label back to FOLLOW when the
                // request succeeds.
                BookmarkProfileAsyncTask asyncTask = new BookmarkProfileAsyncTask(false, tag, v);
                asyncTask.execute();

                unfollowDialog.dismiss();
            }
        });


        unfollowDialog.show();

    }

    //----------------------------------------------------------------------------------------------
    // Follow / Unfollow 버튼 상태
    //----------------------------------------------------------------------------------------------
    public void setFollowBtn(View v, boolean following) {

        // Expects the follow button, which is a TextView. Its selected state is the follow flag
        // that onAdapterItemClick reads to choose between following and unfollowing.
        TextView followBtnTxt = (TextView) v;
        followBtnTxt.setSelected(following);

        if (followBtnTxt.isSelected()) {
            followBtnTxt.setText(R.string.FOLLOWING);
        } else {
            followBtnTxt.setText(R.string.FOLLOW);
        }
    }

    //----------------------------------------------------------------------------------------------
    //  유저프로파일 UI 변경
    //----------------------------------------------------------------------------------------------
    public void setProfileUI() {


        if (mUserItem != null) {

            updateProfileUI(mUserItem);

        } else {


            // With no profile the adapter gets null and the feed is emptied, leaving the grid with
            // no videos.
            mRcAdapter.setUserItem(mUserItem);

            mFeedList.clear();
            mRcAdapter.setListItem(mFeedList);
            mRcAdapter.notifyDataSetChanged();

        }

    }


    //----------------------------------------------------------------------------------------------
    // 유저프로파일 UI 변경
    // Param
    //      BMProfile tag : 프로파일 정보
    //----------------------------------------------------------------------------------------------
    public void updateProfileUI(BMProfile tag) {


        // Header background minimum height: 400dp for artists in both layouts; otherwise 200dp
        // when profileViewType is 12 and 250dp for any other value.
        if (tag != null) {
            if (profileViewType == 12) {

                if (tag.isArtist()) {
                    backgrondImage.setMinimumHeight(BMUIUtils.getPxFromDp(this, 400));
                } else {
                    backgrondImage.setMinimumHeight(BMUIUtils.getPxFromDp(this, 200));
                }

            } else {

                if (tag.isArtist()) {
                    backgrondImage.setMinimumHeight(BMUIUtils.getPxFromDp(this, 400));
                } else {
                    backgrondImage.setMinimumHeight(BMUIUtils.getPxFromDp(this, 250));
                }
            }
        }


        // With the adapter's refresh flag set, a user with no cover image falls back to the
        // profile picture, then to plain black; without the flag only the cover is tried before
        // black. The feed task and onResume set the flag before calling here.
        if (mRcAdapter.getRefreshUserInfoFlag()) {

            // 배경 이미지
            if (tag.cover_url != null) {

                GlideApp.with(getApplicationContext())
                        .load(tag.cover_url)
                        .centerCrop()
                        .into(backgrondImage);

            } else {


                if (tag.profile_url != null) {

                    GlideApp.with(getApplicationContext())
                            .load(tag.profile_url)
                            .centerCrop()
                            .into(backgrondImage);

                } else {
                    backgrondImage.setImageResource(R.color.black);
                }
            }

        } else {
            // 배경 이미지
            if (tag.cover_url != null) {

                GlideApp.with(getApplicationContext())
                        .load(tag.cover_url)
                        .centerCrop()
                        .into(backgrondImage);


            } else {

                backgrondImage.setImageResource(R.color.black);
            }
        }

        // The toolbar title follows the newest profile, which may differ from the one the screen
        // was opened with.
        if (tag.name != null) {
            toolbaTitletTxt.setText(tag.name);
        } else {
            toolbaTitletTxt.setText("");
        }


        // In layout 12 a profile without counts is swapped for the one held by BMAppManager before
        // it reaches the adapter.
        if (profileViewType == 12)  // RecyclerView 갱신하기
        {
            if (tag.count == null) {
                tag = BMAppManager.getInstance().getProfile();
            }
        }

        mRcAdapter.setUserItem(tag);
        // Only position 0 is redrawn, leaving the feed items untouched.
        mRcAdapter.notifyItemChanged(0);


    }

    /**
     * 프로파일의 피드 UI 업데이트
     * Param
     * boolean refresh  :  새로 고침
     * ArrayList<BMGroovoVideo> list : 프로파일의 피드 List
     */
    public void setProfileFeedUI(boolean refresh, ArrayList<BMGroovoVideo> list) {

        if (refresh) {

            // The incoming list becomes mFeedList itself, so clearing it below also empties the
            // list the task returned.
            mFeedList = list;

            if (mUserItem != null && mUserItem.name != null) {


                mRcAdapter.setListItem(mFeedList);

                mRcAdapter.notifyDataSetChanged();

            } else {
                // Without a profile name the feed is shown empty even when videos were returned.
                mFeedList.clear();

                mRcAdapter.setListItem(mFeedList);

                mRcAdapter.notifyDataSetChanged();
            }
        } else  // Loading More
        {

            // Load more appends the new items and announces only the inserted range, shifted by
            // the adapter's header rows; for example, with mHeaderSize 1, 30 existing items and 30
            // new ones, the range starts at 31 and spans 30.
            int currSize = mFeedList.size();

            for (int i = 0; i < list.size(); i++) {
                mFeedList.add(list.get(i));
            }

            mRcAdapter.setListItem(mFeedList);
            mRcAdapter.notifyItemRangeInserted(currSize + mRcAdapter.mHeaderSize, list.size());
        }

    }

    // 유저프로파일  Feed Async Task
    private class profileFeedAsyncTask extends AsyncTask<Integer, Void, BMResult<BMGroovoVideo>> {
        /**
         * Loads the profile and one page of its feed off the main thread; refresh=true starts from
         * the first page and replaces the list, false appends the page after the current cursor.
         */
        private int mResult = 0;

        /**
         * The profile requested when the task was created; onPostExecute compares it with the
         * fetched one.
         */
        BMProfile mProfile;
        /**
         * Set in doInBackground and read in onPostExecute, which runs after doInBackground
         * finishes.
         */
        BMProfile mFetchedProfile;
        boolean mRefresh;  // 새로고침

        public profileFeedAsyncTask(BMProfile profile, boolean refresh)
        {
            mProfile = profile;
            mRefresh = refresh;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected BMResult<BMGroovoVideo> doInBackground(Integer... params) {

            // Runs off the main thread but writes the shared cursor: on refresh it clears
            // mFeedListAfter so the request below starts at the first page.
            if (mRefresh) {
                mFeedListAfter = null;
            }

            Log.d("getListItemData :: ", " after: " + mFeedListAfter);

            // With view type 13 the profile is fetched through BMDradenoManager; otherwise the
            // profile held by BMAppManager is used.
            if (profileViewType == 13) {

                mFetchedProfile = BMDradenoManager.getInstance().getUserProfile(mProfile);

            } else {

                mFetchedProfile = BMAppManager.getInstance().getProfile();

            }

            // Requests the fetched profile's feed from the current cursor, passing 30 as the
            // count.
            return BMDradenoManager.getInstance().getFeeds(mFetchedProfile, mFeedListAfter, 30);
        }

        @Override
        protected void onPostExecute(BMResult<BMGroovoVideo> result) {
            // The fetched profile replaces mUserItem even when the feed request failed.
            mUserItem = mFetchedProfile;

            // stopping swipe refresh
            mSwipeRefreshLayout.setRefreshing(false);

            if (!result.isSuccess()) {
                Log.e(TAG, "getFeed :   Fail ");
            }

            // The header is redrawn here only when a profile was fetched and its id differs from
            // the requested one, or none was requested.
            if (mUserItem != null && (mProfile == null || !mProfile.id.equals(mUserItem.id))) {
                mRcAdapter.setRefreshUserInfoFlag(true);

                // 프로파일 UI 업데이트
                updateProfileUI(mUserItem);
            }



            // On failure the feed list is left as it was and the cursor is not advanced.
            if (!result.isSuccess()) {
                return;
            }

            // 프로파일 피드 UI  업데이트
            setProfileFeedUI(mRefresh, result.datas);

            // Updating the current Paging flag
            mFeedListAfter = result.after;

        }
    }

    /**
     * Bookmark Async Task
     */
    private class BookmarkProfileAsyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Follows or unfollows one profile off the main thread, then updates the button that
         * started it.
         */
        BMProfile mProfile;
        /**
         * true follows and false unfollows; on success the same value is stored in
         * mUserItem.bookmarked and in the button's selected state.
         */
        boolean mIsBookmark = false;
        View mView;

        public BookmarkProfileAsyncTask() {


        }

        public BookmarkProfileAsyncTask(boolean isBookmark, BMProfile profile, View v) {

            Log.i("BookmarkProfileAsyncTask ", "isBookmark  :: " + isBookmark);

            mProfile = profile;
            mIsBookmark = isBookmark;
            mView = v;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            return BMDradenoManager.getInstance().setBookmarkProfile(mIsBookmark, mProfile);

        }

        @Override
        protected void onPostExecute(Boolean result) {

            Log.i("BookmarkProfileAsyncTask ", "result  :: " + result);

            // On failure nothing changes on screen, so the button keeps its old state.
            if (result) {
                Log.v(TAG, "setBookmarkProfile :  Success");

                // UI update
                mUserItem.bookmarked = mIsBookmark;
                setFollowBtn(mView, mIsBookmark);

            } else {
                Log.e(TAG, "setBookmarkProfile :   Fail ");
            }
        }
    }

    /**********  More Option Dialog Pop-up 처리 ****************/
    public void moreOptionPopup(int type, String[] arrStr, BMProfile profile) {
        // Shows the labels as a plain list. The tapped entry is matched by its text against
        // BLOCK_THIS_USER, not by its position, so the order of arrStr does not decide the action.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(arrStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Log.v(TAG, "moreOptionPopup :  which  :: " + which);

                if (getApplicationContext().getResources().getString(R.string.BLOCK_THIS_USER)
                        .equals(arrStr[which])) {

                    blockUserPopup(profile);

                }


            }
        });

        AlertDialog morePopup = builder.create();
        morePopup.show();
    }

    private void blockUserPopup(BMProfile profile) {


        // Asks for confirmation with the user's name filled into BY_BLOCKING_THIS; only OK starts
        // the block request, and cancel does nothing.
        BMUIUtils.defaultMessagePopup(this,
                String.format(getResources().getString(R.string.BY_BLOCKING_THIS), profile.name),
                new BMDefaultPopupListener.DefaultPopupListener() {

                    @Override
                    public void onOkPopupButtonClickListener() {

                        BlockUserAsyncTask asyncTask = new BlockUserAsyncTask(profile);
                        asyncTask.execute();

                    }

                    @Override
                    public void onCancelPopupButtonClickListener() {

                    }
                });

    }

    private class BlockUserAsyncTask extends AsyncTask<Void, Void, BMResult<JSONObject>> {
        BMProfile mProfile;

        public BlockUserAsyncTask(BMProfile profile) {
            mProfile = profile;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected BMResult<JSONObject> doInBackground(Void... params) {

            // Sends the block request for mProfile through BMDradenoManager off the main thread.
            return BMDradenoManager.getInstance().blockUser(mProfile);
        }

        @Override
        protected void onPostExecute(BMResult<JSONObject> result) {

            // Success shows a short toast naming the blocked user; failure is only logged, and the
            // profile screen stays open either way.
            if (result.isSuccess()) {
                Log.v(TAG, "blockUser :  Success");

                String middOfText = String.format(getResources().getString(R.string.YOUVE_BLOCKED), mProfile.name);
                showToastBar(middOfText);
            } else {
                Log.e(TAG, "blockUser :   Fail ");
            }
        }
    }

    /**
     * Captures the current profile, fetches a fresh copy through BMDradenoManager on an I/O
     * thread, and applies it on the main thread. It sets the adapter's refresh flag first, so
     * updateProfileUI may fall back to the profile picture as the background.
     */
    private void loadAndUpdateProfile() {
        Log.d(TAG, "profile: " + mUserItem);
        BMProfile profile = mUserItem;
        Function<BMProfile, BMProfile> getUserProfile = userProfile -> BMDradenoManager.getInstance().getUserProfile(userProfile);
        // In RxJava 2, fromCallable treats a null return as an error, so a null result reaches the
        // error handler and mUserItem is kept.
        Observable.fromCallable(() -> getUserProfile.apply(profile))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userProfile -> {
                    mUserItem = userProfile;
                    mRcAdapter.setRefreshUserInfoFlag(true);
                    updateProfileUI(mUserItem);
                }, throwable -> Log.e(TAG, "getUserProfile :   Fail "));

    }


    //----------------------------------------------------------------------------------------------
    // Toast Bar 표시
    //----------------------------------------------------------------------------------------------
    public void showToastBar(String text) {

        // BMToastBar shows the text for its short duration.
        BMToastBar.makeText(this, text, BMToastBar.LENGTH_SHORT).show();

    }
}
