/*
 * Lists the user's liked videos in a two-column staggered grid, fetched page by page from
 * BMDradenoManager.getLikedFeed on a background AsyncTask. onCreate sets up the toolbar and then
 * startLikedList, which builds the adapter around mLikedList and starts the first load. The
 * adapter's refresh and load-more callbacks start new LikedListAsyncTask runs. A refresh replaces
 * the list, while load-more appends the next page using the after cursor kept from the previous
 * result in resultLikedList. Tapping an item opens BMDetailArtistActivity with a trimmed copy of
 * the list and the index of the tapped item within it.
 */
package com.dradeno.groovo.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMGroovoVideo;
import com.dradeno.groovo.data.BMResult;
import com.dradeno.groovo.manager.BMDradenoManager;
import com.dradeno.groovo.ui.adapter.BMFeaturedRecyclerViewAdapter;
import com.dradeno.groovo.ui.common.BMActivity;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;
import com.dradeno.groovo.utils.BMUtils;
import com.dradeno.groovo.utils.Log;

import java.util.ArrayList;

public class BMLikedGroovoActivity extends BMActivity implements View.OnClickListener, BMAdapterInterface.OnRecyclerAdapterListener{
    private static final String TAG = "BMLikedGroovoActivity";

    BMFeaturedRecyclerViewAdapter  mRcAdapter;
    /**
     * Most recent page result; its after value is the cursor for the next load-more request, and
     * onLoadMore only fetches while it is non-null.
     */
    BMResult<BMGroovoVideo> resultLikedList = new BMResult<BMGroovoVideo>();
    /**
     * Backing list for the adapter; a refresh swaps this reference for the fetched list, which is
     * why onPostExecute passes it to setListItem again after every load.
     */
    ArrayList<BMGroovoVideo> mLikedList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liked);
        setToolbar();
        startLikedList();
    }

    public void startLikedList() {
        RecyclerView mRecyclerView;
        mRecyclerView = (RecyclerView) findViewById(R.id.likedRecycleView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        // Two columns, scrolling vertically; items of differing heights stagger within each
        // column.
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mLikedList = new ArrayList<>();
        mRcAdapter = new BMFeaturedRecyclerViewAdapter(BMLikedGroovoActivity.this, mLikedList, mRecyclerView);
        // This activity receives the adapter's item click, load-more and refresh callbacks.
        mRcAdapter.setOnRecyclerAdapterListener(this);
        mRecyclerView.setAdapter(mRcAdapter);

        // true means the task starts from the first page and ignores any stored cursor.
        new LikedListAsyncTask(true).execute();
    }
    public void setToolbar() {
        TextView title = (TextView) findViewById(R.id.toolbar_title_text);
        ImageButton leftbtn = (ImageButton) findViewById(R.id.toolbar_left_btn);
        ImageButton rightbtn = (ImageButton) findViewById(R.id.toolbar_right_btn);

        title.setText(getString(R.string.GROOVOS_YOUVE_LIKED));
        leftbtn.setVisibility(View.VISIBLE);
        leftbtn.setBackgroundResource(R.drawable.back);
        leftbtn.setOnClickListener(this);
        rightbtn.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_left_btn :
                finish();
                break;
        }
    }
    @Override
    public void onAdapterItemClick(View view, int position) {
        Log.d("onAdapterItemClick ", "view :: " + view+ "    position :: " + position);
        Log.d("onAdapterItemClick ", "view.getTag() :: " + view.getTag());
        Intent intent = new Intent(this, BMDetailArtistActivity.class);

        // The helper returns a list together with an index into that list, so the index sent below
        // refers to result.second and not to the raw adapter position.
        Pair<Integer, ArrayList<BMGroovoVideo>> result = BMUtils.trimListWithIndex(position, mLikedList);
        Integer idx = result.first;

        intent.putParcelableArrayListExtra("KEY_EXTRA_GROOVO_LIST", result.second);
        intent.putExtra("KEY_EXTRA_DETAIL_DATA_POSITION", idx);
        intent.putExtra("KEY_EXTRA_DETAIL_VIEWTYPE", 17);
        startActivity(intent);
    }

    private void getListItemData()
    {

    }

    @Override
    public void onLoadMore() {
        Log.d("onLoadMore :: ", "");
        // With no cursor from the last page there is nothing to continue from, so no task is
        // started.
        if(resultLikedList != null && resultLikedList.after != null) {
            new LikedListAsyncTask(false).execute();
        }
    }

    @Override
    public void onRefresh() {
        Log.d("onRefresh :: ", "");
        // A refresh always reloads from the first page.
        new LikedListAsyncTask(true).execute();
    }

    private class LikedListAsyncTask extends AsyncTask<Void, Void, BMResult<BMGroovoVideo>> {
        /**
         * true replaces the displayed list with the fetched page; false appends the page to it.
         */
        boolean mRefresh;


        /**
         * This constructor leaves mRefresh false, so a task built with it would append a page.
         */
        public LikedListAsyncTask(Context context) {

        }

        public LikedListAsyncTask(boolean refresh) {
            this.mRefresh = refresh;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected BMResult<BMGroovoVideo> doInBackground(Void... voids) {
            BMDradenoManager manager = BMDradenoManager.getInstance();
            String after = null;
            // Example: after a first page whose result has after "x", a load-more task sends "x",
            // while a refresh task sends null even though the stored cursor is "x".
            if(!mRefresh && resultLikedList != null) {
                after = resultLikedList.after;
            }
            Log.d("getListItemData :: ", " after: " + after );
            return manager.getLikedFeed(after, 20);
        }

        @Override
        protected void onPostExecute(BMResult<BMGroovoVideo> result) {
            // A failed fetch leaves both the list and the stored cursor unchanged, so the same
            // page can be requested again.
            if (result == null) {
                Log.e("getLikedFeed ","getLikedFeed null");
                return;
            }
            if(mRefresh) {
                // The fetched list becomes the new backing list rather than being copied into the
                // old one.
                mLikedList = result.datas;
            }
            else {

                for(int i=0;i<result.datas.size();i++)
                {
                    mLikedList.add(result.datas.get(i));
                }
            }
            // Saved so that the next load-more reads this page's cursor.
            resultLikedList = result;
            // The adapter is re-pointed at the list because a refresh swapped the reference, and
            // the whole data set is then redrawn.
            mRcAdapter.setListItem(mLikedList);
            mRcAdapter.notifyDataSetChanged();
        }
    }
}
