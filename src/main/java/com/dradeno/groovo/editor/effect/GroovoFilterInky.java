/*
 * Builds filter set 99, "Inky", around one always-on Simple_Post_Processing effect. Unlike the
 * sibling sets, it is loaded with "filter_new" rather than "raw" as the second constructor
 * argument. The effect goes in the first kick-snare slot with the other two null, lut_pink6 is the
 * color filter, and updateFilterSet is called after both setters.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.GLEffectBase;

import com.dradeno.groovo.R;

public class GroovoFilterInky extends BMGroovoFilterSet{
    public GroovoFilterInky(Context ctx)
    {
        super(ctx);
        filterId = 99;
        name = "Inky";
        iconName = "inky";
        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet set)
    {
        GLEffectBase filter = new GLEffectBase(mContext, "Simple_Post_Processing", "filter_new");
        filter.addStaticAttribute("intensity_4", 0.7f);
        filter.addStaticAttribute("intensity_5", 0.0f);
        // These five keys get static values only; rotation_var_1 gets only a velocity attribute
        // below.
        filter.addStaticAttribute("steps_var_1", 30.0f);
        filter.addStaticAttribute("depth_var", 0.015f);
        filter.addStaticAttribute("colorR", 0.80f);
        filter.addStaticAttribute("colorG", 0.70f);
        filter.addStaticAttribute("colorB", 0.78f);
        filter.addVelocityAttribute("rotation_var_1", 1.8f, 2.1f, 1.8f);
        // colorR has both a static 0.80 and a velocity attribute whose first and last arguments
        // are 0.70 and whose middle one is 1.0, so the static value differs from both velocity
        // bounds.
        filter.addVelocityAttribute("colorR", 0.70f, 1.0f, 0.70f);
        filter.setAlways(true);
        set.setKickSnareFilter(filter, null, null);
        set.setColorFilter(R.drawable.lut_pink6);
        set.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet()
    {
        // The constructor already configured the copy, so setFilterSet runs a second time and
        // replaces its effect with a fresh one.
        BMGroovoFilterSet ret = new GroovoFilterInky(mContext);
        setFilterSet(ret);
        return ret;
    }
}
