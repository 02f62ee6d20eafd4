/*
 * Shows an artist profile's videos in a two-column staggered grid and opens a detail screen when
 * one is tapped. newInstance stores the profile in the arguments bundle, and onCreateView reads it
 * back, builds the RecyclerView and adapter, then starts a refresh load. UserVideoListAsyncTask
 * fetches up to 30 videos after the stored cursor on a background thread. Back on the UI thread it
 * either replaces the list or appends to it, and saves the returned cursor for the next page. The
 * click handler hands the list, the tapped index, the cursor and the profile to the detail
 * activity.
 */
package com.dradeno.groovo.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMGroovoVideo;
import com.dradeno.groovo.data.BMProfile;
import com.dradeno.groovo.data.BMResult;
import com.dradeno.groovo.manager.BMDradenoManager;
import com.dradeno.groovo.ui.BMDetailArtistActivity;
import com.dradeno.groovo.ui.adapter.BMUserVideosAllRecycleAdapter;
import com.dradeno.groovo.ui.common.BMFragment;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;
import com.dradeno.groovo.utils.BMUtils;
import com.dradeno.groovo.utils.Log;

import java.util.ArrayList;

/**
 * A simple {@link BMFragment} subclass.
 * Use the {@link BMUserVideosAllFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BMUserVideosAllFragment extends BMFragment implements BMAdapterInterface.OnRecyclerAdapterListener {
    private static final String TAG = "BMUserVideosAllFragment";

    Context mContext;

    // declaring recyclaerview
    RecyclerView mUserVideosRecyclerView;
    BMUserVideosAllRecycleAdapter mRcAdapter;

    /**
     * Paging cursor from the last successful load; null asks for the first page. It is also handed
     * to the detail screen along with the list.
     */
    String mVideosListAfter;

    BMProfile mProfile;

    /**
     * Null until the first successful refresh, which replaces it; later non-refresh loads append
     * to this same list.
     */
    ArrayList<BMGroovoVideo> mVideoList; // 피드 리스트들룰 담기 위한 리스트변수

    public BMUserVideosAllFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment BMUserVideosAllFragment.
     */
    public static BMUserVideosAllFragment newInstance(BMProfile data) {
        BMUserVideosAllFragment fragment = new BMUserVideosAllFragment();
        Bundle args = new Bundle();
        // The key must match the one read in onCreateView. Storing the profile in the arguments
        // lets the system recreate the fragment with the same profile.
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
        View view = inflater.inflate(R.layout.fragment_uservideos_all, container, false);

        mCenterProgressBar = (ProgressBar) view.findViewById(R.id.center_progressbar);

        // getArguments() is only filled when the fragment is built through newInstance, so that
        // factory is the required way to create it.
        mProfile = (BMProfile) getArguments().getSerializable("KEY_EXTRA_USERVIDS_PROFILE");

        // RecycleView 시작
        startLikedList(view);

        // Runs after startLikedList because onPostExecute calls mRcAdapter, which only exists once
        // that setup is done.
        new UserVideoListAsyncTask(true).execute();

        return view;
    }

    private class UserVideoListAsyncTask extends AsyncTask<Void, Void, BMResult<BMGroovoVideo>> {

        boolean mRefresh;
        public UserVideoListAsyncTask(boolean refresh) { mRefresh = refresh; }

        @Override
        protected void onPreExecute() {
            showProgressBar();
        }

        @Override
        protected BMResult<BMGroovoVideo> doInBackground(Void... voids) {

            // Runs on the background thread before the request, so a refresh always asks for the
            // first page whatever cursor is stored.
            if (mRefresh)
                mVideosListAfter = null;
            BMResult<BMGroovoVideo> result = BMDradenoManager.getInstance().getAllFeedByArtist(mProfile, 30, mVideosListAfter);
            return result;
        }

        @Override
        protected void onPostExecute(BMResult<BMGroovoVideo> result) {
            hideProgressBar();
            // On failure the list and cursor keep their old values, so the next request asks for
            // the same page again.
            if (!result.isSuccess()) {
                Log.e(TAG, "getAllFeedByArtist fail");
                return;
            }

            if (mRefresh){
                mVideoList = result.datas;
                mRcAdapter.setListItem(mVideoList);
                mRcAdapter.notifyDataSetChanged();
            }
            else {
                // For example, with 30 videos shown and 30 more loaded, insertPos is 30 and
                // notifyItemRangeInserted(30, 30) adds positions 30 to 59 without rebinding the
                // first 30.
                int insertPos = mVideoList.size();
                for (int i = 0; i < result.datas.size(); i++)
                    mVideoList.add(result.datas.get(i));
                mRcAdapter.setListItem(mVideoList);
                mRcAdapter.notifyItemRangeInserted(insertPos, result.datas.size());
            }
            // Saved in both branches so the next non-refresh load continues after this page.
            mVideosListAfter = result.after;
        }
    }

    public void startLikedList(View view) {

        //find the id of recycler view
        mUserVideosRecyclerView = (RecyclerView) view.findViewById(R.id.uservideos_all__RecycleView);
        mUserVideosRecyclerView.setHasFixedSize(true);
        mUserVideosRecyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_IF_CONTENT_SCROLLS);

        //use a staggered grid layout manager
        //StaggeredGridLayoutManager(레이아웃칸 수, 가로(0)/세로(1))
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        mUserVideosRecyclerView.setLayoutManager(staggeredGridLayoutManager);

        //create an instance of recycle adapter
        mRcAdapter = new BMUserVideosAllRecycleAdapter(getContext(), mVideoList, mUserVideosRecyclerView);
        mRcAdapter.setOnRecyclerAdapterListener(this);
        mUserVideosRecyclerView.setAdapter(mRcAdapter);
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

    //recycleview item이 눌리면
    @Override
    public void onAdapterItemClick(View v, final int position) {
        // The index sent on is tuple.first rather than position, so it refers to a slot in the
        // list actually sent, tuple.second.
        Pair<Integer, ArrayList<BMGroovoVideo>> tuple = BMUtils.trimListWithIndex(position, mVideoList); // 방어 코드

        Intent intent = new Intent(getContext(), BMDetailArtistActivity.class);
        intent.putExtra("KEY_EXTRA_DETAIL_LIST_AFTER", mVideosListAfter);
        intent.putParcelableArrayListExtra("KEY_EXTRA_GROOVO_LIST", tuple.second);
        intent.putExtra("KEY_EXTRA_DETAIL_DATA_POSITION", tuple.first);
        intent.putExtra("KEY_EXTRA_DETAIL_VIEWTYPE", 19);
        intent.putExtra("KEY_EXTRA_PROFILE_DATA", mProfile);
        startActivity(intent);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {

    }

    public void onButtonPressed(Uri uri) {

    }
}
