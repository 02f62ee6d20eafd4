/*
 * Lists BMProfile entries with avatar, name, bio and a bookmark button inside a RecyclerView. The
 * constructor keeps the caller's list and, for a StaggeredGridLayoutManager, adds a scroll
 * listener that asks the adapter listener to refresh when scrolling stops at the top or to load
 * more when it stops at the bottom. Each ListViewHolder binds a profile, skipping the rebind when
 * the id is unchanged, and keeps the bookmark state both in the profile's bookmarked field and as
 * a Boolean tag on the button. Taps on the row and on the button both go to the listener with the
 * tapped view and the holder's position.
 */
package com.dradeno.groovo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

public class BMStarredRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "ContentValues";
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 2;
    /**
     * Subtracted from the adapter position when binding; at 0 positions map directly to list
     * indexes.
     */
    int mHeaderSize = 0;
    boolean loading = true;
    private List<BMProfile> itemList;
    private BMAdapterInterface.OnRecyclerAdapterListener onRecyclerAdapterListener;
    private int lastPosition = -1;

    public BMStarredRecycleAdapter(Context context, List<BMProfile> itemList, RecyclerView recyclerView) {
        this.itemList = itemList;

        // No listener is added for other layout managers, so refresh and load-more requests come
        // only from a staggered grid.
        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            final StaggeredGridLayoutManager linearLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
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

                    // The top check wins, so a list too short to scroll triggers onRefresh rather
                    // than onLoadMore.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (!recyclerView.canScrollVertically(-1)) {

                            Log.i(TAG, "onScrollChange() Top of list");
                            // The request and the loading flag are skipped while no listener is
                            // set.
                            if (null != onRecyclerAdapterListener) {
                                onRecyclerAdapterListener.onRefresh();
                                loading = true;
                            }

                        } else if (!recyclerView.canScrollVertically(1)) {
                            Log.i(TAG, "onScrollChange() End of list");
                            if (null != onRecyclerAdapterListener) {
                                onRecyclerAdapterListener.onLoadMore();
                                loading = true;
                            }
                        }
                    }
                }
            });
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_star_recycleview, parent, false);
        ListViewHolder vh = new ListViewHolder(v);
        return vh;
    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // - get element from your dataset at this position
        if (holder instanceof ListViewHolder) {
            ListViewHolder viewHolder = (ListViewHolder) holder;
            // For example, adapter position 2 binds itemList.get(2) while mHeaderSize is 0.
            int tmpPosition = position - mHeaderSize;
            viewHolder.bindData(itemList.get(tmpPosition));
        }

    }

    @Override
    public int getItemCount() {
        // itemList must be non-null here, otherwise size() throws NullPointerException.
        return itemList.size();
    }

    public void setLoaded() {
        loading = false;
    }

    public void setOnRecyclerAdapterListener(BMAdapterInterface.OnRecyclerAdapterListener onRecyclerAdapterListener) {
        this.onRecyclerAdapterListener = onRecyclerAdapterListener;
    }

    /**
     * Only the reference changes; RecyclerView redraws only after a notify call.
     */
    public void setListItem(List<BMProfile> itemList) {
        this.itemList = itemList;
    }

    /**
     * Indexes the list directly, with no header offset.
     */
    public BMProfile getItem(int position) {
        return itemList.get(position);
    }

    /**
     * Uses equals and returns -1 when the profile is absent.
     */
    public int getItemPosition(BMProfile content) {
        return itemList.indexOf(content);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the item type, so the single star row layout serves all items.
        return TYPE_ITEM;
    }

    public boolean isPositionHeader(int position) {
        return position == 0;
    }

    public class ListViewHolder extends BMRecyclerViewHolder implements View.OnClickListener {
        public int mId;
        public LinearLayout mProfileLy;
        public ImageView mImage;
        public TextView mUserNmae;
        public TextView mBio;
        public ProgressBar mProgressbar;
        /**
         * Its Boolean tag is the bookmark state that getBookmark reads back.
         */
        ImageButton mStarred;
        private BMProfile mProfile;

        public ListViewHolder(View view) {
            super(view);

            mProfileLy = view.findViewById(R.id.starred_profile_ly);

            mImage = view.findViewById(R.id.starred_item_image);
            mUserNmae = view.findViewById(R.id.starred_item_username);
            mBio = view.findViewById(R.id.starred_item_bio);
            mStarred = view.findViewById(R.id.starred_btn);
            // Starting the tag at true means getBookmark has a Boolean to unbox even before
            // bindData runs.
            mStarred.setTag(Boolean.valueOf(true));
            mProfileLy.setOnClickListener(this);
            // Both views share one handler; the listener tells row taps from button taps by the
            // view it receives.
            mStarred.setOnClickListener(this);

        }

        @Override
        public void updateUI() {

        }

        @Override
        public void onClick(View view) {
            onRecyclerAdapterListener.onAdapterItemClick(view, getPosition());
        }

        @Override
        public void bindData(Object data) {
            super.bindData(data);
            // Binding a profile with the same id returns early, so changes to name, bio or
            // bookmarked on that object reach the views only through setBookmark.
            if (mProfile != null) {
                BMProfile newProfile = (BMProfile) data;
                if (newProfile != null && newProfile.id.equals(mProfile.id)) {
                    return;
                }
            }
            // A null profile is only logged, and the views keep whatever they showed before.
            mProfile = (BMProfile) data;
            if (mProfile != null) {
                if (mProfile.profile_url != null) {
                    GlideApp.with(BMMainApplication.getContext())
                            .load(mProfile.profile_url).centerCrop().circleCrop()
                            .into(mImage);
                } else {
                    // A missing avatar URL loads the empty-profile drawable, so a recycled row
                    // does not keep the previous image.
                    GlideApp.with(BMMainApplication.getContext())
                            .load(R.drawable.profile_empty).centerCrop().circleCrop()
                            .into(mImage);
                }

                mUserNmae.setText(mProfile.name);
                mBio.setText(mProfile.bio);

                // The tag and the drawable are set together so getBookmark and the button always
                // agree after a bind.
                if (mProfile.bookmarked) {
                    mStarred.setTag(Boolean.valueOf(true));
                    mStarred.setBackgroundResource(R.drawable.bookmarking);
                } else {
                    mStarred.setTag(Boolean.valueOf(false));
                    mStarred.setBackgroundResource(R.drawable.bookmark);
                }
            } else {
                Log.v(TAG, "bmProfile == null ");
            }


        }

        /**
         * Acts only when the given profile's id matches the bound one; on a holder recycled to
         * another profile nothing changes. For example, setBookmark(false, p) with a matching id
         * sets the tag false, shows the bookmark drawable and sets mProfile.bookmarked to false.
         */
        public void setBookmark(boolean likeIt, BMProfile profile) {
            if (mProfile.id.equals(profile.id)) {
                if (likeIt) {
                    mStarred.setTag(Boolean.valueOf(true));
                    mStarred.setBackgroundResource(R.drawable.bookmarking);

                } else {
                    mStarred.setTag(Boolean.valueOf(false));
                    mStarred.setBackgroundResource(R.drawable.bookmark);

                }

                mProfile.bookmarked = likeIt;
            }


        }

        /**
         * The argument is not used; the result is the button's tag unboxed to a boolean.
         */
        public boolean getBookmark(BMProfile mProfile) {
            return (boolean) mStarred.getTag();
        }
    }


}
