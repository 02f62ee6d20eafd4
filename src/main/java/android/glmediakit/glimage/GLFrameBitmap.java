/*
 * Draws a Bitmap by uploading it as a GL texture in onPreDraw and handing that texture to the
 * parent as input each frame. setBitmap makes no GL calls itself; it queues the deletion of any
 * old texture as a GL runnable. drawSelf runs that runnable just before onPreDraw, so the same
 * draw uploads the new bitmap. After the upload the bitmap is recycled unless setBitmap was called
 * with recycle set to false.
 */
package android.glmediakit.glimage;

import android.graphics.Bitmap;

/**
 * Draws a bitmap through OpenGL ES by uploading it as a texture
 *
 */
public class GLFrameBitmap extends GLFrameRotate {

    private int mBitmapTexture = 0;
    private Bitmap mBitmap;
    private boolean mRecycle;

    public GLFrameBitmap() {
        setFlipVertical();
    }

    public void setBitmap(Bitmap bitmap) {
        setBitmap(bitmap, true);
    }

    public void setBitmap(Bitmap bitmap, boolean recycle) {
        mBitmap = bitmap;
        mRecycle = recycle;
        if (mBitmapTexture != 0) {
            // the old texture has to be released on the GL thread
            addGLRunnable(new Runnable() {
                @Override
                public void run() {
                    deleteBitmapTexture();
                }
            });
        }
    }

    private void deleteBitmapTexture() {
        if (mBitmapTexture != NO_TEXTURE) {
            GlUtil.deleteTexture(mBitmapTexture);
            mBitmapTexture = 0;
        }
    }

    public void recycleBitmap() {
        if (mBitmap != null && !mBitmap.isRecycled() && mRecycle) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    @Override
    public void init() {
        super.init();
        mBitmapTexture = NO_TEXTURE;
    }

    @Override
    public void destroy() {
        deleteBitmapTexture();
        recycleBitmap();
        mBitmap = null;
        super.destroy();
    }

    @Override
    protected void onPreDraw() {
        if (mBitmapTexture == NO_TEXTURE && mBitmap != null) {
            mBitmapTexture = GlUtil.createBitmapTexture(mBitmap);
            setInputSize(mBitmap.getWidth(), mBitmap.getHeight());
            recycleBitmap();
        }

        if (mBitmapTexture != NO_TEXTURE) {
            // Set again on every frame because onPostDraw clears the input texture.
            setInputTexture(mBitmapTexture);
        }

        super.onPreDraw();
    }
}
