/*
 * Shows the user's notifications in a paged list with pull-to-refresh, and opens whatever each
 * entry links to. onResume, a swipe and a sign-in notice each start NotiListAsyncTask in refresh
 * mode. That mode clears the paging cursor and fetches the first 50 entries. Scrolling to the end
 * runs the task in append mode, which passes the mNotiListAfter cursor to get the next page.
 * onPostExecute replaces or extends mNotiListItems, hands it to the adapter and toggles the empty
 * placeholder. Tapping an entry opens a profile, the single-video screen, an email chooser or the
 * in-app web view, depending on which parts of the entry are set.
 */
package com.dradeno.groovo.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dradeno.groovo.BMMainApplication;
import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMGroovoVideo;
import com.dradeno.groovo.data.BMNotificationInfo;
import com.dradeno.groovo.data.BMProfile;
import com.dradeno.groovo.data.BMResult;
import com.dradeno.groovo.manager.BMAnalyticsManager;
import com.dradeno.groovo.manager.BMDradenoManager;
import com.dradeno.groovo.manager.BMNotiMessage;
import com.dradeno.groovo.manager.BMNotificationListner;
import com.dradeno.groovo.manager.BMNotificationManager;
import com.dradeno.groovo.ui.adapter.BMNotificationAdapter;
import com.dradeno.groovo.ui.common.BMActivity;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;
import com.dradeno.groovo.ui.interfaceCallback.BMFragmentCallback;
import com.dradeno.groovo.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class BMNotificationActivity extends BMActivity implements BMNotificationListner {

    private static final String TAG = BMFollowerProfileActivity.class.getSimpleName();

    Context mContext;

    SwipeRefreshLayout mSwipeRefreshLayout;
    LinearLayout mNoNotiListLy;
    RecyclerView mNotiRecyclerView;

    BMNotificationAdapter mNotiAdapter;
    /**
     * Set on the worker thread when a fetch starts and cleared in onPostExecute once a non-null
     * result arrives. onResume skips starting a task while it is true.
     */
    boolean isLoadingNotification;
    /**
     * Stays null until the first successful load and is set back to null on sign-out. onLoadMore
     * and onPreExecute both test for null.
     */
    List<BMNotificationInfo> mNotiListItems = null;

    /**
     * Paging cursor from the last result. It is reset to null for a refresh, and a null value from
     * the server stops further load-more requests.
     */
    String mNotiListAfter;

    BMFragmentCallback.RawFragmentClickListener mListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_bmnotification);

        setToolbar();

        mCenterProgressBar = (ProgressBar) findViewById(R.id.center_progressbar);
        mNoNotiListLy = findViewById(R.id.no_noti_list_ly);

        // The list views are built here before any notice or task can touch mNotiRecyclerView. The
        // first fetch then happens in onResume, which always follows onCreate.
        starNotiList();

        // The same listener is registered under both keys, and onDestroy removes it again.
        BMNotificationManager.getInstance().register("notiKeySignIn", this);
        BMNotificationManager.getInstance().register("notiKeySignOut", this);

        BMAnalyticsManager.getInstance().SendEventWithName(BMAnalyticsManager.ANALYTICS_KEY.NotificationView_Entered.name());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Because onResume also runs on every return to the screen, the list is refreshed each
        // time unless a fetch is still in progress.
        if(isLoadingNotification){
            Log.i(TAG, "alread loading notification");
        }else{
            NotiListAsyncTask noti = new BMNotificationActivity.NotiListAsyncTask(true);
            noti.execute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BMNotificationManager.getInstance().removeNotification(this);
    }

    @Override
    public void onNotified(String key, BMNotiMessage message) {

        if("notiKeySignIn".contentEquals(key)){
                Log.e(TAG, "onNotified  :: NOTI_KEY_SIGNIN ");

                // Sign-in tells from the thread that signed in; the task starts on the main thread.
                NotiListAsyncTask noti = new BMNotificationActivity.NotiListAsyncTask(true);
                runOnUiThread(() -> noti.execute());
        }else  if("notiKeySignOut".contentEquals(key)){
            Log.e(TAG, "onNotified  :: NOTI_KEY_SIGNOUT ");

            // With the list null, onLoadMore does nothing and the next refresh shows the centre
            // progress bar again. Both views are hidden, so the screen is left empty.
            mNotiListItems = null;
            mNotiRecyclerView.setVisibility(View.GONE);
            mNoNotiListLy.setVisibility(View.GONE);

        }
    }


    public void setToolbar() {
        TextView mcenterTitle = (TextView) findViewById(R.id.toolbar_title_text);
        ImageButton leftbtn = (ImageButton) findViewById(R.id.toolbar_left_btn);
        ImageButton rightbtn = (ImageButton) findViewById(R.id.toolbar_right_btn);

        mcenterTitle.setText(R.string.NOTIFICATION);
        leftbtn.setVisibility(View.GONE);
        rightbtn.setVisibility(View.GONE);
    }

    /**
     * Passing true hides the list and shows the placeholder, and passing false does the reverse.
     */
    public void showNoNotiListView(boolean show) {

        if (show) {
            mNotiRecyclerView.setVisibility(View.GONE);
            mNoNotiListLy.setVisibility(View.VISIBLE);
        } else {
            mNotiRecyclerView.setVisibility(View.VISIBLE);
            mNoNotiListLy.setVisibility(View.GONE);
        }
    }


    public void starNotiList() {
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_notilist_layout);
        // # setHasFixedSize
        mNotiRecyclerView = (RecyclerView) this.findViewById(R.id.notiRecycleView);
        mNotiRecyclerView.setHasFixedSize(true);
        mNotiRecyclerView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        // # use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mNotiRecyclerView.setLayoutManager(mLayoutManager);
        // # specify an adapter
        mNotiAdapter = new BMNotificationAdapter(this, mNotiRecyclerView, mNotiListItems, null);
        mNotiRecyclerView.setAdapter(mNotiAdapter);
        mNotiAdapter.setOnRecyclerAdapterListener(new BMAdapterInterface.OnRecyclerAdapterListener() {

            @Override
            public void onAdapterItemClick(View v, int position) {
                Log.i(TAG, "OnAdapterItemClick View " + v.getId());
                int id = v.getId();
                // The left icon opens the profile in the entry's link. An entry with no link is
                // only logged, and a link without a profile does nothing.
                if (id == R.id.left_icon_iv) {

                        if(mNotiListItems.get(position) == null || mNotiListItems.get(position).link  == null) {
                            Log.i(TAG, "left_icon click No Profile ");
                        }else  {
                            BMNotificationInfo notiInfo = mNotiListItems.get(position);
                            if(notiInfo.link.profile != null){
                                BMProfile profile = notiInfo.link.profile;
                                startNotiProfileActivity(profile);
                            }
                        }
                } else if (id == R.id.right_icon_iv) {
                        // The right icon opens the video held in the entry's right.feed, but only
                        // once the entry and its link are non-null.
                        if(mNotiListItems.get(position) == null || mNotiListItems.get(position).link  == null) {
                            Log.i(TAG, "right_icon click No Feed ");
                        }else  {
                            BMNotificationInfo notiInfo = mNotiListItems.get(position);
                            BMGroovoVideo feed = mNotiListItems.get(position).right.feed;
                            if(feed != null){
                                 startNotiDetailActivity(notiInfo.right.feed);
                            }
                        }
                } else if (id == R.id.content_tv) {
                        Log.i(TAG, "content_tv click  view. " + v.getTag());
                        Object tag = v.getTag();
                        // The tag is meant for this one click only.
                        v.setTag(null);
                        // A BMProfile tag on the text takes priority over the entry's link.
                        // Because the tag was cleared above, a later tap without a new tag falls
                        // through to the link.
                        if(tag instanceof BMProfile) {
                            BMProfile profile = (BMProfile)tag;
                            startNotiProfileActivity(profile);
                        }else if(mNotiListItems.get(position) == null || mNotiListItems.get(position).link  == null) {
                            Log.i(TAG, "content_tv click No link ");
                        }else {
                            BMNotificationInfo notiInfo = mNotiListItems.get(position);
                            // The link is tried in order: profile, then video, then URL. Only the
                            // first one that is set is used.
                            if(notiInfo.link.profile != null){
                                BMProfile profile = notiInfo.link.profile;
                                startNotiProfileActivity(profile);
                            }else if(mNotiListItems.get(position).link.feed != null){
                                 startNotiDetailActivity(notiInfo.link.feed);
                            }else if(mNotiListItems.get(position).link.url != null){
                                String url_str =   mNotiListItems.get(position).link.url;
                                if (url_str.contains("mailto:")) {
                                    String[] mail = mNotiListItems.get(position).link.url.split("mailto:");

                                    Intent intent=new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                            "mailto",mail[1], null));
                                    startActivity(Intent.createChooser(intent, "Send email..."));
                                }else {
                                    // Any other URL goes to the in-app web view with type 23,
                                    // which gets an empty title there. That screen loads only http
                                    // and https addresses.
                                    Intent mainIntent = new Intent(BMMainApplication.getContext(), BMMusicURLWebActivity.class);
                                    mainIntent.putExtra("KEY_EXTRA_SETTINGS_WEBVIEW", 23);
                                    mainIntent.putExtra("KEY_EXTRA_MUSIC_URL_WEBVIEW", url_str);
                                    startActivity(mainIntent);
                                }
                            }
                        }
                }
            }
            @Override
            public void onLoadMore() {
                Log.i(TAG, "onLoadMore() ");
                // More is requested only after a list exists and the server has returned a cursor
                // for the next page.
                if(mNotiListItems != null && mNotiListAfter != null){
                    NotiListAsyncTask noti = new BMNotificationActivity.NotiListAsyncTask(false);
                    noti.execute();
                }
            }

            @Override
            public void onRefresh() {
                Log.i(TAG, "onRefresh()");
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.i(TAG, "onRefresh ");
                // A swipe always fetches from the first page. The swipe spinner is stopped in
                // onPostExecute.
                NotiListAsyncTask noti = new BMNotificationActivity.NotiListAsyncTask(true);
                noti.execute();
            }
        });
    }



   /**
    * Runs one fetch of the notification list. In refresh mode it replaces the list, and otherwise
    * it appends the next page. The constructor flag decides which mode is used.
    */
   private class NotiListAsyncTask extends AsyncTask<Void, Void, BMResult<BMNotificationInfo>> {

        boolean mRefresh;
        public NotiListAsyncTask(boolean refresh) {
            mRefresh = refresh;
        }

        @Override
        protected void onPreExecute() {
            // The centre progress bar appears only on a refresh with no list yet. A refresh over
            // existing entries relies on the swipe indicator.
            if(mRefresh){
                if (mNotiListItems == null) {
                    mNoNotiListLy.setVisibility(View.GONE);
                    showProgressBar();
                }
            }
        }

        @Override
        protected BMResult<BMNotificationInfo> doInBackground(Void... params) {
            isLoadingNotification = true;

            BMDradenoManager bvmManager = BMDradenoManager.getInstance();

            if(mRefresh){
                // Clearing the cursor makes the server return the first page. The field is shared
                // with onPostExecute, which stores the new cursor.
                mNotiListAfter = null;
            }
            Log.d("getListItemData :: ", " after: " + mNotiListAfter);

            // Pages hold at most 50 entries.
            BMResult<BMNotificationInfo> result = bvmManager.getNotifications(50, mNotiListAfter);
            return result;
        }

        @Override
        protected void onPostExecute(BMResult<BMNotificationInfo> result) {

            // Both spinners are stopped on every outcome, including failure.
            mSwipeRefreshLayout.setRefreshing(false);
            hideProgressBar();

            if (result == null) {
                Log.d(TAG, "already loading...");
            } else {
                isLoadingNotification = false;

                // On failure the list, cursor and adapter are left as they were.
                if (result != null && result.isSuccess() == false) {
                    Log.e(TAG, " result getNotifications() Error");
                    return;
                }

                // A refresh replaces the list with the new page. An append copies each entry
                // across, so 50 existing entries plus a page of 20 gives 70.
                if(mRefresh) {
                    mNotiListItems = result.datas;
                }else {
                    for(int i = 0 ; i < result.datas.size(); i++) {
                        mNotiListItems.add(result.datas.get(i));
                    }
                }

                // An empty result shows the placeholder in place of the list.
                boolean noList = (mNotiListItems.size() <= 0) ? true : false;
                showNoNotiListView(noList);
                // The new cursor is saved for the next onLoadMore. A null cursor means no further
                // pages are requested.
                mNotiListAfter = result.after;
                mNotiAdapter.setListItem(mNotiListItems);
                mNotiAdapter.notifyDataSetChanged();
                mNotiAdapter.setLoaded();
            }
        }
    }


    /**
     * The single-video screen gets the video, with view type 21.
     */
    private void startNotiDetailActivity(BMGroovoVideo video){
        Intent intent = new Intent(this, BMNotiDetailActivity.class);
        intent.putExtra("KEY_EXTRA_NOTI_DEATIL_DATA", video);
        intent.putExtra("KEY_EXTRA_DETAIL_VIEWTYPE", 21);

        startActivity(intent);
    }

    private void startNotiProfileActivity(BMProfile profile){
        // The profile screen receives the tapped BMProfile as an extra.
        Intent mIntent = new Intent(this, BMProfileActivity.class);
        mIntent.putExtra("KEY_EXTRA_PROFILE_DATA", profile);
        startActivity(mIntent);
    }
}
