/*
 * Base for one GL drawing step that renders an input texture into its own offscreen GLFrameBuffer.
 * draw binds the output buffer, which is sized from getOutputWidth/Height and defaults to the
 * input size. drawSelf then compiles the shader program if needed, runs any queued GL runnables
 * once, and calls onPreDraw, onDraw and onPostDraw in that order. onPostDraw clears the input
 * texture, so callers set an input before every draw. destroy releases the program and the output
 * buffer and then calls init, so the next draw builds a new program; all GL calls need a current
 * context on the calling thread.
 */
package android.glmediakit.glimage;

import android.graphics.PointF;
import android.groovo.videoeditor.utils.Log;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * The base class for OpenGL ES
 * 视频处理基础类
 */
public abstract class GLFrameBase {

    protected static final int SIZEOF_FLOAT = 4;
    protected static final float FRACTION_OF_WIDTH = 720F;

    public static final float DEFAULT_VALUE = 1f;

    public static final int NO_TEXTURE = 0;
    public static final int NO_PROGRAM = 0;
    public static final int NO_LOCATION = -1;
    public static final int NO_FRAMEBUFFER = 0;

    public static final int SHORT_SIZE_BYTES = 2;
    public static final int FLOAT_SIZE_BYTES = 4;
    /**
     * Shared, mutable identity matrix filled by the static block below; writing into it changes it
     * for every user.
     */
    public static final float[] IDENTITY_MATRIX = new float[16];

    private static final String TAG = "GLFrameBase";
    public static final boolean FUNC_PROFILING = false;

    static {
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    protected String mVertexShader;
    protected String mFragmentShader;
    protected GLFrameBuffer mOutputFrameBuffer;

    private ArrayList<Runnable> mGLRunnables;

    protected boolean mIsInitialized = false;

    private int mProgram;
    private int mWidth;
    private int mHeight;
    private boolean mEnabled = true;
    protected int mInputTexture = NO_TEXTURE;
    private float mValue = DEFAULT_VALUE;
    private boolean mIsSupportValueRange = false;
    private boolean mIsDebugLogEnabled = false;
    private long mTimestampMs;

    public GLFrameBase() {
        this(null, null);
    }

    public GLFrameBase(String vertexShader, String fragmentShader) {
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
        mOutputFrameBuffer = new GLFrameBuffer();
        // Read once here; a subclass turns on debugLog output by overriding isDebugLogEnabled,
        // since the field is not changed afterwards.
        mIsDebugLogEnabled = isDebugLogEnabled();
    }

    public synchronized void setTimestamp(long timestampMs) {
        mTimestampMs = timestampMs;
    }

    public long getTimestamp() {
        return mTimestampMs;
    }

    protected void checkGlError(String msg) {
        GlUtil.checkGlError(msg);
    }

    protected void checkLocation(int location, String label) {
        GlUtil.checkLocation(location, label);
    }

    /**
     * Frees the output buffer's texture and framebuffer and the program, then init resets sizes,
     * flags and pending runnables so a later draw compiles a new program; must run on the GL
     * thread.
     */
    public void destroy() {
        mOutputFrameBuffer.destroy();
        if (mProgram != NO_PROGRAM) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = NO_PROGRAM;
        }

        init();
    }

    public float getValue() {
        return mValue;
    }

    public void setValue(float value) {
    }

    public GLFrameBase supportValueRange(boolean value) {
        return this;
    }

    public boolean isSupportValueRange() {
        return mIsSupportValueRange;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public int nextAvailableTextureIndex() {
        return 0;
    }

    /**
     * Defaults to the input size, so the output buffer matches the input unless a subclass
     * overrides this, as GLFixedSizeFrame does.
     */
    protected int getOutputWidth() {
        // draw your frame in the framebuffer of this width
        return mWidth;
    }

    protected int getOutputHeight() {
        // draw your frame in the framebuffer of this height
        return mHeight;
    }

    public int getInputWidth() {
        return mWidth;
    }

    public int getInputHeight() {
        return mHeight;
    }

    /**
     * Be called to get the texture drew from this frame
     */
    public int getOutputTexture() {
        return getOutputFrame().getTexture();
    }

    /**
     * Be called to get the frame buffer drew from this frame
     */
    public GLFrameBuffer getOutputFrame() {
        return mOutputFrameBuffer;
    }

    public void setInputSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Takes both the size and the color texture from another frame's output, which is how
     * drawFrame chains frames.
     */
    public void setInputFrameBuffer(GLFrameBuffer frameBuffer) {
        setInputSize(frameBuffer.getWidth(), frameBuffer.getHeight());
        setInputTexture(frameBuffer.getTexture());
    }

    public void setInputTexture(int textureIdIntput) {
        setInputTexture(textureIdIntput, nextAvailableTextureIndex());
    }

    /**
     * Only the texture id is kept; the index argument is not stored here.
     */
    public void setInputTexture(int textureIdIntput, int textureIdIndex) {
        mInputTexture = textureIdIntput;
    }

    protected int getInputTexture() {
        return mInputTexture;
    }

    protected boolean isInitialized() {
        return mIsInitialized;
    }

    protected int getProgram() {
        return mProgram;
    }

    /**
     * Queued runnables run on the GL thread during the next drawSelf, after glUseProgram and
     * before onPreDraw, and are then dropped; the list is created on first use.
     */
    public void addGLRunnable(Runnable runnable) {
        if (mGLRunnables == null) {
            mGLRunnables = new ArrayList<>();
        }
        mGLRunnables.add(runnable);
    }

    public int[] readPixels() {
        return getOutputFrame().readPixels();
    }

    /**
     * Resets fields only and deletes no GL objects, so calling it on a live frame drops the
     * handles without freeing them; destroy frees them before calling it.
     */
    public void init() {
        mIsInitialized = false;
        mProgram = NO_PROGRAM;
        mWidth = 0;
        mHeight = 0;
        mOutputFrameBuffer.init();
        if (mGLRunnables != null) {
            mGLRunnables.clear();
        }
    }

    /**
     * Compiles and links only while no program exists, so the program survives repeated onInit
     * calls until destroy; createProgram throws on any compile or link failure.
     */
    protected void onInit() {
        if (mProgram == NO_PROGRAM) {
            if (mVertexShader == null || mFragmentShader == null) {
                Log.e(TAG, "no shader program");
            }

            mProgram = createProgram(mVertexShader, mFragmentShader);
            checkGlError("mProgram");
        }

        if (isInitialized()) {
            Log.e(TAG, "program is already created");
        }

        mIsInitialized = true;
    }

    protected void onPreDraw() {
    }

    protected abstract void onDraw();

    /**
     * After this, a draw without a new setInputTexture or setInputFrameBuffer runs with texture 0.
     */
    protected void onPostDraw() {
        // remove input source
        mInputTexture = 0;
    }

    /**
     * Input size and texture come from inputFrame, and the returned buffer can be passed straight
     * to the next frame's drawFrame.
     */
    public synchronized GLFrameBuffer drawFrame(GLFrameBuffer inputFrame) {
        setInputFrameBuffer(inputFrame);
        draw();
        return getOutputFrame();
    }

    public synchronized void draw() {
        // Binding first makes onDraw render into this frame's output buffer; with a zero output
        // size, whatever framebuffer is already bound stays in place.
        bindOutputFrameBuffer();
        drawSelf();
    }

    public void drawSelf() {
        // A disabled frame returns before using its program, leaving the output buffer that draw
        // bound unrendered.
        if (!mEnabled) {
            return;
        }

        if (!isInitialized()) {
            onInit();
            checkGlError("onInit - " + getClass().getSimpleName());
        }

        if (mProgram == NO_PROGRAM) {
            Log.e(TAG, "program is invalid!!");
            return;
        }

        checkGlError("glUseProgram, before");
        GLES20.glUseProgram(mProgram);
        checkGlError("glUseProgram, mProgram:" + mProgram);

        // Runnables run after glUseProgram so they can set this program's uniforms, and before
        // onPreDraw so a resource they delete, such as a bitmap texture, is already gone when
        // onPreDraw checks for it.
        if (mGLRunnables != null && !mGLRunnables.isEmpty()) {
            for (Runnable runnable : mGLRunnables) {
                runnable.run();
            }
            mGLRunnables.clear();
        }

        onPreDraw();

        onDraw();

        onPostDraw();
    }

    /**
     * Clears the bound frame buffer to transparent black
     */
    protected void clearColor() {
        clearColor(0f, 0f, 0f, 0f);
    }

    protected void clearColor(float red, float green, float blue, float alpha) {
        GLES20.glClearColor(red, green, blue, alpha);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    protected void bindOutputFrameBuffer() {
        int width = getOutputWidth();
        int height = getOutputHeight();

        // A zero width or height skips allocation and binding; GLFrameGroup returns zero here when
        // a terminal frame supplies the output.
        if (width > 0 && height > 0) {
            // prepareFrameBuffer reallocates only when the size changes, so frames of steady size
            // reuse one framebuffer and texture; the viewport then takes the buffer's actual size.
            mOutputFrameBuffer.prepareFrameBuffer(getOutputWidth(), getOutputHeight());
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOutputFrameBuffer.getFrameBuffer());
            GLES20.glViewport(0, 0, mOutputFrameBuffer.getWidth(), mOutputFrameBuffer.getHeight());
            checkGlError("glBindFramebuffer");
        }
    }

    protected void bindScreenFrameBuffer() {
        // Framebuffer 0 is the default framebuffer of the current surface.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        checkGlError("glBindFramebuffer");
    }

    //------------------------------ Method for using Shader -----------------------------
    private int loadShader(int shaderType, String source) {

        // Each failure throws; a shader that fails to compile is deleted first, and its info log
        // and source go into the message.
        int shader = GLES20.glCreateShader(shaderType);
        if (shader == 0) {
            throw new RuntimeException("loadShader, glCreateShader error");
        }

        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            String errorlog = "Could not compile shader " + shaderType + ": "
                    + GLES20.glGetShaderInfoLog(shader);
            errorlog += "\nSource : " + source;
            GLES20.glDeleteShader(shader);
            Log.e(TAG, errorlog);
            throw new RuntimeException(errorlog);
        }

        return shader;
    }

    /**
     * Compiles both shaders and links them; if linking fails, the program and both shaders are
     * deleted before the exception.
     */
    private int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (0 == vertexShader) {
            Log.e(TAG, "createProgram: failed to load vertex shader [" + vertexShader + "]");
            throw new RuntimeException("vertexShader: " + vertexSource);
        }
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (0 == fragmentShader) {
            Log.e(TAG, "createProgram: failed to load fragment shader [" + fragmentShader + "]");
            throw new RuntimeException("fragmentShader: " + fragmentSource);
        }

        int program = GLES20.glCreateProgram();
        if (program == 0) {
            Log.e(TAG, "createProgram: create program failed !!");
            throw new RuntimeException("glCreateProgram");
        }

        GLES20.glAttachShader(program, vertexShader);
        checkGlError("glAttachShader(vertexShader) in " + getClass().getSimpleName() + " = \n" + vertexSource);

        GLES20.glAttachShader(program, fragmentShader);
        checkGlError("glAttachShader(pixelShader) in " + getClass().getSimpleName() + " = \n" + fragmentSource);

        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "Could not link program: ");
            Log.e(TAG, GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            Log.e(TAG, "createProgram: create program failed linkStatus is not GL_TRUE");
            throw new RuntimeException("glLinkProgram");
        }

        // Deleting the shaders after a successful link only marks them, because they stay
        // attached; GL frees them when the program is deleted.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);

        return program;
    }

    protected int getUniformLocation(String uniformName) {
        // Needs the program built by onInit; a name the program does not have yields -1, which
        // isValidLocation rejects.
        return GLES20.glGetUniformLocation(getProgram(), uniformName);
    }

    protected void setInteger(int location, int intValue) {
        GLES20.glUniform1i(location, intValue);
    }

    protected void setBoolean(int location, boolean boolValue) {
        int value = (boolValue ? 1 : 0);
        GLES20.glUniform1i(location, value);
    }

    protected void setFloat(int location, float floatValue) {
        GLES20.glUniform1f(location, floatValue);
    }

    protected void setFloatVec2(int location, float[] arrayValue) {
        GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(arrayValue));
    }

    protected void setFloatVec3(int location, float[] arrayValue) {
        GLES20.glUniform3fv(location, 1, FloatBuffer.wrap(arrayValue));
    }

    protected void setFloatVec4(int location, float[] arrayValue) {
        GLES20.glUniform4fv(location, 1, FloatBuffer.wrap(arrayValue));
    }

    protected void setFloatArray(int location, float[] arrayValue) {
        // The uniform receives one float per array element, with arrayValue.length as the count.
        GLES20.glUniform1fv(location, arrayValue.length, FloatBuffer.wrap(arrayValue));
    }

    protected void setPoint(int location, PointF point) {
        float[] vec2 = new float[2];
        vec2[0] = point.x;
        vec2[1] = point.y;
        GLES20.glUniform2fv(location, 1, vec2, 0);
    }

    protected void setUniformMatrix3f(int location, float[] matrix) {
        GLES20.glUniformMatrix3fv(location, 1, false, matrix, 0);
    }

    /**
     * Transpose is false, so the matrix must be column-major, as android.opengl.Matrix produces
     * it.
     */
    protected void setUniformMatrix4f(int location, float[] matrix) {
        GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
    }

    protected boolean isDebugLogEnabled() {
        return mIsDebugLogEnabled;
    }

    protected void debugLog(String tag, String log) {
        if (mIsDebugLogEnabled) {
            Log.d(tag, log);
        }
    }

    /**
     * Location lookups return -1 for names not found, so any negative location is invalid.
     */
    protected boolean isValidLocation(int location) {
        return location >= 0;
    }

    protected boolean isValidTexture(int texture) {
        return texture != 0;
    }
}
