package android.glmediakit.glimage;

import android.opengl.GLES20;

/**
 * A frame whose fragment shader reads a second texture, the sampler "inputImageTexture2", at the
 * same coordinates as the first. Input slot 0 is the main input, slot 1 the second texture.
 */
public class GLTwoInputFrame extends GLFrame2D {
    private int mSecondTexture = NO_TEXTURE;
    private int mSecondTextureUniform = NO_LOCATION;

    public GLTwoInputFrame(String fragmentShader) {
        super(VERTEX_SHADER, fragmentShader);
    }

    /**
     * True when the program samples a second texture, so one needs to be supplied.
     */
    public boolean needSecondInput() {
        return isValidLocation(mSecondTextureUniform);
    }

    @Override
    public void setInputTexture(int textureIdIntput, int textureIdIndex) {
        if (textureIdIndex == 1) {
            mSecondTexture = textureIdIntput;
        } else {
            super.setInputTexture(textureIdIntput, textureIdIndex);
        }
    }

    @Override
    public void init() {
        super.init();
        mSecondTexture = NO_TEXTURE;
        mSecondTextureUniform = NO_LOCATION;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mSecondTextureUniform = getUniformLocation("inputImageTexture2");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        if (needSecondInput()) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mSecondTexture);
            GLES20.glUniform1i(mSecondTextureUniform, 1);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            checkGlError("onPreDraw, second input");
        }
    }

    @Override
    protected void onPostDraw() {
        if (needSecondInput()) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }
        super.onPostDraw();
    }
}
