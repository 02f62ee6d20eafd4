/*
 * Plays an animated PNG sticker over the frame. The constructor loads the file through
 * ApngImageLoader, prepares the drawable and sets its speed from fps, and picks full or
 * vertical-only flipping from the sticker. Before each draw, onPreDraw checks the time since the
 * last upload. Once the previous frame's delay has passed, it uploads the next frame into the
 * texture, rebuilds the transform and advances the frame index. The geometry matches
 * GLOverlaySticker except for the vertical placement factor.
 */
package android.glmediakit.glimage.sticker;

import android.content.Context;
import android.glmediakit.glimage.GlUtil;
import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.github.lorronix.apngview.ApngDrawable;
import com.github.lorronix.apngview.ApngImageLoader;

public class GLOverlayStickerApng extends GLOverlayBase {
    private static final String TAG = "GLOverlayStickerApng";

    private void updateMatrix() {
        Matrix.setIdentityM(mSTMatrix, 0);
        Matrix.setIdentityM(mModelMatrix, 0);

        // fixed height used instead of the input height
        float factor = 1280.0f;

        float modelWidth = mImageWidth, modelHeight = mImageHeight;

        float[] scaleMatrix = new float[16], rotateMatrix = new float[16];
        Matrix.setIdentityM(scaleMatrix, 0);
        Matrix.setIdentityM(rotateMatrix, 0);

        float scale = mStickerInfo.getScale();
        float rotation = -mStickerInfo.getRotation();

        Matrix.scaleM(scaleMatrix, 0, scale, scale, 1.0f);
        Matrix.rotateM(rotateMatrix, 0, rotation, 0f, 0f, 1f);

        Matrix.multiplyMM(mModelMatrix, 0, mModelMatrix, 0, scaleMatrix, 0);
        Matrix.multiplyMM(mModelMatrix, 0, mModelMatrix, 0, rotateMatrix, 0);

        float[] translateMatrix = new float[16];
        Matrix.setIdentityM(translateMatrix, 0);
        // The vertical offset uses 1280 divided by the input width rather than height over width;
        // e.g. width 720 gives 1.78, so centerY 0.95 moves by -1.6.
        Matrix.translateM(translateMatrix, 0, 1.0f * (mStickerInfo.getCenterX() * 2 - 1.0f), -(factor / getInputWidth()) * (mStickerInfo.getCenterY() * 2 - 1.0f), 0f);
        Matrix.multiplyMM(mModelMatrix, 0, translateMatrix, 0, mModelMatrix, 0);

        float aspect = modelHeight / modelWidth;
        if (aspect > 1.0f) {
            float[] aspectMatrix = new float[16];
            Matrix.setIdentityM(aspectMatrix, 0);
            Matrix.scaleM(aspectMatrix, 0, 1.0f, aspect, 1.0f); // 비율에 맞게 model의 모양을 조정
            Matrix.multiplyMM(mModelMatrix, 0, mModelMatrix, 0, aspectMatrix, 0);
        }
        else {
            Matrix.scaleM(mSTMatrix, 0, 1.0f, 1.0f/aspect, 1.0f); // 비율에 맞게 texture의 모양을 조정하여 잘라냄
            Matrix.translateM(mSTMatrix, 0, 0, -(1.0f - aspect)/2, 0f);
        }

        Matrix.multiplyMM(mMVPMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVPMatrix, 0);

        setTransformMatrix(mMVPMatrix);
    }

    @Override
    public void setInputSize(int width, int height) {
        // Matrices are rebuilt only when both sizes are positive and either differs from the current
        // ones.
        if (width > 0 && height > 0 && (width != getInputWidth() || height != getInputHeight())) {
            super.setInputSize(width, height);

            makeIdentityMatrix();

            float ASPECT = 1.0f / width * height;
            Matrix.orthoM(mProjectionMatrix, 0, -1.0f, 1.0f, -ASPECT, ASPECT, -2, 2);

            Matrix.setLookAtM(mViewMatrix, 0, 0, 0, 1,
                    0f, 0f, 0f,
                    0f, 1.0f, 0.0f);
            // Before the first onPreDraw upload there is no frame size yet, and that upload builds
            // the matrix itself.
            if (mBitmapTexture != 0) {
                updateMatrix();
            }
        } else
            super.setInputSize(width, height);
    }

    @Override
    public synchronized void setTimestamp(long t) {
        super.setTimestamp(t);
    }

    @Override
    protected int getInputTexture() {
        if (mBitmapTexture == 0)
            return super.getInputTexture();
        else {
            return mBitmapTexture;
        }
    }

    @Override
    public void init() {
        super.init();

        mBitmapTexture = 0;
    }

    @Override
    public void destroy() {
        super.destroy();

        if (mBitmapTexture != 0) {
            GlUtil.deleteTexture(mBitmapTexture);
            mBitmapTexture = 0;
        }

        // With the texture handle back at 0, the next onPreDraw uploads frame 0 straight away.
        mFrameIndex = 0;
        mLastTimeStamp = 0;
        mDelay = 0;
    }

    @Override
    protected void onInit() {
        super.onInit();
    }

    @Override
    protected void onPreDraw() {
        if (mStickerInfo != null) {
            // The first call always uploads because no texture exists yet. If a timestamp is
            // earlier than the last upload, the difference is negative and the current frame stays
            // on screen.
            long timestamp = getTimestamp();
            // upload the next APNG frame once its delay has elapsed
            if (mBitmapTexture == 0 || timestamp - mLastTimeStamp >= mDelay) {
                // Stores the actual time rather than the due time; e.g. with a delay of 100, an
                // upload at 120 makes the next one due at 220.
                mLastTimeStamp = getTimestamp();
                Bitmap bitmap = mApngDrawable.getAnimateBitmap(mFrameIndex);
                mImageWidth = (float) bitmap.getWidth();
                mImageHeight = (float) bitmap.getHeight();
                // Passes the current handle, which is 0 on the first upload, and keeps the handle
                // returned.
                mBitmapTexture = GlUtil.createBitmapTexture(bitmap, mBitmapTexture);
                updateMatrix();

                // The delay of the frame just uploaded decides when the next upload happens.
                mDelay = mApngDrawable.getDelay(mFrameIndex);

                mFrameIndex++;
                // Wraps after the last frame; e.g. with 3 frames the order is 0, 1, 2, 0.
                if (mFrameIndex >= mApngDrawable.getNumFrames())
                    mFrameIndex = 0;
            }
        }

        // Runs after the upload so the texture and transform are current when the base enables
        // blending.
        super.onPreDraw();
    }

    private void makeIdentityMatrix() {
        Matrix.setIdentityM(mModelMatrix, 0);
        Matrix.setIdentityM(mViewMatrix, 0);
        Matrix.setIdentityM(mProjectionMatrix, 0);
        Matrix.setIdentityM(mMVPMatrix, 0);
    }

    private BMSticker mStickerInfo;

    protected Context mContext;
    private int mBitmapTexture = 0;
    float[] mModelMatrix = new float[16];
    float[] mProjectionMatrix = new float[16];
    float[] mViewMatrix = new float[16];
    float[] mMVPMatrix = new float[16];

    private ApngDrawable mApngDrawable;

    private float mImageWidth;
    private float mImageHeight;
    /**
     * mLastTimeStamp is the time of the last upload and mDelay is that frame's delay from the
     * drawable, compared directly against timestamp differences. mFrameIndex is the next frame to
     * upload.
     */
    private long mLastTimeStamp;
    private long mDelay;
    private int mFrameIndex;

    public GLOverlayStickerApng(Context context, BMSticker stickerinfo, float fps) {
        mContext = context;
        mStickerInfo = stickerinfo;

        mLastTimeStamp = 0;
        mDelay = 0;
        mFrameIndex = 0;

        // The sticker must be non-null here; flipped stickers use setFlipAll, the others only
        // setFlipVertical.
        if (mStickerInfo.getFlip())
            setFlipAll();
        else
            setFlipVertical();

        mApngDrawable  = ApngImageLoader.getInstance().loadApngFromFile(mStickerInfo.getFilePath());
        mApngDrawable.prepare();
        mApngDrawable.setSpeed(fps);
    }
}
