/*
 * Runs on the UI thread after the export completes, when SavingWithCallbackListener calls it, so
 * groovoVideo.mExportedUri is set by then. It hides the progress indicator and sends the video to
 * one app chosen by package. If no activity can take the intent, it opens that app's store page
 * instead.
 */
package com.dradeno.groovo.ui;

import android.content.Intent;
import android.net.Uri;

import com.dradeno.groovo.data.BMGroovoVideo;
import com.dradeno.groovo.utils.BMUtils;
import com.dradeno.groovo.utils.Log;

class FacebookShareRunnable implements Runnable {
    final BMEffectActivity activity;
    final BMGroovoVideo groovoVideo;

    FacebookShareRunnable(BMEffectActivity activity_ptr, BMGroovoVideo groovoVideo_ptr) {
        activity = activity_ptr;
        groovoVideo = groovoVideo_ptr;
    }

    @Override
    public void run() {
        activity.hideProgressBar();

        Log.d(BMEffectActivity.TAG, "share to facebook : " + groovoVideo.mExportedUri);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.setPackage("com.facebook.orca");

        Uri uri = groovoVideo.mExportedUri;
        Log.d(BMEffectActivity.TAG, "uri: " + uri.getPath());
        Log.d(BMEffectActivity.TAG, "uri encoded.: " + uri.getEncodedPath());
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // BMUtils.isAvailable checks first that some activity can answer the package-bound intent,
        // because starting an intent that nothing answers throws ActivityNotFoundException.
        if (BMUtils.isAvailable(activity.getApplicationContext(), shareIntent)) {
            activity.startActivity(shareIntent);
        } else {
            Intent storeMessage = new Intent(Intent.ACTION_VIEW);
            storeMessage.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.orca"));
            activity.startActivity(storeMessage);
        }
    }
}
