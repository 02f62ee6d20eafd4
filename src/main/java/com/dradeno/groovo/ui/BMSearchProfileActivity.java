/*
 * Shows a one-column list of profiles. It lists featured profiles while the search box is empty
 * and search results for the typed text otherwise. Each edit records the text in lastQuery and
 * calls startProfileList, which reuses or fetches the featured list, or starts a background search
 * after cancelling the previous one. Background tasks fetch pages of 50 through BMDradenoManager
 * and keep an "after" cursor per list, and a null cursor stops further load-more requests. A
 * search result is applied only if its text still equals lastQuery. Tapping a row opens
 * BMProfileActivity with the profile from the list that matches the current title.
 */
package com.dradeno.groovo.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMProfile;
import com.dradeno.groovo.data.BMResult;
import com.dradeno.groovo.manager.BMDradenoManager;
import com.dradeno.groovo.ui.adapter.BMSearchProfileRecycleAdapter;
import com.dradeno.groovo.ui.common.BMActivity;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;
import com.dradeno.groovo.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BMSearchProfileActivity extends BMActivity implements View.OnClickListener, TextWatcher {

    private static final String TAG = BMSearchProfileActivity.class.getSimpleName();;

    TextView mSearchCancelBtn;
    EditText mSearchProfileEV;

    /**
     * Paging cursors copied from result.after of each list's last page; refresh tasks reset them
     * to null before fetching, and load-more only runs while the matching cursor is non-null.
     */
    String mSearchProfileListAfter;
    String mStarredProfileListAfter;
    String mFeaturedProfileListAfter;

    RecyclerView mSearchProfileRecycleView;
    BMSearchProfileRecycleAdapter mSearchProfileAdapter;

    /**
     * Starts as an empty list so the adapter has one at creation; searchInitList later sets it to
     * null, and a refresh result replaces it with the returned list.
     */
    List<BMProfile> mSearchProfileList = new ArrayList<>();
    /**
     * Null until the first successful fetch; for featured profiles a null list is what makes a
     * refresh fetch from the server instead of reusing the cached one.
     */
    List<BMProfile> mStarredProfileList = null;
    List<BMProfile> mFeaturedProfileList = null;

    BMProfile mSelectProfile;
    RelativeLayout mNoSearchListLayout;

    /**
     * Latest search task, kept so the next search can cancel it; after cancel(true), AsyncTask
     * runs onCancelled instead of onPostExecute for that task.
     */
    searchProfileListAsyncTask mSearchProfileTask;


    TextView mResultTitleEv;

    /**
     * Current non-empty search text, or null when the box is empty; it selects the mode for
     * load-more and refresh and is compared with each search result's text.
     */
    String lastQuery = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_profile);

        // The title view and the no-results layout must be found before the startProfileList call
        // at the end of onCreate, because that call writes to both.
        mCenterProgressBar = findViewById(R.id.center_progressbar);
        mResultTitleEv = findViewById(R.id.profile_result_title_tv);

        mSearchCancelBtn = (TextView) findViewById(R.id.search_cancel_btn);
        mSearchCancelBtn.setVisibility(View.VISIBLE);
        mSearchCancelBtn.setOnClickListener(this);

        mSearchProfileEV = (EditText) findViewById(R.id.search_profile_ev);

        mSearchProfileRecycleView = (RecyclerView) findViewById(R.id.search_profile_RecycleView);
        mSearchProfileRecycleView.setVisibility(View.VISIBLE);

        mNoSearchListLayout = (RelativeLayout) findViewById(R.id.noSearchListLayout);

        // The adapter is created before the text listener is added, so every load triggered by an
        // edit finds the list and adapter ready.
        startSearchTrackRecycleView();

        mSearchProfileEV.addTextChangedListener(this);

        mSearchProfileEV.requestFocus();
        showKeyboard(mSearchProfileEV);

        // The initial load uses an empty query, so it shows featured profiles;
        // mFeaturedProfileList is still null, so they are fetched.
        startProfileList(true, null);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_cancel_btn: {
                hideKeyboard(mSearchProfileEV);
                BMSearchProfileActivity.this.finish();
            } break;

            default:
                break;
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        Log.v(TAG, "afterTextChanged() editable " + " :: " + editable.toString());
        // Each edit hides the no-results layout; only a refresh search that returns nothing shows
        // it again.
        mNoSearchListLayout.setVisibility(View.GONE);

        if (editable != null && editable.toString() != null && editable.toString().length() > 0) {
            Log.v(TAG, "afterTextChanged() true " + " :: " + editable.toString().length());
            // lastQuery is set before the search starts, so the task's text equals it when the
            // result arrives unless the user types again.
            lastQuery = editable.toString();
            startProfileList(true, editable.toString());
        } else {
            // Clearing the box returns to featured profiles and reuses the cached list when one
            // exists.
            lastQuery = null;
            Log.v(TAG, "afterTextChanged() flase " + " :: ");
            startProfileList(true, null);
        }
    }


    public void startSearchTrackRecycleView() {

        mSearchProfileRecycleView = (RecyclerView) findViewById(R.id.search_profile_RecycleView);
        mSearchProfileRecycleView.setHasFixedSize(true);

        mSearchProfileRecycleView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        // A staggered grid with a single vertical span lays the rows out as a plain vertical list.
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mSearchProfileRecycleView.setLayoutManager(mLayoutManager);

        mSearchProfileAdapter = new BMSearchProfileRecycleAdapter(getApplicationContext(), mSearchProfileList, mSearchProfileRecycleView);
        mSearchProfileAdapter.setOnRecyclerAdapterListener(new BMAdapterInterface.OnRecyclerAdapterListener() {
            @Override
            public void onAdapterItemClick(View v, int position) {
                // Only clicks reported with view id 15 open a profile. The source list is chosen
                // by comparing the title with the starred and featured strings, and any other
                // title, such as the search result title, reads from mSearchProfileList.
                if (v.getId() == 15) {

                    if (mResultTitleEv.getText().equals(BMSearchProfileActivity.this.getResources().getString(R.string.PROFILES_YOUVE_STARRED))) {
                        mSelectProfile = mStarredProfileList.get(position);
                    } else if (mResultTitleEv.getText().equals(BMSearchProfileActivity.this.getResources().getString(R.string.FEATURED_PROFILES))) {
                        mSelectProfile = mFeaturedProfileList.get(position);
                    } else {
                        mSelectProfile = mSearchProfileList.get(position);
                    }
                    Intent intent = new Intent(getApplicationContext(), BMProfileActivity.class);
                    // Passing BMProfile as an Intent extra requires it to be Serializable or
                    // Parcelable.
                    intent.putExtra("KEY_EXTRA_PROFILE_DATA", mSelectProfile);
                    startActivity(intent);
                }
            }

            @Override
            public void onLoadMore() {
                Log.d("onLoadMore :: ", "");
                // Load-more and refresh reuse lastQuery, so paging continues the search when text
                // is present and the featured list when it is null.
                startProfileList(false, lastQuery);
            }

            @Override
            public void onRefresh() {
                Log.i("onRefresh :: ", "");
                startProfileList(true, lastQuery);
            }
        });
        mSearchProfileRecycleView.setAdapter(mSearchProfileAdapter);
    }


    public void startProfileList(boolean isRefresh, String query) {

        if (query != null && query.length() > 0) {

            mResultTitleEv.setText(R.string.RESULT);

            // A refresh always cancels the running search and starts again from the first page.
            if (isRefresh) {
                if(mSearchProfileTask != null) {
                    mSearchProfileTask.cancel(true);
                }
                mSearchProfileTask = new searchProfileListAsyncTask(isRefresh, query);
                mSearchProfileTask.execute();
            } else {
                // Load-more starts only if the last search page returned a cursor; with a null
                // cursor the call does nothing.
                if (mSearchProfileListAfter != null) {
                    // more data exists
                    if(mSearchProfileTask != null) {
                        mSearchProfileTask.cancel(true);
                    }

                    mSearchProfileTask = new searchProfileListAsyncTask(isRefresh, query);
                    mSearchProfileTask.execute();
                }
            }
        } else {
            mResultTitleEv.setText(R.string.FEATURED_PROFILES);
            mNoSearchListLayout.setVisibility(View.GONE);
            mSearchProfileRecycleView.setVisibility(View.VISIBLE);
            if (isRefresh) {
                // A refresh reuses the cached featured list without a network call. For example,
                // clearing the box after a search redisplays it at once.
                if (mFeaturedProfileList != null) {
                    setListItem(mFeaturedProfileList);
                } else {
                    new FeaturedProfileListAsyncTask(getApplicationContext(), isRefresh).execute();
                }
            } else if (mFeaturedProfileListAfter != null) {
                new FeaturedProfileListAsyncTask(getApplicationContext(), isRefresh).execute();
            }
        }
    }


    private class FollowingListAsyncTask extends AsyncTask<Void, Void, BMResult<BMProfile>> {

        boolean mRefresh;

        public FollowingListAsyncTask(Context context) {

        }

        public FollowingListAsyncTask(boolean isRefresh) {
            mRefresh = isRefresh;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected BMResult<BMProfile> doInBackground(Void... params) {

            BMDradenoManager manager = BMDradenoManager.getInstance();

            if (mRefresh) {
                mStarredProfileListAfter = null;
            }

            BMResult<BMProfile> result;
            Log.d(TAG, " after: " + mStarredProfileListAfter);
            result = manager.getStarredProfiles(mStarredProfileListAfter, 50);

            return result;
        }

        @Override
        protected void onPostExecute(BMResult<BMProfile> result) {

            if (result.isSuccess() == false) {
                Log.e(TAG, "getStarredProfiles null");
                return;
            }

            // The append branch adds to whatever list an earlier refresh stored in
            // mStarredProfileList.
            if (mRefresh) {
                mStarredProfileList = result.datas;
            } else {
                for (int i = 0; i < result.datas.size(); i++) {
                    mStarredProfileList.add(result.datas.get(i));
                }
            }
            Log.e(TAG, "size ::" + result.datas.size());
            mStarredProfileListAfter = result.after;
            setListItem(mStarredProfileList);
        }
    }


    private class FeaturedProfileListAsyncTask  extends AsyncTask<Void, Void, BMResult<BMProfile>> {

        boolean mRefresh;

        public FeaturedProfileListAsyncTask(Context context, boolean isRefresh) {
            mRefresh = isRefresh;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected BMResult<BMProfile> doInBackground(Void... params) {

            BMDradenoManager manager = BMDradenoManager.getInstance();

            if (mRefresh) {
                mFeaturedProfileListAfter = null;
            }

            BMResult<BMProfile> result;
            Log.d(TAG, " after: " + mFeaturedProfileListAfter);
            // Arguments are page size then cursor, unlike searchProfile, which takes text, size
            // and then cursor.
            result = manager.getFeaturedProfile(50, mFeaturedProfileListAfter);

            return result;
        }

        @Override
        protected void onPostExecute(BMResult<BMProfile> result) {

            if (result.isSuccess() == false) {
                Log.e(TAG, "getFeaturedProfile null");
                return;
            }

            if (mRefresh) {
                mFeaturedProfileList = result.datas;
            } else {
                for (int i = 0; i < result.datas.size(); i++) {
                    mFeaturedProfileList.add(result.datas.get(i));
                }
            }
            mFeaturedProfileListAfter = result.after;
            // The list and cursor are stored either way, but the list is displayed only while no
            // search text is present, so a query typed during the fetch keeps its own results on
            // screen.
            if (lastQuery == null) {
                setListItem(mFeaturedProfileList);
            }
        }
    }


    /**
     * Replaces the adapter's data, redraws every row and then calls setLoaded, the same order
     * searchInitList uses.
     */
    private void setListItem(List<BMProfile> datas) {

        mSearchProfileAdapter.setListItem(datas);
        mSearchProfileAdapter.notifyDataSetChanged();

        mSearchProfileAdapter.setLoaded();
    }

    /**
     * Clears search state before a refresh search: the cursor and the list become null and the
     * adapter receives the null list, so the old rows are dropped before the progress bar appears.
     */
    public void searchInitList() {
        mSearchProfileListAfter = null;
        mSearchProfileList = null;

        mSearchProfileAdapter.setListItem(mSearchProfileList);
        mSearchProfileAdapter.notifyDataSetChanged();
        mSearchProfileAdapter.setLoaded();
    }

    public void showKeyboard(View focusView) {

        // The soft-keyboard request runs 200 ms later on the Timer's own thread, not the UI
        // thread; the task cancels the timer after its single run so that thread ends.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMgr = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMgr.showSoftInput(mSearchProfileEV, InputMethodManager.SHOW_IMPLICIT);
                timer.cancel();
            }
        };

        timer.schedule(task, 200);
    }

    public void hideKeyboard(View v) {
        InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

        v.clearFocus();
    }

    private class searchProfileListAsyncTask extends AsyncTask<Void, Void, BMResult<BMProfile>> {

        boolean mRefresh;
        String mText;

        public searchProfileListAsyncTask(boolean isRefresh, String text) {
            mRefresh = isRefresh;
            mText = text;
        }

        @Override
        protected void onPreExecute() {
            // Both the list and the no-results layout are hidden while the search runs;
            // onPostExecute decides which one to show.
            mNoSearchListLayout.setVisibility(View.GONE);
            mSearchProfileRecycleView.setVisibility(View.GONE);

            // Only a refresh clears the old results and shows the progress bar; load-more keeps
            // the current rows in mSearchProfileList.
            if (mRefresh) {
                searchInitList();
                showProgressBar();
            }
        }

        @Override
        protected BMResult<BMProfile> doInBackground(Void... params) {

            BMDradenoManager manager = BMDradenoManager.getInstance();

            if (mRefresh) {
                mSearchProfileListAfter = null;
            }

            BMResult<BMProfile> result;
            Log.d("getListItemData :: ", " after: " + mSearchProfileListAfter);
            result = manager.searchProfile(mText, 50, mSearchProfileListAfter);
            return result;
        }

        @Override
        protected void onPostExecute(BMResult<BMProfile> result) {

            Log.e(TAG, "searchProfile result " + result);
            // The progress bar is hidden before the success check, so a failed search does not
            // leave it spinning.
            hideProgressBar();
            if(result.isSuccess() == false) {
                Log.e(TAG, "searchProfile getErrorCode :: " + result.getErrorCode());
                return;
            }

            // A result is applied only if its text still equals lastQuery; otherwise a fresh
            // refresh for lastQuery starts, and that shows featured profiles if the box is now
            // empty.
            if (lastQuery != null && lastQuery.equals(mText)) {
                if (result.datas.size() > 0) {
                    mNoSearchListLayout.setVisibility(View.GONE);
                    mSearchProfileRecycleView.setVisibility(View.VISIBLE);

                    if (mRefresh) {
                        mSearchProfileList = result.datas;

                        mSearchProfileAdapter.setListItem(mSearchProfileList);
                        mSearchProfileAdapter.notifyDataSetChanged();
                    } else {
                        // curPos is read before appending so the new rows are reported as an
                        // inserted range. For example, 50 shown plus 20 new gives
                        // notifyItemRangeInserted(50, 20), which covers positions 50 to 69.
                        int curPos = mSearchProfileList.size();

                        for (int i = 0; i < result.datas.size(); i++) {
                            mSearchProfileList.add(result.datas.get(i));
                        }

                        mSearchProfileAdapter.setListItem(mSearchProfileList);
                        mSearchProfileAdapter.notifyItemRangeInserted(curPos, result.datas.size());
                    }
                    // The cursor is updated only when the page had rows, so an empty page leaves
                    // it unchanged.
                    mSearchProfileListAfter = result.after;
                } else {
                    if (mRefresh) {
                        mNoSearchListLayout.setVisibility(View.VISIBLE);
                        mSearchProfileRecycleView.setVisibility(View.GONE);
                    }
                }
            } else {
                mNoSearchListLayout.setVisibility(View.GONE);
                mSearchProfileRecycleView.setVisibility(View.VISIBLE);

                startProfileList(true, lastQuery);
            }
        }
    }
}
