/*
 * Lists the filter sets held by BMFilterManager, with one row per filter showing its name, icon, a
 * "new" badge, a premium badge and a selection mark. A row is marked selected when its filter id
 * equals the id of the filter at the edit controller's current effect index. Clicks are forwarded
 * to the registered listener with the row's adapter position.
 */
package com.dradeno.groovo.ui.adapter;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dradeno.groovo.R;
import com.dradeno.groovo.editor.BMEditController;
import com.dradeno.groovo.manager.BMFilterManager;
import com.dradeno.groovo.ui.BMUIUtils;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;

import java.util.ArrayList;

public class BMChooseFilterRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "BMChooseFilterRecyclerAdapter";

    private ArrayList<BMGroovoFilterSet> filters;
    Context mContext;
    BMAdapterInterface.OnRecyclerAdapterListener onRecyclerAdapterListener;

    public BMChooseFilterRecyclerAdapter(Context context) {
        mContext = context;
        // The list is obtained once here. getItemCount and onBindViewHolder both read this same
        // reference.
        filters = BMFilterManager.getInstance().getFilters();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder vh;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_filter, parent, false);
        vh = new BMChooseFilterRecyclerAdapter.ListViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BMChooseFilterRecyclerAdapter.ListViewHolder) {
            ListViewHolder mViewHolder = (ListViewHolder) holder;
            BMGroovoFilterSet filter = filters.get(position);

            // A null entry or a filter without a name is shown as "None" with the "none" drawable
            // and no "new" badge.
            if (filter != null && filter.getName() != null) {
                mViewHolder.mFilterText.setText(filter.getName());
                mViewHolder.mFilterImage.setImageResource(BMUIUtils.getDrawableResourceId(filter.getIconName()));
                if (filter.IsNew()) {
                    mViewHolder.mFilterNewIcon.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.mFilterNewIcon.setVisibility(View.GONE);
                }
            } else {
                mViewHolder.mFilterText.setText("None");
                mViewHolder.mFilterImage.setImageResource(BMUIUtils.getDrawableResourceId("none"));
                mViewHolder.mFilterNewIcon.setVisibility(View.GONE);
            }

            // The current effect index is read on every bind and used as an index into the same
            // filters list, so it must be within range. Filters are compared by id. For example,
            // an index of 2 marks every row whose id equals that of filters.get(2).
            int currentEffectIndex = BMEditController.getInstance().getCurrentEffectIndex();
            BMGroovoFilterSet currentFilter = filters.get(currentEffectIndex);

            if (filter.getFilterId() == currentFilter.getFilterId()) {
                // The selection mark is set only during binding, so a change of the current effect
                // appears on screen only after the rows are rebound.
                mViewHolder.mSelectFilter.setSelected(true);
            } else {
                mViewHolder.mSelectFilter.setSelected(false);
            }

            //show premium icon
            if (filter.isPremium) {
                mViewHolder.mPremiumIcon.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.mPremiumIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    public void setOnRecyclerAdapterListener(BMAdapterInterface.OnRecyclerAdapterListener listener) {
        onRecyclerAdapterListener = listener;
    }

    public class ListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public int mId;
        public BMGroovoFilterSet filter;
        public ImageView mSelectFilter;
        public ImageView mFilterImage;
        public TextView mFilterText;
        public ImageView mFilterNewIcon;
        private ImageView mPremiumIcon;

        public ListViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mSelectFilter = itemView.findViewById(R.id.select_filter_iv);
            mFilterImage = itemView.findViewById(R.id.filter_imageview);
            mFilterText = itemView.findViewById(R.id.filter_textview);

            mFilterNewIcon = itemView.findViewById(R.id.filter_new_imageview);
            // Both badges start hidden and are switched per filter in onBindViewHolder.
            mFilterNewIcon.setVisibility(View.GONE);

            mPremiumIcon = itemView.findViewById(R.id.sticker_premium);
            mPremiumIcon.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
            // removed. A listener must be set before any row is clicked.
            onRecyclerAdapterListener.onAdapterItemClick(v, getAdapterPosition());
        }
    }

}
