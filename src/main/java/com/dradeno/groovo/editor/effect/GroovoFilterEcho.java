/*
 * Builds the Echo filter set by passing three effects to setKickSnareFilter in order: a mirror
 * effect, a channel-offset effect and a ghost effect, over color drawable green. The constructor
 * and cloneFilterSet both call setFilterSet, which calls updateFilterSet once all slots are set.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.GLEffectBase;

import com.dradeno.groovo.R;

public class GroovoFilterEcho extends BMGroovoFilterSet{
    public GroovoFilterEcho(Context context)
    {
        super(context);

        filterId = 47;
        name = "Echo";
        iconName = "echo";

        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet filterSet)
    {
        GLEffectBase alwaysFilter = new GLEffectBase(mContext, "shader_mirror_ios", "raw");
        alwaysFilter.setAlways(true);
        alwaysFilter.setReverse(false);
        alwaysFilter.addStaticAttribute("var1", 1.0f);
        // Every numeric argument equals the static value 1.0, so this range has no width. The
        // trailing true selects the five-argument overload.
        alwaysFilter.addVelocityAttribute("var1", 1.0f, 1.0f, 1.0f, true);

        final GLEffectBase kickFilter2 = new GLEffectBase(mContext, "color_channel_offset_fft", "raw");
        kickFilter2.setDuration(0.2f);
        kickFilter2.setReverse(true);
        kickFilter2.setAlways(false);
        kickFilter2.addStaticAttribute("offset_r", 0.000f);
        kickFilter2.addStaticAttribute("offset_g", 0.000f);
        kickFilter2.addStaticAttribute("offset_b", 0.000f);
        kickFilter2.addVelocityAttribute("offset_r", -0.002f, -0.006f, 0.0f);
        kickFilter2.addVelocityAttribute("offset_b", 0.002f, 0.006f, 0.0f);
        kickFilter2.addStaticAttribute("customIntensity", 50.0f);
        // These offset ranges (±0.002 to ±0.006) are wider than the ones Daydream uses with the
        // same shader, and useGroovoWave is set to false explicitly.
        kickFilter2.addStaticAttribute("useGroovoWave", false);

        GLEffectBase snareFilter = new GLEffectBase( mContext,  "shader_ghost", "raw" );
        snareFilter.setDuration(0.3f);
        snareFilter.setReverse(true);
        snareFilter.setAlways(false);
        snareFilter.addStaticAttribute("START_MIX_ALPHA", 0.3F);
        // progress is driven only by this velocity attribute, which uses QuadraticOut
        // interpolation, unlike the QuadraticInOut used by Disko's ghost effect.
        snareFilter.addVelocityAttribute("progress", 0.0f, 1.0f, 0.0f, false, true, GLEffectBase.BMAnimationInterpolation.QuadraticOut, true);
        snareFilter.addStaticAttribute("MAX_SCALE", 2.0f);
        snareFilter.addStaticAttribute("MAX_MIX_ALPHA", 0.5f);

        filterSet.setKickSnareFilter(alwaysFilter,kickFilter2,snareFilter);
        filterSet.setColorFilter(R.drawable.green);
        filterSet.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet()
    {
        GroovoFilterEcho result = new GroovoFilterEcho(mContext);
        setFilterSet(result);
        return result;
    }
}
