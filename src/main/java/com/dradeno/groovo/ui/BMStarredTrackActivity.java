/*
 * Shows starred tracks in a single-column list, fetched from the manager in pages of 50, with
 * tap-to-play and star toggling. onCreate reads the profile and view type from the intent, builds
 * the toolbar, creates the player before the adapter that receives it, then starts a refreshing
 * fetch. mStarredList and mStarredTrackListAfter are shared by the fetch task and the load-more
 * callback: the cursor advances after each successful page and, when null, ends paging. Star taps
 * run BookmarkTrackAsyncTask, whose success flips the visible row's button; the player is paused
 * in onPause and stopped in onDestroy.
 */
package com.dradeno.groovo.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMProfile;
import com.dradeno.groovo.data.BMResult;
import com.dradeno.groovo.data.BMTrack;
import com.dradeno.groovo.manager.BMDradenoManager;
import com.dradeno.groovo.media.BMMusicPlayManager;
import com.dradeno.groovo.ui.adapter.BMStarredTrackRecycleAdapter;
import com.dradeno.groovo.ui.common.BMActivity;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;
import com.dradeno.groovo.utils.Log;

import java.util.List;

public class BMStarredTrackActivity extends BMActivity implements View.OnClickListener{
	
	private static final String TAG = BMStarredTrackActivity.class.getSimpleName();
	
	BMStarredTrackRecycleAdapter mRcAdapter;
	ProgressBar mStarredTrackInitProgressBar;
	BMMusicPlayManager bmMusicPlayManager;
	/**
	 * Null until the first successful fetch, which is how the fetch task decides whether to show
	 * the progress bar.
	 */
	List<BMTrack> mStarredList;
	/**
	 * Paging cursor from the last successful result; null both before the first fetch and after
	 * the last page.
	 */
	String mStarredTrackListAfter;
	BMProfile mProfile;
	/**
	 * Defaults to 12 when the intent carries no value; any other value makes fetches request the
	 * starred tracks of mProfile.
	 */
	int mProfileViewType = 12;
	RecyclerView recyclerView;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_starred);
    	
		mProfile = (BMProfile) getIntent().getSerializableExtra("KEY_EXTRA_PROFILE_DATA");
		mProfileViewType = getIntent().getIntExtra("KEY_EXTRA_VIEW", 12);
			
		setToolbar();
    	// Created before setUIStarredTrack because the adapter is constructed with this player.
    	bmMusicPlayManager = new BMMusicPlayManager();
    	setUIStarredTrack();
    	StarredListAsyncTask mStarredTrackAsyncTask = new StarredListAsyncTask(true, mProfileViewType);
    	mStarredTrackAsyncTask.execute();
    }
    
	@Override
	protected void onPause() {
		super.onPause();
		bmMusicPlayManager.doPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(bmMusicPlayManager != null){
			bmMusicPlayManager.doStop();
			bmMusicPlayManager = null;
		}
	}
    
    
    public void setUIStarredTrack(){
    	
    	mStarredTrackInitProgressBar = (ProgressBar) findViewById(R.id.progressbar_default);
    	
    	recyclerView = (RecyclerView) findViewById(R.id.starredRecycleView);
        recyclerView.setHasFixedSize(true); 
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        mRcAdapter = new BMStarredTrackRecycleAdapter(recyclerView, mStarredList, bmMusicPlayManager);
        mRcAdapter.mViewtype = mProfileViewType;
        
        mRcAdapter.setOnRecyclerAdapterListener(new BMAdapterInterface.OnRecyclerAdapterListener() {
			@Override
			public void onLoadMore() {
				// mStarredTrackList Item add
				Log.d(TAG, "onLoadMore() ");
				// A null cursor means no further page, so reaching the end of the list does
				// nothing.
				if (mStarredTrackListAfter != null)
					new StarredListAsyncTask(false, mProfileViewType).execute();
			}
			@Override
			public void onRefresh() {
				Log.d(TAG, "onRefresh () ");
			}

			@Override
			public void onAdapterItemClick(View view, int position) {
				Log.d(TAG, " BMStarredTrackSelectRecycleAdapter onAdapterItemClick() view " + view);
				switch (view.getId()) {
				case R.id.starred_btn:
					BMTrack track = mRcAdapter.getItem(position);
					// The tag holds the button's current starred state, and the request asks for
					// the opposite: a tag of true sends false to unstar the track.
					boolean isCheck = ((Boolean) view.getTag());
					new BookmarkTrackAsyncTask(!isCheck, track).execute();
					break;

				case R.id.starred_track_ly:
					// item click
					mRcAdapter.mSelectTrack = mRcAdapter.getItem(position);
					// The selection is stored on the adapter before playback starts, and every
					// refresh clears it.
					bmMusicPlayManager.doPlayOrPause(mRcAdapter.mSelectTrack);
					break;
					
				default:
					break;
				}
			}
		});
        
        recyclerView.setAdapter(mRcAdapter);
    	
    }

    public void setToolbar(){
    	TextView titleText = (TextView) findViewById(R.id.toolbar_title_text);
    	ImageButton toolbarLeftBtn = (ImageButton)findViewById(R.id.toolbar_left_btn);
    	ImageButton toolbarRightBtn = (ImageButton)findViewById(R.id.toolbar_right_btn);

    	titleText.setText(R.string.TRACKS_YOUVE_STARRED);

    	toolbarLeftBtn.setVisibility(View.VISIBLE);
    	toolbarLeftBtn.setBackgroundResource(R.drawable.back);
    	toolbarLeftBtn.setOnClickListener(this);

    	toolbarRightBtn.setVisibility(View.INVISIBLE);
    }
    
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
    	case R.id.toolbar_left_btn:
    		finish();
    		break;
    	}
    }
    
    public void setBookmarkBtn(BMTrack track){
    	// Flips the star on the row currently showing the track; a position of -1, or a row with
    	// no bound view holder such as one scrolled off screen, leaves the UI unchanged.
    	int selectPosition = mRcAdapter.getItemPosition(track);
    	if(selectPosition != -1){
    		BMStarredTrackRecycleAdapter.ListViewHolder holder = (BMStarredTrackRecycleAdapter.ListViewHolder) recyclerView.findViewHolderForAdapterPosition(selectPosition);
    		if(holder == null) return;
    		// Toggles from the holder's own state rather than from the value sent to the server.
    		boolean isBookmark = holder.getBookmark(track);
    		holder.setBookmark(!isBookmark, track);
    	}
    }
    
    public void initSelectItem(){
    	mRcAdapter.mSelectTrack = null;
    }
    
    /**
     * Fetches one page after mStarredTrackListAfter; mRefresh chooses between replacing the list
     * and appending to it.
     */
    private class StarredListAsyncTask extends AsyncTask<Void, Void, BMResult<BMTrack>> {
    	boolean mRefresh;
    	int mViewType;
		

    	public StarredListAsyncTask(boolean refresh, int viewtype) {
    		mRefresh = refresh;
    		mViewType = viewtype;
    	}
    	
    	@Override
    	protected void onPreExecute() {
    		// The spinner shows only for the first load; later pages load without it.
    		if(mStarredList == null)
    			mStarredTrackInitProgressBar.setVisibility(View.VISIBLE);
    	}

        @Override
        protected BMResult<BMTrack> doInBackground(Void... params) {
            BMDradenoManager manager = BMDradenoManager.getInstance();
        	BMResult<BMTrack> result = null;
            // A view type of 12 uses the manager's call without a profile; any other value passes
            // mProfile.
            if(mViewType != 12)
            	result = manager.getStarredTrack(mProfile, mStarredTrackListAfter, 50);
            else
            	result = manager.getStarredTrack(mStarredTrackListAfter, 50);
            return result;
        }

        @Override
        protected void onPostExecute(BMResult<BMTrack> result) {
        	// Hidden before the success check so a failed fetch does not leave it spinning.
        	mStarredTrackInitProgressBar.setVisibility(View.GONE);
    		if(!result.isSuccess()){
    			Log.e("getStarredTrack ", "getStarredTrack : Fail");
    			return;
    		}
    		
    		if(mRefresh){
    			initSelectItem();
	        	// The previous list is emptied before its reference is replaced by the new page.
	        	if(mStarredList != null) mStarredList.clear();
	        	mStarredList = result.datas;
	        	mRcAdapter.setListItem(mStarredList);
	        	mRcAdapter.notifyDataSetChanged();
        	}else{
        		// The old size marks where new rows start: 50 existing rows plus a page of 50
        		// notifies an insertion of 50 items at position 50.
        		int position = mStarredList.size();
        		for(int i=0 ; i<result.datas.size() ; i++){
        			mStarredList.add(result.datas.get(i));
        		}
        		mRcAdapter.setListItem(mStarredList);
        		mRcAdapter.notifyItemRangeInserted(position, result.datas.size());
        	}
    		// Reached only on success, so after a failure the same page can be requested again on
    		// the next load-more.
    		mStarredTrackListAfter = result.after;
        }
    }
    
    
    private class BookmarkTrackAsyncTask extends AsyncTask<Void, Void, Boolean> {
        boolean mIsBookmark = false;
        BMTrack mTrack;

        public BookmarkTrackAsyncTask(){}
        public BookmarkTrackAsyncTask(boolean isSetBookmark, BMTrack track){
            Log.i("BookmarkProfileAsyncTask ", "isBookmark  :: " + isSetBookmark);
            mTrack = track;
            mIsBookmark = isSetBookmark;
        }
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            BMDradenoManager manager = BMDradenoManager.getInstance();
            // mIsBookmark true asks to star the track, false to unstar it.
            return manager.setBookmarkTrack(mIsBookmark, mTrack);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.i("result ", "result  :: " + result);
            // A null result is logged and ignored, and false leaves the button as it was; only
            // true flips it.
            if(result == null){
            	Log.e("setBookmarkTrack ", "setBookmarkTrack  null");
            	return;
            }
            if(result)
            	setBookmarkBtn(mTrack);
        }
    }
}
