/*
 * Builds filter set 19, "Midnight", from a continuous_gradient_es effect with a static strength of
 * 0.5 and a 0.2 duration, not always on. It is the only kick-snare argument. The f2 drawable is
 * the color filter, and updateFilterSet is called after both setters.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.GLEffectBase;

import com.dradeno.groovo.R;

public class GroovoFilterMidnight extends BMGroovoFilterSet{

    public GroovoFilterMidnight(Context ctx) {
        super(ctx);
        filterId = 19;
        name = "Midnight";
        iconName = "midnight";
        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet set)
    {
        GLEffectBase bflt = new GLEffectBase(mContext, "continuous_gradient_es", "raw");
        bflt.setAlways(false);
        bflt.setDuration(0.2f);
        // strength is the only attribute and has no velocity attribute, so nothing here varies it.
        bflt.addStaticAttribute("strength", 0.5f);

        set.setColorFilter(R.drawable.f2);
        set.setKickSnareFilter(bflt, null, null);

        set.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet()
    {
        // The constructor already configured the copy, so this builds a second gradient effect for
        // it.
        BMGroovoFilterSet ret = new GroovoFilterMidnight(mContext);
        setFilterSet(ret);
        return ret;
    }

}
