/*
 * Builds the Funkadelic filter set from an RGB glitch effect in the first setKickSnareFilter slot
 * and a monitor glitch effect fed an RGBA noise texture in the third, over color drawable c1. The
 * constructor and cloneFilterSet both call setFilterSet.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.GLEffectBase;

import com.dradeno.groovo.R;

import javax.microedition.khronos.opengles.GL10;

public class GroovoFilterFunkadelic extends BMGroovoFilterSet{
    public GroovoFilterFunkadelic(Context context)
    {
        super(context);

        filterId = 6;
        name = "Funkadelic";
        iconName = "funkadelic";

        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet filterSet)
    {
        GLEffectBase alwaysFilter = new GLEffectBase( mContext,  "shader_glitch_ios_rgb", "raw" );
        alwaysFilter.setAlways(true);
        alwaysFilter.setDuration(0.02f);
        alwaysFilter.addStaticAttribute("var1", 0.2f);
        // offsetStrength has only a velocity range, from -0.7 to 0.7, which is symmetric about its
        // last argument of 0.0. var1 stays fixed at 0.2.
        alwaysFilter.addVelocityAttribute("offsetStrength", -0.7f, 0.7f, 0.0f);


        GLEffectBase kickFilter1 = new GLEffectBase( mContext,  "shader_opening_ios", "raw" );
        kickFilter1.setAlways(!true);
        kickFilter1.setDuration(0.02f);
        kickFilter1.addVelocityAttribute("progress", 0.0f, 1.0f, 0.0f);

        // This effect gets no setAlways or setReverse call, only a duration of 0.02 and the
        // repeating noise texture.
        GLEffectBase snareFilter = new GLEffectBase( mContext,  "shader_monitor_glitch", "raw" );
        snareFilter.setDuration(0.02f);
        snareFilter.setSecondInputResource(R.drawable.noise_rgba2, GL10.GL_LINEAR_MIPMAP_NEAREST, GL10.GL_LINEAR, GL10.GL_REPEAT);

        filterSet.setColorFilter(R.drawable.c1);
        filterSet.setKickSnareFilter(alwaysFilter,null,snareFilter);
        filterSet.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet()
    {
        GroovoFilterFunkadelic result = new GroovoFilterFunkadelic(mContext);
        setFilterSet(result);
        return result;
    }
}
