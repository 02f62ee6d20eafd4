package android.glmediakit.glimage.effect;

import android.content.Context;
import android.glmediakit.glimage.GLFrameBase;
import android.glmediakit.glimage.GLFrameBuffer;

/**
 * Normally, you should not use this filter directly. Please add this filter to BMGroovoFilterSet
 * Please check GroovoFilterMagic for this filter's usage
 *
 */

public class GroovoFilterRadialDisplacement extends GLEffectGroup{
    private GLEffectBase mFilter1;
    private GLEffectBase mFilter2;

    /**
     * Two-pass group: mFilter1 is the initial frame that receives the group input, mFilter2 the
     * terminal frame.
     */
    public GroovoFilterRadialDisplacement(Context context) {
        super(context);

        mFilter1 = new GLEffectBase(context, "radial_sound_displacment_1", "raw");
        mFilter2 = new GLEffectBase(context, "radial_sound_displacment_2", "raw");
        addFrame(mFilter2);
        addFrame(mFilter1);
        addInitialFrame(mFilter1);
        setTerminalFrame(mFilter2);
    }

    @Override
    public synchronized void draw() {
        // Slot 0 of every initial frame is refreshed with the group's input on each draw.
        for (GLFrameBase frame: mInitialFrames) {
            frame.setInputTexture(getInputTexture(), 0);
        }
        // the first pass reads back its own previous output as its second input
        GLFrameBuffer output = mFilter1.getOutputFrame();
        mFilter1.setInputTexture(output.getTexture(), 1);
        mFilter1.draw();

        // Fetched again after the first pass so the second pass reads what mFilter1 reports as its
        // output now.
        output = mFilter1.getOutputFrame();
        mFilter2.setInputTexture(output.getTexture(), 0);
        mFilter2.draw();
    }
}
