/*
 * Shows a paged, single-column list of profiles under the Following title, where the user can
 * toggle a bookmark on a row or open that profile's detail screen. onCreate reads the profile and
 * view type from the intent, sets up the toolbar and list, then starts the first load. The adapter
 * drives paging through onLoadMore and clicks through onAdapterItemClick. Each page is fetched on
 * a background task with the cursor held in mStarredListAfter. Bookmark changes go to the server
 * before the on-screen row is flipped.
 */
package com.dradeno.groovo.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMProfile;
import com.dradeno.groovo.data.BMResult;
import com.dradeno.groovo.manager.BMDradenoManager;
import com.dradeno.groovo.ui.adapter.BMStarredRecycleAdapter;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;
import com.dradeno.groovo.utils.Log;

import java.util.ArrayList;
import java.util.List;

/*
 * 팔로잉 리스트
 */
public class BMFollowingActivity extends AppCompatActivity implements View.OnClickListener, BMAdapterInterface.OnRecyclerAdapterListener{
    private final static String TAG = "BMFollowingActivity";

    List<BMProfile> mStarredList;
    BMStarredRecycleAdapter mRcAdapter;
    /**
     * Cursor for the next page. It is null before the first load, once a refresh starts, and when
     * the server returns none, and null stops onLoadMore.
     */
    String mStarredListAfter;
    RecyclerView starredRecycleView;

    /**
     * Profile from the intent; it is used only when the view type is not 12.
     */
    BMProfile mProfile;

    /**
     * Defaults to 12 when the intent has no KEY_EXTRA_VIEW; 12 fetches starred profiles instead of
     * calling the following-profiles method with mProfile.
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

        // Runs after startStarredList so the adapter and list exist before the result arrives;
        // refresh=true fetches the first page.
        new StarredListAsyncTask(true, mProfileViewType).execute();
    }

    public void startStarredList(){
        starredRecycleView = (RecyclerView)findViewById(R.id.starredRecycleView);
        starredRecycleView.setHasFixedSize(true );
        starredRecycleView.setOverScrollMode(RecyclerView.OVER_SCROLL_IF_CONTENT_SCROLLS);

        // One vertical span makes the staggered grid act as a plain list.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        starredRecycleView.setLayoutManager(layoutManager);

        mStarredList = new ArrayList<>();
        mRcAdapter = new BMStarredRecycleAdapter(this, mStarredList, starredRecycleView);
        mRcAdapter.setOnRecyclerAdapterListener(this);
        starredRecycleView.setAdapter(mRcAdapter);
    }

    public void setToolbar(){
        TextView pageTitle = (TextView)findViewById(R.id.toolbar_title_text);
        ImageButton leftBtn = (ImageButton)findViewById(R.id.toolbar_left_btn);
        ImageButton rightBtn = (ImageButton)findViewById(R.id.toolbar_right_btn);

        //toolbar title
        pageTitle.setText(getResources().getString(R.string.FOLLOWING));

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
        Log.d("onAdapterItemClick ", "view.getTag() :: "+view.getTag());
        int viewId = view.getId();
        if(viewId == R.id.starred_btn){
            // The row is read through the adapter. The button's tag holds its current bookmark
            // state, so the negation is the state to request; for example, a tag of false asks to
            // add a bookmark.
            BMProfile item = mRcAdapter.getItem(position);
            new BookmarkProfileAsyncTask(!(Boolean)view.getTag(), item, view).execute();
        }else if(viewId == R.id.starred_profile_ly ){
            Log.v("onClick ", "username_ly ");

            BMProfile item = mStarredList.get(position);
            Intent profileDetailsIntent = new Intent(BMFollowingActivity.this, BMProfileActivity.class);
            profileDetailsIntent.putExtra("KEY_EXTRA_PROFILE_DATA", item);
            startActivity(profileDetailsIntent);
        }
    }

    @Override
    public void onLoadMore() {
        Log.d("onLoadMore :: ", "");
        // No cursor means no further page, so the request is skipped.
        if(mStarredListAfter!=null){
            new StarredListAsyncTask(false, mProfileViewType).execute();
        }
    }

    @Override
    public void onRefresh() {
        Log.d("onRefresh :: ", "");
    }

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
            // A refresh clears the shared cursor before the request, so the first page is fetched
            // and a later load-more cannot continue from the old position.
            if(mRefresh==true){
                mStarredListAfter = null;
            }
            Log.d("getListItemData :: ", " after: "+mStarredListAfter);

            if(mViewType == 12){
                // Both branches ask for at most 50 profiles; the starred call takes the cursor
                // first and the count second.
                return manager.getStarredProfiles(mStarredListAfter, 50);
            }else{
                return manager.getFollowingProfiles(mProfile, 50, mStarredListAfter);
            }
        }

        @Override
        protected void onPostExecute(BMResult<BMProfile> result) {
            // On failure only a log line is written; the list and cursor keep their values, so the
            // next load-more asks for the same page again.
            if(result.isSuccess()==false){
                Log.e(TAG, "getStarredProfiles state : Fail ");
            }else{
                if(mRefresh==true){
                    // A refresh adopts the result's list as the backing list and redraws every
                    // row.
                    mStarredList = result.datas;
                    mRcAdapter.setListItem(mStarredList);
                    mRcAdapter.setLoaded();
                    mRcAdapter.notifyDataSetChanged();
                }else{
                    // New rows start at the old size; for example, 50 existing rows plus 10
                    // fetched notifies positions 50 to 59.
                    int startIndexAdd = mStarredList.size();
                    for (int i = 0; i < result.datas.size(); i++){
                        mStarredList.add(result.datas.get(i));
                    }

                    mRcAdapter.setListItem(mStarredList);
                    mRcAdapter.notifyItemRangeInserted(startIndexAdd, result.datas.size());
                }

                // Stored only on success; a null cursor ends paging.
                mStarredListAfter = result.after;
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
            // onPostExecute treats a null result as a server error and true as success.
            return manager.setBookmarkProfile(mIsBookmark, mProfile);
        }

        @Override
        protected void onPostExecute(Boolean resultData) {
            Log.i("result ","result  :: "+resultData);

            // Null and false both leave the button as it is; only the null case writes an error
            // log line.
            if(resultData==null){
                Log.e("setBookmarkProfile ", "setBookmarkProfile  null");
            }else if(resultData.booleanValue()==true){
                setBookmarkBtn(mProfile);
            }
        }
    }

    public void setBookmarkBtn(final BMProfile profile) {
        // -1 means the profile is not in the adapter, so nothing changes.
        int position = mRcAdapter.getItemPosition(profile);
        if(position!=-1){
            BMStarredRecycleAdapter.ListViewHolder holder = (BMStarredRecycleAdapter.ListViewHolder)starredRecycleView.findViewHolderForAdapterPosition(position);
            // A null holder means the row is not on screen, so only visible rows are flipped here.
            if(holder!=null){
                boolean bookmark = holder.getBookmark(profile);
                // Toggles the state the holder currently shows rather than applying mIsBookmark.
                holder.setBookmark(!bookmark, profile);
            }
        }
    }
}
