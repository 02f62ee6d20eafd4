/*
 * Lists the people who liked or reshared something. Each row shows an avatar, a name, a
 * reaction-type icon, a "reshared from" name for reshares and a follow star. The
 * list-and-RecyclerView constructor adds the same idle-scroll listener as the raw media grid when
 * the layout is a staggered grid: onRefresh at the top, onLoadMore at the bottom. onBindViewHolder
 * fills rows straight from itemList. Clicks on the profile area, the reshare area, the "reshared
 * from" area and the star all go to one listener call. setUserItem and getUserItem only store and
 * return a profile; binding does not read it.
 */
package com.dradeno.groovo.ui.adapter;

import static android.content.ContentValues.TAG;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dradeno.groovo.BMMainApplication;
import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMProfile;
import com.dradeno.groovo.data.BMReactPersonInfo;
import com.dradeno.groovo.ui.GlideApp;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;
import com.dradeno.groovo.utils.Log;

import java.util.List;

public class BMReactsReshareProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 2;

    private List<BMReactPersonInfo> itemList;
    private Activity   mActivity;
    private Context mContext;
    int mProfileView = 12;
    private BMAdapterInterface.OnRecyclerAdapterListener onRecyclerAdapterListener;
    int mHeaderSize = 0;
    private BMProfile mUserInfo;
    private int lastPosition = -1;
    boolean loading = true;

    public BMReactsReshareProfileAdapter(List<BMReactPersonInfo> list) {
        this.itemList = list;
    }

    /**
     * Only this constructor adds the scroll listener, and only for a staggered grid layout.
     */
    public BMReactsReshareProfileAdapter(List<BMReactPersonInfo> list, RecyclerView recyclerView) {
        this.itemList = list;
        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager)
        {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager)recyclerView.getLayoutManager();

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

                        // The top check runs first, so a list too short to scroll either way calls
                        // onRefresh rather than onLoadMore.
                        if (!recyclerView.canScrollVertically(-1)) {
                            Log.i(TAG, "onScrollChange() Top of list");
                            if (onRecyclerAdapterListener != null) {
                                onRecyclerAdapterListener.onRefresh();
                                loading = true;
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
        if(viewType == TYPE_ITEM){
            // Passing the parent with attach false gives the row the parent's layout parameters
            // while leaving RecyclerView to add the view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reacts_recycleview, parent, false);
            return new SolventViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        Log.v(TAG, "onBindViewHolder");
        if(holder instanceof SolventViewHolder){
            Log.v(TAG, "SolventViewHolder");
            SolventViewHolder viewHolder = (SolventViewHolder) holder;
            int position = pos - mHeaderSize;
            // A null or empty list, or a null profile, leaves the row as it was last bound, since
            // nothing is reset in those branches.
            if (itemList != null && itemList.size() > 0) {
                BMReactPersonInfo react = itemList.get(position);
                BMProfile bmProfile = react.profile;
                if (bmProfile != null) {
                    // Without a URL, clear cancels any pending Glide load into this recycled view
                    // before the empty avatar is set, so an earlier request cannot overwrite it.
                    if (bmProfile.profile_url != null) {
                        GlideApp.with(BMMainApplication.getContext())
                                .load(bmProfile.profile_url)
                                .centerCrop()
                                .circleCrop()
                                .into(viewHolder.mResharedImage);
                    }else{
                        GlideApp.with(BMMainApplication.getContext()).clear(viewHolder.mResharedImage);
                        viewHolder.mResharedImage.setImageResource(R.drawable.profile_empty);
                    }

                    viewHolder.mResharedName.setText(itemList.get(position).profile.name);
                    // The follow star carries the follow state as its tag, which the click handler
                    // reads.
                    viewHolder.mStarredBtn.setTag(bmProfile.bookmarked);
                    viewHolder.mStarredBtn.setSelected(bmProfile.bookmarked);

                    // Each branch sets the visibility of both the type icon and the "reshared
                    // from" block, so recycled rows drop the previous reaction's state. The
                    // Reshare branch reads reshared_from.name, so a reshare entry needs a non-null
                    // reshared_from.
                    if (react.getType() == BMReactPersonInfo.Type.Like) {
                        viewHolder.mResharedTypeIcon.setVisibility(View.VISIBLE);
                        viewHolder.mResharedTypeIcon.setImageResource(R.drawable.like);
                        viewHolder.mResharesByLy.setVisibility(View.GONE);
                    }else if (react.getType() == BMReactPersonInfo.Type.Reshare){
                        viewHolder.mResharedTypeIcon.setVisibility(View.VISIBLE);
                        viewHolder.mResharedTypeIcon.setImageResource(R.drawable.reshare);
                        viewHolder.mResharesByLy.setVisibility(View.VISIBLE);
                        viewHolder.mResharesByName.setText(react.reshared_from.name);
                    }else{
                        viewHolder.mResharedTypeIcon.setVisibility(View.GONE);
                        viewHolder.mResharesByLy.setVisibility(View.GONE);
                    }

                }else{
                    Log.v(TAG, "bmProfile == null ");
                }
            }else {
                Log.v(TAG, "starredProfile itemList == null or size 0  ");
            }
        }
    }

    @Override
    public int getItemCount() {
        // There is no null check here, so the list given to the constructors or setListItem must
        // be non-null.
        return  itemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public boolean isPositionHeader(int position) {
        return position == 0;
    }

    public boolean isPositionFooter(int position) {
        return position == itemList.size()+1;
    }

    public void setLoaded(){
        loading = false;
    }

    public void setOnRecyclerAdapterListener(BMAdapterInterface.OnRecyclerAdapterListener listener){
        this.onRecyclerAdapterListener = listener;
    }

    public void setUserItem(BMProfile userItem){
        mUserInfo = userItem;
    }

    public BMProfile getUserItem(){
        return mUserInfo;
    }

    public void setListItem(List<BMReactPersonInfo> list){
        this.itemList = list;
    }

    /**
     * Three areas of the row and the follow star share one click handler. The listener tells them
     * apart by the view it receives.
     */
    public class SolventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public LinearLayout mProfileLy;
        ImageView mResharedImage;
        ImageView mResharedTypeIcon;
        TextView mResharedName;
        LinearLayout mReshareLy;
        LinearLayout mResharesByLy;
        TextView mResharesByName;
        ImageView mStarredBtn;

        public SolventViewHolder(View v) {
            super(v);

            mProfileLy = (LinearLayout) v.findViewById(R.id.reshare_profile_ly);
            mResharedImage = (ImageView) v.findViewById(R.id.reshare_iv);
            mResharedTypeIcon = (ImageView) v.findViewById(R.id.reshare_type_iv);
            mResharedName = (TextView) v.findViewById(R.id.reshare_name_tv);
            mReshareLy = (LinearLayout)v.findViewById(R.id.reshare_ly);
            mResharesByLy = (LinearLayout)v.findViewById(R.id.reshares_by_ly);
            mResharesByName = (TextView)v.findViewById(R.id.reshare_by_name_tv);
            mStarredBtn = (ImageView) v.findViewById(R.id.starred_btn);

            mProfileLy.setOnClickListener(this);
            mReshareLy.setOnClickListener(this);
            mResharesByLy.setOnClickListener(this);
            mStarredBtn.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is passed without removing header rows. The listener tells the four
            // clickable views apart by the view argument.
            onRecyclerAdapterListener.onAdapterItemClick(v,getPosition());
        }

    }
}
