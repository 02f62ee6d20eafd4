/*
 * Shows the tracks of one browse entry passed in the fragment arguments, loads them in the
 * background through BMDradenoManager, and lets the user preview one and pick it. onCreate reads
 * the BMBrowse, and onCreateView builds the toolbar and list and then starts TrackListAsyncTask,
 * whose result replaces the adapter's items on the main thread. Tapping a row stores it as the
 * adapter's selected track, toggles its playback and enables the check button. The check button
 * hands that track back to the host activity as its result. Playback is paused in onPause and
 * stopped in onDetach when the adapter has a play manager.
 */
package com.dradeno.groovo.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMBrowse;
import com.dradeno.groovo.data.BMResult;
import com.dradeno.groovo.data.BMTrack;
import com.dradeno.groovo.manager.BMDradenoManager;
import com.dradeno.groovo.ui.adapter.BMSearchTrackRecycleAdapter;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;
import com.dradeno.groovo.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class BMBrowseTrackListFragment extends Fragment implements View.OnClickListener{
    private static final String TAG = BMBrowseTrackListFragment.class.getSimpleName();

    Context mContext;

    BMBrowse mBrowseTrack;

    ProgressBar mStarredTrackInitProgressBar;

    /**
     * Paging cursor copied from the after field of the last successful result.
     */
    String mBrowserTrackListAfter;
    /**
     * Starts empty so the adapter can be built before any data arrives; the task later swaps in a
     * new list.
     */
    List<BMTrack> mTrackListItems = new ArrayList<>();

    ImageButton toolbarRightBtn;

    BMSearchTrackRecycleAdapter mTrackAdapter;

    TrackListAsyncTask mTask;

    public BMBrowseTrackListFragment() {
        // Required empty public constructor
    }

    public static BMBrowseTrackListFragment newInstance() {
        BMBrowseTrackListFragment fragment = new BMBrowseTrackListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The browse entry goes into the arguments so it survives fragment recreation; onCreate reads
     * it back under the same key.
     */
    public static BMBrowseTrackListFragment newInstance(BMBrowse track) {
        BMBrowseTrackListFragment fragment = new BMBrowseTrackListFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_EXTRA_SELECT_TRACK",track);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mBrowseTrack = (BMBrowse) getArguments().getSerializable("KEY_EXTRA_SELECT_TRACK");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_browse_track_list, container, false);

        // Must run after onCreate has set mBrowseTrack, because the toolbar title is read from it.
        setToolbar(view);

        setBrowserTrackRecycleViewUI(view);

        // The refresh flag is only stored by the task; the load starts as soon as the view exists.
        mTask = new TrackListAsyncTask(true);

        mTask.execute();

        return view;
    }

    public void setToolbar(View view) {
        TextView toolbarTitle = (TextView) view.findViewById(R.id.toolbar_title_text);
        ImageButton toolbarLeftBtn = (ImageButton) view.findViewById(R.id.toolbar_left_btn);
        toolbarRightBtn = (ImageButton) view.findViewById(R.id.toolbar_right_btn);
        toolbarTitle.setText(mBrowseTrack.getTitle());
        toolbarLeftBtn.setVisibility((View.VISIBLE));
        toolbarLeftBtn.setBackgroundResource(R.drawable.back);
        toolbarLeftBtn.setOnClickListener(this);
        toolbarRightBtn.setVisibility(View.VISIBLE);
        toolbarRightBtn.setOnClickListener(this);
        // The check button starts disabled, so the user can't confirm until a row has been tapped.
        setCheckBtn(false);

    }
    /**
     * Enabled state and icon change together, so the button never looks active while it ignores
     * clicks.
     */
    private void setCheckBtn(boolean enabled) {

        if(enabled)
        {
            toolbarRightBtn.setEnabled(true);
            toolbarRightBtn.setBackgroundResource(R.drawable.check);
        }
        else
        {
            toolbarRightBtn.setEnabled(false);
            toolbarRightBtn.setBackgroundResource(R.drawable.check_unable);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Playback is stopped before the adapter reference is dropped, so audio does not outlive
        // the fragment.
        if(mTrackAdapter.bmMusicPlayManager != null) {
            mTrackAdapter.bmMusicPlayManager.doStop();
            mTrackAdapter = null;
        }
        if (mTask != null) {
            // A cancelled AsyncTask skips onPostExecute, so a late result won't touch the detached
            // fragment.
            mTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, "onResume");
    }

    @Override
    public void onPause() {
        Log.v(TAG, "onPause");
        super.onPause();
        // Pausing rather than stopping keeps the current track, so playback can continue after the
        // user returns.
        if(mTrackAdapter.bmMusicPlayManager != null) mTrackAdapter.bmMusicPlayManager.doPause();

    }
    @Override
    public void onClick(View view) {
        switch(view.getId())
        {
            case R.id.toolbar_left_btn:

                // Back pops this fragment at once, without finishing the activity or returning a
                // track.
                getActivity().getSupportFragmentManager().popBackStackImmediate();

                break;

            case R.id.toolbar_right_btn:

                finishAndSetTrack();
                break;
        }
    }

    public void setBrowserTrackRecycleViewUI(View view){

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.browseTracklistRecycleView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);

        // A single-span vertical staggered grid, which lays out as a plain vertical list.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);

        // The adapter is given the initial empty list; later results reach it through setListItem.
        mTrackAdapter = new BMSearchTrackRecycleAdapter(getContext(), mTrackListItems, recyclerView);
        mTrackAdapter.setOnRecyclerAdapterListener(new BMAdapterInterface.OnRecyclerAdapterListener() {
            @Override
            public void onAdapterItemClick(View view, int position) {
                switch(view.getId()) {
                    default:
                        break;
                    case R.id.search_track_ly:

                        // Guards against taps arriving after onDetach has nulled the adapter.
                        if(mTrackAdapter == null || mTrackAdapter.itemList == null) return;

                        // The selection lives on the adapter, so finishAndSetTrack reads it from
                        // there rather than from this fragment.
                        mTrackAdapter.mSelectTrack = mTrackAdapter.getItem(position);

                        mTrackAdapter.bmMusicPlayManager.doPlayOrPause(mTrackAdapter.mSelectTrack);
                        setCheckBtn(true);
                        break;

                }
            }

            @Override
            public void onLoadMore() {
                Log.d("onLoadMore :: ", "");
            }

            @Override
            public void onRefresh() {
                Log.i("onRefresh :: ", "");

            }
        });
        recyclerView.setAdapter(mTrackAdapter);
    }
    private void finishAndSetTrack() {
        // Does nothing without a selection. Otherwise it returns the track with RESULT_OK under
        // the same key used for the input argument, then closes the activity.
        if (mTrackAdapter.mSelectTrack != null) {
            Intent intent = new Intent();
            intent.putExtra("KEY_EXTRA_SELECT_TRACK", mTrackAdapter.mSelectTrack);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /*
     *  Loads the tracks of the selected browse item in the background
     */
    private class TrackListAsyncTask extends AsyncTask<Void, Void, BMResult<BMTrack>> {
        boolean mRefresh = false;

        public TrackListAsyncTask(boolean refresh) {
            mRefresh = refresh;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected BMResult<BMTrack> doInBackground(Void... params) {
            // Runs off the main thread; the browse entry read in onCreate decides which tracks are
            // fetched.
            return BMDradenoManager.getInstance().getBrowseDetail(mBrowseTrack);
        }

        @Override
        protected void onPostExecute(BMResult<BMTrack> browseDetail) {
            // On a null or failed result it only logs, so the list stays as it was.
            if (browseDetail == null || !browseDetail.isSuccess()) {
                Log.e(TAG, "getBrowseDetail null");
                return;
            }

            if (browseDetail == null || browseDetail.datas == null) {

                Log.e("getListItemData :: ", "ERROR server DATA ERROR or EMPTY");
                return;
            }

            // Only this fragment's field is reassigned here; the adapter still holds the old list
            // until setListItem is called below.
            mTrackListItems = browseDetail.datas;
            mBrowserTrackListAfter = browseDetail.after;

            // The adapter may already be null if onDetach ran while the request was in flight.
            if (mTrackAdapter != null) {
                mTrackAdapter.setListItem(mTrackListItems);

                mTrackAdapter.notifyDataSetChanged();

                mTrackAdapter.setLoaded();
            }
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
