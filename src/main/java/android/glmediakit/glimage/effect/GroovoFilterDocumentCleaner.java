/*
 * Two-pass group: both passes read the group's input texture on unit 0, the second also reads the
 * first pass's output on unit 1, and the second is the terminal frame.
 */
package android.glmediakit.glimage.effect;

import android.content.Context;
import android.glmediakit.glimage.GLFrameBase;
import android.glmediakit.glimage.GLFrameBuffer;

public class GroovoFilterDocumentCleaner extends GLEffectGroup {
    private GLEffectBase mFilter1, mFilter2;

    public GroovoFilterDocumentCleaner(Context context) {
        super(context);
        mFilter1 = new GLEffectBase(context, "document_cleaner_1", "raw");
        mFilter2 = new GLEffectBase(context, "document_cleaner_2", "raw");

        addFrame(mFilter2);
        addFrame(mFilter1);

        addInitialFrame(mFilter1);
        addInitialFrame(mFilter2);

        setTerminalFrame(mFilter2);
    }

    /**
     * mFilter1 must draw before its output frame is bound to mFilter2.
     */
    public synchronized void draw() {
        for (GLFrameBase frame : mInitialFrames) {
            frame.setInputTexture(getInputTexture(), 0);
        }

        mFilter1.draw();

        GLFrameBuffer frameBuffer = mFilter1.getOutputFrame();
        mFilter2.setInputTexture(frameBuffer.getTexture(), 1);
        mFilter2.draw();
    }
}
