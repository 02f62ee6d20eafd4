/*
 * Shows BMGalleryData media files as a grid of thumbnails, keeping a parallel list of per-item
 * selection maps whose indexes match the data list. Both the constructor and setListItem rebuild
 * these maps with unselected defaults, so every data change drops earlier selections. For a
 * GridLayoutManager, a scroll listener asks the listener to refresh when the grid rests at its
 * horizontal start and to load more when it rests at its end. Each holder loads its thumbnail with
 * Glide, marks its item invalid if the load fails, and then redraws the check badge in updateUI
 * from the selection map at its adapter position.
 */
package com.dradeno.groovo.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMRecyclerViewHolder;
import com.dradeno.groovo.gallery.BMGalleryData;
import com.dradeno.groovo.ui.BMUIUtils;
import com.dradeno.groovo.ui.GlideApp;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;
import com.dradeno.groovo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BMGalleryAdapter extends RecyclerView.Adapter<BMGalleryAdapter.SolventViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_FOOTER = 1;
    int mHeaderSize = 0;
    BMAdapterInterface.OnRecyclerAdapterListener onRecyclerAdapterListener;
    Context mContext;
    /**
     * Set to true whenever a refresh or load-more request is sent, and cleared by setLoaded.
     */
    boolean loading = true;

    public final int MAX_SELECTCOUNT = 15;
    /**
     * Keys for each item's selection map; every value is stored as a String.
     */
    public String MAPKEY_SELECT_STATE = "MAPKEY_SELECT_STATE";
    public String MAPKEY_SELECT_POSITION = "MAPKEY_SELECT_POSITION";
    public String MAPKEY_SELECT_NUM = "MAPKEY_SELECT_NUM";

    public String SELECT_STATE_TRUE = "true";
    public String SELECT_STATE_FALSE = "false";
    /**
     * Defaults written for an unselected item's position and number.
     */
    public String SELECT_STATE_POSITION_DEFAULT = "99";
    public String SELECT_STATE_NUM_DEFAULT = "99";


    /**
     * Kept index-aligned with mItemList; it is null when no data list was given.
     */
    public List<HashMap<String, String>> mSelectList; // per item: selection state, position and selection number
    private List<BMGalleryData> mItemList;

    public BMGalleryAdapter(RecyclerView mRecyclerView, Context context, List<BMGalleryData> listItem) {
        mContext = context;
        mItemList = listItem;
        if (mItemList != null) {
            mSelectList = new ArrayList<>();
            // Builds one unselected map per item, so the map at index i describes item i.
            for (int i = 0; i < mItemList.size(); i++) {
                HashMap<String, String> map = new HashMap<>();
                map.put(MAPKEY_SELECT_STATE, SELECT_STATE_FALSE);
                map.put(MAPKEY_SELECT_POSITION, SELECT_STATE_POSITION_DEFAULT);
                map.put(MAPKEY_SELECT_NUM, SELECT_STATE_NUM_DEFAULT);
                mSelectList.add(map);
            }
        }

        // Only a GridLayoutManager gets the refresh and load-more listener; other managers get
        // neither callback.
        if (mRecyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();

            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Acts only when scrolling stops. The start is checked first, so a grid too
                    // short to scroll either way triggers onRefresh rather than onLoadMore.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (!recyclerView.canScrollHorizontally(-1)) {
                            if (onRecyclerAdapterListener != null) {
                                onRecyclerAdapterListener.onRefresh();
                                loading = true;
                            }
                        } else if (!recyclerView.canScrollHorizontally(1)) {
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
    public SolventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bmgroovo_gallery_recycleview, parent, false);
        return new SolventViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SolventViewHolder holder, int position) {
        if (holder instanceof SolventViewHolder) {
            // Uses the adapter position directly as the list index.
            holder.bindData(mItemList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // Returns the item count plus mHeaderSize, or mHeaderSize alone for a null or empty list.
        return null != mItemList && mItemList.size() > 0 ? mItemList.size() + mHeaderSize : mHeaderSize;
    }

    public void setOnRecyclerAdapterListener(BMAdapterInterface.OnRecyclerAdapterListener onRecyclerAdapterListener) {
        this.onRecyclerAdapterListener = onRecyclerAdapterListener;
    }

    public void setLoaded() {
        loading = false;
    }

    /**
     * Replacing the list resets every selection to the defaults, and a null list also sets the
     * selection maps to null; the adapter is not notified here.
     */
    public void setListItem(List<BMGalleryData> fileList) {
        mItemList = fileList;
        if (mItemList != null) {
            mSelectList = new ArrayList<>();
            for (int i = 0; i < mItemList.size(); i++) {
                HashMap<String, String> map = new HashMap<>();
                map.put(MAPKEY_SELECT_STATE, SELECT_STATE_FALSE);
                map.put(MAPKEY_SELECT_POSITION, SELECT_STATE_POSITION_DEFAULT);
                map.put(MAPKEY_SELECT_NUM, SELECT_STATE_NUM_DEFAULT);
                mSelectList.add(map);
            }
        }else{
            mSelectList = null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The grid has no header rows, so every position is an item.
        return TYPE_ITEM;
    }

    public boolean isPositionHeader(int position) {
        return position == 0;
    }

    public class SolventViewHolder extends BMRecyclerViewHolder implements View.OnClickListener {
        public ImageView galleryPic;
        public TextView checkBtn;
        public TextView gallery_mimetype;
        public View selectImageStrock;

        public BMGalleryData bmGalleryData;


        public SolventViewHolder(View view) {
            super(view);
            // The holder starts with no id and everything unselected, so no state leaks from the
            // inflated layout.
            view.setId(View.NO_ID);
            view.setOnClickListener(this);
            view.setSelected(false);
            this.galleryPic = (ImageView) view.findViewById(R.id.gallery_image);
            this.checkBtn = (TextView) view.findViewById(R.id.gallery_check_btn);
            this.gallery_mimetype = (TextView) view.findViewById(R.id.gallery_mimetype);
            this.selectImageStrock = (View) view.findViewById(R.id.gallery_select_image);

            this.gallery_mimetype.setSelected(false);
            this.selectImageStrock.setSelected(false);
            this.checkBtn.setSelected(false);
        }

        @Override
        public void bindData(Object object) {
            super.bindData(object);
            bmGalleryData = (BMGalleryData) object;
            // Captures the item bound in this call. The Glide listeners compare it with the
            // holder's current item, so a late failure from an earlier load on a recycled holder
            // cannot mark the newer item invalid.
            BMGalleryData gallery = bmGalleryData;

            // The MIME type must match exactly. Matching videos show their duration as text, and
            // all other files clear that label.
            if(bmGalleryData.getMimeType().equals("video/wav") || bmGalleryData.getMimeType().equals("video/mp4")) {
                GlideApp.with(mContext)
                        .load(bmGalleryData.getFilePath())
                        .centerCrop()
                        .addListener(new RequestListener<Drawable>() {

                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                Log.e("ContentValues", "error: " + (e != null ? e.getMessage() : null));
                                if (gallery == bmGalleryData) {
                                    // Flags the item so updateUI shows the error image and hides
                                    // the check badge.
                                    bmGalleryData.isInavlid = true;
                                    updateOnBackgroundThread();
                                }
                                // Returning false lets Glide go on with its normal failure
                                // handling on the target.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(galleryPic);

                String videoDuration = BMUIUtils.convertVideoTimeFormat(bmGalleryData.getDuration());

                gallery_mimetype.setText(videoDuration);
            }else {
                GlideApp.with(mContext)
                        .load(bmGalleryData.getFilePath())
                        .centerCrop()
                        .addListener(new RequestListener<Drawable>() {

                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                Log.e("ContentValues", "error: " + (e != null ? e.getMessage() : null));
                                if (gallery == bmGalleryData) {
                                    bmGalleryData.isInavlid = true;
                                    updateOnBackgroundThread();
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(galleryPic);
                gallery_mimetype.setText("");
            }
            // Runs last so the check badge and the invalid state reflect the item just bound.
            updateUI();
        }

        @Override
        public void updateUI() {
            // Returns NO_POSITION (-1) when the holder is not attached to a row, and in that case
            // the selection badge is left as it is.
            int adapterPos = this.getAdapterPosition();

            if (adapterPos >= 0) {
                HashMap<String, String> map = mSelectList.get(adapterPos);
                // Selection is stored as the string "true". A selected item whose number is "3"
                // shows a highlighted badge reading "3".
                if (map.get(MAPKEY_SELECT_STATE).equals(SELECT_STATE_TRUE)) {
                    checkBtn.setSelected(true);
                    checkBtn.setText("" + map.get(MAPKEY_SELECT_NUM));
                } else {
                    checkBtn.setSelected(false);
                    checkBtn.setText("");
                }
            }

            // items that failed to load show an error image and cannot be checked
            if (bmGalleryData != null && bmGalleryData.isInavlid ) {
                galleryPic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                galleryPic.setImageResource(R.drawable.image_error);
                checkBtn.setVisibility(View.GONE);
            }else{
                // Holders are recycled, so the badge must be shown again after an invalid item is
                // replaced by a valid one.
                checkBtn.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // Clicks on items that failed to load are ignored; valid clicks report the list index,
            // and the listener must already be set.
            if(!bmGalleryData.isInavlid) {
                int adapterPos = this.getAdapterPosition();
                if (adapterPos >= 0) {
                    onRecyclerAdapterListener.onAdapterItemClick(v, adapterPos - mHeaderSize);
                }
            }
        }
    }
}
