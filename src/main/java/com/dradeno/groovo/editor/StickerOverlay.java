package com.dradeno.groovo.editor;

import android.content.Context;
import android.glmediakit.glimage.sticker.BMSticker;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.groovo.videoeditor.StickerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dradeno.groovo.ui.interfaceCallback.BMTouchInterface;
import com.dradeno.groovo.ui.widget.BMOnTouchListener;
import com.github.lorronix.apngview.ApngDrawable;

/**
 * The layer over the preview that holds the sticker views. Each sticker view fills the overlay and
 * draws its image in its own rect, so rects are in overlay coordinates. The sticker views report
 * touches to the callback set with setStickerViewCallback.
 */
public class StickerOverlay extends FrameLayout {
    private StickerView.StickerViewCallback mStickerViewCallback;
    private StickerView mTouchedView;
    private BMOnTouchListener mSwipeListener;

    public StickerOverlay(Context context) {
        super(context);
    }

    public StickerOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStickerViewCallback(StickerView.StickerViewCallback callback) {
        mStickerViewCallback = callback;
    }

    /**
     * A gesture that starts on a sticker goes to the topmost such sticker; any other gesture is a
     * swipe told to the callback.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mTouchedView = null;
            mSwipeListener = null;
            for (int i = getChildCount() - 1; i >= 0 && mTouchedView == null; i--) {
                View child = getChildAt(i);
                if (child instanceof StickerView
                        && ((StickerView) child).getImageRect().contains((int) event.getX(), (int) event.getY())) {
                    mTouchedView = (StickerView) child;
                }
            }
            if (mTouchedView == null && mStickerViewCallback != null) {
                final StickerView.StickerViewCallback callback = mStickerViewCallback;
                mSwipeListener = new BMOnTouchListener().setOnSwipeTouchListener(new BMTouchInterface.OnSwipeTouchListener() {
                    @Override
                    public void onSwipeTop() {
                        callback.onSwipeTop();
                    }

                    @Override
                    public void onSwipeLeft() {
                        callback.onSwipeLeft();
                    }

                    @Override
                    public void onSwipeBottom() {
                        callback.onSwipeBottom();
                    }

                    @Override
                    public void onSwipeRight() {
                        callback.onSwipeRight();
                    }
                });
            }
        }
        if (mTouchedView != null) {
            mTouchedView.bmTouchEvent(event);
        } else if (mSwipeListener != null) {
            mSwipeListener.onTouch(event);
        }
        return true;
    }

    /**
     * Adds a view showing the drawable in rect, turned by rotation degrees and mirrored when flip
     * is set. The tag is the BMSticker the view stands for.
     */
    public StickerView addSticker(ApngDrawable drawable, Rect rect, int rotation, boolean flip,
                                  Object tag, StickerView.OnTransformListener listener) {
        StickerView view = new StickerView(getContext(), mStickerViewCallback);
        view.setImageDrawable(drawable);
        view.setListener(listener, tag);
        view.setImageRotation(rotation);
        view.setFlip(flip);
        view.setDrawRect(rect);
        if (tag instanceof BMSticker) {
            view.sticker = (BMSticker) tag;
        }
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    public int getStickerCount() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof StickerView) {
                count++;
            }
        }
        return count;
    }

    /**
     * The image of the index-th sticker, counting sticker views only; null when there is none.
     */
    public Drawable getStickerDrawable(int index) {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof StickerView) {
                if (count == index) {
                    return ((StickerView) child).getDrawable();
                }
                count++;
            }
        }
        return null;
    }

    public void clearAll() {
        removeAllViews();
    }
}
