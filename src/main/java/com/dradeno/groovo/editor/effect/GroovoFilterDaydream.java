/*
 * Builds the Daydream filter set from a channel-offset effect in the first setKickSnareFilter slot
 * over color drawable pinky. The constructor and cloneFilterSet both run setFilterSet, so each
 * instance gets its own newly created effect objects.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.GLEffectBase;

import com.dradeno.groovo.R;

public class GroovoFilterDaydream extends BMGroovoFilterSet{
    public GroovoFilterDaydream(Context context)
    {
        super(context);

        filterId = 35;
        name = "Daydream";
        iconName = "dreamy";

        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet filterSet)
    {
        final GLEffectBase kickFilter2 = new GLEffectBase(mContext, "color_channel_offset_fft", "raw");
        kickFilter2.setDuration(0.2f);
        kickFilter2.setAlways(false);
        kickFilter2.setReverse(true);
        // All three offsets start at zero, but only red and blue get velocity ranges. Red's range
        // is negative and blue's is positive, so those two channels are driven in opposite
        // directions while green stays fixed at 0.
        kickFilter2.addStaticAttribute("offset_r", 0.000f);
        kickFilter2.addStaticAttribute("offset_g", 0.000f);
        kickFilter2.addStaticAttribute("offset_b", 0.000f);
        kickFilter2.addVelocityAttribute("offset_r", -0.003f, -0.004f, 0.0f);
        kickFilter2.addVelocityAttribute("offset_b", 0.004f, 0.005f, 0.0f);
        kickFilter2.addStaticAttribute("customIntensity", 50.0f);

        filterSet.setColorFilter(R.drawable.pinky);
        filterSet.setKickSnareFilter(kickFilter2,null,null);
        filterSet.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet()
    {
        GroovoFilterDaydream result = new GroovoFilterDaydream(mContext);
        setFilterSet(result);
        return result;
    }
}
