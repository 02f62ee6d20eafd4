/*
 * Lets the user choose a background track and returns it to the caller as a result. On start a
 * background task loads browse categories and a collected track; categories fill a two-column grid
 * and the collected track fills a tappable row. Tapping that row selects it, enables the check
 * button and toggles a preview through this screen's own BMMusicPlayManager. Play-state
 * notifications come back through onNotified and are posted to the main thread to refresh the
 * progress view and text colours. Opening search or browse fragments, or the starred-track picker,
 * stops the preview and disables the check button. The check button, or a result from the picker,
 * returns mSelectTrack under KEY_EXTRA_SELECT_TRACK.
 */
package com.dradeno.groovo.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradeno.groovo.BMMainApplication;
import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMBrowse;
import com.dradeno.groovo.data.BMResult;
import com.dradeno.groovo.data.BMTrack;
import com.dradeno.groovo.manager.BMDradenoManager;
import com.dradeno.groovo.manager.BMNotiMessage;
import com.dradeno.groovo.manager.BMNotificationListner;
import com.dradeno.groovo.manager.BMNotificationManager;
import com.dradeno.groovo.media.BMMusicPlayManager;
import com.dradeno.groovo.ui.adapter.BMBrowseTrackRecycleAdapter;
import com.dradeno.groovo.ui.common.BMActivity;
import com.dradeno.groovo.ui.fragment.BMBrowseTrackListFragment;
import com.dradeno.groovo.ui.fragment.BMSearchTrackFragment;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;
import com.dradeno.groovo.ui.widget.BMGroovoMusicPlayProgress;
import com.dradeno.groovo.utils.BMDispatcher;
import com.dradeno.groovo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BMMoreTrackActivity extends BMActivity implements View.OnClickListener, BMNotificationListner{
    private static final String TAG = BMMoreTrackActivity.class.getSimpleName();



    /**
     * Row for the collected track; it stays GONE until a load delivers a non-null track.
     */
    LinearLayout myTracklistLayout;
    ImageView mCollectedTrackIV;
    TextView mCollectedTrackTitleTV;
    TextView mCollectedTracArtistNameTV;

    ImageButton toolbarRightBtn;



    // Tracklist Player -------
    BMBrowseTrackRecycleAdapter mBrowseTrackAdapter;
    /**
     * Replaced wholesale by the list from each completed browse load; item clicks index into it.
     */
    List<BMBrowse> mBrowseTrackListItems = new ArrayList<>();

    String mBrowseTrackListAfter;
    /**
     * Collected track from the last load, or null when none came back.
     */
    BMTrack mCollectedTrack;
    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    browseTrackListAsyncTask loadBrowseTrack;

    /**
     * Status seen on the previous updateUI call, so text colours change only when the status
     * changes.
     */
    BMMusicPlayManager.PLAY_STATUS beforeState = BMMusicPlayManager.PLAY_STATUS.NONE;
    BMGroovoMusicPlayProgress mProgressbar;

    /**
     * Track to hand back to the caller; set by tapping the collected track or from the starred
     * picker's result.
     */
    BMTrack mSelectTrack;

    /**
     * Created in onCreate and released and nulled in onDestroy; the null checks elsewhere skip
     * work after that.
     */
    BMMusicPlayManager bmMusicPlayManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_moretrack);
        setToolbar();

        EditText moreinfoBtn = (EditText)findViewById(R.id.search_track_ev);
        // The search field acts as a button: a click opens the search fragment.
        moreinfoBtn.setOnClickListener(this);

        myTracklistLayout = (LinearLayout)findViewById(R.id.my_tracklist_ly);

        mCollectedTrackIV = (ImageView)findViewById(R.id.starred_item_image);
        mCollectedTrackTitleTV = (TextView)findViewById(R.id.starred_item_title);
        mCollectedTracArtistNameTV = (TextView)findViewById(R.id.starred_item_artist_name);
        View music_progress_circle_ly = findViewById(R.id.music_progress_circle_ly);
        mProgressbar = new BMGroovoMusicPlayProgress(music_progress_circle_ly);

        myTracklistLayout.setVisibility(View.GONE);
        myTracklistLayout.setOnClickListener(this);

        LinearLayout changeBtn = (LinearLayout) findViewById(R.id.starred_track_btn);
        changeBtn.setOnClickListener(this);

        // Created before the load starts, so the collected-track row can use it as soon as it
        // appears.
        bmMusicPlayManager = new BMMusicPlayManager();
        startBrowseTrackRecycleView();

    }

    public void setToolbar() {
        TextView title = (TextView) findViewById(R.id.toolbar_title_text);
        ImageButton leftbtn = (ImageButton) findViewById(R.id.toolbar_left_btn);
        toolbarRightBtn = (ImageButton) findViewById(R.id.toolbar_right_btn);


        title.setText(R.string.BACKGROUND_TRACK);
        leftbtn.setVisibility(View.VISIBLE);
        leftbtn.setBackgroundResource(R.drawable.cancel);
        leftbtn.setOnClickListener(this);
        toolbarRightBtn.setVisibility(View.VISIBLE);
        toolbarRightBtn.setOnClickListener(this);
        // Starts disabled so nothing can be returned until a track has been chosen.
        setCheckBtn(false);
    }

    /**
     * Enables or disables the check button and switches its icon to match.
     */
    private void setCheckBtn(boolean on){
        if(on){
            toolbarRightBtn.setEnabled(true);
            toolbarRightBtn.setBackgroundResource(R.drawable.check);
        }else{
            toolbarRightBtn.setEnabled(false);
            toolbarRightBtn.setBackgroundResource(R.drawable.check_unable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume()  ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bmMusicPlayManager != null) {
            // Playback is paused whenever the screen leaves the foreground.
            bmMusicPlayManager.doPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BMNotificationManager.getInstance().removeNotification(this);

        if (bmMusicPlayManager != null) {
            // Stopped, released and nulled so later notifications find no manager and updateUI
            // does nothing.
            bmMusicPlayManager.doStop();
            bmMusicPlayManager.release();
            bmMusicPlayManager = null;
        }

        if(loadBrowseTrack != null){
            loadBrowseTrack.cancel(true);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_left_btn :
                finish();
                break;
            case R.id.toolbar_right_btn:
                // Returns a result only when a track is already selected.
                finishAndSetTrack();
                break;

            case R.id.search_track_ev:
                changeFragment(BMSearchTrackFragment.newInstance(), true, false);
                break;

            case R.id.starred_track_btn :
                Intent intent = new Intent(this, BMStarredTrackSelectActivity.class);
                // 27 is the request code that onActivityResult matches; the preview is stopped
                // while the picker is open.
                startActivityForResult(intent, 27);
                stopCollectTrack();
                break;

            case R.id.my_tracklist_ly:
                // Selecting the collected track enables the check button and re-registers this
                // activity under the track's id, removing any earlier registration first. It then
                // toggles play or pause for that track.
                mSelectTrack = mCollectedTrack;
                setCheckBtn(true);
                BMNotificationManager.getInstance().removeNotification(this);
                BMNotificationManager.getInstance().register(mSelectTrack.getTrack_id(), this);
                bmMusicPlayManager.doPlayOrPause(mSelectTrack);

                break;

        }
    }



    /** 노티피케이션 매니저에서 받은 노티.*/
    @Override
    public void onNotified(String action, BMNotiMessage msg) {
        Log.v(TAG , " onNotified() "+ action);
        // updateUI touches views, so it is posted to the main thread.
        BMDispatcher.runOnMain(() -> updateUI());
    }

    private void updateUI(){
        // Skipped after onDestroy has nulled the play manager.
        if (mProgressbar != null && bmMusicPlayManager != null)
        {
            mProgressbar.setStateUI(bmMusicPlayManager.getStatus(mSelectTrack), bmMusicPlayManager.getProgress());
            BMMusicPlayManager.PLAY_STATUS status = bmMusicPlayManager.getStatus(mSelectTrack);

            // READY, PLAYING and PAUSE colour the row green; any other status turns it white.
            // Example: PLAYING to PAUSE keeps green, and PAUSE to NONE turns white.
            if (beforeState != status) {
                if (status == BMMusicPlayManager.PLAY_STATUS.READY ||
                        status == BMMusicPlayManager.PLAY_STATUS.PLAYING ||
                        status == BMMusicPlayManager.PLAY_STATUS.PAUSE)
                {
                    mCollectedTrackTitleTV.setTextColor(BMMainApplication.getContext().getColor(R.color.bright_sea_green));
                    mCollectedTracArtistNameTV.setTextColor(BMMainApplication.getContext().getColor(R.color.bright_sea_green_80));

                } else {
                    mCollectedTrackTitleTV.setTextColor(BMMainApplication.getContext().getColor(R.color.white));
                    mCollectedTracArtistNameTV.setTextColor(BMMainApplication.getContext().getColor(R.color.white_80));
                }
            }
            // Updated on every call, so the next comparison is against the latest status.
            beforeState = status;
        }
    }
    public void startBrowseTrackRecycleView() {
        RecyclerView mRecyclerView;
        mRecyclerView = (RecyclerView) findViewById(R.id.trackBrowserRecycleView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mBrowseTrackAdapter = new BMBrowseTrackRecycleAdapter(BMMoreTrackActivity.this, mBrowseTrackListItems, mRecyclerView);
        mBrowseTrackAdapter.setOnRecyclerAdapterListener(new BMAdapterInterface.OnRecyclerAdapterListener() {
            @Override
            public void onAdapterItemClick(View view, int position) {
                // Only a clicked view whose id equals 16 opens the track-list fragment for the
                // browse item at that position.
                if(view.getId() == 16){
                    changeFragment(BMBrowseTrackListFragment.newInstance(mBrowseTrackListItems.get(position)), true, false);
                }
            }

            @Override
            public void onLoadMore() {
                // Load-more and refresh only log here; the browse list is loaded once.
                Log.i("onLoadMore :: ", "");
            }

            @Override
            public void onRefresh() {
                Log.i("onRefresh :: ", "");
            }
        });
        mRecyclerView.setAdapter(mBrowseTrackAdapter);
        loadBrowseTrack = new browseTrackListAsyncTask(true);
        loadBrowseTrack.execute();
    }



    private  class browseTrackListAsyncTask extends AsyncTask<Void, Void, BMResult<HashMap<String, Object>>> {
        boolean mRefresh;

        public browseTrackListAsyncTask(boolean refresh) {
            this.mRefresh = refresh;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected BMResult<HashMap<String, Object>> doInBackground(Void... voids) {
            BMDradenoManager manager = BMDradenoManager.getInstance();
            // One call returns a map holding the "browse" category list and the "collected" track.
            return manager.getBrowseTracksInfo();
        }

        @Override
        protected void onPostExecute(BMResult<HashMap<String, Object>> result) {
            // On failure the grid stays empty and the collected-track row stays hidden.
            if (!result.isSuccess()) {
                Log.w(TAG, "getBrowseTracks null");
                return;
            }

            if (isCancelled()) {
                Log.w(TAG, "task is canceled.");
                return;
            }

            // Unchecked casts: the map values are assumed to be an ArrayList of BMBrowse and a
            // BMTrack.
            ArrayList<BMBrowse> browseTrack = (ArrayList<BMBrowse>) result.data.get("browse");
            mBrowseTrackListItems = browseTrack;
            mBrowseTrackListAfter = result.after;
            mBrowseTrackAdapter.setListItem(mBrowseTrackListItems);
            mBrowseTrackAdapter.notifyDataSetChanged();
            mBrowseTrackAdapter.setLoaded();

            BMTrack collected = (BMTrack) result.data.get("collected");

            setCollectTrackUI(collected);

        }
    }

    /* 북마크 트랙 설정 */
    private void setCollectTrackUI(BMTrack track){

        // Stored even when null; a null track leaves the row's visibility as it was, which on the
        // first load is GONE.
        mCollectedTrack = track;

        if( track != null){
            myTracklistLayout.setVisibility(View.VISIBLE);
            // Loads the thumbnail with Glide, cropped to fill the view and then clipped to a
            // circle.
            GlideApp
                    .with(getApplicationContext())
                    .load(track.getThumbnail_url())
                    .centerCrop()
                    .circleCrop()
                    .into(mCollectedTrackIV);

            mCollectedTrackTitleTV.setText(track.getTitle());
            mCollectedTracArtistNameTV.setText(track.getArtist_name());

        }
    }

    private void changeFragment(Fragment fragment, boolean addToBackTack, boolean animate) {
        // Every fragment change stops the preview and disables the check button first.
        stopCollectTrack();

        // The class name serves both as the back-stack entry name and as the fragment tag.
        String backStateName =  fragment.getClass().getName();

        Log.v(fragment.getId()+"","");
        try {

            FragmentManager manager = getSupportFragmentManager();
            // Pops back to an existing entry of the same name and returns true if one was found.
            // Example: opening search a second time returns to the existing entry instead of
            // stacking another.
            boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);
            // A new transaction runs only when nothing was popped and no fragment with that tag
            // exists.
            if(fragmentPopped == false  && manager.findFragmentByTag(backStateName) == null) { //fragment not in back stack, create it.

                FragmentTransaction transaction = manager.beginTransaction();
                if (animate == true) {
                    Log.d(TAG, "Change Fragment: animate");
                }

                // The fragment replaces whatever occupies the search frame layout.
                transaction.replace(R.id.search_track_framelayout, fragment, backStateName);
                if(addToBackTack) {
                    Log.d(TAG, "Change Fragment: addToBackTack " + backStateName);
                    transaction.addToBackStack(backStateName);
                }else{
                    Log.d(TAG, "Change Fragment: NO addToBackTack");
                }
                transaction.commit();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.w(TAG, "Unable to commit fragment, could be activity as been killed in background. " + e.toString());
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.w(TAG, "onActivityResult()");
        super.onActivityResult(requestCode, resultCode, intent);
        // Only an OK result from the starred picker is used; the chosen track is returned at once
        // without waiting for the check button.
        if (requestCode == 27 && resultCode == RESULT_OK) {
            mSelectTrack = (BMTrack)intent.getSerializableExtra("KEY_EXTRA_SELECT_TRACK");
            finishAndSetTrack();

        }
    }

    private void finishAndSetTrack(){
        // With no selection nothing happens and the activity stays open.
        if(mSelectTrack != null){
            Intent data = new Intent();
            data.putExtra("KEY_EXTRA_SELECT_TRACK", mSelectTrack);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Stops the preview and disables the check button.
     */
    private void stopCollectTrack(){
        if(bmMusicPlayManager != null) {
            bmMusicPlayManager.doStop();
        }
        setCheckBtn(false);
    }
}
