/*
 * Displays the stickers of one sticker pack as a three-column grid, under a toolbar whose left
 * button closes the screen. The page number and the pack travel in the arguments bundle that
 * newInstance builds. onCreate reads them back, and onCreateView feeds them into the adapter it
 * creates. setStickerPack later puts another pack on that same adapter. Closing pops the
 * activity's fragment back stack and tells BMEditController that editing has ended.
 */
package com.dradeno.groovo.ui.fragment;

import android.content.Context;
import android.glmediakit.glimage.sticker.BMSticker;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMStickerPack;
import com.dradeno.groovo.editor.BMEditController;
import com.dradeno.groovo.ui.adapter.BMStickerRecycleAdapter;
import com.dradeno.groovo.ui.common.BMFragment;
import com.dradeno.groovo.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class BMStickerContentFragment extends BMFragment implements View.OnClickListener {

    private static final String TAG = BMStickerContentFragment.class.getSimpleName();

    private Boolean isStarted = false;

    /**
     * Pack shown now. It is null when none was passed, and then mStickerList keeps its empty
     * default.
     */
    private BMStickerPack mStickerPackData;
    private int mPageNumber;

    private Boolean isVisible = false;
    public Integer stickerId;
    /**
     * Starts as an empty list so the adapter built in startSickerRecycleView gets a list even when
     * no pack was supplied.
     */
    List<BMSticker> mStickerList                           = new ArrayList<>();

    public static BMStickerContentFragment fragment;


    BMStickerRecycleAdapter mStickerAdapter;
    RecyclerView recyclerView;

    ImageView mThumnailImageView;

    /**
     * Puts the page index and the pack into the arguments bundle under the two keys that onCreate
     * reads back. The pack is stored through putSerializable, so BMStickerPack has to be
     * Serializable for this to compile.
     */
    public static BMStickerContentFragment newInstance(int page, BMStickerPack curStickerPack) {
        BMStickerContentFragment fragment = new BMStickerContentFragment();
        Bundle args = new Bundle();
        args.putInt("KEY_EXTRA_SICKER_PAGE_KEY", page);
        args.putSerializable("KEY_EXTRA_SICKER_PAGE_DATA", curStickerPack);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only when the fragment was not built through newInstance. In that
        // case the page stays 0 and the sticker list stays empty.
        if (getArguments() != null) {
            mPageNumber     = getArguments().getInt("KEY_EXTRA_SICKER_PAGE_KEY");
            mStickerPackData  =(BMStickerPack)getArguments().getSerializable("KEY_EXTRA_SICKER_PAGE_DATA");

            if(mStickerPackData !=null) {
                stickerId = mStickerPackData.getId();
                mStickerList    =mStickerPackData.getStickers();
            }
            else
                Log.v(TAG, "mDetailData  == null!!");

        }

    }

    /**
     * Swaps the displayed pack in place instead of creating a new fragment. It must run after
     * onCreateView, because it uses mStickerAdapter, which is created there. A null pack leaves
     * the current grid unchanged.
     */
    public void setStickerPack(BMStickerPack stickerPack)
    {

        mStickerPackData = stickerPack;
        if(mStickerPackData!=null) {
            stickerId       = mStickerPackData.getId();
            mStickerList    = mStickerPackData.getStickers();
            // The adapter gets the new list and a full refresh, since the whole item set changes.
            mStickerAdapter.setListItem(mStickerList);
            mStickerAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) { // Defines the xml file for the fragment
        View view = inflater.inflate(R.layout.fragment_sticker_content, container, false);  // Setup any handles to view objects


        TextView tv1 = (TextView)view.findViewById(R.id.stickerfragmentTextview);

        // Toolbar setup and grid setup both search the freshly inflated view, so both must finish
        // before the view is returned.
        setToolbar (view);

        startSickerRecycleView(view);
        tv1.setText("");

        Log.v("DetailFragment","onCreateView");
        return view;
    }

    /**
     * Configures this screen's toolbar. The title is empty, and the left button is shown with the
     * cancel image and routed to onClick. The right button is set to GONE, so it takes no space.
     */
    public void setToolbar (View rootView)
    {
        RelativeLayout toolbar_ly   = (RelativeLayout)rootView.findViewById(R.id.toolbar_ly);
        TextView toolbar_txt        = (TextView)rootView.findViewById(R.id.toolbar_title_text);
        ImageButton toolbar_left    = (ImageButton)rootView.findViewById(R.id.toolbar_left_btn);
        ImageButton toolbar_right   = (ImageButton)rootView.findViewById(R.id.toolbar_right_btn);


        toolbar_txt.setText("");
        toolbar_left.setVisibility(View.VISIBLE);
        toolbar_left.setBackgroundResource(R.drawable.cancel);
        toolbar_left.setOnClickListener(this);
        toolbar_right.setVisibility(View.GONE);
    }


    /**
     * Builds the sticker grid. It reads mContext, which onAttach sets, and mStickerList and
     * mPageNumber, which onCreate sets. Both callbacks therefore have to run first, as the
     * fragment lifecycle orders them.
     */
    public void startSickerRecycleView(View rootView) {
        recyclerView = (RecyclerView)rootView.findViewById(R.id.stickerRecycleView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        // Three stickers per row.
        GridLayoutManager manager       = new GridLayoutManager(mContext, 3);

        recyclerView.setLayoutManager(manager);
        mStickerAdapter     =   new BMStickerRecycleAdapter(mContext, mStickerList);
        // The page index goes into a static field of the adapter class. Every adapter instance
        // therefore sees the value from the fragment whose view was created last.
        BMStickerRecycleAdapter.pageIndex = mPageNumber;
        recyclerView.setAdapter(mStickerAdapter);
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {


            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {

            }
        });
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.v(TAG, "setUserVisibleHint  isVisibleToUser :: "+isVisibleToUser);
        isVisible = isVisibleToUser;

        if (isStarted) {

            if (isVisible) {

            }
        }


    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v(TAG, "onStart");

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
    }


    @Override
    public void onAttach(Context mContext) {
        super.onAttach(mContext);
        Log.v(TAG, "onAttach");
        this.mContext = mContext;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // The left toolbar button pops the activity's back stack at once. It then tells the
            // edit controller that editing is over, passing false for both flags. Any other
            // clicked id is ignored.
            case R.id.toolbar_left_btn:

                getActivity().getSupportFragmentManager().popBackStackImmediate();

                BMEditController.getInstance().setEditing(false, false);

                break;

            default:

                break;

        }

    }

    public void onButtonPressed(Uri uri) {

    }

}
