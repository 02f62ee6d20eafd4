/*
 * Listens to a plain gallery export started by saveToAlbum(BMGroovoVideo). Progress is only
 * logged. Each result callback posts its work with runOnUiThread, so the manager may call it from
 * any thread, and that work hides the progress indicator and shows a toast.
 */
package com.dradeno.groovo.ui;

import android.widget.Toast;

import com.dradeno.groovo.R;
import com.dradeno.groovo.manager.BMGroovoVideoManager;
import com.dradeno.groovo.utils.Log;

class SavingListener implements BMGroovoVideoManager.BMSavingListener {
    final BMEffectActivity activity;

    SavingListener(BMEffectActivity activity_ptr) {

        activity = activity_ptr;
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
                // The try keeps an exception from the indicator or the toast out of the UI
                // thread's loop and logs it instead.
                try {
                    activity.hideProgressBar();
                    // onDestroy sets mContext to null, so a save that finishes after the screen is
                    // gone shows no toast.
                    if (activity.mContext != null)
                        Toast.makeText(activity.mContext, R.string.YOUR_GROOVOS_BEEN, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w(BMEffectActivity.TAG, "error " + e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void failed(final String reason) {
        Log.d(BMEffectActivity.TAG, "failed: " + reason);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.hideProgressBar();
                    // The manager's reason text becomes the toast message as it is.
                    Toast.makeText(activity.mContext, reason, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w(BMEffectActivity.TAG, "error : " + e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }
        });
    }
}
