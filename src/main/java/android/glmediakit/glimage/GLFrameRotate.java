/*
 * Rotates the frame about the z axis by replacing the MVP matrix, and swaps output width and
 * height for quarter turns.
 */
package android.glmediakit.glimage;

import android.opengl.Matrix;

public class GLFrameRotate extends GLFrameMatrix {
    private float mAngle = 0;

    public GLFrameRotate() {
        this(0);
    }

    public GLFrameRotate(final float angle) {
        super();
        setAngle(angle);
    }

    public void setAngle(final float angle) {
        mAngle = angle;
        Matrix.setRotateM(mMVPMatrix, 0, mAngle, 0, 0, 1.0f);
    }

    public float getAngle() {
        return mAngle;
    }

    @Override
    protected int getOutputWidth() {
        // An angle that is not a multiple of 180, e.g. 90 or 270, swaps the sides, so a 1280x720
        // input gives a 720x1280 output.
        return mAngle % 180 == 0 ? super.getOutputWidth() : super.getOutputHeight();
    }

    @Override
    protected int getOutputHeight() {
        return mAngle % 180 == 0 ? super.getOutputHeight() : super.getOutputWidth();
    }
}
