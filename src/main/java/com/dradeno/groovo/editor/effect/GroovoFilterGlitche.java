/*
 * Builds the Glitche filter set. An emix effect with a noise texture goes in setKickSnareFilter's
 * first slot, and an MPEG-artifact effect with a smaller noise texture is installed through
 * setAlwaysFilter, over color drawable blue. The constructor and cloneFilterSet both reach this
 * through setFilterSet, which calls updateFilterSet last.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.GLEffectBase;

import com.dradeno.groovo.R;

import javax.microedition.khronos.opengles.GL10;

public class GroovoFilterGlitche extends BMGroovoFilterSet{
    public GroovoFilterGlitche(Context context)
    {
        super(context);

        filterId = 34;
        name = "Glitche";
        iconName = "glitche";

        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet filterSet)
    {
        GLEffectBase alwaysFilter = new GLEffectBase( mContext,  "emix_es", "raw" );
        alwaysFilter.setSecondInputResource( R.drawable.noise_256, GL10.GL_LINEAR_MIPMAP_NEAREST, GL10.GL_LINEAR, GL10.GL_REPEAT );
        alwaysFilter.setAlways(false);
        alwaysFilter.setReverse(true);
        alwaysFilter.setDuration(0.2f);
        alwaysFilter.addStaticAttribute("blockCtrl", 0.0f);
        alwaysFilter.addStaticAttribute("blockSize", 15.0f);
        // strength is statically 0, and its velocity range runs from 0.25 to 0.25 with a last
        // argument of 0.0, so the range holds a single value.
        alwaysFilter.addStaticAttribute("strength", 0.0f);
        alwaysFilter.addVelocityAttribute("strength", 0.25f, 0.25f, 0.00f);

        GLEffectBase snareFilter = new GLEffectBase( mContext,  "mpegartifacts_es", "raw" );
        snareFilter.setSecondInputResource( R.drawable.noise_64, GL10.GL_LINEAR_MIPMAP_NEAREST, GL10.GL_LINEAR, GL10.GL_REPEAT );
        snareFilter.setAlways(true);

        filterSet.setColorFilter(R.drawable.blue);
        // Despite their names, alwaysFilter is passed to setKickSnareFilter and snareFilter to
        // setAlwaysFilter.
        filterSet.setKickSnareFilter(alwaysFilter,null,null);
        filterSet.setAlwaysFilter(snareFilter);
        filterSet.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet()
    {
        GroovoFilterGlitche result = new GroovoFilterGlitche(mContext);
        setFilterSet(result);
        return result;
    }
}
