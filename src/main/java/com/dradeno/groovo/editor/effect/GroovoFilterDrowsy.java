/*
 * Builds the Drowsy filter set. A VHS glitch effect fed a gray noise texture goes in the first
 * setKickSnareFilter slot, and a chromatic aberration effect goes in the third, over color
 * drawable clean. Both the constructor and cloneFilterSet run setFilterSet, which finishes with
 * updateFilterSet.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.GLEffectBase;

import com.dradeno.groovo.R;

import javax.microedition.khronos.opengles.GL10;

public class GroovoFilterDrowsy extends BMGroovoFilterSet{
    public GroovoFilterDrowsy(Context context)
    {
        super(context);

        filterId = 25;
        name = "Drowsy";
        iconName = "drowsy";

        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet filterSet)
    {
        GLEffectBase kickFilter1 = new GLEffectBase( mContext,  "glitchy_vhs_es", "raw" );
        kickFilter1.setDuration(0.2f);
        kickFilter1.setReverse(true);
        kickFilter1.setAlways(true);
        // The gray noise is tiled with GL_REPEAT and sampled with mipmapped minification and
        // linear magnification.
        kickFilter1.setSecondInputResource( R.drawable.noise_gray, GL10.GL_LINEAR_MIPMAP_NEAREST, GL10.GL_LINEAR, GL10.GL_REPEAT );
        kickFilter1.addStaticAttribute("color", 0.3f);
        // glitchy has a static 0.3 plus a velocity range from 0.3 to 1.0 whose last argument is
        // also 0.3. strength and zoom on the second effect follow the same pattern, where the last
        // argument equals the static value.
        kickFilter1.addStaticAttribute("glitchy", 0.3f);
        kickFilter1.addVelocityAttribute("glitchy", 0.3f, 1.0f, 0.3f);
        kickFilter1.addVelocityAttribute("speed", 2.0f, 4.0f, 2.0f);

        GLEffectBase kickFilter2 = new GLEffectBase( mContext,  "chromaticx_aberration_es", "raw" );
        kickFilter2.setDuration(0.2f);
        kickFilter2.setReverse(true);

        kickFilter2.addStaticAttribute("speed", 3.0f);
        kickFilter2.addStaticAttribute("zoom", 1.0f);
        kickFilter2.addStaticAttribute("strength", 0.5f);
        kickFilter2.addVelocityAttribute("strength", 0.5f, 1.0f, 0.5f);
        kickFilter2.addVelocityAttribute("zoom", 1.2f, 1.8f, 1.0f);

        filterSet.setKickSnareFilter(kickFilter1,null,kickFilter2);
        filterSet.setColorFilter(R.drawable.clean);
        filterSet.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet()
    {
        GroovoFilterDrowsy result = new GroovoFilterDrowsy(mContext);
        setFilterSet(result);
        return result;
    }
}
