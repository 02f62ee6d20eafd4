/*
 * Draws one static sticker image over the incoming frame. onInit decodes the sticker's bitmap,
 * uploads it as a texture and recycles the bitmap; getInputTexture then serves that texture
 * instead of the inherited input. setInputSize builds a projection and view for the frame's aspect
 * ratio. updateMatrix combines them with the sticker's scale, rotation and center into the
 * transform given to setTransformMatrix.
 */
package android.glmediakit.glimage.sticker;

import android.content.Context;
import android.glmediakit.glimage.GlUtil;
import android.graphics.Bitmap;
import android.opengl.Matrix;

public class GLOverlaySticker extends GLOverlayBase {

    private int mBitmapTexture = 0;
    float[] mModelMatrix = new float[16];
    float[] mProjectionMatrix = new float[16];
    float[] mViewMatrix = new float[16];
    float[] mMVPMatrix = new float[16];

    private float mImageWidth;
    private float mImageHeight;

    protected Context mContext;
    private BMSticker mStickerInfo;

    public GLOverlaySticker(Context  context, BMSticker stickerinfo) {
        this.mContext = context;
        this.mStickerInfo = stickerinfo;

        setFlipVertical();
    }

    /**
     * Rebuilds the texture matrix and the model from identity, so the sticker's current scale,
     * rotation and center are read again on each call.
     */
    private void updateMatrix() {
        Matrix.setIdentityM(mSTMatrix, 0);
        Matrix.setIdentityM(mModelMatrix, 0);

        // Height over width; e.g. a 720x1280 input gives 1.78, matching the projection's vertical
        // half-range.
        float ASPECT = 1.0f / getInputWidth() * getInputHeight();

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
        // Maps the center from 0..1 to -1..1 horizontally and to +ASPECT..-ASPECT vertically,
        // negated because image y grows downward. For example, center (0.15, 0.95) at aspect 1.78
        // gives (-0.7, -1.6). Because the matrix is multiplied on the left, the move happens after
        // scale and rotation.
        Matrix.translateM(translateMatrix, 0, 1.0f * (mStickerInfo.getCenterX() * 2 - 1.0f), -ASPECT * (mStickerInfo.getCenterY() * 2 - 1.0f), 0f);
        Matrix.multiplyMM(mModelMatrix, 0, translateMatrix, 0, mModelMatrix, 0);

        // Bitmap height over width. A tall image (aspect > 1) stretches the unit quad in y before
        // rotation; otherwise the quad stays square and the texture coordinates are remapped.
        float aspect = modelHeight / modelWidth;
        if (aspect > 1.0f) {
            float[] aspectMatrix = new float[16];
            Matrix.setIdentityM(aspectMatrix, 0);
            Matrix.scaleM(aspectMatrix, 0, 1.0f, aspect, 1.0f); // 비율에 맞게 model의 모양을 조정
            Matrix.multiplyMM(mModelMatrix, 0, mModelMatrix, 0, aspectMatrix, 0);
        }
        else {
            // Together these map a texture coordinate t to (t - (1 - aspect) / 2) / aspect. For
            // example, aspect 0.5 sends 0 to -0.5 and 1 to 1.5, so only the middle half of the
            // quad falls inside 0..1.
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
            // Before onInit uploads the bitmap, the image size is unknown, so the model waits;
            // onInit then calls updateMatrix itself.
            if (mBitmapTexture != 0) {
                updateMatrix();
            }
        }
        else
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
        else
            return mBitmapTexture;
    }

    @Override
    public void destroy() {
        super.destroy();

        if (mBitmapTexture != 0) {
            // Zeroing the handle makes getInputTexture fall back to the inherited texture and lets
            // a later onInit upload again.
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
    protected void onInit() {
        super.onInit();

        if (mBitmapTexture == 0) {
            if (mStickerInfo != null) {
                Bitmap bitmap = mStickerInfo.getBitmap();

                if (bitmap != null) {
                    mImageWidth = (float) bitmap.getWidth();
                    mImageHeight = (float) bitmap.getHeight();
                    mBitmapTexture = GlUtil.createBitmapTexture(bitmap);
                    updateMatrix();
                    bitmap.recycle();
                }
            }
        }
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
    }

    private void makeIdentityMatrix() {
        Matrix.setIdentityM(mModelMatrix, 0);
        Matrix.setIdentityM(mViewMatrix, 0);
        Matrix.setIdentityM(mProjectionMatrix, 0);
        Matrix.setIdentityM(mMVPMatrix, 0);
    }
}
