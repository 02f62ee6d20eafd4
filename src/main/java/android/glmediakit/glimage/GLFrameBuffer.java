/*
 * Owns one offscreen framebuffer whose only attachment is an RGBA color texture, which other
 * frames read as their input. prepareFrameBuffer creates both on first use and recreates them only
 * when the requested size differs, deleting the old pair first. destroy deletes them and zeroes
 * the size. init only zeroes the fields, so calling it on a buffer that holds GL objects drops the
 * handles without freeing them.
 */
package android.glmediakit.glimage;

import android.opengl.GLES20;

public class GLFrameBuffer {

    protected int mWidth;
    protected int mHeight;
    protected int mInputTexture;
    private int mFrameBuffer;

    private static final String TAG = "GLFrameBuffer";

    public GLFrameBuffer() {
        init();
    }

    public void init() {
        mWidth = 0;
        mHeight = 0;
        mFrameBuffer = 0;
        mInputTexture = 0;
    }

    public int getFrameBuffer() {
        return mFrameBuffer;
    }

    public int getTexture() {
        return mInputTexture;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * Valid means only a nonzero size; the GL objects are not checked.
     */
    public boolean isValid() {
        return (mWidth != 0 && mHeight != 0);
    }

    public int[] readPixels() {
        return GlUtil.readPixels(mFrameBuffer, mWidth, mHeight);
    }

    public void prepareFrameBuffer(int width, int height) {
        if (width != mWidth || height != mHeight) {
            deleteFrameBuffer();

            mWidth = width;
            mHeight = height;

            int frameBufferIds[] = new int[1];
            GLES20.glGenFramebuffers(1, frameBufferIds, 0);
            GlUtil.checkGlError("glGenFramebuffers, width(" + width + ") height(" + height + ")");
            mFrameBuffer = frameBufferIds[0];

            mInputTexture = GlUtil.createImageTexture(null, width, height, GLES20.GL_RGBA);

            // Bound only to attach the texture and check completeness; the texture and framebuffer
            // are unbound before returning, so callers bind the framebuffer themselves before
            // drawing.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mInputTexture, 0);

            GlUtil.checkGlError("glTexImage2D");

            int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
            if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                throw new RuntimeException("Framebuffer not complete, status=" + status
                        + ", width:" + mWidth + " height:" + mHeight);
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_NONE);

            GlUtil.checkGlError("prepareFrameBuffer");


        }
    }

    public void destroy() {
        deleteFrameBuffer();
    }

    private void deleteFrameBuffer() {
        int resourceIds[] = new int[1];
        if (mInputTexture > 0) {
            resourceIds[0] = mInputTexture;
            GLES20.glDeleteTextures(1, resourceIds, 0);
            mInputTexture = 0;
        }

        if (mFrameBuffer > 0) {
            resourceIds[0] = mFrameBuffer;
            GLES20.glDeleteFramebuffers(1, resourceIds, 0);
            mFrameBuffer = 0;
        }

        // Zeroing the size makes the next prepareFrameBuffer allocate again, even for the previous
        // size.
        mWidth = 0;
        mHeight = 0;
    }


}
