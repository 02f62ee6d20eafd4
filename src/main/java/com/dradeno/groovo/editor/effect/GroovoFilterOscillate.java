/*
 * Builds filter set 4, "Oscillate", from two 0.2 duration effects that are not always on.
 * chromaticx_aberration_es goes in the first kick-snare slot and rgb_display_es in the second,
 * with the third null. The t1 drawable is the color filter.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.GLEffectBase;

import com.dradeno.groovo.R;

public class GroovoFilterOscillate extends BMGroovoFilterSet{

    public GroovoFilterOscillate(Context ctx) {
        super(ctx);
        filterId = 4;
        name = "Oscillate";
        iconName = "oscillate";
        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet set) {

        GLEffectBase buzz = new GLEffectBase(mContext, "chromaticx_aberration_es", "raw");
        buzz.setAlways(false);
        buzz.setDuration(0.2f);
        buzz.addStaticAttribute("strength", 0.5f);
        // strength and speed are static only; no velocity attributes are added, so this effect's
        // values stay fixed.
        buzz.addStaticAttribute("speed", 1f);

        GLEffectBase rgb = new GLEffectBase(mContext, "rgb_display_es", "raw");
        rgb.setAlways(false);
        // rgb gets no attributes at all, only the always flag and a duration.
        rgb.setDuration(0.2f);

        set.setKickSnareFilter(buzz, rgb, null);
        set.setColorFilter(R.drawable.t1);
        set.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet()
    {
        // The constructor already configured the copy, so both effects are built again for it
        // here.
        BMGroovoFilterSet ret = new GroovoFilterOscillate(mContext);
        setFilterSet(ret);
        return ret;
    }
}
