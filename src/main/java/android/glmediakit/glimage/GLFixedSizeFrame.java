/*
 * Fits the input frame inside a fixed output size while keeping its aspect ratio. Once both output
 * dimensions are set above zero, they replace the inherited input-sized output. Before each draw
 * the target is cleared with GlUtil.clearBlack, and the inherited transform matrix is reset to
 * identity and scaled along one axis. If either output dimension is zero, the sizes and the matrix
 * are left to the parent class.
 */
package android.glmediakit.glimage;

import android.opengl.Matrix;

public class GLFixedSizeFrame extends GLFrameMatrix {
    private int mOutputWidth = 0;
    private int mOutputHeight = 0;

    public void setOutputSize(int outputWidth, int outputHeight) {
        mOutputWidth = outputWidth;
        mOutputHeight = outputHeight;
    }

    @Override
    protected int getOutputWidth() {
        // draw your frame in the framebuffer of this width
        if (mOutputWidth > 0) {
            return mOutputWidth;
        } else {
            return super.getOutputWidth();
        }
    }

    @Override
    protected int getOutputHeight() {
        if (mOutputHeight > 0) {
            return mOutputHeight;
        } else {
            return super.getOutputHeight();
        }
    }

    @Override
    protected void onPreDraw() {
        if (mOutputWidth > 0 && mOutputHeight > 0) {
            GlUtil.clearBlack();
            float[] matrix = getTransformMatrix();
            Matrix.setIdentityM(matrix, 0);

            float inputWidth = getInputWidth();
            float inputHeight = getInputHeight();
            float outputWidth = getOutputWidth();
            float outputHeight = getOutputHeight();

            // Example: input 1920x1080 into 720x720 gives inputRatio 0.5625 and outputRatio 1, so
            // the first branch scales y by 405/720 = 0.5625, leaving bands above and below; equal
            // ratios keep the identity matrix.
            float inputRatio = inputHeight / inputWidth;
            float outputRatio = outputHeight / outputWidth;

            // make input frame inscribed by the frame buffer
            if (inputRatio < outputRatio) {
                // The width is full
                float realOutputHeight = (outputWidth * inputRatio);
                float ratio = realOutputHeight / outputHeight;

                Matrix.scaleM(matrix, 0, 1f, ratio, 1f);
            } else if (inputRatio > outputRatio) {
                // The height is full
                float realOutputWidth = (outputHeight / inputRatio);
                float ratio = realOutputWidth / outputWidth;

                Matrix.scaleM(matrix, 0, ratio, 1f, 1f);
            }
        }
        super.onPreDraw();
    }
}
