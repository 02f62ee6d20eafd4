/*
 * Builds the Flashback filter set by putting the zx_spectrum effect and a pixelation effect in the
 * first and second setKickSnareFilter slots and leaving the third null, over color drawable
 * purple. The constructor and cloneFilterSet both use setFilterSet.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.GLEffectBase;

import com.dradeno.groovo.R;

public class GroovoFilterFlashback extends BMGroovoFilterSet{
    public GroovoFilterFlashback(Context context)
    {
        super(context);

        filterId = 45;
        name = "Flashback";
        iconName = "flashback";

        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet filterSet)
    {
        GLEffectBase kickFilter1 = new GLEffectBase(mContext, "zx_spectrum", "raw");
        // Both effects share a duration of 0.05, reverse on and setAlways(false), and each gets
        // only a static attribute with no velocity range.
        kickFilter1.setDuration(0.05f);
        kickFilter1.setReverse(true);
        kickFilter1.setAlways(false);
        kickFilter1.addStaticAttribute("LOWREZ", 1.72f );

        GLEffectBase kickFilter2 = new GLEffectBase(mContext, "shader_pixelated", "raw");
        kickFilter2.setDuration(0.05f);
        kickFilter2.setReverse(true);
        kickFilter2.setAlways(false);
        kickFilter2.addStaticAttribute("intensity", 5.0f );


        filterSet.setKickSnareFilter(kickFilter1,kickFilter2,null);
        filterSet.setColorFilter(R.drawable.purple);
        filterSet.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet()
    {
        GroovoFilterFlashback result = new GroovoFilterFlashback(mContext);
        setFilterSet(result);
        return result;
    }
}
