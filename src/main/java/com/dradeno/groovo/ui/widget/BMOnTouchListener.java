/*
 * Classifies a touch gesture as a swipe in one of four directions from the points where it went
 * down and up, and reports it to a listener. onTouch records the down position; on the up event
 * the larger of the horizontal and vertical displacements decides the axis, and its sign picks the
 * direction. The last direction is kept as an int code readable through getDirection. Both the
 * setter and onTouch return this, so calls can be chained.
 */
package com.dradeno.groovo.ui.widget;

import android.view.MotionEvent;

import com.dradeno.groovo.ui.interfaceCallback.BMTouchInterface;
import com.dradeno.groovo.utils.Log;

public class BMOnTouchListener {

    private static final String TAG = BMOnTouchListener.class.getSimpleName();

    private float mDownX;
    private float mDownY;

    /**
     * Holds 0 until the first up event, then one of the four codes below.
     */
    private int mDirection = 0;
    private int TOUCH_SWIPE_LEFT_RIGHT = 10;
    private int TOUCH_SWIPE_RIGHT_LEFT = 11;
    private int TOUCH_SWIPE_UP_DOWN = 12;
    private int TOUCH_SWIPE_DOWN_UP = 13;

    BMTouchInterface.OnSwipeTouchListener mOnSwipeTouchListener;

    public BMOnTouchListener setOnSwipeTouchListener(BMTouchInterface.OnSwipeTouchListener listener) {
        mOnSwipeTouchListener = listener;
        return this;
    }

    /**
     * Only ACTION_DOWN and ACTION_UP are handled; move and cancel events are ignored. There is no
     * distance threshold, so a tap with no movement gives zero on both axes and is reported as a
     * top swipe.
     */
    public BMOnTouchListener onTouch(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mDownX = motionEvent.getX();
                mDownY = motionEvent.getY();
                break;
            }
            case MotionEvent.ACTION_UP: {
                try {
                    float velX;
                    float velY;

                    // Screen y grows downward, so a positive velY is a downward swipe. Example:
                    // down at (100,100) and up at (130,260) give velX 30 and velY 160, so the
                    // vertical axis wins and onSwipeBottom is called.
                    velY = motionEvent.getY() - mDownY;
                    velX = motionEvent.getX() - mDownX;

                    // When both displacements are equal, the vertical branch is taken.
                    if (Math.abs(velX) > Math.abs(velY)) {
                        if (velX > 0) {
                            mDirection = TOUCH_SWIPE_LEFT_RIGHT;
                            // If no listener is set, this call throws a NullPointerException,
                            // which the catch below prints; mDirection has already been updated by
                            // then.
                            mOnSwipeTouchListener.onSwipeRight();
                            Log.v(TAG, "onSwipeRight");
                        } else {
                            mDirection = TOUCH_SWIPE_RIGHT_LEFT;
                            mOnSwipeTouchListener.onSwipeLeft();
                            Log.v(TAG, "onSwipeLeft");
                        }
                    } else {
                        if (velY > 0) {
                            mDirection = TOUCH_SWIPE_UP_DOWN;
                            mOnSwipeTouchListener.onSwipeBottom();
                            Log.v(TAG, "onSwipeBottom");
                        } else {
                            mDirection = TOUCH_SWIPE_DOWN_UP;
                            mOnSwipeTouchListener.onSwipeTop();
                            Log.v(TAG, "onSwipeTop");
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
        }
        return this;
    }

    public int getDirection() {
        return mDirection;
    }
}
