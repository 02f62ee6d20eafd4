/*
 * Declares one callback for each swipe direction: top, left, bottom and right.
 */
package com.dradeno.groovo.ui.interfaceCallback;

public class BMTouchInterface {
    public interface OnSwipeTouchListener {
        void onSwipeTop();
        void onSwipeLeft();
        void onSwipeBottom();
        void onSwipeRight();
    }
}
