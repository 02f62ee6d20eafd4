/*
 * Shows sticker packs as icon tiles. The tile at selectedIndex is drawn with its active icon and a
 * selected background, and every other tile uses its inactive icon. Tapping a tile stores its
 * position as the selection and then reports the tap to the OnRecyclerAdapterListener. Tiles show
 * the new selection only when they are bound again, for example after the adapter is notified of a
 * change. Badges mark premium packs and, among the others, new ones.
 */
package com.dradeno.groovo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dradeno.groovo.BMMainApplication;
import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMStickerPack;
import com.dradeno.groovo.ui.GlideApp;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;

import java.util.List;

public class BMStickerPackRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<BMStickerPack> itemList;
    private Context mContext;
    /**
     * Position drawn as selected; it starts at 0, so the first pack is highlighted until another
     * one is chosen.
     */
    private int selectedIndex = 0;

    BMAdapterInterface.OnRecyclerAdapterListener onRecyclerAdapterListener;

    public BMStickerPackRecycleAdapter(Context context, RecyclerView listView, List<BMStickerPack> eItems) {
        mContext = context;
        itemList = eItems;
        selectedIndex = 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_stickerpack_recycleview, null);
        SolventViewHolder viewHolder = new SolventViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final SolventViewHolder solventViewHolder = (SolventViewHolder) holder;
        String iconUrl;
        BMStickerPack item = itemList.get(position);

        // The background's selected state is set on both branches, so a recycled tile that was
        // once selected is reset when it is bound to another position.
        if (position == selectedIndex) {
            iconUrl = item.getActive_icon_url();
            solventViewHolder.background.setSelected(true);
        } else {
            iconUrl = item.getInactive_icon_url();
            solventViewHolder.background.setSelected(false);
        }


        GlideApp.with(BMMainApplication.getContext()).load(iconUrl).centerInside().into(solventViewHolder.iconIv);
        // A non-empty product id marks a premium pack: the premium badge shows and the new badge
        // is not touched. A pack without a product id hides the premium badge and shows the new
        // badge only when is_new() is 1.
        if (item.getProduct_id() != null && item.getProduct_id().length() > 0) {
            solventViewHolder.premiumIcon.setVisibility(View.VISIBLE);
        } else {
            solventViewHolder.premiumIcon.setVisibility(View.GONE);
            if (item.is_new().intValue() == 1) {
                solventViewHolder.newIcon.setVisibility(View.VISIBLE);
            } else {
                solventViewHolder.newIcon.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class SolventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RelativeLayout background;
        public ImageView iconIv;
        public ImageView newIcon;
        public ImageView premiumIcon;

        public SolventViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            background = itemView.findViewById(R.id.stickerpack_background);
            iconIv = itemView.findViewById(R.id.stickerpack_image);
            newIcon = itemView.findViewById(R.id.stickerpack_new_icon);
            premiumIcon = itemView.findViewById(R.id.stickerpack_premium);
            background.setSelected(false);
        }

        /**
         * The index is stored before the listener is told, so if the listener notifies the
         * adapter, the tiles redraw with the new selection.
         */
        @Override
        public void onClick(View view) {
            int index = getAdapterPosition();
            setSelectedIndex(index);
            onRecyclerAdapterListener.onAdapterItemClick(view, index);
        }
    }

    private void setAnimation(View viewToAnimate, int position) {
        if (position > selectedIndex) {
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            selectedIndex = position;
        }
    }

    /**
     * Only stores the index; nothing redraws until the adapter is notified and rebinds its tiles.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setOnRecyclerAdapterListener(BMAdapterInterface.OnRecyclerAdapterListener onRecyclerAdapterListener) {
        this.onRecyclerAdapterListener = onRecyclerAdapterListener;
    }

    public void setListItem(List<BMStickerPack> itemList) {
        this.itemList = itemList;
    }


}
