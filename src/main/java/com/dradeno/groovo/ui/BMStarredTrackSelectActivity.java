/*
 * Lets the user pick one starred track and returns it to the calling activity. The list loads in
 * pages of 50 through the manager; tapping a row plays or pauses it with the player held by the
 * adapter and enables the check button, which then returns the selected track with RESULT_OK. The
 * cursor mStarredTrackListAfter is shared between the fetch task and the load-more callback and
 * ends paging when null. The activity pauses the adapter's player on pause and stops it on
 * destroy.
 */
package com.dradeno.groovo.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMResult;
import com.dradeno.groovo.data.BMTrack;
import com.dradeno.groovo.manager.BMDradenoManager;
import com.dradeno.groovo.ui.adapter.BMStarredTrackSelectRecycleAdapter;
import com.dradeno.groovo.ui.common.BMActivity;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;
import com.dradeno.groovo.utils.Log;

import java.util.List;

public class BMStarredTrackSelectActivity extends BMActivity implements View.OnClickListener{
	
	private static final String TAG =  BMStarredTrackSelectActivity.class.getSimpleName();
	
	BMStarredTrackSelectRecycleAdapter mRcAdapter;
	ProgressBar mStarredTrackInitProgressBar;
	List<BMTrack> mStarredList;
	String mStarredTrackListAfter;
	/**
	 * Kept as a field because setCheckBtn changes it after the toolbar is built.
	 */
	ImageButton toolbarRightBtn;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_starred);
		
		// Must run before any setCheckBtn call, since it assigns toolbarRightBtn.
		setToolbar();
    	setUIStarredTrack();
    	
    	StarredListAsyncTask mStarredTrackAsyncTask = new StarredListAsyncTask(true);
    	mStarredTrackAsyncTask.execute();
    }
    
    public void setUIStarredTrack(){
    	
    	mStarredTrackInitProgressBar = (ProgressBar) findViewById(R.id.progressbar_default);
    	
    	RecyclerView recycleView = (RecyclerView) findViewById(R.id.starredRecycleView);
    	recycleView.setHasFixedSize(true); 

    	StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
    	recycleView.setLayoutManager(layoutManager);

    	// Starts with the still-null list; no player is passed here, and the adapter's own player
    	// is the one used below and in onPause and onDestroy.
    	mRcAdapter = new BMStarredTrackSelectRecycleAdapter(recycleView, mStarredList);
    	
    	mRcAdapter.setOnRecyclerAdapterListener(new BMAdapterInterface.OnRecyclerAdapterListener() {
			@Override
			public void onLoadMore() {
				// mStarredTrackList Item add
				Log.d(TAG, " BMStarredTrackSelectRecycleAdapter onLoadMore() ");
				// A null cursor means no further page, so load-more does nothing.
				if (mStarredTrackListAfter != null )
					new StarredListAsyncTask(false).execute();
			}
			@Override
			public void onRefresh() {
				Log.d(TAG, "BMStarredTrackSelectRecycleAdapter onRefresh () ");
			}

			@Override
			public void onAdapterItemClick(View view, int position) {
				Log.d(TAG, " BMStarredTrackSelectRecycleAdapter onAdapterItemClick() view " + view);

				switch (view.getId()) {
				case R.id.starred_track_ly:
					// item click
					mRcAdapter.mSelectTrack = mRcAdapter.getItem(position);
					// The selection stored on the adapter is what finishAndSetTrack returns.
					mRcAdapter.bmMusicPlayManager.doPlayOrPause(mRcAdapter.mSelectTrack);
					setCheckBtn(true);
					break;
				default:
					break;
				}
			}
		});

    	recycleView.setAdapter(mRcAdapter);
    	
    }

    public void setToolbar(){
    	TextView titleText = (TextView) findViewById(R.id.toolbar_title_text);
    	ImageButton toolbarLeftBtn = (ImageButton)findViewById(R.id.toolbar_left_btn);
    	toolbarRightBtn = (ImageButton)findViewById(R.id.toolbar_right_btn);

    	titleText.setText(R.string.TRACKS_YOUVE_STARRED);

    	toolbarLeftBtn.setVisibility(View.VISIBLE);
    	toolbarLeftBtn.setBackgroundResource(R.drawable.back);
    	toolbarLeftBtn.setOnClickListener(this);

    	// Shown and wired to onClick, but left disabled until a track is picked.
    	toolbarRightBtn.setVisibility(View.VISIBLE);
    	toolbarRightBtn.setOnClickListener(this);
    	
    	setCheckBtn(false);
    }
    
    /**
     * Enabled state and drawable change together, so the button looks disabled exactly when it
     * cannot be pressed.
     */
    private void setCheckBtn(boolean isVisible){
    	if(isVisible){
    		toolbarRightBtn.setEnabled(true);
			toolbarRightBtn.setBackgroundResource(R.drawable.check);
    	}else{
    		toolbarRightBtn.setEnabled(false);
    		toolbarRightBtn.setBackgroundResource(R.drawable.check_unable);
    	}
    }
    
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
    	case R.id.toolbar_left_btn:
    		finish();
    		break;
    	case R.id.toolbar_right_btn:
    		finishAndSetTrack();
    		break;
    	}
    }

	@Override
	protected void onPause() {
		super.onPause();
		// Skipped when the adapter holds no player.
		if(mRcAdapter.bmMusicPlayManager != null)
			mRcAdapter.bmMusicPlayManager.doPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mRcAdapter.bmMusicPlayManager != null)
			mRcAdapter.bmMusicPlayManager.doStop();
	}

    public void initSelectItem(){
    	mRcAdapter.mSelectTrack = null;
    }
    
    private class StarredListAsyncTask extends AsyncTask<Void, Void, BMResult<BMTrack>> {
		
    	boolean mRefresh;
    	
    	public StarredListAsyncTask(boolean refresh) {
    		mRefresh = refresh;
    	}
    	
    	@Override
    	protected void onPreExecute() {
    		// The spinner shows only while the list has never loaded.
    		if(mStarredList == null)
    			mStarredTrackInitProgressBar.setVisibility(View.VISIBLE);
    	}

        @Override
        protected BMResult<BMTrack> doInBackground(Void... params) {
            BMDradenoManager manager = BMDradenoManager.getInstance();
            // Always uses the manager's call without a profile, 50 tracks per page after the
            // current cursor.
            BMResult<BMTrack> result = manager.getStarredTrack(mStarredTrackListAfter, 50);
            return result;
        }

        @Override
        protected void onPostExecute(BMResult<BMTrack> result) {
        	// Hidden before the success check so a failure does not leave it spinning.
        	mStarredTrackInitProgressBar.setVisibility(View.GONE);
    		if(!result.isSuccess()){
    			Log.e("getStarredTrack ", "getStarredTrack null");
    			return;
    		}
    		
    		if(mRefresh){
    			initSelectItem();
	        	if(mStarredList != null) mStarredList.clear();
	        	mStarredList = result.datas;
	        	mRcAdapter.setListItem(mStarredList);
	        	mRcAdapter.notifyDataSetChanged();
        	}else{
        		for(int i=0 ; i<result.datas.size() ; i++){
        			mStarredList.add(result.datas.get(i));
        		}
        		mRcAdapter.setListItem(mStarredList);
        		// Appending rebinds every row with a full change notice rather than a ranged
        		// insert.
        		mRcAdapter.notifyDataSetChanged();
        	}
    		Log.v("mStarredList ", "size ::"+result.datas.size());
    		// Updated only on success, so a failed page is requested again on the next load-more.
    		mStarredTrackListAfter = result.after;
        }
    }
	
	/**
	 * Does nothing when no track is selected, so the activity stays open; otherwise the track goes
	 * back to the caller under KEY_EXTRA_SELECT_TRACK.
	 */
	private void finishAndSetTrack(){
		if(mRcAdapter.mSelectTrack != null){
			Intent resultIntent = new Intent();
			resultIntent.putExtra("KEY_EXTRA_SELECT_TRACK", mRcAdapter.mSelectTrack);
			setResult(RESULT_OK, resultIntent);
			finish();
		}
	}
}
