/*
 * Builds the Disko filter set from a ghost effect in the first setKickSnareFilter slot and a
 * psychedelic visualizer effect in the third, over color drawable lut_dark_sky. The constructor
 * and cloneFilterSet both configure the set through setFilterSet, which ends with updateFilterSet.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.GLEffectBase;

import com.dradeno.groovo.R;

public class GroovoFilterDisko extends BMGroovoFilterSet{
    public GroovoFilterDisko(Context context)
    {
        super(context);

        filterId = 101;
        name = "Disko";
        iconName = "disko";

        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet filterSet)
    {
        GLEffectBase kickFilter3 = new GLEffectBase( mContext,  "shader_ghost", "raw" );
        kickFilter3.setAlways(false);
        kickFilter3.setDuration(0.3f);
        kickFilter3.setReverse(true);
        kickFilter3.addStaticAttribute("MAX_MIX_ALPHA", 1.0F);
        kickFilter3.addStaticAttribute("START_MIX_ALPHA", 1.0F);
        // progress has no static value, only this velocity attribute from 0 to 1, which uses the
        // eight-argument overload with QuadraticInOut interpolation.
        kickFilter3.addVelocityAttribute("progress", 0.0f, 1.0f, 0.0f, false, true, GLEffectBase.BMAnimationInterpolation.QuadraticInOut, true);

        // This effect loads from "filter_new" instead of "raw". Although it is named alwaysFilter
        // and marked setAlways(true), it goes into the third setKickSnareFilter slot and not
        // through setAlwaysFilter.
        GLEffectBase alwaysFilter = new GLEffectBase(mContext, "Psychedelic_Music_Visualizer_2", "filter_new");
        alwaysFilter.setAlways(true);
        alwaysFilter.setDuration(0.3f);
        alwaysFilter.setReverse(true);
        alwaysFilter.addStaticAttribute("colorR", 0.13f);
        alwaysFilter.addStaticAttribute("colorG", 0.50f);
        alwaysFilter.addStaticAttribute("colorB", 1.00f);
        alwaysFilter.addVelocityAttribute("sampling", 0.01f, 0.12f, 0.01f, false, true, GLEffectBase.BMAnimationInterpolation.QuadraticInOut, true);

        filterSet.setKickSnareFilter(kickFilter3,null,alwaysFilter);
        filterSet.setColorFilter(R.drawable.lut_dark_sky);
        filterSet.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet()
    {
        GroovoFilterDisko result = new GroovoFilterDisko(mContext);
        setFilterSet(result);
        return result;
    }
}
