/*
 * Lets the user search tracks by text, preview them and return one to the host activity. Each edit
 * of the search field starts a fresh search task that clears the list and shows a progress bar;
 * reaching the list's end fetches the next page through the stored next-page URL. Results are
 * applied only while their query still equals the latest text. Tapping a row selects it in the
 * adapter, toggles its preview and enables the check button, which finishes the activity with that
 * track as its result. Playback pauses with the fragment and stops when it detaches.
 */
package com.dradeno.groovo.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMResult;
import com.dradeno.groovo.data.BMTrack;
import com.dradeno.groovo.manager.BMAppleMusicManager;
import com.dradeno.groovo.ui.adapter.BMSearchTrackRecycleAdapter;
import com.dradeno.groovo.ui.common.BMFragment;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;
import com.dradeno.groovo.utils.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BMSearchTrackFragment extends BMFragment implements
                        View.OnClickListener, TextWatcher {

    private static final String TAG = "BMSearchTrackFragment";

    EditText                            mSearchTrackEV;
    TextView                            mSearchCancelBtn;
    RelativeLayout                      mNoSearchListLayout;
    RecyclerView                        mSearchTrackRecycleView;
    BMSearchTrackRecycleAdapter         mSearchTrackAdapter;

    /**
     * Next-page URL from the last applied result. It is null before any result and after a reset,
     * and while it is null load-more requests nothing.
     */
    String mSearchTrackListAfterUrl;
    /**
     * Starts null and is handed to the adapter as is. Each first page replaces it, and later pages
     * extend it in place.
     */
    List<BMTrack> mSearchTrackListItems;
    ImageButton toolbarRightBtn;
    /**
     * Text of the most recent edit. Search results whose query differs from it are discarded.
     */
    String lastQuery;

    public BMSearchTrackFragment() {
    }

    public static BMSearchTrackFragment newInstance() {
        BMSearchTrackFragment fragment = new BMSearchTrackFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_searchtrack, container, false);

        mCenterProgressBar = (ProgressBar)view.findViewById(R.id.center_progressbar);
        setToolbar(view);
        mSearchTrackEV = (EditText) view.findViewById(R.id.search_track_ev);
        mSearchTrackEV.addTextChangedListener(this);
        mSearchTrackEV.requestFocus();
        // Focus is requested first, so the delayed keyboard request in showKeyboard targets the
        // search field.
        showKeyboard(mSearchTrackEV);
        setSearchTrackRecycleViewUI(view);
        return view;
    }

    public void setToolbar(View view) {
        TextView title = view.findViewById(R.id.toolbar_title_text);
        ImageButton left = view.findViewById(R.id.toolbar_left_btn);
        toolbarRightBtn = view.findViewById(R.id.toolbar_right_btn);

        title.setText(getResources().getString(R.string.BACKGROUND_TRACK));
        left.setVisibility(View.VISIBLE);
        left.setBackgroundResource(R.drawable.cancel);
        left.setOnClickListener(this);

        toolbarRightBtn.setVisibility(View.VISIBLE);
        toolbarRightBtn.setOnClickListener(this);

        // The check button starts disabled. A row tap is the only place in this file that enables
        // it.
        setCheckBtn(false);
    }

    private void setCheckBtn(boolean isSelect) {
        if(isSelect) {
            toolbarRightBtn.setEnabled(true);
            toolbarRightBtn.setBackgroundResource(R.drawable.check);
        }
        else {
            toolbarRightBtn.setEnabled(false);
            toolbarRightBtn.setBackgroundResource(R.drawable.check_unable);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Playback is stopped before the adapter reference is dropped. A task that finishes after
        // this sees a null adapter in onPostExecute and ignores its result.
        if(mSearchTrackAdapter.bmMusicPlayManager!=null) {
            mSearchTrackAdapter.bmMusicPlayManager.doStop();
            mSearchTrackAdapter = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mSearchTrackAdapter.bmMusicPlayManager!=null) {
        mSearchTrackAdapter.bmMusicPlayManager.doPause();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.toolbar_left_btn:
                hideKeyboard(mSearchTrackEV);
                // Returns to the previous fragment at once without setting any activity result.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
                break;
            case R.id.toolbar_right_btn:
                // Acts only once a row has been tapped, which matches the enabled state of the
                // button.
                if(mSearchTrackAdapter.mSelectTrack!=null) {
                    hideKeyboard(mSearchTrackEV);
                    finishAndSetTrack();
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        Log.v(TAG, "beforeTextChanged()");
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        Log.v(TAG, "onTextChanged ()");
    }

    @Override
    public void afterTextChanged(Editable editable) {
        Log.v(TAG, "afterTextChanged ()  "+editable.toString());
        if(editable!=null&&editable.toString()!=null) {
            // The task starts before lastQuery is updated. Its onPostExecute runs later on the
            // main thread, after this method returns, so the comparison there already sees this
            // text.
            new searchTrackListAsyncTask(true, editable.toString()).execute();
            lastQuery = editable.toString();
        }
    }

    public void setSearchTrackRecycleViewUI(View rootView) {
        mNoSearchListLayout = (RelativeLayout)rootView.findViewById(R.id.noSearchListLayout);
        mSearchTrackRecycleView = (RecyclerView)rootView.findViewById(R.id.searchTrackRecycleView);
        mSearchTrackRecycleView.setHasFixedSize(true);
        mSearchTrackRecycleView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);

        StaggeredGridLayoutManager staggeredGrid = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mSearchTrackRecycleView.setLayoutManager(staggeredGrid);
        mSearchTrackAdapter = new BMSearchTrackRecycleAdapter(getContext(),mSearchTrackListItems,mSearchTrackRecycleView);

        mSearchTrackAdapter.setOnRecyclerAdapterListener(new BMAdapterInterface.OnRecyclerAdapterListener() {
            @Override
            public void onAdapterItemClick(View v, final int pos) {
                Log.d(TAG, "onAdapterItemClick :: "+pos);

                int id = v.getId();
                switch (id) {
                    case R.id.search_track_ly:
                        if(mSearchTrackAdapter!=null && mSearchTrackAdapter.itemList!=null) {
                            mSearchTrackAdapter.mSelectTrack = mSearchTrackAdapter.getItem(pos);
                            // Tapping the same row again toggles playback of that track through
                            // doPlayOrPause. The check button stays enabled from then on.
                            mSearchTrackAdapter.bmMusicPlayManager.doPlayOrPause(mSearchTrackAdapter.mSelectTrack);
                            setCheckBtn(true);
                        }
                        break;
                }

            }

            @Override
            public void onLoadMore() {
                Log.d("onLoadMore :: ","");
                // Continues the search only while a next-page URL exists. The field's current text
                // is passed along, so the result passes the lastQuery check.
                if(mSearchTrackListAfterUrl!=null&&mSearchTrackEV.getText()!=null ) {
                    new searchTrackListAsyncTask(false,mSearchTrackEV.getText().toString()).execute();
                }
            }

            @Override
            public void onRefresh() {
            }
        });
        mSearchTrackRecycleView.setAdapter(mSearchTrackAdapter);
    }

    /**
     * Returns to the empty state: no list, no next-page URL, the adapter marked as loaded, and
     * playback paused. Used before each fresh search and when a search returns nothing.
     */
    public void searchInitList() {
        mSearchTrackListAfterUrl = null;
        mSearchTrackListItems = null;
        mSearchTrackAdapter.setListItem(mSearchTrackListItems);
        mSearchTrackAdapter.notifyDataSetChanged();
        mSearchTrackAdapter.setLoaded();
        mSearchTrackAdapter.bmMusicPlayManager.doPause();
    }

    public void showKeyboard(View view) {
        // Shows the keyboard 200 ms later from the Timer's own thread. The task cancels its timer
        // first, so it runs once and the thread ends, and it does nothing if the fragment has left
        // its activity by then.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                InputMethodManager kboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                kboard.showSoftInput(mSearchTrackEV, InputMethodManager.SHOW_IMPLICIT);
            }
        };
        timer.schedule(task, 200);
    }

    public void hideKeyboard(View view) {
        // Focus is cleared before the keyboard is hidden through the field's window token.
        view.clearFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void onButtonPressed(Uri uri) {
    }


    private void finishAndSetTrack() {
        if(mSearchTrackAdapter.mSelectTrack!=null) {
            Intent intent = new Intent();
            // The host activity receives the track under KEY_EXTRA_SELECT_TRACK with RESULT_OK and
            // is then finished.
            intent.putExtra("KEY_EXTRA_SELECT_TRACK", mSearchTrackAdapter.mSelectTrack);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    private class searchTrackListAsyncTask extends AsyncTask<Void, Void, BMResult<BMTrack>> {

        boolean mRefresh;
        String mText;

        public searchTrackListAsyncTask(boolean refresh, String text) {
            mRefresh = refresh;
            mText = text;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread inside execute(). A fresh search therefore hides both views,
            // stops playback and clears the old list before the request starts, while load-more
            // keeps the visible list.
            if(mRefresh) {
                mNoSearchListLayout.setVisibility(View.GONE);
                mSearchTrackRecycleView.setVisibility(View.GONE);
                mSearchTrackAdapter.bmMusicPlayManager.doStop();
                searchInitList();
                showProgressBar();
            }
        }

        @Override
        protected BMResult<BMTrack> doInBackground(Void... voids) {
            BMAppleMusicManager bmAppleMusicManager = BMAppleMusicManager.getInstance();

            BMResult<BMTrack> result = null;
            // A fresh search queries by text. Load-more follows the stored next-page URL instead
            // and does not use mText for the request.
            if(mRefresh) {
                result = bmAppleMusicManager.searchTrack(mText);
            }
            else {
                result = bmAppleMusicManager.searchNext(mSearchTrackListAfterUrl);
            }

            return result;
        }

        @Override
        protected void onPostExecute(BMResult<BMTrack> result) {
            // The progress bar is hidden in every case, including failures and discarded stale
            // results.
            hideProgressBar();

            // A null adapter means the fragment detached while the request ran, so the result is
            // dropped.
            if (!result.isSuccess() || mSearchTrackAdapter==null) {
                Log.e(TAG, "searchTrack null");
            } else {

                // current query와 요청했을 때 query가 다른 경우 그냥 return
                if(!lastQuery.equals(mText)) {
                    return;
                }

                // 리스트 사이즈가 0이면 초기화 view 보여줌
                if(result.datas.size()>0) {

                    mNoSearchListLayout.setVisibility(View.GONE);
                    mSearchTrackRecycleView.setVisibility(View.VISIBLE);

                    // A fresh search replaces the list and load-more appends to it. For example,
                    // with 25 rows shown and 25 more arriving, 25 rows are reported as inserted at
                    // position 25.
                    if(mRefresh) {
                        mSearchTrackListItems = result.datas;
                        mSearchTrackAdapter.setListItem(mSearchTrackListItems);
                        mSearchTrackAdapter.notifyDataSetChanged();
                    } else {
                        int curSize = mSearchTrackListItems.size();
                        // 새로운 데이타 mSearchTrackListItems에 저장
                        for (int i = 0; i < result.datas.size(); i++) {
                            mSearchTrackListItems.add(result.datas.get(i));
                        }
                        mSearchTrackAdapter.setListItem(mSearchTrackListItems);
                        mSearchTrackAdapter.notifyItemRangeInserted(curSize, result.datas.size());
                    }
                    // The next-page URL is stored and setLoaded is called only for non-empty
                    // pages.
                    mSearchTrackListAfterUrl = result.nextUrl;
                    mSearchTrackAdapter.setLoaded();
                }
                else {
                    // An empty page, from either a fresh search or load-more, resets everything
                    // including the next-page URL, then shows the no-results layout.
                    searchInitList();
                    mNoSearchListLayout.setVisibility(View.VISIBLE);
                    mSearchTrackRecycleView.setVisibility(View.GONE);
                }
            }

        }
    }

}
