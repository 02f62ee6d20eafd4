/*
 * Shows profile search results: an avatar, a name, an optional bio and a crown for artists. The
 * constructor's scroll listener, added only for a staggered grid, calls onLoadMore when scrolling
 * stops at the end of the list. At the top it only logs. onBindViewHolder hands each BMProfile to
 * ListViewHolder.bindData. bindData skips rebinding when the holder already shows a profile with
 * the same id.
 */
package com.dradeno.groovo.ui.adapter;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dradeno.groovo.BMMainApplication;
import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMProfile;
import com.dradeno.groovo.data.BMRecyclerViewHolder;
import com.dradeno.groovo.ui.GlideApp;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;
import com.dradeno.groovo.utils.Log;

import java.util.List;

public class BMSearchProfileRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 2;

    private List<BMProfile> itemList;
    private BMAdapterInterface.OnRecyclerAdapterListener onRecyclerAdapterListener;
    int mHeaderSize = 0;
    boolean loading = true;

    public BMSearchProfileRecycleAdapter(Context context, List<BMProfile> list, RecyclerView recyclerView) {
        this.itemList = list;
        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    Log.i(TAG, "onPageScrollStateChanged()  state :" + newState);
                    if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                        Log.i(TAG, "onPageScrollStateChanged()  SCROLL_STATE_DRAGGING   :" + newState);
                    }

                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                        if (!recyclerView.canScrollVertically(-1)) {
                            Log.i(TAG, "onScrollChange() Top of list");
                            if (onRecyclerAdapterListener != null) {
                                // reaching the top of the list does not trigger a refresh here
                            }
                        } else if (!recyclerView.canScrollVertically(1)) {
                            Log.i(TAG, "onScrollChange() End of list");
                            if (onRecyclerAdapterListener != null) {
                                onRecyclerAdapterListener.onLoadMore();
                                loading = true;
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every view type inflates the same row, which matches getItemViewType returning TYPE_ITEM
        // for all positions.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_profile_recycleview, parent, false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {

        if (holder instanceof ListViewHolder) {
            ListViewHolder viewHolder = (ListViewHolder) holder;
            // itemList is read without a null check; a null list gives getItemCount 0, so no row
            // is bound against it.
            int position = pos - mHeaderSize;
            BMProfile listmItem = itemList.get(position);
            viewHolder.bindData(listmItem);
        }
    }

    @Override
    public int getItemCount() {
        if (itemList != null) {
            return  itemList.size();
        }else{
            return 0;
        }
    }

    public void setLoaded() {
        loading = false;
    }

    public void setOnRecyclerAdapterListener(BMAdapterInterface.OnRecyclerAdapterListener listener) {
        this.onRecyclerAdapterListener = listener;
    }

    public void setListItem(List<BMProfile> list) {
        this.itemList = list;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public boolean isPositionHeader(int position) {
        return position == 0;
    }

    public class ListViewHolder extends BMRecyclerViewHolder implements View.OnClickListener {

        ImageView mImage;
        TextView mName;
        TextView mbio;
        BMProfile mProfile;
        ImageView mImageCrownBtn;

        public void updateUI() {

        }

        public ListViewHolder(View view) {
            super(view);
            // The row's view carries this fixed id, and it is the view handed to
            // onAdapterItemClick.
            view.setId(15);
            view.setOnClickListener(this);
            mImage = (ImageView) view.findViewById(R.id.profile_image_iv);
            mName = (TextView) view.findViewById(R.id.profile_name_tv);
            mbio = (TextView) view.findViewById(R.id.profile_bio_tv);
            mImageCrownBtn = (ImageView)view.findViewById(R.id.userImageCrownBtn);
        }

        public void bindData(Object object) {
            super.bindData(object);

            // Rebinding is skipped only by id. A profile with the same id but a changed name, bio
            // or picture keeps the values already shown. A null object skips this test and falls
            // through to the empty-row branch. When a profile is bound, a non-null new object
            // needs a non-null id.
            if (mProfile != null) {
                BMProfile profile = (BMProfile) object;
                if (profile != null && profile.id.equals(mProfile.id)){
                    return;
                }
            }

            mProfile = (BMProfile) object;

            if (mProfile != null) {
                // With no URL, the empty avatar is loaded through Glide with the same crops, so
                // the load also replaces any request Glide has pending for this recycled view.
                if (mProfile.profile_url != null) {
                    GlideApp.with(BMMainApplication.getContext())
                            .load(mProfile.profile_url)
                            .centerCrop()
                            .circleCrop()
                            .into(mImage);
                }else{
                    GlideApp.with(BMMainApplication.getContext())
                            .load(R.drawable.profile_empty)
                            .centerCrop()
                            .circleCrop()
                            .into(mImage);
                }
                mName.setText(mProfile.name);
                //BIO
                if (mProfile.bio != null && mProfile.bio.length() > 0) {
                    mbio.setText(mProfile.bio);
                    mbio.setVisibility(View.VISIBLE);
                }else {
                    mbio.setVisibility(View.GONE);
                }

               if (mProfile.isArtist()){
                   mImageCrownBtn.setVisibility(View.VISIBLE);
                }else{
                   mImageCrownBtn.setVisibility(View.GONE);
               }

            }else{
                // A null profile resets every field, so a recycled row shows no leftover name, bio
                // or crown.
                GlideApp.with(BMMainApplication.getContext())
                        .load(R.drawable.profile_empty)
                        .centerCrop()
                        .circleCrop()
                        .into(mImage);
                mName.setText("");
                mbio.setText("");
                mImageCrownBtn.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // The raw adapter position is passed on, and with mHeaderSize at 0 it equals the
            // itemList index used when binding.
            onRecyclerAdapterListener.onAdapterItemClick(v, getAdapterPosition());
        }

    }
}
