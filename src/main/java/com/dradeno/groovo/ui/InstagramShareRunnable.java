/*
 * Runs on the UI thread once the export is done. It hands mExportedUri to a send chooser limited
 * to one package, and the activity gets ACTIVITY_REQ_INSTAGRAM back as the request code of the
 * result.
 */
package com.dradeno.groovo.ui;

import android.content.Intent;
import android.net.Uri;

import com.dradeno.groovo.data.BMGroovoVideo;
import com.dradeno.groovo.utils.Log;

class InstagramShareRunnable implements Runnable {
    private static final int ACTIVITY_REQ_INSTAGRAM = 6500;

    final BMEffectActivity activity;
    final BMGroovoVideo groovoVideo;

    InstagramShareRunnable(BMEffectActivity activity_ptr, BMGroovoVideo groovoVideo_ptr) {
        activity = activity_ptr;
        groovoVideo = groovoVideo_ptr;
    }

    @Override
    public void run() {
        activity.hideProgressBar();
        Uri uri = groovoVideo.mExportedUri;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.setPackage("com.instagram.android");
        // The flag grants the receiving app read access to the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        Log.d(BMEffectActivity.TAG, "uri: " + uri.getPath());
        Log.d(BMEffectActivity.TAG, "uri encoded.: " + uri.getEncodedPath());
        activity.startActivityForResult(Intent.createChooser(shareIntent, "Share to"), ACTIVITY_REQ_INSTAGRAM);
    }
}
