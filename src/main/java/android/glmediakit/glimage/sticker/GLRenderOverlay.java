/*
 * Draws stickers and an optional watermark over video frames. setStickerList clears the queued
 * overlays, then queues a static GLOverlaySticker for the watermark followed by one
 * GLOverlayStickerApng per sticker. renderFrame copies the input into a fixed-size background
 * frame sized by setOutputSize. It then draws every queued overlay onto that frame's output in
 * queue order and returns it.
 */
package android.glmediakit.glimage.sticker;

import android.content.Context;
import android.glmediakit.glimage.GLFixedSizeFrame;
import android.glmediakit.glimage.GLFrameBase;
import android.glmediakit.glimage.GLFrameBuffer;
import android.glmediakit.glimage.GLRenderBase;

import java.util.ArrayList;

public class GLRenderOverlay extends GLRenderBase<GLFrameBase> {
    private static final String TAG = "GLRenderOverlay";

    private Context mContext;

    private GLFixedSizeFrame mBackgroundFrame;

    public GLRenderOverlay(Context context) {
        mContext = context;
        mBackgroundFrame = new GLFixedSizeFrame();
    }

    @Override
    public void init() {
        super.init();
        mBackgroundFrame.init();
    }

    @Override
    public void glDestroy() {
        super.glDestroy();
        mBackgroundFrame.destroy();
    }

    public void setStickerList(ArrayList<BMSticker> list, float fps, String watermark) {
        resetFilters();

        if (watermark != null)
            setWatermark(watermark);

        if (list != null) {
            for (BMSticker sticker: list) {
                addFrame(new GLOverlayStickerApng(mContext, sticker, fps));
            }
        }
    }

    public void setWatermark(String watermark) {
        BMSticker watermarkSticker = new BMSticker(watermark);
        // Quarter scale centered at (0.15, 0.95), which the overlay maps to x -0.7 and close to
        // the bottom edge.
        watermarkSticker.setScale(0.25f);
        watermarkSticker.setCenter(0.15f, 0.95f);
        addFrame(new GLOverlaySticker(mContext, watermarkSticker));
    }

    public void setOutputSize(int width, int height) {
        mBackgroundFrame.setOutputSize(width, height);
    }

    @Override
    public GLFrameBuffer renderFrame(GLFrameBuffer inputFrame) {
        // With nothing queued, the input frame passes through untouched and the background frame
        // is not drawn.
        if (mQueue == null || mQueue.isEmpty()) {
            return inputFrame;
        };

        GLFrameBuffer result = null;

        onPreDraw();

        mBackgroundFrame.setInputFrameBuffer(inputFrame);
        mBackgroundFrame.draw();

        result = mBackgroundFrame.getOutputFrame();

        // every overlay draws onto the background frame's output
        synchronized (mQueue) {
            // Holds the queue's lock for the whole pass, so changes made under the same lock wait
            // until it ends.
            for (GLFrameBase frame : mQueue) {
                frame.setInputFrameBuffer(result);
                frame.draw();
            }
        }
        return result;
    }
}
