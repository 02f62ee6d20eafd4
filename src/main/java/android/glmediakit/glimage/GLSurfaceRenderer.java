package android.glmediakit.glimage;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders the preview: the current source (decoded video through an OES texture, or a still
 * image), then each added renderer in order, then the result fitted into the view. All the GL work
 * runs on the view's GL thread; the setters only record what the next frame uses.
 */
public class GLSurfaceRenderer implements GLSurfaceView.Renderer {
    private static final String TAG = "GLSurfaceRenderer";

    private enum InputSource {
        NONE, SURFACE, IMAGE
    }

    private final GLSurfaceFrame mSurfaceFrame = new GLSurfaceFrame();
    private final GLFrameImage mImageFrame = new GLFrameImage();
    private final GLFrameScreen mScreenFrame = new GLFrameScreen();

    private final ArrayList<GLRenderBase> mRenderers = new ArrayList<>();
    private final ArrayList<Runnable> mRunnables = new ArrayList<>();

    private volatile InputSource mInputSource = InputSource.NONE;
    private int mFrameWidth;
    private int mFrameHeight;
    private int mViewWidth;
    private int mViewHeight;

    /**
     * Runs once on the GL thread before the next frame is drawn.
     */
    public void addRunnable(Runnable runnable) {
        synchronized (mRunnables) {
            mRunnables.add(runnable);
        }
    }

    /**
     * Renderers are applied in the order they are added.
     */
    public void addRenderer(GLRenderBase renderer) {
        renderer.setRenderer(this);
        synchronized (mRenderers) {
            mRenderers.add(renderer);
        }
    }

    public synchronized void setInputPhoto(String path) {
        mImageFrame.setFilePath(path);
        mInputSource = InputSource.IMAGE;
    }

    public synchronized void setInputBitmap(Bitmap bitmap) {
        mImageFrame.setBitmap(bitmap, true);
        mInputSource = InputSource.IMAGE;
    }

    public void clearInputSource() {
        mInputSource = InputSource.NONE;
    }

    /**
     * Size of the decoded video frames as shown, i.e. already swapped for a 90 or 270 degree
     * rotation. The video surface becomes the source.
     */
    public synchronized void setFrameSize(int width, int height) {
        mFrameWidth = width;
        mFrameHeight = height;
        mInputSource = InputSource.SURFACE;
    }

    /**
     * Passes the presentation time in milliseconds to every renderer, which hands it to its frames
     * (the effect sets time their beats by it).
     */
    public void setTimestamp(long timestampMs) {
        synchronized (mRenderers) {
            for (GLRenderBase renderer : mRenderers) {
                renderer.setTimestamp(timestampMs);
            }
        }
    }

    /**
     * The texture video decoders render into; null until the GL surface has been created.
     */
    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceFrame.getSurfaceTexture();
    }

    /**
     * A new GL context: every frame forgets the GL objects of the previous one.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mSurfaceFrame.init();
        mImageFrame.init();
        mScreenFrame.init();
        synchronized (mRenderers) {
            for (GLRenderBase renderer : mRenderers) {
                renderer.init();
            }
        }
        mSurfaceFrame.initSurface();
    }

    /**
     * The GL context is about to go: the video input texture goes with it.
     */
    public void onSurfaceDestroyed() {
        mSurfaceFrame.releaseSurface();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mViewWidth = width;
        mViewHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        runPendingRunnables();

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, mViewWidth, mViewHeight);
        GlUtil.clearBlack();

        GLFrameBuffer frameBuffer = drawSource();
        if (frameBuffer == null || !frameBuffer.isValid()) {
            return;
        }

        synchronized (mRenderers) {
            for (GLRenderBase renderer : mRenderers) {
                frameBuffer = renderer.renderFrame(frameBuffer);
            }
        }

        mScreenFrame.setInputFrameBuffer(frameBuffer);
        mScreenFrame.drawToScreen(0, 0, mViewWidth, mViewHeight);
    }

    /**
     * Draws the current source into its own frame buffer; null when there is nothing to show.
     */
    private synchronized GLFrameBuffer drawSource() {
        switch (mInputSource) {
            case SURFACE:
                if (mFrameWidth <= 0 || mFrameHeight <= 0 || !mSurfaceFrame.updateTexImage()) {
                    return null;
                }
                mSurfaceFrame.setInputSize(mFrameWidth, mFrameHeight);
                mSurfaceFrame.draw();
                return mSurfaceFrame.getOutputFrame();
            case IMAGE:
                mImageFrame.draw();
                return mImageFrame.getOutputFrame();
            default:
                return null;
        }
    }

    private void runPendingRunnables() {
        ArrayList<Runnable> runnables;
        synchronized (mRunnables) {
            if (mRunnables.isEmpty()) {
                return;
            }
            runnables = new ArrayList<>(mRunnables);
            mRunnables.clear();
        }
        for (Runnable runnable : runnables) {
            runnable.run();
        }
    }
}
