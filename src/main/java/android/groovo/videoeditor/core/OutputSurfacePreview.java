package android.groovo.videoeditor.core;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * The Surface a decoder renders into, made on a SurfaceTexture that belongs to someone else (the
 * preview's GL input). Releasing it releases only the Surface, so the texture can take the next
 * decoder.
 */
public class OutputSurfacePreview {
    private Surface mSurface;

    public OutputSurfacePreview(SurfaceTexture surfaceTexture) {
        mSurface = new Surface(surfaceTexture);
    }

    public Surface getSurface() {
        return mSurface;
    }

    public void release() {
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }
}
