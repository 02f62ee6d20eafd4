/*
 * Lists an artist's tracks in a single-column list and opens a per-track video screen when a row
 * is tapped. newInstance stores the profile under the same argument key the all-videos fragment
 * uses, and onCreateView reads it back. It then sets up the RecyclerView and adapter and starts a
 * refresh load. UserVideosPerTrackListAsyncTask fetches the artist's tracks in one call that takes
 * only the profile. On the UI thread it replaces or appends to the list and records result.after.
 * Tapping a row passes the selected BMTrack to BMPerTrackVideosActivity.
 */
package com.dradeno.groovo.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMProfile;
import com.dradeno.groovo.data.BMResult;
import com.dradeno.groovo.data.BMTrack;
import com.dradeno.groovo.manager.BMDradenoManager;
import com.dradeno.groovo.ui.BMPerTrackVideosActivity;
import com.dradeno.groovo.ui.adapter.BMUserVideosPerTrackRecycleAdapter;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;
import com.dradeno.groovo.utils.Log;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BMUserVideosPerTrackFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BMUserVideosPerTrackFragment extends Fragment implements BMAdapterInterface.OnRecyclerAdapterListener {
    private static final String TAG = "BMUserVideosPerTrackFragment";

    Context mContext;


    // declaring recyclaerview
    RecyclerView mPerTrackRecyclerView;
    BMUserVideosPerTrackRecycleAdapter mRcAdapter;

    BMProfile mProfile;
    /**
     * Cleared on refresh and set from each successful result's after; the track request itself
     * takes only the profile.
     */
    String mUserVideosPerTrackListAfter;

    /**
     * Null until the first successful refresh assigns the fetched list; non-refresh loads append
     * to it.
     */
    ArrayList<BMTrack> mMusicList; // 아티스트의 트랙 리스트를 담기 위한 변수

    public BMUserVideosPerTrackFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment BMUserVideosPerTrackFragment.
     */
    public static BMUserVideosPerTrackFragment newInstance(BMProfile data) {
        BMUserVideosPerTrackFragment fragment = new BMUserVideosPerTrackFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_EXTRA_USERVIDS_PROFILE", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pertrack, container, false);
        // Only filled when the fragment is created through newInstance, which is the required way
        // to build it.
        mProfile = (BMProfile) getArguments().getSerializable("KEY_EXTRA_USERVIDS_PROFILE");


        startLikedList(view);

        // Must run after startLikedList, because onPostExecute uses mRcAdapter.
        new UserVideosPerTrackListAsyncTask(true).execute();

        return view;
    }

    private class UserVideosPerTrackListAsyncTask extends AsyncTask<Void, Void, BMResult<BMTrack>> {

        boolean mRefresh;
        public UserVideosPerTrackListAsyncTask(boolean refresh) { mRefresh = refresh; }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected BMResult<BMTrack> doInBackground(Void... voids) {

            if (mRefresh)
                mUserVideosPerTrackListAfter = null;
            BMResult<BMTrack> result;
            // One call returns the artist's track list; no page size or cursor is passed, unlike
            // the all-videos fetch.
            result = BMDradenoManager.getInstance().getAllArtistTracks(mProfile);
            return result;
        }

        @Override
        protected void onPostExecute(BMResult<BMTrack> result) {
            // On failure nothing in the list or cursor changes, and the rows already shown stay on
            // screen.
            if (!result.isSuccess()) {
                Log.e(TAG, "getFeaturedProfile null");
                return;
            }

            if (mRefresh){
                mMusicList = result.datas;
                mRcAdapter.setListItem(mMusicList);
                mRcAdapter.notifyDataSetChanged();
            }
            else {
                // For example, with 5 tracks shown and 3 returned, insertPos is 5 and rows 5 to 7
                // are announced as inserted.
                int insertPos = mMusicList.size();
                for (int i = 0; i < result.datas.size(); i++)
                    mMusicList.add(result.datas.get(i));
                mRcAdapter.setListItem(mMusicList);
                mRcAdapter.notifyItemRangeInserted(insertPos, result.datas.size());
            }
            mUserVideosPerTrackListAfter = result.after;
        }
    }

    public void startLikedList(View view) {

        //find the id of recycler view
        mPerTrackRecyclerView = (RecyclerView) view.findViewById(R.id.pertrack_recycleView);
        mPerTrackRecyclerView.setHasFixedSize(true);
        mPerTrackRecyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_IF_CONTENT_SCROLLS);


        //use a staggered grid layout manager
        //StaggeredGridLayoutManager(레이아웃칸 수, 가로(0)/세로(1))
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);

        mPerTrackRecyclerView.setLayoutManager(staggeredGridLayoutManager);


        //create an instance of recycle adapter
        mRcAdapter = new BMUserVideosPerTrackRecycleAdapter(getContext(), mMusicList, mPerTrackRecyclerView);
        mRcAdapter.setOnRecyclerAdapterListener(this);
        mPerTrackRecyclerView.setAdapter(mRcAdapter);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    public void onButtonPressed(Uri uri) {

    }

    @Override
    public void onAdapterItemClick(View v, final int position) {
        Intent intent = new Intent(getContext(), BMPerTrackVideosActivity.class);
        // position must fall inside the current mMusicList. Because putExtra accepts the track,
        // BMTrack must be Parcelable or Serializable, and it is copied into the intent rather than
        // shared.
        intent.putExtra("KEY_EXTRA_USERVIDS_PERTRACK_MUSIC", mMusicList.get(position));
        startActivity(intent);
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onRefresh() {
    }
}
