/*
 * Builds the Fairy Dust filter set from one always-on particle effect and color drawable pinky.
 * cloneFilterSet creates a library-class instance and applies setFilterSet to it. The clone's id,
 * name and icon therefore come from that class's constructor, not from the values set here.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.GLEffectBase;

import com.dradeno.groovo.R;

public class GroovoFilterFairyDust extends BMGroovoFilterSet{
    public GroovoFilterFairyDust(Context context)
    {
        super(context);

        filterId = 14;
        name = "Fairy Dust";
        iconName = "fairy_dust";

        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet filterSet)
    {

        GLEffectBase alwaysFilter = new GLEffectBase( mContext,  "shader_particle_1_ios", "raw" );
        // The three particle settings are static floats with no velocity ranges, so only the short
        // duration and the always flag govern timing.
        alwaysFilter.setDuration(0.02f);
        alwaysFilter.setAlways(true);

        alwaysFilter.addStaticAttribute("PARTICLE_COUNT", 50.0F);
        alwaysFilter.addStaticAttribute("PARTICLE_SIZE", 500.0F);
        alwaysFilter.addStaticAttribute("PARTICLE_SPEED", 9.0F);

        filterSet.setColorFilter(R.drawable.pinky);
        filterSet.setAlwaysFilter(alwaysFilter);
        filterSet.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet()
    {
        //  the clone is the library's Fairy Dust filter set
        android.glmediakit.glimage.effect.GroovoFilterFairyDust result = new android.glmediakit.glimage.effect.GroovoFilterFairyDust(mContext);
        setFilterSet(result);
        return result;
    }
}
