/*
 * Posted by showSelectFilterText one second after a filter is chosen, it fades the filter name out
 * over 300 ms.
 */
package com.dradeno.groovo.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class FilterNameHideRunnable implements Runnable {
    final BMEffectActivity activity;

    FilterNameHideRunnable(BMEffectActivity activity_ptr) {
        activity = activity_ptr;
    }

    @Override
    public void run() {
        // Cleared first so that showSelectFilterText finds no pending task to remove.
        activity.hideTextTask = null;
        activity.filterNameTv.setText("");
        activity.filterNameLayout.animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                activity.filterNameLayout.setVisibility(View.GONE);
                // Alpha goes back to 1 so the next name shown is visible.
                activity.filterNameLayout.setAlpha(1);
            }
        });
    }
}
