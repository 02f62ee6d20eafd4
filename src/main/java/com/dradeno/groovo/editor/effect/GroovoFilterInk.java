/*
 * Builds filter set 31, "Ink", from one vhs_pause_es effect with a 0.2 duration, reversed and not
 * always on. It is the only kick-snare argument; the other two are null. The blackfilm drawable is
 * the color filter and blackfilmtexture the overlay with a second argument of 3. Every setter runs
 * before updateFilterSet.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.GLEffectBase;

import com.dradeno.groovo.R;

public class GroovoFilterInk extends BMGroovoFilterSet{
    public GroovoFilterInk(Context ctx)
    {
        super(ctx);
        filterId = 31;
        name = "Ink";
        iconName = "ink";
        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet set) {

        GLEffectBase buzz = new GLEffectBase(mContext, "vhs_pause_es", "raw");
        buzz.setDuration(0.2f);
        buzz.setAlways(false);
        buzz.setReverse(true);

        buzz.addStaticAttribute("jitter", 0.0f);
        // "noise" gets only this static value, while "jitter" also gets the velocity attribute
        // below, whose last argument matches its static 0.0.
        buzz.addStaticAttribute("noise", 0.0f);

        buzz.addVelocityAttribute("jitter", 0.7f, 1.0f, 0.0f);

        set.setColorFilter(R.drawable.blackfilm);
        set.setOverlayFilter(R.drawable.blackfilmtexture,3);
        set.setKickSnareFilter(buzz, null, null);
        set.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet()
    {
        // The constructor already configured the copy, so setFilterSet runs a second time on it.
        BMGroovoFilterSet ret = new GroovoFilterInk(mContext);
        setFilterSet(ret);
        return ret;
    }
}
