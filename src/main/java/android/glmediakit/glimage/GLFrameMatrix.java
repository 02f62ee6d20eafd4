/*
 * Draws an input texture through a shader pair whose vertex stage applies two 4x4 matrices, one to
 * vertex positions and one to texture coordinates. Both start as identity, the setters swap them,
 * onInit resolves their uniform locations, and onPreDraw uploads them on every draw after the
 * parent's setup, so a change shows on the next draw.
 */
package android.glmediakit.glimage;

public class GLFrameMatrix extends GLFrame2D {
    /**
     * Only the xy of the transformed texture coordinate is passed on, so the texture matrix can
     * scale, flip, rotate or shift coordinates in the plane.
     */
    protected static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
                    "uniform mat4 uTexMatrix;\n" +
                    "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    " \n" +
                    "varying vec2 textureCoordinate;\n" +
                    " \n" +
                    "void main()\n" +
                    "{\n" +
                    "    gl_Position = uMVPMatrix * position;\n" +
                    "    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n" +
                    "}";

    protected static final String FRAGMENT_SHADER =
            "precision highp float;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "void main() {\n" +
                    "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "}\n";

    /**
     * Each instance starts with its own identity copy; the setters below store the caller's array
     * itself, so later edits to that array show up on the next draw.
     */
    protected float[] mMVPMatrix = IDENTITY_MATRIX.clone();
    protected float[] mSTMatrix = IDENTITY_MATRIX.clone();

    protected int muMVPMatrixLoc;
    protected int muTexMatrixLoc;

    public GLFrameMatrix(final String vertexShader, final String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public GLFrameMatrix() {
        this(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public GLFrameMatrix(final String fragmentShader) {
        this(VERTEX_SHADER, fragmentShader);
    }

    public void setInputTexture(final int texture, final float[] textureMatrix) {
        setInputTexture(texture);
        setTextureMatrix(textureMatrix);
    }

    public void setTextureMatrix(final float[] STMatrix) {
        mSTMatrix = STMatrix;
    }

    public void setTransformMatrix(final float[] MVPMatrix) {
        mMVPMatrix = MVPMatrix;
    }

    public float[] getTransformMatrix() {
        return mMVPMatrix;
    }

    public float[] getTextureMatrix() {
        return mSTMatrix;
    }

    @Override
    protected void onInit() {
        super.onInit();
        // Resolved only after the parent's init, since the lookup goes through the parent's
        // getUniformLocation; checkLocation validates each result.
        muMVPMatrixLoc = getUniformLocation("uMVPMatrix");
        GlUtil.checkLocation(muMVPMatrixLoc, "uMVPMatrix");
        muTexMatrixLoc = getUniformLocation("uTexMatrix");
        GlUtil.checkLocation(muTexMatrixLoc, "uTexMatrix");
    }

    @Override
    protected void onPreDraw() {
        // Parent setup runs first, then both matrices are uploaded on every draw, not just when
        // they change.
        super.onPreDraw();
        setUniformMatrix4f(muMVPMatrixLoc, mMVPMatrix);
        setUniformMatrix4f(muTexMatrixLoc, mSTMatrix);
    }

}
