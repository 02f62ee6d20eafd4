/*
 * Builds filter set 3, "Phantom", around an always-on, reversed hue effect with a 0.2 duration. It
 * is passed as the only kick-snare argument. The c1 drawable, also used by GroovoFilterIllusion,
 * becomes the color filter before updateFilterSet.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.GLEffectBase;

import com.dradeno.groovo.R;

public class GroovoFilterPhantom extends BMGroovoFilterSet{

    public GroovoFilterPhantom(Context ctx) {
        super(ctx);
        filterId = 3;
        name = "Phantom";
        iconName = "phantom";
        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet set)
    {
        GLEffectBase filter =  new GLEffectBase(mContext,
                "hue", "raw");
        filter.setAlways(true);
        filter.setReverse(true);
        filter.setDuration(0.2f);
        filter.addStaticAttribute("enabledSaturation", 1.0f);
        // The int literals 0 widen to float. Both hue and saturation have a last velocity argument
        // equal to their first, 0 and 1.0, with the middle values 0.5 and 2.0.
        filter.addVelocityAttribute("hue", 0, 0.5f, 0);
        filter.addVelocityAttribute("saturation", 1.0f, 2.0f, 1.0f);

        GLEffectBase overlay =  new GLEffectBase(mContext,
                "wave_matrix", "raw");
        // Configured but never added to the set
        overlay.setAlways(false);
        overlay.setDuration(0.2f);
        overlay.addStaticAttribute("enableBlending", 1.0f);
        overlay.addStaticAttribute("enableRadial", 0.0f);
        overlay.addStaticAttribute("enableReflect", 1.0f);
        overlay.addStaticAttribute("enableOffsetOff", 0.0f);

        set.setKickSnareFilter(filter, null, null);
        set.setColorFilter(R.drawable.c1);
        set.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet()
    {
        // The constructor already configured the copy, so setFilterSet builds its effects again
        // for it.
        BMGroovoFilterSet ret = new GroovoFilterPhantom(mContext);
        setFilterSet(ret);
        return ret;
    }
}
