/*
 * Builds the Cascade filter set. setFilterSet creates an emix effect that samples a noise texture
 * and a color glow effect. It passes them as the first and third arguments of setKickSnareFilter,
 * sets color drawable a6, and then calls updateFilterSet. The constructor applies setFilterSet to
 * itself, and cloneFilterSet applies it to an instance of the library class.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.GLEffectBase;

import com.dradeno.groovo.R;

import javax.microedition.khronos.opengles.GL10;

public class GroovoFilterCascade extends BMGroovoFilterSet{
    public GroovoFilterCascade(Context context)
    {
        super(context);
        // The id, name and icon are set only here and not in setFilterSet, so a clone keeps
        // whatever values its own constructor assigned.
        filterId = 1;
        name = "Cascade";
        iconName = "cascade";

        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet filterSet)
    {
        GLEffectBase kickFilter2 = new GLEffectBase(mContext, "emix_es", "raw");
        // The noise texture is sampled with GL_LINEAR_MIPMAP_NEAREST when shrunk and GL_LINEAR
        // when enlarged, and GL_REPEAT makes it tile.
        kickFilter2.setSecondInputResource(R.drawable.noise_256, GL10.GL_LINEAR_MIPMAP_NEAREST, GL10.GL_LINEAR, GL10.GL_REPEAT);
        kickFilter2.setAlways(true);
        kickFilter2.addStaticAttribute("blockCtrl", 0.05F);
        kickFilter2.addStaticAttribute("blockSize", 40.0F);

        GLEffectBase snareFilter = new GLEffectBase( mContext,  "color_glow_es", "raw" );
        snareFilter.setDuration(0.5f);
        snareFilter.setAlways(false);
        snareFilter.addStaticAttribute("glowType", 1);

        filterSet.setColorFilter(R.drawable.a6);
        filterSet.setKickSnareFilter(kickFilter2,null,snareFilter);

        filterSet.updateFilterSet();
    }


    @Override
    public BMGroovoFilterSet cloneFilterSet()
    {
        //  the clone is the library's Cascade filter set
        android.glmediakit.glimage.effect.GroovoFilterCascade result = new android.glmediakit.glimage.effect.GroovoFilterCascade(mContext);
        setFilterSet(result);
        return result;
    }
}
