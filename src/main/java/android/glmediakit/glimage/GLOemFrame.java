/*
 * Samples an external OES texture, the kind a SurfaceTexture fills, through the matrix shader. Its
 * onPreDraw and onPostDraw replace the parent versions without calling them, so all texture
 * binding, attribute setup and matrix upload happens here.
 */
package android.glmediakit.glimage;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

public class GLOemFrame extends GLFrameMatrix {
    /**
     * samplerExternalOES and the extension line are needed because external textures cannot be
     * read with a plain sampler2D.
     */
    protected static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
                    "precision highp float;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "uniform samplerExternalOES inputImageTexture;\n" +
                    "void main() {\n" +
                    "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "}\n";

    public GLOemFrame() {
        super(FRAGMENT_SHADER);
    }

    @Override
    protected void onInit() {
        super.onInit();
    }

    @Override
    protected void onPreDraw() {
        // The texture is bound to GL_TEXTURE_EXTERNAL_OES on unit 0, and the sampler uniform is
        // set to 0 to match.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, getInputTexture());
        GLES20.glUniform1i(mInputTextureUniform, 0);
        GLES20.glVertexAttribPointer(mVerticesAttr, getCoordsPerVertex(),
                GLES20.GL_FLOAT, false,
                0, getVertexArray());
        GLES20.glEnableVertexAttribArray(mVerticesAttr);
        GLES20.glVertexAttribPointer(mTexCoordsAttr, getCoordsPerVertex(),
                GLES20.GL_FLOAT, false,
                0, getTexCoordArray());
        GLES20.glEnableVertexAttribArray(mTexCoordsAttr);
        // Uploads the same two matrices the parent would, since the parent's onPreDraw is skipped.
        GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, mMVPMatrix, 0);
        GLES20.glUniformMatrix4fv(muTexMatrixLoc, 1, false, mSTMatrix, 0);
        checkGlError("onPreDraw");
    }

    @Override
    protected void onPostDraw() {
        // Undoes the attribute arrays and the external binding set in onPreDraw, so later frames
        // start from a clean state.
        GLES20.glDisableVertexAttribArray(mVerticesAttr);
        GLES20.glDisableVertexAttribArray(mTexCoordsAttr);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        checkGlError("onPostDraw");
    }
}
