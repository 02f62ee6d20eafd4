/*
 * After the export, it offers the video through the system chooser and passes ACTIVITY_REQ_OTHERS
 * as the request code.
 */
package com.dradeno.groovo.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dradeno.groovo.data.BMGroovoVideo;
import com.dradeno.groovo.manager.BMAnalyticsManager;
import com.dradeno.groovo.utils.Log;

class ShareChooserRunnable implements Runnable {
    private static final int ACTIVITY_REQ_OTHERS = 6503;

    final BMEffectActivity activity;
    final BMGroovoVideo groovoVideo;

    ShareChooserRunnable(BMEffectActivity activity_ptr, BMGroovoVideo groovoVideo_ptr) {
        activity = activity_ptr;
        groovoVideo = groovoVideo_ptr;
    }

    @Override
    public void run() {
        activity.hideProgressBar();

        // No package is set, so the chooser lists every app that can take a video send.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        Uri uri = groovoVideo.mExportedUri;
        // A missing exported URI is sent to analytics as a crash event, and the chooser still
        // opens with a null stream extra.
        if (uri != null) {
            Log.d(BMEffectActivity.TAG, "uri: " + uri.getPath());
            Log.d(BMEffectActivity.TAG, "uri encoded.: " + uri.getEncodedPath());
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(BMAnalyticsManager.CrashValue, "uri == null");
            BMAnalyticsManager.getInstance().SendEventWithName(BMAnalyticsManager.CrashKey);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivityForResult(Intent.createChooser(shareIntent, "Share to"), ACTIVITY_REQ_OTHERS);
    }
}
