/*
 * Owns an external OES texture and the SurfaceTexture that fills it, and draws its latest frame
 * through GLOemFrame. initSurface must run on the GL thread before updateTexImage; each
 * updateTexImage takes the newest frame, copies its transform into the texture matrix and sets it
 * as input, and releaseSurface frees both.
 */
package android.glmediakit.glimage;

import android.graphics.SurfaceTexture;

public class GLSurfaceFrame extends GLOemFrame {
    @SuppressWarnings("unused")
    private static final String TAG = "GLSurfaceFrame";
    private PreviewSurfaceTexture mSurfaceTexture;
    private int mTextureId = 0;

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    public int getTextureId() {
        return mTextureId;
    }

    public void initSurface() {
        // Texture and surface are created only once; later calls call releaseTexImage on the
        // existing surface and keep the same texture id.
        if (mSurfaceTexture == null) {
            mTextureId = GlUtil.genTextureOem();
            mSurfaceTexture = new PreviewSurfaceTexture(mTextureId);
        } else {
            mSurfaceTexture.releaseTexImage();
        }
    }

    public void releaseSurface() {
        if (mSurfaceTexture != null) {
            if (!mSurfaceTexture.isReleased()) {
                mSurfaceTexture.release();
            }
            mSurfaceTexture = null;
        }
        mTextureId = 0;
    }

    public boolean updateTexImage() {
        if (mSurfaceTexture != null) {
            mSurfaceTexture.updateTexImage();
            // The surface's transform goes into mSTMatrix, which GLOemFrame uploads as uTexMatrix
            // on the next draw.
            mSurfaceTexture.getTransformMatrix(mSTMatrix);
            setInputTexture(mTextureId);
            return true;
        }
        // Returns false when no surface exists, e.g. before initSurface or after releaseSurface.
        return false;
    }

    class PreviewSurfaceTexture extends SurfaceTexture {
        private int mWidth;
        private int mHeight;
        private boolean mIsReleased = false;

        public PreviewSurfaceTexture(int texName) {
            super(texName);
        }

        @Override
        public void setDefaultBufferSize(int width, int height) {
            super.setDefaultBufferSize(width, height);
            mWidth = width;
            mHeight = height;
        }

        @Override
        public void release() {
            // Guards against releasing twice, so release can be called again without effect.
            if (!mIsReleased) {
                super.release();
            }
            mIsReleased = true;
        }

        @Override
        public boolean isReleased() {
            return mIsReleased;
        }
    }
}
