/*
 * Builds filter set 51, "Limetree", and marks it isNew. The single kick-snare effect is
 * old_vhs_es, reversed, with a 0.2 duration and not always on. It is fed noise_256 as a second
 * input and an attr1 attribute. spring1_gradient is the overlay with 4, and spring1 is the color
 * filter.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.BMGroovoFilterSetFilter;
import android.glmediakit.glimage.effect.GLEffectBase;
import android.opengl.GLES20;

import com.dradeno.groovo.R;

public class GroovoFilterLimetree extends BMGroovoFilterSet {

    public GroovoFilterLimetree(Context ctx) {
        super(ctx);
        name = "Limetree";
        iconName = "limetree";
        filterId = 51;
        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet set)
    {
        // The variable is typed as BMGroovoFilterSetFilter, so every call below must exist on that
        // type, not just on GLEffectBase.
        BMGroovoFilterSetFilter filter = new GLEffectBase(mContext, "old_vhs_es", "raw");
        filter.setDuration(0.2f);
        filter.setAlways(false);
        filter.setReverse(true);
        // The noise texture uses GL_LINEAR for both filter arguments and GL_REPEAT for the last
        // one, the same values GroovoFilterPainting passes for this drawable.
        filter.setSecondInputResource(R.drawable.noise_256, GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_REPEAT);
        filter.addStaticAttribute("attr1", 0.5f);
        // The static 0.5 lies between the first two velocity arguments, 0.3 and 0.7; the last
        // velocity argument, 0.3, matches the lower one.
        filter.addVelocityAttribute("attr1", 0.3f, 0.7f, 0.3f);

        set.setKickSnareFilter(filter, null, null);
        set.setOverlayFilter(R.drawable.spring1_gradient, 4);
        set.setColorFilter(R.drawable.spring1);
        // isNew is set on the target set, not on this, so a clone built through cloneFilterSet
        // gets the flag too.
        set.isNew = true;
        set.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet() {
        BMGroovoFilterSet ret = new GroovoFilterLimetree(mContext);
        setFilterSet(ret);
        return ret;
    }

}
