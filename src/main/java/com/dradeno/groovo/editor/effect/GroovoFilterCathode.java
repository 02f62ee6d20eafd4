/*
 * Builds the Cathode filter set from an always-on RGB glitch effect, a VHS effect in the first
 * setKickSnareFilter slot, and color drawable positive. The constructor configures itself inline,
 * and setFilterSet repeats the same steps on any set it is given. Both end with updateFilterSet
 * once every slot is assigned. cloneFilterSet constructs a new instance and then applies
 * setFilterSet to it as well.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.GLEffectBase;

import com.dradeno.groovo.R;

public class GroovoFilterCathode extends BMGroovoFilterSet{
    public GroovoFilterCathode(Context context)
    {
        super(context);

        filterId = 41;
        name = "Cathode";
        iconName = "cathode";

        // These effects use the context parameter, while setFilterSet uses mContext, but every
        // value matches. An edit here must be copied to setFilterSet, or originals and clones will
        // be configured differently.
        GLEffectBase alwaysFilter = new GLEffectBase( context,  "shader_glitch_ios_rgb", "raw" );
        alwaysFilter.addStaticAttribute("offsetStrength", -0.03f);
        alwaysFilter.addStaticAttribute("var1", 0.2f);
        alwaysFilter.addStaticAttribute("shiftR", 0.0f);
        alwaysFilter.addStaticAttribute("shiftG", 0.0f);
        alwaysFilter.addStaticAttribute("shiftB", 0.0f);
        alwaysFilter.addStaticAttribute("manualMode", false);

        GLEffectBase kickFilter2 = new GLEffectBase( context,  "crappy_vhs_es", "raw" );
        kickFilter2.setAlways(false);
        kickFilter2.setDuration(0.2f);
        kickFilter2.addStaticAttribute("enableWhiteline", false);
        kickFilter2.addStaticAttribute("color", 1.0f);

        // enableNoise belongs to alwaysFilter even though it is added after the kick effect is
        // built. It is still set before setAlwaysFilter is called.
        alwaysFilter.addStaticAttribute("enableNoise", true);

        setAlwaysFilter(alwaysFilter);
        setColorFilter(R.drawable.positive);
        setKickSnareFilter(kickFilter2,null,null);

        updateFilterSet();
    }

    private void setFilterSet(BMGroovoFilterSet filterSet)
    {
        GLEffectBase alwaysFilter = new GLEffectBase( mContext,  "shader_glitch_ios_rgb", "raw" );
        alwaysFilter.addStaticAttribute("offsetStrength", -0.03f);
        alwaysFilter.addStaticAttribute("var1", 0.2f);
        alwaysFilter.addStaticAttribute("shiftR", 0.0f);
        alwaysFilter.addStaticAttribute("shiftG", 0.0f);
        alwaysFilter.addStaticAttribute("shiftB", 0.0f);
        alwaysFilter.addStaticAttribute("manualMode", false);

        GLEffectBase kickFilter2 = new GLEffectBase( mContext,  "crappy_vhs_es", "raw" );
        kickFilter2.setAlways(false);
        kickFilter2.setDuration(0.2f);
        kickFilter2.addStaticAttribute("enableWhiteline", false);
        kickFilter2.addStaticAttribute("color", 1.0f);

        alwaysFilter.addStaticAttribute("enableNoise", true);

        filterSet.setAlwaysFilter( alwaysFilter );


        filterSet.setColorFilter(R.drawable.positive);
        filterSet.setKickSnareFilter(kickFilter2,null,null);
        filterSet.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet()
    {
        GroovoFilterCathode result = new GroovoFilterCathode(mContext);
        // The constructor has already configured result, and this call gives it a second,
        // separately created set of effect objects with the same values.
        setFilterSet(result);
        return result;
    }
}
