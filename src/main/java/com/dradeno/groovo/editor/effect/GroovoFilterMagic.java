/*
 * Builds filter set 50, "Magic", using a GroovoFilterRadialDisplacement from the effectgroup
 * package as its only kick-snare effect. The effect has a 0.1 duration, half the 0.2 most sibling
 * sets use, is not always on, and allows duplicates. pinky is the color filter.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;

import com.dradeno.groovo.R;
import com.dradeno.groovo.editor.effectgroup.GroovoFilterRadialDisplacement;

public class GroovoFilterMagic extends BMGroovoFilterSet{
    public GroovoFilterMagic(Context ctx) {
        super(ctx);
        filterId = 50;
        name = "Magic";
        iconName = "magic";
        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet set)
    {
        GroovoFilterRadialDisplacement filter = new GroovoFilterRadialDisplacement(mContext);
        filter.setAlways(false);
        filter.setDuration(0.1f);
        // Magic is the only set here that calls allowDuplicated.
        filter.allowDuplicated(true);
        set.setKickSnareFilter(filter, null, null);
        set.setColorFilter(R.drawable.pinky);
        set.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet()
    {
        // The constructor already configured the copy, so setFilterSet builds a second radial
        // displacement effect for it.
        BMGroovoFilterSet ret = new GroovoFilterMagic(mContext);
        setFilterSet(ret);
        return ret;
    }
}
