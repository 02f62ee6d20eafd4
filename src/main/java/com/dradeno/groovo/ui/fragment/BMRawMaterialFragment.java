/*
 * Shows raw materials for the host activity's selected track in a two-column staggered grid, loads
 * them in cursor-based pages, and reports the tapped item to the host. The first view creation
 * starts a full load in a background task. Reaching the end of the grid asks for the next page
 * while a cursor remains, and swipe-to-refresh starts over. Each task's result either replaces or
 * extends the shared list, and the returned cursor is kept for the next page. The selected item
 * and its position outlive view recreation, so the highlight can be redrawn without reloading.
 */
package com.dradeno.groovo.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMRawMeterial;
import com.dradeno.groovo.data.BMResult;
import com.dradeno.groovo.data.BMTrack;
import com.dradeno.groovo.manager.BMDradenoManager;
import com.dradeno.groovo.ui.BMMatchYourMoodActivity;
import com.dradeno.groovo.ui.BMUIUtils;
import com.dradeno.groovo.ui.adapter.BMRawMRecycleAdapter;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;
import com.dradeno.groovo.ui.interfaceCallback.BMFragmentCallback;
import com.dradeno.groovo.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class BMRawMaterialFragment extends Fragment {

    private static final String TAG = "BMRawMaterialFragment";

    Context mContext;
    BMFragmentCallback.RawFragmentClickListener mListener;
    SwipeRefreshLayout mSwipeRefreshLayout;
    BMRawMRecycleAdapter mRawMAdapter;
    /**
     * Cursor returned by the last successful load. Load-more runs only while it is non-null, and a
     * refresh ignores it.
     */
    String mRawMListAfter;
    /**
     * Set on the first onCreateView, so later view recreations reuse the list already held instead
     * of loading again.
     */
    boolean mInstance=false;
    List<BMRawMeterial> mRawMListItems = new ArrayList<>();
    public BMRawMeterial mSelectRawMeterial;
    /**
     * Adapter position of the highlighted tile, or -1 when nothing is highlighted, for example
     * after a refresh has replaced the list.
     */
    public int mSelectRawMeterialPosition=-1;


    public static BMRawMaterialFragment newInstance() {
        Log.i("BMRawMaterialFragment newInstance :: "," new instance ");
        BMRawMaterialFragment fragment = new BMRawMaterialFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public BMRawMaterialFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bmrawmaterial, container, false);
        setRawMRecyclerView(view);

        // On a recreated view the new adapter starts without a selection, so the stored thumbnail
        // URL is handed back and only that one tile is redrawn.
        if(mInstance) {
            if(mSelectRawMeterial!=null) {
                mRawMAdapter.selectRawMItem = mSelectRawMeterial.getThumbnail_url();
                mRawMAdapter.notifyItemChanged(mSelectRawMeterialPosition, mSelectRawMeterial);
            }
        }
        else {
            mInstance=true;
            getListItemDataRM();
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host must implement the click listener; any other context fails at attach time.
        if (context instanceof BMFragmentCallback.RawFragmentClickListener) {
            mListener = (BMFragmentCallback.RawFragmentClickListener) context;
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

    public void setRawMRecyclerView(View rootView) {

        mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_rawm_layout);

        RecyclerView recyclerView = (RecyclerView)rootView.findViewById(R.id.rawMRecycleView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);

        StaggeredGridLayoutManager staggerdGrid = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggerdGrid);

        // The adapter is built over the same list object the fragment keeps, so the later
        // setListItem calls and range notifications refer to it.
        mRawMAdapter = new BMRawMRecycleAdapter(getActivity(), recyclerView, mRawMListItems, null);
        recyclerView.setAdapter(mRawMAdapter);

        mRawMAdapter.setOnRecyclerAdapterListener(new BMAdapterInterface.OnRecyclerAdapterListener() {
            @Override
            public void onAdapterItemClick(View v, final int pos) {
                Log.i(TAG,"OnAdapterItemClick View "+v.getId());

                // Only taps on a tile change the selection: the adapter gives each tile the view
                // id RAWM_VIEW_ID. Taps on other views are ignored.
                if(v.getId()==BMUIUtils.RAWM_VIEW_ID) {
                    mSelectRawMeterial = mRawMListItems.get(pos);
                    mRawMAdapter.selectRawMItem = mSelectRawMeterial.getThumbnail_url();

                    // 이전에 선택한 아이템 브러시 변경
                    if (mSelectRawMeterialPosition >= 0) {
                        mRawMAdapter.notifyItemChanged(mSelectRawMeterialPosition, mRawMListItems.get(mSelectRawMeterialPosition));
                    }

                    // 선택 아이템 브러시 변경 및 저장
                    mRawMAdapter.notifyItemChanged(pos,mSelectRawMeterial);
                    // Stored after both notifications so that the next tap can redraw this tile as
                    // unselected.
                    mSelectRawMeterialPosition=pos;

                    mListener.onRawFragmentClickListener(mSelectRawMeterial);
                }
            }

            @Override
            public void onLoadMore() {
                Log.i("onLoadMore :: ","");
                // A null cursor means the last page has arrived, so no further request is made.
                if(mRawMListItems!=null && mRawMListAfter != null) {
                    // The cast requires the host to be BMMatchYourMoodActivity. The track is read
                    // at request time, so the host's current selection is used for the next page.
                    BMMatchYourMoodActivity activity = (BMMatchYourMoodActivity) getActivity();
                    if(activity!=null) {
                        BMTrack track = activity.mSelectTrack;
                        new RawMListAsyncTask(false,track).execute();
                    }
                }
            }

            @Override
            public void onRefresh() {
            }
        });


        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

    }

    public void refresh() {

        // Reloads the list for the host's selected track, as the first load does.
        getListItemDataRM();

    }

    public void updateRawMListUI(boolean refresh, ArrayList<BMRawMeterial> datas) {

        if(refresh) {
            // Refresh swaps in the new list and resets the position, because the old index no
            // longer refers to a tile of the new data.
            mRawMListItems = datas;
            mRawMAdapter.setListItem(mRawMListItems);
            mRawMAdapter.notifyDataSetChanged();
            mSelectRawMeterialPosition=-1;
        } else {
            // Appends after the current end. For example, with 30 tiles present and 30 arriving,
            // the range starting at 30 with count 30 is reported as inserted.
            int curSize = mRawMListItems.size();
            // 새로운 데이타 mRawMListItems에 저장
            for (int i = 0; i < datas.size(); i++) {
                mRawMListItems.add(datas.get(i));
            }
            mRawMAdapter.setListItem(mRawMListItems);
            mRawMAdapter.notifyItemRangeInserted(curSize, datas.size());
        }

    }

    private void getListItemDataRM() {
        BMMatchYourMoodActivity activity = (BMMatchYourMoodActivity) getActivity();
        if(activity!=null) {
            BMTrack track = activity.mSelectTrack;
            new RawMListAsyncTask(true,track).execute();
        }
    }


    private class RawMListAsyncTask extends AsyncTask<Void, Void, BMResult<BMRawMeterial>> {

        boolean mRefresh;
        BMTrack mTrack;

        public RawMListAsyncTask(boolean refresh, BMTrack track) {
            mRefresh = refresh;
            mTrack = track;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected BMResult<BMRawMeterial> doInBackground(Void... voids) {

            BMDradenoManager bmDradenoManager = BMDradenoManager.getInstance();
            // A refresh sends a null cursor, so the list starts from the beginning; load-more
            // sends the stored cursor. This runs off the main thread and reads mRawMListAfter at
            // that moment.
            return bmDradenoManager.getRawMeterials(mTrack, 30, mRefresh ? null : mRawMListAfter);
        }

        @Override
        protected void onPostExecute(BMResult<BMRawMeterial> result) {
            // The spinner stops whatever the outcome. On failure the list and cursor stay as they
            // were, so a later load-more repeats the same request.
            mSwipeRefreshLayout.setRefreshing(false);

            if (!result.isSuccess()) {
                Log.e(TAG, "getRawMeterials() null");
            } else {
                // afterCursor 설정
                mRawMListAfter = result.after;
                updateRawMListUI(mRefresh, result.datas);
            }

        }
    }

}
