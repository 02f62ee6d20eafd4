/*
 * Shows the device's gallery items in a three-column grid and lets the user pick up to the
 * adapter's maximum, numbering the picks in the order they were made. After each tap it reports
 * the picked list to the host activity, which must implement GalleryFragmentClickListener or
 * onAttach throws. Loading runs through refresh(): it clears the picks and the list and, only with
 * storage permission, starts an AsyncTask. That task fetches the data off the main thread and
 * hands the result to the adapter. Selection state lives in two places that the click handler
 * keeps in step: per-position string maps in the adapter's mSelectList, and mSelectImageList
 * holding the picked items.
 */
package com.dradeno.groovo.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradeno.groovo.R;
import com.dradeno.groovo.gallery.BMGalleryData;
import com.dradeno.groovo.gallery.BMGalleryManager;
import com.dradeno.groovo.ui.BMUIUtils;
import com.dradeno.groovo.ui.adapter.BMGalleryAdapter;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;
import com.dradeno.groovo.ui.interfaceCallback.BMFragmentCallback;
import com.dradeno.groovo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BMGroovoGalleryFragment extends Fragment implements BMAdapterInterface.OnRecyclerAdapterListener {

    final String TAG = BMGroovoGalleryFragment.class.getSimpleName();
    ProgressBar mCenterProgressBar;
    BMGalleryAdapter mRcAdapter;
    /**
     * Null means no load has filled the list yet; onPreExecute uses that to decide whether to show
     * the progress bar.
     */
    List<BMGalleryData> mGalleryListItems = null;
    /**
     * Picked items in pick order, so the item at index i carries selection number i + 1.
     */
    ArrayList<BMGalleryData> mSelectImageList = new ArrayList<>();
    /**
     * Set in onAttach and cleared in onDetach.
     */
    BMFragmentCallback.GalleryFragmentClickListener mListener;

    public static BMGroovoGalleryFragment newInstance() {
        BMGroovoGalleryFragment fragment = new BMGroovoGalleryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public BMGroovoGalleryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bmgroovo_gallery, container, false);

        mCenterProgressBar = (ProgressBar) view.findViewById(R.id.center_progressbar);

        Log.v(TAG, "onCreateView View ");
        // The adapter must exist before refresh(), because the load task's onPostExecute writes
        // into mRcAdapter.
        setGalleryRecyclerView(view);
        refresh();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BMFragmentCallback.GalleryFragmentClickListener) {
            mListener = (BMFragmentCallback.GalleryFragmentClickListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void setGalleryRecyclerView(View view) {
        RecyclerView rcView = (RecyclerView) view.findViewById(R.id.galleryRecycleView);
        rcView.setHasFixedSize(true);

        rcView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);

        // On the first build mGalleryListItems is still null, so the adapter starts with no items
        // until the load task delivers them.
        rcView.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        mRcAdapter = new BMGalleryAdapter(rcView, getContext(), mGalleryListItems);
        mRcAdapter.setOnRecyclerAdapterListener(this);
        rcView.setAdapter(mRcAdapter);
    }

    @Override
    public void onAdapterItemClick(View view, int position) {
        Log.v(TAG, "OnAdapterItemClick View " + view.getId());
        Log.i(TAG, "mRcAdapter.mSelectList" + mRcAdapter.mSelectList);
        // Each position has a string map holding its selection state, number and position; the
        // state string decides between selecting and deselecting.
        HashMap<String,String> mapItem = mRcAdapter.mSelectList.get(position);
        if(mapItem.get(mRcAdapter.MAPKEY_SELECT_STATE).equals(mRcAdapter.SELECT_STATE_FALSE)) {

            // With the cap reached, nothing changes and a toast appears, but the listener below is
            // still called with the unchanged list.
            if(mSelectImageList.size() < mRcAdapter.MAX_SELECTCOUNT) {
                // The new pick takes the next number: with two items already picked, this one is
                // stored as "3".
                mapItem.put(mRcAdapter.MAPKEY_SELECT_NUM, "" + (mSelectImageList.size() + 1));
                mapItem.put(mRcAdapter.MAPKEY_SELECT_POSITION, "" + position);
                mapItem.put(mRcAdapter.MAPKEY_SELECT_STATE, mRcAdapter.SELECT_STATE_TRUE);
                mRcAdapter.mSelectList.set(position, mapItem);
                mSelectImageList.add(mGalleryListItems.get(position));

                mRcAdapter.notifyItemChanged(position);
            } else {
                Toast.makeText(getContext(), getResources().getString(R.string.YOU_CAN_SELECT), Toast.LENGTH_SHORT).show();
            }


        } else {
            // On deselect, every other selected item numbered above the removed one moves down by
            // one. Example: A=1, B=2, C=3; deselecting B turns C into 2 and leaves A at 1.
            for (int i = 0; i < mRcAdapter.mSelectList.size(); i++) {
                HashMap<String,String> selectOtherMap = mRcAdapter.mSelectList.get(i);
                String selectOtherPosition = selectOtherMap.get(mRcAdapter.MAPKEY_SELECT_POSITION);
                // Skips the tapped position itself and any map that is not selected, so only live
                // picks are renumbered.
                if(!selectOtherPosition.equals("" + position) && mRcAdapter.SELECT_STATE_TRUE.equals(selectOtherMap.get(mRcAdapter.MAPKEY_SELECT_STATE))) {
                    if(Integer.parseInt(selectOtherMap.get(mRcAdapter.MAPKEY_SELECT_NUM)) > Integer.parseInt(mapItem.get(mRcAdapter.MAPKEY_SELECT_NUM))) {
                        selectOtherMap.put(mRcAdapter.MAPKEY_SELECT_NUM, "" + (Integer.parseInt(selectOtherMap.get(mRcAdapter.MAPKEY_SELECT_NUM)) - 1));
                        mRcAdapter.mSelectList.set(i, selectOtherMap);
                        mRcAdapter.notifyItemChanged(i);
                    }
                }
            }

            // Resets the tapped map to the adapter's defaults so it reads as unselected again.
            mapItem.put(mRcAdapter.MAPKEY_SELECT_NUM, mRcAdapter.SELECT_STATE_NUM_DEFAULT);
            mapItem.put(mRcAdapter.MAPKEY_SELECT_POSITION, mRcAdapter.SELECT_STATE_POSITION_DEFAULT + "");
            mapItem.put(mRcAdapter.MAPKEY_SELECT_STATE, mRcAdapter.SELECT_STATE_FALSE);
            mRcAdapter.mSelectList.set(position, mapItem);
            // List.remove(Object) drops the first element equal to this gallery item.
            mSelectImageList.remove(mGalleryListItems.get(position));

            mRcAdapter.notifyItemChanged(position);
        }

        // Runs after every tap, including refused ones, and always passes the same list object
        // that this fragment keeps mutating.
        mListener.onGalleryFragmentClickListener(mSelectImageList);
    }

    @Override
    public void onLoadMore() {
        Log.d("onLoadMore :: ", "");

    }

    @Override
    public void onRefresh() {
        Log.d("onRefresh :: ", "");
    }

    /**
     * onPreExecute and onPostExecute run on the main thread, doInBackground on a worker thread;
     * each refresh() creates a new task.
     */
    private class GalleryDataPathListAsyncTask extends AsyncTask<Void, Void, List<BMGalleryData>> {
        @Override
        protected void onPreExecute() {

            // After refresh() the list is always null here, so each refresh shows the spinner and
            // starts from an empty list.
            if(mGalleryListItems == null) {
                showProgressBar();
                mGalleryListItems = new ArrayList<>();
            }
        }

        @Override
        protected List<BMGalleryData> doInBackground(Void... voids) {
            // The manager receives the current (empty) list, and its return value replaces
            // mGalleryListItems in onPostExecute.
            List<BMGalleryData> galleryDataList = BMGalleryManager.getInstance().getGalleryDataList(getActivity(), mGalleryListItems);
            return galleryDataList;
        }

        @Override
        protected void onPostExecute(List<BMGalleryData> result) {
            hideProgressBar();
            mGalleryListItems = result;
            // The adapter is given the new list before notifyDataSetChanged so the grid redraws
            // from the loaded items.
            mRcAdapter.setListItem(mGalleryListItems);
            mRcAdapter.notifyDataSetChanged();
            mRcAdapter.setLoaded();
        }
    }

    public void showProgressBar() {
        mCenterProgressBar.setVisibility(View.VISIBLE);
    }
    public void hideProgressBar() {
        mCenterProgressBar.setVisibility(View.GONE);
    }
    public void refresh() {
        // A fresh list is created, so a list reference the host received earlier keeps its old
        // contents.
        mSelectImageList = new ArrayList<>();
        mGalleryListItems = null;
        // Without permission no task runs, and the adapter stays with a null list.
        if(mRcAdapter != null) mRcAdapter.setListItem(null);
        if(getActivity() != null) {
            int permission = BMUIUtils.checkExternalStoragePermission(getActivity());
            // A load starts only when storage permission is granted. Any other result leaves the
            // grid empty.
            if(permission == BMUIUtils.STATE_PERMISSION_ALLOW) new GalleryDataPathListAsyncTask().execute();
        }
    }
}
