/*
 * Base for overlay frames: blending is switched on just before each draw and off right after, so
 * only the overlay's own draw is blended. It reports a 0 by 0 output size.
 */
package android.glmediakit.glimage.sticker;

import android.glmediakit.glimage.GLFrameMatrix;
import android.opengl.GLES20;

public class GLOverlayBase extends GLFrameMatrix {
    private static final String TAG = "GLOverlayBase";

    @Override
    protected void onPreDraw() {
        super.onPreDraw();

        GLES20.glEnable(GLES20.GL_BLEND);
        // Source factor ONE means drawn colors are expected to be premultiplied by alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        checkGlError("onPreDraw");
    }

    @Override
    protected void onPostDraw() {
        super.onPostDraw();

        GLES20.glDisable(GLES20.GL_BLEND);

        checkGlError("onPostDraw");
    }

    @Override
    protected int getOutputHeight() {
        return 0;
    }

    @Override
    protected int getOutputWidth() {
        return 0;
    }
}
