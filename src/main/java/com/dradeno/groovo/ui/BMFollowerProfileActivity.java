/*
 * Shows a paged list of follower profiles in a single-column RecyclerView, where the user can
 * bookmark a profile or open its detail screen. onCreate reads the profile and view type from the
 * intent, builds the toolbar and the list, then fetches the first page on a background task. The
 * adapter calls back into onLoadMore and onAdapterItemClick. Later pages are appended using the
 * cursor kept in mStarredProfileListAfter. A bookmark toggle is sent to the server first, and only
 * a success flips the visible row.
 */
package com.dradeno.groovo.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMProfile;
import com.dradeno.groovo.data.BMResult;
import com.dradeno.groovo.manager.BMDradenoManager;
import com.dradeno.groovo.ui.adapter.BMStarredRecycleAdapter;
import com.dradeno.groovo.ui.common.BMActivity;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;
import com.dradeno.groovo.utils.Log;

import java.util.ArrayList;
import java.util.List;

/*
 * 팔로우 프로필 리스트
 */
public class BMFollowerProfileActivity extends BMActivity implements View.OnClickListener, BMAdapterInterface.OnRecyclerAdapterListener{
    private final static String TAG = "BMFollowerProfileActivity";

    List<BMProfile> mStarredList;
    BMStarredRecycleAdapter mRcAdapter;
    /**
     * Paging cursor from the last successful load. It is null before the first page arrives and
     * whenever the server returns no further cursor, and null makes onLoadMore send nothing.
     */
    String mStarredProfileListAfter;
    RecyclerView starredRecycleView;

    /**
     * Profile passed in the intent; it is only used for fetching when the view type is not 12.
     */
    BMProfile mProfile;

    /**
     * Defaults to 12 when the intent carries no KEY_EXTRA_VIEW; 12 picks the follower call that
     * takes no profile argument.
     */
    int mProfileViewType = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_starred);

        mProfile = (BMProfile)getIntent().getSerializableExtra("KEY_EXTRA_PROFILE_DATA");
        mProfileViewType = getIntent().getIntExtra("KEY_EXTRA_VIEW", 12);
        setToolbar();
        startStarredList();
    }

    public void startStarredList(){
        starredRecycleView = (RecyclerView)findViewById(R.id.starredRecycleView);
        starredRecycleView.setHasFixedSize(true );
        starredRecycleView.setOverScrollMode(RecyclerView.OVER_SCROLL_IF_CONTENT_SCROLLS);

        // One vertical span, so the staggered grid behaves as a plain list.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        starredRecycleView.setLayoutManager(layoutManager);

        mStarredList = new ArrayList<>();
        // The adapter starts on this empty list; the first page replaces it in
        // StarredListAsyncTask.onPostExecute.
        mRcAdapter = new BMStarredRecycleAdapter(this, mStarredList, starredRecycleView);
        mRcAdapter.setOnRecyclerAdapterListener(this);
        starredRecycleView.setAdapter(mRcAdapter);

        // refresh=true sends the request with no cursor, and its result replaces the whole list.
        new StarredListAsyncTask(true, mProfileViewType).execute();
    }

    public void setToolbar(){
        TextView pageTitle = (TextView)findViewById(R.id.toolbar_title_text);
        ImageButton leftBtn = (ImageButton)findViewById(R.id.toolbar_left_btn);
        ImageButton rightBtn = (ImageButton)findViewById(R.id.toolbar_right_btn);

        //toolbar title
        pageTitle.setText(getResources().getString(R.string.FOLLOWERS));

        //left button
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setBackgroundResource(R.drawable.back);
        leftBtn.setOnClickListener(this);

        //right button
        rightBtn.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.toolbar_left_btn){
            finish();
        }
    }

    @Override
    public void onAdapterItemClick(View view, int position) {
        Log.d("onAdapterItemClick ", "view :: "+view+"    position :: "+position);
        int viewId = view.getId();
        if(viewId == R.id.starred_btn){
            // The button's tag holds its current bookmark state as a Boolean, so negating it gives
            // the state to request; for example, a tag of true sends false to remove the bookmark.
            new BookmarkProfileAsyncTask(!(Boolean)view.getTag(), mStarredList.get(position), view).execute();
        }else if(viewId == R.id.starred_profile_ly ){
            Log.v("onClick ", "username_ly ");

            BMProfile item = mStarredList.get(position);
            Intent profileDetailsIntent = new Intent(BMFollowerProfileActivity.this, BMProfileActivity.class);
            profileDetailsIntent.putExtra("KEY_EXTRA_PROFILE_DATA", item);
            startActivity(profileDetailsIntent);
        }
    }

    /**
     * 팔로우 프로필 리스트 로딩
     */
    @Override
    public void onLoadMore() {
        Log.d("onLoadMore :: ", "");
        // More is only requested while a cursor exists, so once the server stops returning one,
        // reaching the end of the list sends no request.
        if(mStarredProfileListAfter!=null){
            new StarredListAsyncTask(false, mProfileViewType).execute();
        }
    }

    @Override
    public void onRefresh() {
        Log.d("onRefresh :: ", "");
    }

    /**
     * 팔로우 프로필 리스트
     */
    private class StarredListAsyncTask extends AsyncTask<Void, Void, BMResult<BMProfile>>{
        boolean mRefresh;
        int mViewType;

        public StarredListAsyncTask(boolean refresh, int type) {
            mRefresh = refresh;
            mViewType = type;
        }

        @Override
        protected void onPreExecute() {
            //통신전에 액션을 띄울때 입력
        }

        @Override
        protected BMResult<BMProfile> doInBackground(Void... params) {
            //서버 등 통신관련 작업을 진행
            BMDradenoManager manager = BMDradenoManager.getInstance();
            // A refresh starts from the first page by sending a null cursor; a load-more continues
            // from the stored one.
            String after = null;
            if(mRefresh==false){
                after = mStarredProfileListAfter;
            }
            Log.d("getListItemData :: ", " after: "+after);
            if(mViewType == 12){
                // Both calls ask for at most 50 profiles per page.
                return manager.getFollowerProfiles(50, after);
            }else{
                return manager.getFollowerProfiles(mProfile, 50, after);
            }
        }

        @Override
        protected void onPostExecute(BMResult<BMProfile> result) {
            // On failure only a log line is written; the list and cursor keep their values, so the
            // next load-more asks for the same page again.
            if(result.isSuccess()==false){
                Log.e("getStarredProfiles ", "getFollowerProfiles fail");
            }else{
                if(mRefresh==true){
                    // A refresh swaps in the result's own list instead of copying into the old
                    // one, and notifyDataSetChanged redraws every row.
                    mStarredList = result.datas;
                    mRcAdapter.setListItem(mStarredList);
                    mRcAdapter.setLoaded();
                    mRcAdapter.notifyDataSetChanged();
                }else{
                    // The insert range starts at the old size; for example, 50 rows plus 20 new
                    // ones notifies positions 50 to 69.
                    int startIndexAdd = mStarredList.size();
                    for (int i = 0; i < result.datas.size(); i++){
                        mStarredList.add(result.datas.get(i));
                    }

                    mRcAdapter.setListItem(mStarredList);
                    mRcAdapter.notifyItemRangeInserted(startIndexAdd, result.datas.size());
                }

                // Saved only after success, so the next onLoadMore continues from where this page
                // ended.
                mStarredProfileListAfter = result.after;
            }
        }
    }

    private class BookmarkProfileAsyncTask extends AsyncTask<Void, Void, Boolean> {
        BMProfile mProfile;
        boolean mIsBookmark = false;
        View mView;

        public BookmarkProfileAsyncTask() {
            super();
        }

        public BookmarkProfileAsyncTask(boolean isBookmark, BMProfile profile, View view) {
            Log.i("BookmarkProfileAsyncTask ","isBookmark  :: "+isBookmark);
            mProfile = profile;
            mIsBookmark = isBookmark;
            mView = view;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            BMDradenoManager manager = BMDradenoManager.getInstance();
            // Runs off the main thread. onPostExecute treats a null result as a server error and
            // true as success.
            return manager.setBookmarkProfile(mIsBookmark, mProfile);
        }

        @Override
        protected void onPostExecute(Boolean resultData) {
            Log.i("result ","result  :: "+resultData);

            // A null result shows a toast; false leaves the button unchanged with no message.
            if(resultData==null){
                Log.e("setBookmarkProfile ", "setBookmarkProfile  null");
                Toast.makeText(getApplicationContext(), "ERROR : setBookmarkProfile server error", Toast.LENGTH_SHORT).show();
            }else if(resultData.booleanValue()==true){
                setBookmarkBtn(mProfile);
            }
        }
    }

    public void setBookmarkBtn(final BMProfile profile) {
        // -1 means the profile is no longer in the adapter, so nothing is changed.
        int position = mRcAdapter.getItemPosition(profile);
        if(position!=-1){
            BMStarredRecycleAdapter.ListViewHolder holder = (BMStarredRecycleAdapter.ListViewHolder)starredRecycleView.findViewHolderForAdapterPosition(position);
            // The holder is null when the row is off screen, and then no button is updated here.
            if(holder==null){
                return;
            }
            boolean bookmark = holder.getBookmark(profile);
            // Flips whatever state the holder currently shows rather than applying mIsBookmark.
            holder.setBookmark(!bookmark, profile);
        }
    }
}
