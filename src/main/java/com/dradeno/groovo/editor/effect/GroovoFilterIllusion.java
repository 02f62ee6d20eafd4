/*
 * Builds filter set 5, "Illusion", by running setFilterSet on itself in the constructor.
 * setFilterSet creates two effects and passes them as the first and second arguments of
 * setKickSnareFilter: an hsv_rainbow_es effect flagged always, and a 0.2 duration simple_wobble_es
 * effect. It then sets the c1 drawable as the color filter and calls updateFilterSet last.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.GLEffectBase;

import com.dradeno.groovo.R;

public class GroovoFilterIllusion extends BMGroovoFilterSet{
    public GroovoFilterIllusion(Context ctx)
    {
        super(ctx);
        filterId = 5;
        name = "Illusion";
        iconName = "illusion";
        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet set)
    {
        // Only "color" is given a velocity attribute here; it has no static value.
        GLEffectBase filter = new GLEffectBase(mContext,"hsv_rainbow_es", "raw");
        filter.setAlways(true);
        filter.addVelocityAttribute("color", 0.3f, 1.0f, 0.3f);

        GLEffectBase wobble = new GLEffectBase(mContext, "simple_wobble_es", "raw");
        wobble.setDuration(0.2f);
        wobble.addStaticAttribute("wobble", 1.0f);

        set.setKickSnareFilter(filter,wobble, null);
        set.setColorFilter(R.drawable.c1);
        set.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet()
    {
        // The new instance's constructor has already run setFilterSet on it, so this call builds a
        // second pair of effect objects with the same values on the copy.
        BMGroovoFilterSet ret = new GroovoFilterIllusion(mContext);
        setFilterSet(ret);
        return ret;
    }
}
