/*
 * Shows a horizontal strip of filters, each of which applies an effect to the shared
 * BMEditController when tapped. Tapping the background closes this fragment and calls
 * updateAttachement(false) on the controller. On each tap the previously chosen index and the new
 * one are both redrawn, so the highlight moves from one item to the other.
 */
package com.dradeno.groovo.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradeno.groovo.R;
import com.dradeno.groovo.editor.BMEditController;
import com.dradeno.groovo.ui.adapter.BMChooseFilterRecyclerAdapter;
import com.dradeno.groovo.ui.common.BMFragment;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;
import com.dradeno.groovo.utils.Log;

public class BMChooseFilterFragment extends BMFragment {
    private static final String TAG = BMChooseFilterFragment.class.getSimpleName();
    Context mContext;
    RecyclerView mRecyclerView;
    BMChooseFilterRecyclerAdapter mChooseFilterAdapter;
    public BMChooseFilterFragment() {
        // Required empty public constructor
    }

    public static BMChooseFilterFragment newInstance() {
        BMChooseFilterFragment fragment = new BMChooseFilterFragment();
        Bundle args = new Bundle();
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
        View view =  inflater.inflate(R.layout.fragment_choose_filter, container, false);

        // The background acts as a dismiss area: it pops this fragment immediately, then tells the
        // controller the attachment is off.
        view.findViewById(R.id.background_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "called..."+getActivity());
                getActivity().getSupportFragmentManager().popBackStackImmediate();
                BMEditController.getInstance().updateAttachement(false);
            }
        });
        mRecyclerView = (RecyclerView)view.findViewById(R.id.recycle_choose_filter);
        mChooseFilterAdapter = new BMChooseFilterRecyclerAdapter(getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Horizontal orientation lays the filters out as one scrolling row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mChooseFilterAdapter);
        mChooseFilterAdapter.setOnRecyclerAdapterListener(new BMAdapterInterface.OnRecyclerAdapterListener() {
            @Override
            public void onAdapterItemClick(View view, int position) {
                // The old index must be read before setEffect replaces it; otherwise the previous
                // item would keep its highlight. For example, with effect 2 active, tapping
                // position 5 refreshes item 2 and then item 5.
                int before = BMEditController.getInstance().getCurrentEffectIndex();
                BMChooseFilterFragment.this.mChooseFilterAdapter.notifyItemChanged(before);
                BMEditController.getInstance().setEffect(position);
                // Editing is switched on with every pick, so a filter choice always puts the
                // controller into editing mode.
                BMEditController.getInstance().setEditing(true,true);
                // Redrawn after setEffect, so the new item binds against the updated current
                // index.
                BMChooseFilterFragment.this.mChooseFilterAdapter.notifyItemChanged(position);
            }

            @Override
            public void onLoadMore() {

            }

            @Override
            public void onRefresh() {

            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
