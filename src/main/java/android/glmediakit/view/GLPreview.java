/*
 * Runs a GLSurfaceRenderer on a private HandlerThread that exists only while the view's surface
 * does. When the surface appears, the view creates the thread and builds an EGL context and window
 * surface on it. It also initializes the renderer there and waits for all of this before telling
 * the caller's listener. Draws are posted to that thread and coalesced, and decoded frames trigger
 * them through onFrameAvailable. On destruction the renderer's input and the EGL objects are
 * released on the GL thread, again with the caller waiting, before the thread quits.
 */
package android.glmediakit.view;

import android.content.Context;
import android.glmediakit.glimage.GLSurfaceRenderer;
import android.graphics.SurfaceTexture;
import android.groovo.videoeditor.utils.Log;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.TextureView;

import java.util.concurrent.CountDownLatch;

/**
 * A TextureView that draws a GLSurfaceRenderer on its own GL thread, on demand. Video decoders
 * render into getSurfaceTexture(); each new decoded frame triggers a render. A listener set with
 * setSurfaceTextureListener hears about the view's surface after the GL side is ready for it.
 */
public class GLPreview extends TextureView implements TextureView.SurfaceTextureListener,
        SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "GLPreview";

    /**
     * Its GL methods are called here only from the GL thread.
     */
    private final GLSurfaceRenderer mRenderer = new GLSurfaceRenderer();
    /**
     * Holds the caller's listener, because the view's own listener slot holds this object, set in
     * the constructor.
     */
    private SurfaceTextureListener mListener;

    /**
     * Both are non-null only from onSurfaceTextureAvailable until onSurfaceTextureDestroyed; the
     * posting methods check for null.
     */
    private HandlerThread mGLThread;
    private Handler mGLHandler;

    /**
     * Owned by the GL thread and reset to the NO_ values by eglRelease.
     */
    private EGLDisplay mEglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mEglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface mEglSurface = EGL14.EGL_NO_SURFACE;

    private final Runnable mRenderRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips the draw before eglSetup and after eglRelease, when no window surface is held.
            if (mEglSurface == EGL14.EGL_NO_SURFACE) {
                return;
            }
            // The renderer ignores the GL10 argument, so null is enough; the swap afterwards
            // presents the frame in the view.
            mRenderer.onDrawFrame(null);
            EGL14.eglSwapBuffers(mEglDisplay, mEglSurface);
        }
    };

    public GLPreview(Context context) {
        this(context, null);
    }

    public GLPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers through super, since this class's override of the setter only stores the
        // caller's listener.
        super.setSurfaceTextureListener(this);
    }

    public GLSurfaceRenderer getRenderer() {
        return mRenderer;
    }

    /**
     * The renderer's video input, not the view's own surface; null until the view's surface is
     * available.
     */
    @Override
    public SurfaceTexture getSurfaceTexture() {
        return mRenderer.getSurfaceTexture();
    }

    @Override
    public void setSurfaceTextureListener(SurfaceTextureListener listener) {
        mListener = listener;
    }

    /**
     * Draws one frame on the GL thread. Requests that pile up before it runs draw once.
     */
    public void requestRender() {
        // Read once into a local because onSurfaceTextureDestroyed can clear the field while this
        // runs on another thread, such as the GL thread through onFrameAvailable.
        Handler handler = mGLHandler;
        if (handler != null) {
            handler.removeCallbacks(mRenderRunnable);
            handler.post(mRenderRunnable);
        }
    }

    /**
     * Runs the runnable on the GL thread. Without a surface there is no GL thread and nothing
     * runs.
     */
    public void queueEvent(Runnable runnable) {
        Handler handler = mGLHandler;
        if (handler != null) {
            // Runs in posting order, interleaved with the render runnables on the same looper.
            handler.post(runnable);
        } else {
            Log.w(TAG, "queueEvent, no GL thread");
        }
    }

    /**
     * Drops the renders still waiting to run.
     */
    public void onPause() {
        Handler handler = mGLHandler;
        if (handler != null) {
            // Only pending draws are dropped; the GL thread and any queued events remain.
            handler.removeCallbacks(mRenderRunnable);
        }
    }

    /**
     * Forgets the current source and shows black.
     */
    public void clearScreen() {
        // With no source, the next frame only clears to black.
        mRenderer.clearInputSource();
        requestRender();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        requestRender();
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height) {
        mGLThread = new HandlerThread("GLPreview");
        mGLThread.start();
        mGLHandler = new Handler(mGLThread.getLooper());

        // The renderer's input texture must exist before the listener starts playback.
        runAndWait(new Runnable() {
            @Override
            public void run() {
                try {
                    // The context must be current before the renderer creates its GL objects.
                    eglSetup(surface);
                    mRenderer.onSurfaceCreated(null, null);
                    mRenderer.onSurfaceChanged(null, width, height);
                    // Created on this thread, so frame callbacks arrive on its looper.
                    SurfaceTexture input = mRenderer.getSurfaceTexture();
                    if (input != null) {
                        input.setOnFrameAvailableListener(GLPreview.this);
                    }
                } catch (RuntimeException e) {
                    // A failed setup is only logged; runAndWait still returns and the listener is
                    // still told.
                    Log.e(TAG, "GL setup failed", e);
                }
            }
        });

        // Called after the wait, so a listener that starts playback finds the input texture in
        // place when setup succeeded.
        if (mListener != null) {
            mListener.onSurfaceTextureAvailable(surface, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, final int width, final int height) {
        // The size goes to the GL thread, which reads it in onDrawFrame; the render posted next
        // runs after it on the same looper.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.onSurfaceChanged(null, width, height);
            }
        });
        requestRender();
        if (mListener != null) {
            mListener.onSurfaceTextureSizeChanged(surface, width, height);
        }
    }

    /**
     * The GL thread ends after releasing its EGL objects; the view then releases its surface.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The listener hears first, while the GL side still exists.
        if (mListener != null) {
            mListener.onSurfaceTextureDestroyed(surface);
        }
        Handler handler = mGLHandler;
        if (handler != null) {
            handler.removeCallbacks(mRenderRunnable);
            // The EGL surface must be gone before the view releases the texture behind it.
            runAndWait(new Runnable() {
                @Override
                public void run() {
                    // The input is released while the context is still current, before eglRelease
                    // tears the context down.
                    mRenderer.onSurfaceDestroyed();
                    eglRelease();
                }
            });
            // quitSafely lets the messages already queued run before the looper stops.
            mGLThread.quitSafely();
            mGLHandler = null;
            mGLThread = null;
        }
        // Returning true lets the view release the surface itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (mListener != null) {
            mListener.onSurfaceTextureUpdated(surface);
        }
    }

    /**
     * Blocks the caller until the runnable has run on the GL thread. The finally counts down even
     * when the runnable throws, so a failure still releases the caller. An interrupt ends the wait
     * early and is only printed. mGLHandler must already be set.
     */
    private void runAndWait(final Runnable runnable) {
        final CountDownLatch done = new CountDownLatch(1);
        mGLHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void eglSetup(SurfaceTexture surface) {
        // The steps run in order: display, initialize, config, context, window surface, make
        // current; the first failure throws.
        mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (mEglDisplay == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }
        int[] version = new int[2];
        if (!EGL14.eglInitialize(mEglDisplay, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL14");
        }

        // Eight bits per channel with alpha, renderable by ES 2; only the first matching config is
        // requested.
        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(mEglDisplay, attribList, 0, configs, 0, configs.length, numConfigs, 0)
                || numConfigs[0] <= 0) {
            throw new RuntimeException("unable to find an RGBA8888 ES2 EGL config");
        }

        // Client version 2 matches the GLES20 calls the renderer makes.
        int[] contextAttribs = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
        };
        mEglContext = EGL14.eglCreateContext(mEglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        if (mEglContext == null || mEglContext == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("eglCreateContext failed");
        }

        int[] surfaceAttribs = {EGL14.EGL_NONE};
        // The window surface wraps the view's own SurfaceTexture, so swaps show in the view.
        mEglSurface = EGL14.eglCreateWindowSurface(mEglDisplay, configs[0], surface, surfaceAttribs, 0);
        if (mEglSurface == null || mEglSurface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("eglCreateWindowSurface failed");
        }
        if (!EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    private void eglRelease() {
        if (mEglDisplay != EGL14.EGL_NO_DISPLAY) {
            // Unbinding comes first, so neither the surface nor the context is current when it is
            // destroyed.
            EGL14.eglMakeCurrent(mEglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (mEglSurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(mEglDisplay, mEglSurface);
            }
            if (mEglContext != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(mEglDisplay, mEglContext);
            }
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(mEglDisplay);
        }
        // Reset even when nothing was held, so the render guard skips and a second call does
        // nothing more.
        mEglDisplay = EGL14.EGL_NO_DISPLAY;
        mEglContext = EGL14.EGL_NO_CONTEXT;
        mEglSurface = EGL14.EGL_NO_SURFACE;
    }
}
