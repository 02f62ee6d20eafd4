/*
 * Listens to an export that a share step follows. When the export completes, the progress
 * indicator goes and the given Runnable runs on the UI thread, where it can read the exported URI.
 */
package com.dradeno.groovo.ui;

import com.dradeno.groovo.manager.BMGroovoVideoManager;
import com.dradeno.groovo.utils.Log;

class SavingWithCallbackListener implements BMGroovoVideoManager.BMSavingListener {
    final BMEffectActivity activity;
    final Runnable runnable;

    SavingWithCallbackListener(BMEffectActivity activity_ptr, Runnable runnable_ptr) {

        activity = activity_ptr;
        runnable = runnable_ptr;
    }

    @Override
    public void setProgress(int persent) {
        Log.d(BMEffectActivity.TAG, "progress: " + persent);
    }

    @Override
    public void compelted(String output) {
        Log.d(BMEffectActivity.TAG, "output: " + output);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.hideProgressBar();
                // With a null runnable the save just ends here.
                if (runnable != null) runnable.run();
            }
        });
    }

    @Override
    public void failed(String reason) {
        Log.d(BMEffectActivity.TAG, "failed: " + reason);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On failure the follow-up never runs, so no share starts.
                activity.hideProgressBar();
            }
        });
    }
}
