package com.dradeno.groovo.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.dradeno.groovo.BMMainApplication;
import com.dradeno.groovo.R;

/**
 * A simple view that draws the given values as vertical bars.
 */
public class GraphView extends View {
    public static boolean LINE = false;
    public static boolean BAR = true;
    String TAG = GraphView.class.getSimpleName();
    public boolean enabled_focus = false;
    public static float MAX_VALUE = 1.0f;
    public float MAX_HEIGHT = 100;
    public float MAX_WIDTH = 100;

    private float mCurrentDuration;
    private float mStartRact;
    private float mLastRact;

    private Paint paint;
    private float[] values;

    /**
     * Values are expected in 0..MAX_VALUE; a value equal to MAX_VALUE reaches the top and bottom
     * edges.
     */
    public GraphView(Context context, float[] mlist, long totalDuration) {
        super(context);

        if( mlist != null )
        values  =	mlist;
        paint = new Paint();
    }
    @Override
    protected void onDraw(Canvas canvas) {

        //Draw EQ Bar
        setBasePaint();
        // Half the height, since each bar extends this far both above and below the center line.
        MAX_HEIGHT  =   getHeight() /2;
        float h = (float) getHeight();
        float w = (float) getWidth();
        float cy = h / 2f;
        float xi = 0;
        // Each value gets an equal slice of the width, e.g. width 400 with 100 values gives 4 px
        // per bar.
        float step = (w - xi) / values.length;

        paint.setStrokeWidth(1);

        for (int i = 0; i < values.length; ++i) {
            if(enabled_focus) {
                // Bar i spans i*step to (i+1)*step; bars touching or outside the start..last
                // range, given in pixels, are greyed.
                if(i * step <=  mStartRact || (i + 1) * step >= mLastRact) {   //Out of Selected areas
                    setdesabledFocusPaint();
                    canvas.drawRect(i * step, cy + getHeightValue(values[i]), (i + 1) * step, cy - getHeightValue(values[i]), paint);
                } else {
                    // Inside the range, bars left of the current position are highlighted and the
                    // rest are drawn white.
                    if (i * step < mCurrentDuration )          // in bright
                        seteEnabledFocusPaint();
                    else
                        setBasePaint();             //Out of bright areas

                    canvas.drawRect(i * step, cy + getHeightValue(values[i]), (i + 1) * step, cy - getHeightValue(values[i]), paint);
                }
            } else {
                if(i * step <= mStartRact || (i + 1) * step >= mLastRact) {   //In off areas
                    setdesabledFocusPaint();
                    canvas.drawRect(i * step, cy + getHeightValue(values[i]), (i + 1) * step, cy - getHeightValue(values[i]), paint);
                } else {
                    seteEnabledFocusPaint();
                    canvas.drawRect(i * step, cy + getHeightValue(values[i]), (i + 1) * step, cy - getHeightValue(values[i]), paint);
                }
            }
        }
    }

    private float getHeightValue(float value) {

        return value * MAX_HEIGHT / MAX_VALUE;

    }
    private float getWidthValue(float value) {

        return value * MAX_HEIGHT / MAX_VALUE;

    }


    /**
     * Set the basic color of the area of image
     */
    private void setBasePaint() {
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Set the selected area's color of the image
     */
    private void seteEnabledFocusPaint() {
        paint.setColor(getResources().getColor(R.color.weird_green, BMMainApplication.getContext().getTheme()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Set the off area's color of the image
     */
    private void setdesabledFocusPaint() {
        paint.setColor(getResources().getColor(R.color.brown_grey, BMMainApplication.getContext().getTheme()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Set the focus state and the ranges used when drawing
     */
    public void refresh(boolean enabled, float currentDuration, float startRact, float lastRact) {
        enabled_focus = enabled;
        mCurrentDuration = currentDuration;
        mStartRact = startRact;
        mLastRact  = lastRact;
    }
}
