/*
 * Wraps an existing texture and size as a frame buffer with no GL objects of its own:
 * prepareFrameBuffer only records the size, and destroy zeroes the fields without deleting the
 * texture.
 */
package android.glmediakit.glimage;

public class GLDummyFrameBuffer extends GLFrameBuffer{

    public GLDummyFrameBuffer(int inputTexture, int inputWidth, int inputHeight) {
        super();
        this.mInputTexture = inputTexture;
        this.mWidth = inputWidth;
        this.mHeight = inputHeight;
    }

    @Override
    public void prepareFrameBuffer(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public void destroy() {
        mInputTexture = 0;
        mWidth = 0;
        mHeight = 0;
    }
}
