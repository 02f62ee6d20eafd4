/*
 * Draws one input texture over the whole render target as a four-vertex triangle strip. The
 * constructor takes the shared quad and texture-coordinate buffers from TextureUtil. onInit looks
 * up the attribute and sampler locations in the program. onPreDraw binds the input texture to unit
 * 0 and points both attributes at the buffers, and it must come before onDraw, which issues the
 * draw; onPostDraw undoes the bindings. The flip setters only change which shared buffer the next
 * onPreDraw reads.
 */
package android.glmediakit.glimage;

import android.glmediakit.utils.TextureUtil;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Draws the input texture on a full-screen quad. The default shaders copy it unchanged; subclasses
 * pass their own shaders using the same names: attribute "position", attribute
 * "inputTextureCoordinate", varying "textureCoordinate" and sampler "inputImageTexture".
 */
public class GLFrame2D extends GLFrameBase {
    /**
     * Passes clip-space positions through unchanged and hands the first two texture-coordinate
     * components to the fragment stage.
     */
    protected static final String VERTEX_SHADER =
            "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    " \n" +
                    "varying vec2 textureCoordinate;\n" +
                    " \n" +
                    "void main()\n" +
                    "{\n" +
                    "    gl_Position = position;\n" +
                    "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                    "}";

    protected static final String FRAGMENT_SHADER =
            "precision highp float;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "void main() {\n" +
                    "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "}\n";

    /**
     * Read from the current program in onInit and used in onPreDraw and onPostDraw; they are
     * protected, so subclasses can read them too.
     */
    protected int mVerticesAttr;
    protected int mTexCoordsAttr;
    protected int mInputTextureUniform;

    /**
     * Shared TextureUtil buffers that are never written, so changing one only means replacing the
     * reference.
     */
    private FloatBuffer mVertexArray;
    private FloatBuffer mTexCoordArray;

    public GLFrame2D() {
        this(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public GLFrame2D(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        mVertexArray = TextureUtil.getVertexBuffer();
        mTexCoordArray = TextureUtil.getTextureBuffer(false, false);
    }

    /**
     * Turns the texture upside down, for images whose rows run top-down such as bitmaps.
     */
    public void setFlipVertical() {
        // Index 2 of the shared table: t becomes 1 - t, so the bottom-left vertex samples t = 1
        // and the image's top row lands at the bottom.
        mTexCoordArray = TextureUtil.getTextureBuffer(false, true);
    }

    /**
     * Flips the texture on both axes: upside down and mirrored.
     */
    public void setFlipAll() {
        mTexCoordArray = TextureUtil.getTextureBuffer(true, true);
    }

    /**
     * Two floats per vertex serve both arrays; a subclass can override these getters to supply
     * other buffers with the same layout.
     */
    protected int getCoordsPerVertex() {
        return TextureUtil.COORDS_PER_VERTEX;
    }

    protected FloatBuffer getVertexArray() {
        return mVertexArray;
    }

    protected FloatBuffer getTexCoordArray() {
        return mTexCoordArray;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mVerticesAttr = GLES20.glGetAttribLocation(getProgram(), "position");
        checkLocation(mVerticesAttr, "position");
        mTexCoordsAttr = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate");
        checkLocation(mTexCoordsAttr, "inputTextureCoordinate");
        mInputTextureUniform = getUniformLocation("inputImageTexture");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        // Unit 0 stays active afterwards, and the sampler uniform is set to the unit number, 0,
        // not to the texture id.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, getInputTexture());
        GLES20.glUniform1i(mInputTextureUniform, 0);
        GLES20.glVertexAttribPointer(mVerticesAttr, getCoordsPerVertex(),
                GLES20.GL_FLOAT, false, 0, getVertexArray());
        GLES20.glEnableVertexAttribArray(mVerticesAttr);
        GLES20.glVertexAttribPointer(mTexCoordsAttr, getCoordsPerVertex(),
                GLES20.GL_FLOAT, false, 0, getTexCoordArray());
        GLES20.glEnableVertexAttribArray(mTexCoordsAttr);
        checkGlError("onPreDraw");
    }

    /**
     * Draws into whatever frame buffer and viewport are current.
     */
    @Override
    protected void onDraw() {
        // The four vertices in strip order (bottom-left, bottom-right, top-left, top-right) give
        // two triangles covering clip space from -1 to 1.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        checkGlError("glDrawArrays");
    }

    @Override
    protected void onPostDraw() {
        // Disabling the arrays and unbinding the texture means the next frame inherits no state
        // from this one; the base hook runs last, mirroring onPreDraw.
        GLES20.glDisableVertexAttribArray(mVerticesAttr);
        GLES20.glDisableVertexAttribArray(mTexCoordsAttr);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        super.onPostDraw();
    }
}
