/*
 * Shows a horizontal strip of sticker-pack tabs above a frame that holds a
 * BMStickerContentFragment for the chosen pack. onCreateView sets up the strip and starts a
 * background task that gets packs from BMStickerManager. That task fetches from BMDradenoManager
 * only when the manager has not loaded them yet. When packs arrive, the tab adapter is created or
 * refreshed, tab 0 is selected, and a content fragment for the first pack is placed in the frame.
 * Tapping a tab then hands that pack to the existing content fragment rather than creating a new
 * one.
 */
package com.dradeno.groovo.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMResult;
import com.dradeno.groovo.data.BMStickerPack;
import com.dradeno.groovo.manager.BMDradenoManager;
import com.dradeno.groovo.manager.BMStickerManager;
import com.dradeno.groovo.ui.adapter.BMStickerPackRecycleAdapter;
import com.dradeno.groovo.ui.common.BMFragment;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;
import com.dradeno.groovo.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class BMStickerFragment extends BMFragment{

    private static final String TAG = BMStickerFragment.class.getSimpleName();

    public BMStickerFragment() {
    }

    public static BMStickerFragment newInstance() {
        BMStickerFragment fragment = new BMStickerFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    BMStickerPackRecycleAdapter mStickerPackAdapter;
    RecyclerView mStickerPackTabRecyclerView;
    BMStickerContentFragment stickerContentFragment;
    FrameLayout mStickerFrameLayout;
    List<BMStickerPack> mStickerPackList            = new ArrayList<>();

    Context mContext;

    View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView        = inflater.inflate(R.layout.fragment_sticker, container, false);
        mStickerPackTabRecyclerView = (RecyclerView)rootView.findViewById(R.id.stickerPackRecycleView);
        mStickerPackTabRecyclerView.setHasFixedSize(true);
        mStickerPackTabRecyclerView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);


        // A single row laid out horizontally, so the tabs scroll sideways.
        StaggeredGridLayoutManager manager       = new StaggeredGridLayoutManager(1, RecyclerView.HORIZONTAL);

        mStickerPackTabRecyclerView.setLayoutManager(manager);

        mStickerFrameLayout   = (FrameLayout)rootView.findViewById(R.id.sticker_framelayout);
        mCenterProgressBar    = (ProgressBar)rootView.findViewById(R.id.center_progressbar);

        // Loading starts only after the strip, frame and progress bar it updates have been looked
        // up.
        loadStickerPackAndUpdateUI();
        return rootView;
    }

    /**
     * Called only from onPostExecute with a non-empty list, which guarantees that the get(0) below
     * finds an element.
     */
    private void setAdapterAndUpdateItems(final List<BMStickerPack> stickerPacks) {

        // The adapter and its click listener are built only on the first call; later calls reuse
        // them and just swap the list.
        if(mStickerPackAdapter == null) {
            mStickerPackAdapter = new BMStickerPackRecycleAdapter(mContext, mStickerPackTabRecyclerView, stickerPacks);
            mStickerPackTabRecyclerView.setAdapter(mStickerPackAdapter);
            mStickerPackAdapter.setOnRecyclerAdapterListener(new BMAdapterInterface.OnRecyclerAdapterListener() {

                @Override
                public void onRefresh() {

                }

                @Override
                public void onLoadMore() {
                }

                @Override
                public void onAdapterItemClick(View view, int position) {

                    Log.i(TAG, "OnAdapterItemClick View " + position);

                    // Negative positions are ignored. The pack is read from the list captured when
                    // the adapter was first built. It is then handed to whichever content fragment
                    // changeFragment created most recently.
                    if (position >= 0) {

                        BMStickerPack stickerPack = stickerPacks.get(position);
                        stickerContentFragment.setStickerPack(stickerPack);
                        mStickerPackAdapter.setSelectedIndex(position);
                        mStickerPackAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        // Reattaches this adapter if the strip currently holds a different one.
        if (mStickerPackTabRecyclerView.getAdapter() != mStickerPackAdapter) {
            mStickerPackTabRecyclerView.setAdapter(mStickerPackAdapter);
        }

        mStickerPackAdapter.setListItem(stickerPacks);
        mStickerPackAdapter.notifyDataSetChanged();
        // Marks tab 0 as selected and fills the frame with the first pack, so the frame matches
        // what the strip highlights.
        mStickerPackAdapter.setSelectedIndex(0);

        changeFragment(0, stickerPacks.get(0));



    }

    /**
     * Creates a fresh content fragment for the pack and swaps it into the frame through the child
     * fragment manager. The fragment is tagged with the pack id as text, so a null id gives the
     * tag "null".
     */
    private void changeFragment(int position, BMStickerPack stickerPack)
    {

        stickerContentFragment   = BMStickerContentFragment.newInstance(position, stickerPack);
        try{
            FragmentManager fragmentManager = getChildFragmentManager();
            // Pop the top back stack entry, if any
            if (fragmentManager.getBackStackEntryCount() > 0) {
                // One back stack entry, if present, is popped before the replace.
                fragmentManager.popBackStackImmediate();
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            transaction.replace(R.id.sticker_framelayout, stickerContentFragment, ""+stickerContentFragment.stickerId);
            // commitAllowingStateLoss lets the swap go through even after the host state was
            // saved. If an IllegalStateException is still thrown, it is logged and the frame keeps
            // its previous content.
            transaction.commitAllowingStateLoss();
        }catch(IllegalStateException e) {
            e.printStackTrace();
            Log.w(TAG, "Unable to commit fragment, could be activity as been killed in background. " + e.toString());
        }
    }


    /**
     * Loads the pack list off the main thread and applies it on the main thread. mRefresh only
     * decides whether the progress bar is shown beforehand; onPostExecute hides it in every case.
     */
    private class StickerPackListAsyncTask extends AsyncTask<Void, Void, ArrayList<BMStickerPack>> {

        boolean             mRefresh;

        public StickerPackListAsyncTask(boolean pRefresh) {
            super();
            mRefresh = pRefresh;
        }

        @Override
        protected void onPreExecute() {

            if(mRefresh)
                showProgressBar();
        }

        @Override
        protected ArrayList<BMStickerPack> doInBackground(Void... params) {
            ArrayList<BMStickerPack> data;

            // When the manager already holds packs, no fetch is made. Otherwise a failed fetch
            // yields an empty list, which onPostExecute treats as nothing loaded.
            if (!BMStickerManager.getInstance().mIsLoaded) {
                BMResult result = BMDradenoManager.getInstance().getSticker();
                data = new ArrayList<BMStickerPack>();

                if (result.isSuccess()) {
                    BMStickerManager.getInstance().updateStickerPacks(result.datas);
                    data = BMStickerManager.getInstance().getStickerPack();
                }
            }else{
                data = BMStickerManager.getInstance().getStickerPack();
            }
            return data;
        }

        @Override
        protected void onPostExecute(ArrayList<BMStickerPack> data) {
            hideProgressBar();

            // A null or empty result leaves the strip and frame untouched and only logs a warning.
            if (data != null && data.size() > 0) {
                setAdapterAndUpdateItems(data);
            }
            else {
                Log.w(TAG, "error sticker is not loaded.");
            }

        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    public void loadStickerPackAndUpdateUI() {
        // Each call starts a new task with the progress bar shown.
        new StickerPackListAsyncTask(true).execute();
    }

    public void onButtonPressed(Uri uri) {
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
