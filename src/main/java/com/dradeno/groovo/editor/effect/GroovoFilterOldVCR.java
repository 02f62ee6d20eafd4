/*
 * Builds filter set 28, "Old VCR", around a vhs_pause_es effect that is always on and reversed. It
 * has a 0.02 duration, a tenth of the 0.2 most siblings use. The effect is the only kick-snare
 * argument, old_film is the color filter, and oldfilm_texture is the overlay with 3.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.GLEffectBase;

import com.dradeno.groovo.R;

public class GroovoFilterOldVCR extends BMGroovoFilterSet{

    public GroovoFilterOldVCR(Context ctx) {
        super(ctx);
        filterId = 28;
        name = "Old VCR";
        iconName = "old_vcr";
        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet set)
    {
        GLEffectBase vhs = new GLEffectBase(mContext, "vhs_pause_es", "raw");
        vhs.setDuration(0.02f);
        vhs.setAlways(true);
        vhs.setReverse(true);
        vhs.addStaticAttribute("jitter", 0.15f);
        vhs.addStaticAttribute("noise", 0.04f);
        // For jitter and for noise, the last velocity argument matches the static value (0.15 and
        // 0.04), and the first two arguments give the span: 0.2 to 0.8 and 0.1 to 0.35.
        vhs.addVelocityAttribute("jitter", 0.2f, 0.8f, 0.15f);
        vhs.addVelocityAttribute("noise", 0.1f, 0.35f, 0.04f);

        set.setKickSnareFilter(vhs, null, null);
        set.setColorFilter(R.drawable.old_film);
        set.setOverlayFilter(R.drawable.oldfilm_texture, 3);
        set.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet()
    {
        // The constructor already configured the copy, so setFilterSet runs on it a second time.
        BMGroovoFilterSet ret = new GroovoFilterOldVCR(mContext);
        setFilterSet(ret);
        return ret;
    }
}
