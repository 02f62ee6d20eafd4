/*
 * Builds the Hypno filter set from a channel-offset effect passed to setAlwaysFilter and color
 * drawable metal. The constructor and cloneFilterSet both call setFilterSet.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.GLEffectBase;

import com.dradeno.groovo.R;

public class GroovoFilterHypno extends BMGroovoFilterSet{
    public GroovoFilterHypno(Context context)
    {
        super(context);

        filterId = 26;
        name = "Hypno";
        iconName = "hypno";

        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet filterSet)
    {

        GLEffectBase kickFilter2 = new GLEffectBase(mContext, "color_channel_offset_fft", "raw");
        // Only static offsets are set: red gets -0.0095 and green and blue get +0.0095. There is
        // no duration or velocity range, unlike the same shader in Daydream and Echo.
        kickFilter2.addStaticAttribute("offset_r", -0.0095f);
        kickFilter2.addStaticAttribute("offset_g", 0.0095f);
        kickFilter2.addStaticAttribute("offset_b", 0.0095f);
        filterSet.setAlwaysFilter(kickFilter2);

        filterSet.setColorFilter(R.drawable.metal);
        filterSet.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet()
    {
        GroovoFilterHypno result = new GroovoFilterHypno(mContext);
        setFilterSet(result);
        return result;
    }
}
