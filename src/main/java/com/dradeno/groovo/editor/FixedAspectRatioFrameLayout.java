/*
 * Frame layout that enforces its width-to-height ratio during measurement. The ratio comes from
 * the aspectRatio XML attribute or from setAspectRatio. onMeasure turns one side's size into an
 * exact spec for the other before normal FrameLayout measuring, and a ratio of 0 leaves measuring
 * unchanged.
 */
package com.dradeno.groovo.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dradeno.groovo.R;

public class FixedAspectRatioFrameLayout extends FrameLayout {

    private static final String TAG = "FixedAspectRatioFrameLayout";

    /**
     * Width divided by height; 0 disables the constraint.
     */
    private float aspectRatio = 0.0f;

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray styleable = context.obtainStyledAttributes(attrs
                , R.styleable.FixedAspectRatioFrameLayout);
        aspectRatio = styleable.getFloat(R.styleable.FixedAspectRatioFrameLayout_aspectRatio, aspectRatio);
        styleable.recycle();
    }

    public void setAspectRatio(float ratio) {
        this.aspectRatio = ratio;
        requestLayout();
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio == 0.0f) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Despite their names, these two hold the measure modes, not sizes.
        int parentWidth = MeasureSpec.getMode(widthMeasureSpec);
        int parentHeight = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        boolean widthMatchParent;
        // With both sides exact and a nonzero width, the height is derived from the width and the
        // exact height is overridden.
        if (parentHeight == MeasureSpec.EXACTLY) {
            // height is fixed: width follows height unless width is fixed too
            widthMatchParent = parentWidth != MeasureSpec.EXACTLY || widthSize == 0;
        } else if (parentWidth == MeasureSpec.EXACTLY) {
            // only width is fixed: height follows width
            widthMatchParent = false;
        } else {
            // Neither side is exact, e.g. wrap_content both ways, so the layout is measured
            // without the ratio.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return ;
        }

        if (widthMatchParent) {
            // heightSize now holds the derived width: with a ratio of 0.5625 and a height of 1280,
            // the width becomes 720.
            heightSize = (int)(heightSize * aspectRatio);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
        } else {
            // widthSize now holds the derived height: with a ratio of 0.5625 and a width of 720,
            // the height becomes 1280.
            widthSize = (int)(widthSize /aspectRatio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
