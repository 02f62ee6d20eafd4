/*
 * Follow-up for a save that needs only the progress indicator hidden.
 */
package com.dradeno.groovo.ui;

class HideProgressRunnable implements Runnable {
    final BMEffectActivity activity;

    HideProgressRunnable(BMEffectActivity activity_ptr) {
        activity = activity_ptr;
    }

    @Override
    public void run() {
        activity.hideProgressBar();
    }
}
