/*
 * Shows one posted video's header (poster, thumbnail, badges, counts) above a paged list of the
 * people who reacted to or reshared it. The video comes in as an intent extra and fills the header
 * at once. Fresh feed info and the first list page are then fetched on RxJava io threads and
 * applied on the main thread. Paging is driven by the server cursor in mAfter: a refresh resets it
 * and replaces the list, while load-more appends to it. Adapter clicks open profile screens or
 * toggle a bookmark through a background task.
 */
package com.dradeno.groovo.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMGroovoVideo;
import com.dradeno.groovo.data.BMProfile;
import com.dradeno.groovo.data.BMReactPersonInfo;
import com.dradeno.groovo.data.BMResult;
import com.dradeno.groovo.manager.BMDradenoManager;
import com.dradeno.groovo.ui.adapter.BMReactsReshareProfileAdapter;
import com.dradeno.groovo.ui.common.BMActivity;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;
import com.dradeno.groovo.ui.interfaceCallback.BMServerCallback;
import com.dradeno.groovo.utils.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * All click, server and adapter events route to this activity, so the callbacks below share its
 * fields directly.
 */
public class BMReactsActivity extends BMActivity implements  View.OnClickListener, BMServerCallback.OnReactsListener, BMAdapterInterface.OnRecyclerAdapterListener {

    private static final String TAG = BMReactsActivity.class.getSimpleName();


    TextView mToolbaTitletTxt;
    LinearLayout postedbyLayout ,highlight_ly ,featured_ly ;
    TextView  likes_tv,reshares_tv,views_tv  ;
    ImageView feedThumnailIv,crownIcon,postedbyImageBtn ;
    TextView postedbyName,postedbyTitle;
    RecyclerView recyclerView;
    BMReactsReshareProfileAdapter mRcAdapter  ;
    /**
     * Starts as the intent extra and is replaced by the fetched copy once getFeedInfo succeeds;
     * later requests and the poster click use whatever value it holds then.
     */
    BMGroovoVideo mPostedVideo ;
    /**
     * The same list the adapter shows, so adapter positions index straight into it in
     * onAdapterItemClick.
     */
    List<BMReactPersonInfo> mResharesList;
    BMResult<BMReactPersonInfo> resultResharedList  ;
    /**
     * Server paging cursor: null before the first page and after a refresh; onLoadMore only asks
     * for more while it is non-null.
     */
    String mAfter ;
    /**
     * Collects every subscription so onDestroy can cancel them all at once.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reacts);

        postedbyLayout = (LinearLayout) findViewById(R.id.postedby_ly);
        feedThumnailIv = (ImageView) findViewById(R.id.feed_thumnail_iv);
        postedbyImageBtn = (ImageView) findViewById(R.id.postedbyImageBtn);
        crownIcon = (ImageView)findViewById(R.id.crown_badge);
        postedbyName = (TextView) findViewById(R.id.postedbyName);
        postedbyTitle = (TextView) findViewById(R.id.postedbyTitle);
        postedbyTitle.setVisibility(View.GONE);

        featured_ly = (LinearLayout)findViewById(R.id.featured_ly);
        highlight_ly = (LinearLayout)findViewById(R.id.highlight_ly);
        reshares_tv = (TextView) findViewById(R.id.reshares_tv);
        views_tv = (TextView) findViewById(R.id.views_tv);
        likes_tv = (TextView) findViewById(R.id.likes_tv);
        recyclerView = (RecyclerView) findViewById(R.id.reshareListRecycleView);

        postedbyLayout.setOnClickListener(this);



        // Without the extra, mPostedVideo stays null, the header is left unfilled here and both
        // fetches are handed null.
        mPostedVideo = getIntent().getParcelableExtra("KEY_EXTRA_DETAIL_DATA");
        if(mPostedVideo != null ) {
                updatePostedProfileInfoUI(mPostedVideo);
        }
        // Runs after the extra-based update, so both badges stay hidden until the fetched feed
        // info applies its flags again.
        featured_ly.setVisibility(View.GONE);
        highlight_ly.setVisibility(View.GONE);


        // Must follow the mPostedVideo assignment so the title can use its totals; the title view
        // is also bound only here, which is why the earlier header update skipped the title.
        setToolbar();

        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        // A single-span vertical staggered grid lays the items out as a plain one-column list.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);


        mResharesList = new ArrayList<>();
        mRcAdapter = new BMReactsReshareProfileAdapter(mResharesList, recyclerView);
        mRcAdapter.setOnRecyclerAdapterListener(this);
        recyclerView.setAdapter(mRcAdapter);

        // Both requests start together and neither waits for the other, so the list request may
        // read either the extra's video or the refreshed one.
        loadAndUpdateFeedInfo();
        loadAndUpdateReactList(true);
    }

    @Override
    protected void onDestroy() {
        // Disposing pending subscriptions keeps result callbacks from touching views of a
        // destroyed activity.
        mDisposables.clear();
        super.onDestroy();
    }

    public void setToolbar() {
        mToolbaTitletTxt = (TextView) findViewById(R.id.toolbar_title_text);
        ImageButton toolbar_Leftbtn = (ImageButton) findViewById(R.id.toolbar_left_btn);
        ImageButton toolbar_Rightbtn = (ImageButton) findViewById(R.id.toolbar_right_btn);



        if (mPostedVideo != null && mPostedVideo.total != null) {
            // Example: 100 views, 5 reshares and 20 likes give 125, which picks the plural form
            // and is also the number put into the title.
            int totalCount = mPostedVideo.total.view_count + mPostedVideo.total.reshare_count + mPostedVideo.total.like_count;
            String displayTotalCount = BMUIUtils.makeStringComma((totalCount+"").replace(",", ""));
            mToolbaTitletTxt.setText(getResources().getQuantityString(R.plurals.REACT, totalCount, totalCount));
        }


        toolbar_Leftbtn.setVisibility(View.VISIBLE);
        toolbar_Leftbtn.setBackgroundResource(R.drawable.back);
        toolbar_Leftbtn.setOnClickListener(this);

        // INVISIBLE rather than GONE keeps the button's space so the title stays in place.
        toolbar_Rightbtn.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left_btn:
                finish();
                break;
            case R.id.postedby_ly:
                Log.v("onClick ", "postedbyLayout ");
                Intent intent = new Intent(BMReactsActivity.this, BMProfileActivity.class);
                // Opens the poster of the current mPostedVideo, which may already be the refreshed
                // copy.
                intent.putExtra("KEY_EXTRA_PROFILE_DATA",mPostedVideo.posted_by);
                startActivity(intent);

            break ;
        }
    }



    private void loadAndUpdateFeedInfo() {
        // fromCallable defers the blocking manager call until subscription; subscribeOn moves it
        // to an io thread and observeOn brings the result back to the main thread for view
        // updates.
        Observable<BMResult<BMGroovoVideo>> call = Observable.fromCallable(() -> {
            Log.d(TAG, "try get feed");
            return BMDradenoManager.getInstance().getFeedInfo(mPostedVideo);
        });
        mDisposables.add(call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bmFeedsResult -> {
                    // An unsuccessful result leaves the header as it was, and a thrown error is
                    // only logged.
                    if (bmFeedsResult.isSuccess()) {
                        mPostedVideo = bmFeedsResult.data;
                        updatePostedProfileInfoUI(mPostedVideo);
                    }
                }, throwable -> Log.e(TAG, "getFeedInfo : Fail")));
    }
    private void loadAndUpdateReactList(boolean isRefresh) {
        // Resetting the cursor makes the request start again from the first page.
        if (isRefresh) {
            mAfter =  null ;
        }


        // mAfter is read when the callable runs, so it is the cursor left by the last successful
        // load.
        Observable<BMResult<BMReactPersonInfo>> call = Observable.fromCallable(() ->
                BMDradenoManager.getInstance().getReshareProfileList(mPostedVideo,30,mAfter));
        mDisposables.add(call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {

                        if (result.isSuccess()) {

                            ArrayList<BMReactPersonInfo> resultList = result.datas;
                            // A refresh swaps in the server's list object, so setListItem below is
                            // what keeps the adapter on the same list as mResharesList.
                            if(isRefresh){
                                mResharesList = resultList;
                            }
                            else{
                                // Example: a first page of 30 followed by a load-more of 30 leaves
                                // 60 entries in order.
                                for(int i = 0; i < resultList.size() ; i++){
                                    mResharesList.add(resultList.get(i));
                                }
                            }
                            // Stores the next cursor; a null one stops further onLoadMore
                            // requests.
                            mAfter = result.after;
                            mRcAdapter.setListItem(mResharesList);
                            mRcAdapter.notifyDataSetChanged();
                            mRcAdapter.setLoaded();



                        } else {
                            Log.d(TAG,"faile to load");
                        }
                }, throwable -> Log.e(TAG, "getReshareProfileList : Fail")));
    }


    /**
     * Both server callbacks only log their argument.
     */
    @Override
    public void onProstedbyUserListener(BMProfile bmProfile) {
        Log.v("onProstedbyUserListener ", "bmProfile ::  "  + bmProfile);
    }
    @Override
    public void onResharedListListener(ArrayList<BMProfile> resharedList) {
        Log.v("onResharedListListener ", "resharedList ::  "  + resharedList);

    }
    /**
     * Needs a non-null video with a non-null posted_by; it is called from onCreate only when the
     * extra is present and after a successful feed fetch.
     */
    public void updatePostedProfileInfoUI(BMGroovoVideo postedVideo) {

        BMProfile bmProfile = postedVideo.posted_by;
        if (bmProfile.isArtist()) {
            crownIcon.setVisibility(View.VISIBLE);
        } else {
            crownIcon.setVisibility(View.GONE);
        }

        // centerCrop followed by circleCrop fills the avatar view and then rounds it.
        GlideApp.with(getApplicationContext()).load(bmProfile.profile_url)
                .centerCrop().circleCrop()
                .into(postedbyImageBtn);
        postedbyName.setText(getResources().getString(R.string.POSTED_BY_2, bmProfile.name));


        // With no thumbnail URL the view becomes INVISIBLE, keeping its layout space.
        if (postedVideo.thumbnail_url != null) {

            feedThumnailIv.setVisibility(View.VISIBLE);
            GlideApp.with(getApplicationContext()).load(postedVideo.thumbnail_url).centerCrop().into(feedThumnailIv);


        } else {
            feedThumnailIv.setVisibility(View.INVISIBLE);
        }

        if(postedVideo.featured ==true){
            featured_ly.setVisibility(View.VISIBLE);
        }
        else{
            featured_ly.setVisibility(View.GONE);
        }

        if(postedVideo.is_artist_highlighted ==true){
            highlight_ly.setVisibility(View.VISIBLE);
        }
        else{
            highlight_ly.setVisibility(View.GONE);
        }

        // The three counts are shown as plain numbers, with no comma grouping.
        if(postedVideo != null && postedVideo.total != null){
            String reshareCount = postedVideo.total.reshare_count + "";
            reshares_tv.setText(reshareCount);
            String viewCount = postedVideo.total.view_count + "";
            views_tv.setText(viewCount);
            String likeCount = postedVideo.total.like_count + "";
            likes_tv.setText(likeCount);
        }

        // During the first call from onCreate the title view is still null, so setToolbar fills
        // the title instead.
        if(mToolbaTitletTxt != null && postedVideo.total != null) {


            int totalCount = postedVideo.total.view_count + postedVideo.total.reshare_count + postedVideo.total.like_count;
            String displayTotalCount = BMUIUtils.makeStringComma((totalCount + "").replace(",", ""));
            mToolbaTitletTxt.setText(getResources().getQuantityString(R.plurals.REACT, totalCount, totalCount));
        }
    }

    @Override
    public void onAdapterItemClick(View v, int position) {
        final int id = v.getId();
        switch (id) {
            // The profile row and the reshare row both open the reacting person's own profile.
            case R.id.reshare_profile_ly:
                Log.v(TAG, "onclic username_ly ");
                BMReactPersonInfo info = mResharesList.get(position) ;

                Intent intent = new Intent(BMReactsActivity.this, BMProfileActivity.class);
                intent.putExtra("KEY_EXTRA_PROFILE_DATA",info.profile);
                startActivity(intent);



                break;

            case R.id.reshare_ly:{
                Log.v(TAG, "onclick reshare_ly ");
                BMReactPersonInfo resharedPerson = mResharesList.get(position) ;
                Intent intentReshareProfile = new Intent(BMReactsActivity.this, BMProfileActivity.class);
                intentReshareProfile.putExtra("KEY_EXTRA_PROFILE_DATA",resharedPerson.profile);
                startActivity(intentReshareProfile);

                break;
            }

            case R.id.starred_btn:
                // The tag holds the button's current bookmark state as set by setFollowingBtn, so
                // the task asks for the opposite; the cast needs a Boolean tag already on the
                // view.
                new BookmarkProfileAsyncTask(!(boolean)v.getTag(), mResharesList.get(position).profile,v).execute();

                break;

            // Unlike the rows above, this opens the profile the entry was reshared from.
            case R.id.reshares_by_ly:
                Log.v(TAG, "onclick reshares_by_ly ");
                BMReactPersonInfo info2 = mResharesList.get(position) ;
                Intent intent2 = new Intent(BMReactsActivity.this, BMProfileActivity.class);
                intent2.putExtra("KEY_EXTRA_PROFILE_DATA",info2.reshared_from);
                startActivity(intent2);
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // A null cursor ends paging.
        if (mAfter != null) loadAndUpdateReactList(false);
    }

    @Override
    public void onRefresh() {
        // Reloads from the first page and replaces the whole list.
        loadAndUpdateReactList(true);

    }



    /**
     * doInBackground runs the manager call off the main thread and onPostExecute updates the
     * clicked button on the main thread.
     */
    private class BookmarkProfileAsyncTask extends AsyncTask<Void, Void, Boolean> {

        boolean mIsBookmark = false ;
        BMProfile mProfile ;
        View mView ;
        public BookmarkProfileAsyncTask() {
            super();

        }
        public BookmarkProfileAsyncTask(boolean isBookmark, BMProfile profile,View v) {
            super();
            Log.i("BookmarkProfileAsyncTask ", "isBookmark  :: " + isBookmark);
            mProfile = profile ;
            mIsBookmark = isBookmark;
            mView = v ;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {


            return BMDradenoManager.getInstance().setBookmarkProfile(mIsBookmark,mProfile);

        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Example: clicking an unbookmarked star sends true; a true result selects the star,
            // while a false result sets it back to unbookmarked.
            Log.i("result ", "result  :: " + result);
            if (result == null) {
                Log.e("setBookmarkProfile ", "setBookmarkProfile  null");
                return;
            }

            // result tells whether the server took the change, not the new state.
            setFollowingBtn(mView, result ? mIsBookmark : !mIsBookmark);
        }

    }
    /**
     * The selected state and the tag mirror whether the profile is bookmarked.
     */
    public void setFollowingBtn(View mStarredBtn,boolean isFollowing) {
        // The selected state drives the star's look, and the tag is read back on the next click to
        // choose the request.
        mStarredBtn.setSelected(isFollowing);
        mStarredBtn.setTag(isFollowing);
    }
    // Drops entries whose profile name equals the one directly before them.
    public ArrayList<BMReactPersonInfo> checkSameUserProfile(ArrayList<BMReactPersonInfo> list){
        ArrayList<BMReactPersonInfo> newList = new ArrayList<>();
        String duplicateUserName = "";
        // Only adjacent repeats are dropped: names A, A, B, A become A, B, A.
        for(int i = 0 ; i <list.size() ;i++){
            if(duplicateUserName.equals(list.get(i).profile.name)){

            }
            else {
                newList.add(list.get(i));
                duplicateUserName = list.get(i).profile.name;
            }
        }
        return newList;
    }
}
