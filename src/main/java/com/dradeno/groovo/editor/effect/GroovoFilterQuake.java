/*
 * Builds filter set 32, "Quake", with icon name "migraine". Its only kick-snare effect is
 * color_channel_offset_fft, reversed, with a 0.2 duration and not always on. It gets per-channel
 * offset attributes and a customIntensity value. purple is the color filter, and updateFilterSet
 * is called after both setters.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.GLEffectBase;

import com.dradeno.groovo.R;

public class GroovoFilterQuake extends BMGroovoFilterSet{
    public GroovoFilterQuake(Context ctx) {
        super(ctx);
        filterId = 32;
        name = "Quake";
        iconName = "migraine";
        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet set)
    {
        GLEffectBase buzz = new GLEffectBase(mContext, "color_channel_offset_fft", "raw");
        buzz.setDuration(0.2f);
        buzz.setAlways(false);
        buzz.setReverse(true);

        buzz.addStaticAttribute("offset_r", 0.00f);
        buzz.addStaticAttribute("offset_g", 0.00f);
        buzz.addStaticAttribute("offset_b", 0.00f);

        // Each offset velocity repeats the same value for its first two arguments and ends with
        // 0.0, matching the static 0.00. Red is shifted by +0.003 and green and blue by -0.003.
        buzz.addVelocityAttribute("offset_r", 0.003f, 0.003f, 0.0f);
        buzz.addVelocityAttribute("offset_g",-0.003f,-0.003f, 0.0f);
        buzz.addVelocityAttribute("offset_b",-0.003f,-0.003f, 0.0f);

        // customIntensity is added after the velocity attributes and is static only.
        buzz.addStaticAttribute("customIntensity", 50.0f);

        set.setColorFilter(R.drawable.purple);
        set.setKickSnareFilter(buzz, null, null);
        set.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet()
    {
        // The constructor already configured the copy, so setFilterSet builds a second offset
        // effect for it.
        BMGroovoFilterSet ret = new GroovoFilterQuake(mContext);
        setFilterSet(ret);
        return ret;
    }

}
