/*
 * Shows a list of notifications, each as one text line with clickable bold names and a dimmed
 * relative time, a round left image and an optional right thumbnail. The three-argument
 * constructor attaches a scroll listener. When scrolling stops at the top or bottom, that listener
 * asks the registered callback to refresh or to load more, and the host then swaps data through
 * setListItem and calls setLoaded. Every row uses the item layout and mHeaderSize stays 0, so
 * adapter positions equal list indexes in both binding and clicks. Clicks on a row or on any of
 * its parts all go to the same callback, which must be set before the first click.
 */
package com.dradeno.groovo.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradeno.groovo.BMMainApplication;
import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMNotificationInfo;
import com.dradeno.groovo.data.BMProfile;
import com.dradeno.groovo.data.BMRecyclerViewHolder;
import com.dradeno.groovo.ui.BMUIUtils;
import com.dradeno.groovo.ui.GlideApp;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;
import com.dradeno.groovo.utils.Log;

import java.util.Date;
import java.util.List;

public class BMNotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;  // Declaring Variable to Understand which View is being worked on
    // IF the view under inflation and population is header or Item
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 2;
    public String selectRawMItem = null;
    BMAdapterInterface.OnRecyclerAdapterListener onRecyclerAdapterListener;
    private List<BMNotificationInfo> itemList;
    private Context mContext;
    /**
     * Offset between adapter positions and list indexes. It starts at 0 and nothing here changes
     * it, so position 3 binds itemList.get(3) and a click on it reports 3.
     */
    int mHeaderSize = 0;
    /**
     * Set to true after each refresh or load-more request is sent, and set back to false by
     * setLoaded.
     */
    boolean loading = true;
    /**
     * Width of the RecyclerView, recorded each time a holder is created.
     */
    int mWidth = 0;

    /**
     * Keeps the caller's list by reference rather than a copy. The scroll listener is attached
     * only when the layout manager is a LinearLayoutManager, which includes its subclasses. With
     * any other manager no refresh or load-more requests are ever made.
     */
    public BMNotificationAdapter(Context context, RecyclerView recyclerView,
                                 List<BMNotificationInfo> bmoBuzzCards, String[] bazzMusicDataDummy) {
        mContext = context;
        this.itemList = bmoBuzzCards;
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Acts only when scrolling settles, so each drag or fling makes at most one
                    // request. The top is checked first, so a list too short to scroll either way
                    // fires onRefresh and never onLoadMore.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (!recyclerView.canScrollVertically(-1)) {
                            // top of the list.
                            Log.i("ContentValues", "onScrollChange() Top of list");
                            if (onRecyclerAdapterListener != null) {
                                onRecyclerAdapterListener.onRefresh();
                                loading = true;
                            }
                        } else if (!recyclerView.canScrollVertically(1)) {
                            // End of the list
                            Log.i("ContentValues", "onScrollChange() End of list");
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

    /**
     * Keeps only the list, with no scroll listener, so an adapter built this way never asks for a
     * refresh or more items by itself.
     */
    public BMNotificationAdapter(Context context, List<BMNotificationInfo> bmoBuzzCards) {
        this.itemList = bmoBuzzCards;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        mWidth = parent.getWidth();
        // getItemViewType returns TYPE_ITEM for every position, so each call inflates the item
        // layout.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .item_notification_recycleview, null);
            viewHolder = new SolventViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Log.v("ContentValues", "onBindViewHolder");
        if (holder instanceof SolventViewHolder) {
            Log.v("ContentValues", "SolventViewHolder");
            final SolventViewHolder solventViewHolder = (SolventViewHolder) holder;
            // With mHeaderSize at 0 the index equals the position. The list must still hold as
            // many items as getItemCount last reported, or get throws.
            final int index = position - mHeaderSize;
            solventViewHolder.bindData(itemList.get(index));

        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields just mHeaderSize, which is 0 rows here, instead of touching
        // a null list.
        if (itemList != null && itemList.size() > 0) {
            return itemList.size() + mHeaderSize;
        }
        return mHeaderSize;
    }

    public boolean isPositionFooter(int position) {
        return position == itemList.size() + 1;
    }

    public void setOnRecyclerAdapterListener(BMAdapterInterface.OnRecyclerAdapterListener onRecyclerAdapterListener) {
        this.onRecyclerAdapterListener = onRecyclerAdapterListener;
    }

    /**
     * Called by the host once a refresh or load-more it was asked for has finished.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * Binds one notification. The row, both icons and the text all forward clicks to onClick, and
     * bindData rewrites every view, so a recycled row keeps nothing from its previous item.
     */
    public class SolventViewHolder extends BMRecyclerViewHolder implements View.OnClickListener {
        ImageView mleftIcon;
        ImageView mRightIcon;
        TextView mContentTv;
        BMNotificationInfo mNotificationInfo;

        public SolventViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mleftIcon = (ImageView) itemView.findViewById(R.id.left_icon_iv);
            mRightIcon = (ImageView) itemView.findViewById(R.id.right_icon_iv);
            mContentTv = (TextView) itemView.findViewById(R.id.content_tv);
            mleftIcon.setOnClickListener(this);
            mRightIcon.setOnClickListener(this);
            mContentTv.setOnClickListener(this);

        }

        @Override
        public void updateUI() {

        }

        @Override
        public void bindData(Object data) {
            super.bindData(data);
            mNotificationInfo = (BMNotificationInfo) data;
            String  message = mNotificationInfo.content.message;
            Log.v("ContentValues", " BMNotificationInfo.content  message  "+message);
            String timestampString = mNotificationInfo.timestamp;
            String timestampStr = "";
            if (timestampString !=null) {
                // The timestamp is Unix seconds, possibly with a fraction, and the cast truncates
                // it before scaling to milliseconds. For example, "1500000000.7" becomes
                // 1500000000 and then 1500000000000.
                long timestamp = ((long) Double.parseDouble(timestampString)) * 1000;
                Date date = new Date(timestamp);
                timestampStr = BMUIUtils.calculateTime(date);
                Log.v("ContentValues", "  timestampString::" + timestampStr);
            }
            // The space separates message and time, so with no timestamp allText ends in a
            // trailing space. For example, "Sam liked" plus "2h" gives "Sam liked 2h".
            String allText = message + " " + timestampStr;
            mContentTv.setText(allText);

            // All span indexes below are measured in allText, which this SpannableString mirrors
            // character for character.
            final SpannableString spannableString = new SpannableString(allText);
            if (mNotificationInfo.content.profiles !=null && mNotificationInfo.content.profiles.size() >0) {
                for (int i = 0; i< mNotificationInfo.content.profiles.size(); i++) {
                    Log.v("ContentValues", " BMNotificationInfo.content  i   "+i+"  name  :: "+mNotificationInfo.content.profiles.get(i).name);
                    final BMProfile bmProfile = mNotificationInfo.content.profiles.get(i);
                    final String username = bmProfile.name;
                    // Each profile gets its own span that captures that profile. A tap stores the
                    // profile as the tag of the tapped TextView, except for id "0", which leaves
                    // the tag unchanged.
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Log.v("ContentValues", "ClickableSpan onClick  username" + username);
                            if (!bmProfile.id.equals("0")) {
                                widget.setTag(bmProfile);
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // Drops the default link underline; weight and colour come from the
                            // spans set below.
                            ds.setUnderlineText(false);
                            Log.v("ContentValues", " updateDrawState  ds " + ds);
                        }
                    };
                    // Only the first occurrence of a name is styled, and a name not found in the
                    // text gets no span. For example, in "Sam and Ana liked" the spans cover 0–3
                    // for Sam and 8–11 for Ana.
                    int openPrenIndex = allText.indexOf(username);
                    if (openPrenIndex >= 0) {
                        spannableString.setSpan(clickableSpan, openPrenIndex, openPrenIndex + username
                                .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new StyleSpan(Typeface.BOLD), openPrenIndex,
                                openPrenIndex + username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new ForegroundColorSpan(BMMainApplication.getContext()
                                .getResources().getColor(R.color.white, BMMainApplication.getContext()
                                        .getTheme())), openPrenIndex, openPrenIndex + username.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            if (timestampString != null) {
                // The relative time always ends allText, so it is styled at that trailing position.
                int closePrenIndex = allText.length() - timestampStr.length();
                // The start can't go negative because timestampStr is a suffix of allText. For
                // example, "Sam liked 2h" has length 12, so the time starts at 12 − 2 = 10.
                if (closePrenIndex >= 0) {
                    spannableString.setSpan(new ForegroundColorSpan(BMMainApplication.getContext()
                                    .getResources().getColor(R.color.white_40, BMMainApplication
                                            .getContext().getTheme())), closePrenIndex, closePrenIndex + timestampStr.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The true flag makes 12 a size in dp rather than pixels, whatever text size
                    // the TextView has.
                    spannableString.setSpan(new AbsoluteSizeSpan(12, true),
                            closePrenIndex, closePrenIndex + timestampStr.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            // LinkMovementMethod is what routes taps to the ClickableSpans. The transparent
            // highlight hides the tint that would otherwise flash on a tapped name.
            mContentTv.setHighlightColor(Color.TRANSPARENT);
            mContentTv.setMovementMethod(LinkMovementMethod.getInstance());
            mContentTv.setText(spannableString, TextView.BufferType.SPANNABLE);

            // The left image comes from left.image_url first, then from the left profile's
            // profile_url, and the icon is hidden if neither exists. left itself must be non-null,
            // and visibility is set on every branch because the holder is reused for other rows.
            if (mNotificationInfo.left.image_url!=null) {
                mleftIcon.setVisibility(View.VISIBLE);
                GlideApp.with(BMMainApplication.getContext())
                        .load(mNotificationInfo.left.image_url).centerCrop().circleCrop().into
                        (mleftIcon);
            } else {
                if (mNotificationInfo.left.profile !=null) {
                    mleftIcon.setVisibility(View.VISIBLE);
                    GlideApp.with(BMMainApplication.getContext())
                            .load(mNotificationInfo.left.profile.profile_url).centerCrop().circleCrop().into
                            (mleftIcon);
                }
                else
                {
                    mleftIcon.setVisibility(View.GONE);
                }
            }

            // The thumbnail shows only when both right and its feed exist. Unlike the left image,
            // it is not circle-cropped.
            if (mNotificationInfo.right !=null && mNotificationInfo.right.feed!=null){
                mRightIcon.setVisibility(View.VISIBLE);
                GlideApp.with(BMMainApplication.getContext())
                        .load(mNotificationInfo.right.feed.thumbnail_url).centerCrop().into
                        (mRightIcon);
            }else {
                mRightIcon.setVisibility(View.GONE);
            }

        }

        @Override
        public void onClick(View v) {
            // Reports the list index. getAdapterPosition() returns -1 (NO_POSITION) while the row
            // is being removed, and that -1 is passed on as it is.
            onRecyclerAdapterListener.onAdapterItemClick(v, getAdapterPosition() - mHeaderSize);
        }
    }

    public void setListItem(List<BMNotificationInfo> itemList) {
        this.itemList = itemList;
    }


    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public boolean isPositionHeader(int position) {
        return position ==0;
    }

}
