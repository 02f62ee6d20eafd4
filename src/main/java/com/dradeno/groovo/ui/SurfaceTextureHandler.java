/*
 * Starts playback when the GL preview's texture is ready and keeps a reference to it, which
 * onResume checks before it resumes.
 */
package com.dradeno.groovo.ui;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.dradeno.groovo.utils.Log;

class SurfaceTextureHandler implements TextureView.SurfaceTextureListener {
    final BMEffectActivity activity;

    SurfaceTextureHandler(BMEffectActivity activity_ptr) {
        activity = activity_ptr;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.d(BMEffectActivity.TAG, "called...");
        activity.mSurfaceTexture = surface;
        activity.mVideoPlayer.play(0);
        // isFirstPlay is set only when the session had no audio data and the trim screen opened,
        // so that first play is muted. Later surfaces are not muted here.
        if (activity.isFirstPlay) {
            activity.mVideoPlayer.setMute(true);
            activity.isFirstPlay = false;
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.d(BMEffectActivity.TAG, "called...: " + width + ", " + height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.d(BMEffectActivity.TAG, "called...");
        // With no texture, onResume does not resume, and playback waits for the next
        // onSurfaceTextureAvailable.
        activity.mSurfaceTexture = null;
        // The texture is not released here.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
