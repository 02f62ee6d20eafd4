/*
 * Binds a bitmap from an app resource as the texture with index 1 of a two-input shader frame. The
 * resource is decoded and uploaded lazily on the GL thread in onPreDraw; setImageResource queues
 * deletion of the old texture so the next draw loads the new resource.
 */
package android.glmediakit.glimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class GLFrameSecondImage extends GLTwoInputFrame {
    @SuppressWarnings("unused")
    private static final String TAG = "GLFrameSecondImage";
    private int mImageResId;
    private int mBitmapTexture;

    private Context mContext;

    protected GLFrameSecondImage(Context context, String shader) {
        super(shader);
        mContext = context;
        mBitmapTexture = 0;
        mImageResId = 0;
    }

    /**
     * Returns this for chaining; the old texture is deleted on the GL thread through
     * addGLRunnable, so the next draw reloads.
     */
    public synchronized GLFrameSecondImage setImageResource(int resId) {
        mImageResId = resId;
        if (mBitmapTexture != 0) {
            addGLRunnable(new Runnable() {
                @Override
                public void run() {
                    deleteBitmapTexture();
                }
            });
        }
        return this;
    }

    private void deleteBitmapTexture() {
        if (mBitmapTexture != 0) {
            GlUtil.deleteTexture(mBitmapTexture);
            mBitmapTexture = 0;
        }
    }

    @Override
    public void init() {
        super.init();
        mBitmapTexture = 0;
    }

    @Override
    public void destroy() {
        deleteBitmapTexture();
        super.destroy();
    }

    @Override
    protected synchronized void onPreDraw() {
        // A resource id of 0 or less means no image, and nothing is decoded.
        if (mBitmapTexture == 0 && mImageResId > 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), mImageResId);
            mBitmapTexture = GlUtil.createBitmapTexture(bitmap);
            // The texture now holds the pixels, so the bitmap is freed right after upload.
            bitmap.recycle();
        }
        if (mBitmapTexture != 0) {
            // Passed on every draw with index 1, whether or not the texture was just created.
            setInputTexture(mBitmapTexture, 1);
        }
        checkGlError("onPreDraw");
        super.onPreDraw();
    }
}
