/*
 * Shows a two-column staggered grid of videos for the track passed in the launching intent, with
 * the track title and artist in the toolbar. onCreate reads the track, sets up the toolbar and
 * progress bar, then builds the grid and starts a background fetch. The fetch task shares the
 * video list and the paging cursor mVideoListAfter with the activity. Tapping a video opens a
 * detail screen with a trimmed copy of the list, the cursor and the track.
 */
package com.dradeno.groovo.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMGroovoVideo;
import com.dradeno.groovo.data.BMResult;
import com.dradeno.groovo.data.BMTrack;
import com.dradeno.groovo.manager.BMAppManager;
import com.dradeno.groovo.manager.BMDradenoManager;
import com.dradeno.groovo.ui.adapter.BMPerTrackVideosRecycleAdapter;
import com.dradeno.groovo.ui.common.BMActivity;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;
import com.dradeno.groovo.utils.BMUtils;
import com.dradeno.groovo.utils.Log;

import java.util.ArrayList;

public class BMPerTrackVideosActivity extends BMActivity implements View.OnClickListener, BMAdapterInterface.OnRecyclerAdapterListener {
    private static final String TAG = "BMPerTrackVideosActivity";
    RecyclerView mVideosRecyclerView;
    BMPerTrackVideosRecycleAdapter mRcAdapter;
    ArrayList<BMGroovoVideo> mVideoList;
    String mVideoListAfter;
    BMTrack mTrack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pertrack_videos);
        // If the extra is absent mTrack stays null; setToolbar then leaves the title and subtitle
        // views as the layout defines them.
        mTrack = (BMTrack) getIntent().getSerializableExtra("KEY_EXTRA_USERVIDS_PERTRACK_MUSIC");
        setToolbar();
        // Assigned before setPerTrackList, which starts the fetch whose onPreExecute may show the
        // progress bar.
        mCenterProgressBar = (ProgressBar) findViewById(R.id.center_progressbar);
        setPerTrackList();
    }

    public void setToolbar() {
        TextView titleTextView = findViewById(R.id.toolbar_title_text);
        TextView subTextView = findViewById(R.id.toolbar_sub_text);
        ImageButton leftImageButton = findViewById(R.id.toolbar_left_btn);
        ImageButton rightImageButton = findViewById(R.id.toolbar_right_btn);
        if (mTrack != null) {
            titleTextView.setVisibility(View.VISIBLE);
            subTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(mTrack.getTitle());
            subTextView.setText(mTrack.getArtist_name());
        }
        leftImageButton.setVisibility(View.VISIBLE);
        leftImageButton.setBackgroundResource(R.drawable.back);
        leftImageButton.setOnClickListener(this);

        rightImageButton.setVisibility(View.VISIBLE);
        rightImageButton.setBackgroundResource(R.drawable.add);
        rightImageButton.setOnClickListener(this);
    }

    public void setPerTrackList() {
        mVideosRecyclerView = findViewById(R.id.pertrack_videos_recycleView);
        mVideosRecyclerView.setHasFixedSize(true);
        mVideosRecyclerView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL);
        mVideosRecyclerView.setLayoutManager(gridLayoutManager);
        // mVideoList is still null here on first creation; the adapter receives the loaded list
        // later through setListItem.
        mRcAdapter = new BMPerTrackVideosRecycleAdapter(getApplicationContext(), mVideoList, mVideosRecyclerView);
        mRcAdapter.setOnRecyclerAdapterListener(this);
        mVideosRecyclerView.setAdapter(mRcAdapter);
        // A refresh fetch clears the cursor and replaces the whole list with the result.
        new UserVideosPerTrackListAsyncTask(true).execute();
    }

    private class UserVideosPerTrackListAsyncTask extends AsyncTask<Void, Void, BMResult<BMGroovoVideo>> {
        boolean mRefresh;

        public UserVideosPerTrackListAsyncTask(boolean refresh) {
            mRefresh = refresh;
        }

        @Override
        protected void onPreExecute() {
            // The spinner appears only while nothing has loaded yet, so a fetch after the list
            // exists does not cover the grid.
            if (mVideoList == null) {
                showProgressBar();
            }
        }

        @Override
        protected BMResult<BMGroovoVideo> doInBackground(Void... params) {
            if (mRefresh) {
                // Clearing the cursor on a background thread makes the request start from the
                // beginning of the feed.
                mVideoListAfter = null;
            }
            return BMDradenoManager.getInstance().getAllFeedByTrack(mTrack, 30, mVideoListAfter);
        }

        @Override
        protected void onPostExecute(BMResult<BMGroovoVideo> result) {
            // Hidden before the success check so a failed fetch does not leave the spinner
            // showing.
            hideProgressBar();
            if (result.isSuccess() == false) {
                Log.e(TAG, "getFeaturedProfile null");
                // On failure the list, adapter and cursor are left unchanged.
                return;
            }

            if (mRefresh) {
                // The result's list object becomes the activity's list and the whole grid is
                // redrawn.
                mVideoList = result.datas;
                mRcAdapter.setListItem(mVideoList);
                mRcAdapter.notifyDataSetChanged();

            } else {
                // The old size is taken before appending so the inserted range starts at the
                // former end, e.g. 30 existing plus 30 new gives notifyItemRangeInserted(30, 30).
                // This path needs mVideoList to be non-null, so a refresh must have succeeded
                // first.
                int curSize = mVideoList.size();
                for (int i = 0; i < result.datas.size(); i++) {
                    mVideoList.add(result.datas.get(i));
                }
                mRcAdapter.setListItem(mVideoList);
                mRcAdapter.notifyItemRangeInserted(curSize, result.datas.size());
            }
            // Saved so the next non-refresh fetch continues after this page.
            mVideoListAfter = result.after;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.startBtn:
                // Records that the app's initial screen has been seen before closing.
                BMAppManager.getInstance().setAppInitSeen(true);
                finish();
                break;

            case R.id.toolbar_left_btn:
                finish();
                break;

            case R.id.toolbar_right_btn:
                Intent matchYourMoodIntent = new Intent(getApplicationContext(), BMMatchYourMoodActivity.class);
                // Hands the current track, possibly null, to the mood screen.
                matchYourMoodIntent.putExtra("KEY_EXTRA_MATCH_YOUR_MOOD_TRACK", mTrack);
                startActivity(matchYourMoodIntent);
                break;
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onAdapterItemClick(View view, int position) {
        // The adapter position is replaced by the index returned with the trimmed list, so it
        // points into the list sent to the detail screen.
        Pair<Integer, ArrayList<BMGroovoVideo>> result = BMUtils.trimListWithIndex(position, mVideoList);
        position = result.first;
        ArrayList<BMGroovoVideo> list = result.second;
        Intent detailIntent = new Intent(this, BMDetailArtistActivity.class);
        // The cursor is sent together with the list.
        detailIntent.putExtra("KEY_EXTRA_DETAIL_LIST_AFTER", mVideoListAfter);
        detailIntent.putParcelableArrayListExtra("KEY_EXTRA_GROOVO_LIST", list);
        detailIntent.putExtra("KEY_EXTRA_DETAIL_DATA_POSITION", position);
        detailIntent.putExtra("KEY_EXTRA_DETAIL_VIEWTYPE", 18);
        detailIntent.putExtra("KEY_EXTRA_TRACK_DATA", mTrack);
        startActivity(detailIntent);
    }
}
