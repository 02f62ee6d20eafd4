/*
 * Holds an ordered chain of frames and renders through them, feeding each frame's output buffer
 * into the next. Removed frames are not destroyed at once: resetFilters moves them to a delete
 * queue, which the next renderFrame empties on the render thread before drawing. When both locks
 * are needed, mQueue is always taken before mDeleteQueue.
 */
package android.glmediakit.glimage;

import android.groovo.videoeditor.utils.Log;

import java.util.ArrayList;

public abstract class GLRenderBase<T extends GLFrameBase> {
    private GLSurfaceRenderer mRenderer;
    protected ArrayList<T> mQueue = new ArrayList<>();
    private ArrayList<T> mDeleteQueue = new ArrayList<>();

    private final String TAG = getClass().getSimpleName();

    protected void setRenderer(GLSurfaceRenderer renderer) {
        mRenderer = renderer;
    }

    protected void addRunnable(Runnable runnable) {
        // Runnables are dropped when no renderer has been set.
        if (mRenderer != null) {
            mRenderer.addRunnable(runnable);
        }
    }

    public void init() {
        for (T f : mQueue) {
            f.init();
        }
        synchronized (mDeleteQueue) {
            // Frames still waiting for deletion are dropped here without destroy being called.
            mDeleteQueue.clear();
        }
    }

    protected void onPreDraw() {
        synchronized (mDeleteQueue) {
            if (!mDeleteQueue.isEmpty()) {
                for (T f : mDeleteQueue) {
                    if (f != null) {
                        // Destroyed on the render thread, at the start of the next frame, not on
                        // the thread that called resetFilters.
                        f.destroy();
                    }
                }
                mDeleteQueue.clear();
            }
        }
    }

    public GLFrameBuffer renderFrame(GLFrameBuffer texture) {
        onPreDraw();
        synchronized (mQueue) {
            for (T f : mQueue) {
                // Chains the frames: the result of one drawFrame is the input of the next, and an
                // empty queue returns the input as is.
                texture = f.drawFrame(texture);
            }
            return texture;
        }
    }

    public void setTimestamp(long timestamp) {
        synchronized (mQueue) {
            for (T f : mQueue) {
                f.setTimestamp(timestamp);
            }
        }
    }

    public void setPresentationTime(long presentationTime) {

    }

    public void glDestroy() {
        Log.d(TAG, "glDestroy");
        for (T f : mQueue) {
            f.destroy();
        }
    }

    public void clear() {
        mQueue.clear();
    }

    public void resetFilters() {
        synchronized (mQueue) {
            if (mQueue.isEmpty()) {
                return;
            }
            synchronized (mDeleteQueue) {
                // The old frames go to the delete queue so their GL objects are freed on the
                // render thread in onPreDraw.
                mDeleteQueue.addAll(mQueue);
            }
            mQueue.clear();
        }
    }

    protected void addFrame(T gl) {
        // Null frames are ignored, so the queue never holds null.
        if (gl == null) {
            return;
        }
        synchronized (mQueue) {
            mQueue.add(gl);
        }
    }
}
