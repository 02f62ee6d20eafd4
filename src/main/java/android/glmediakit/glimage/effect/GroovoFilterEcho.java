/*
 * Effect set whose three filters all go to setKickSnareFilter: an always-on mirror pass first, a
 * reversed 0.2-duration channel-offset pass second and a reversed 0.3-duration ghost pass third,
 * over a color lookup drawable. cloneFilterSet applies setFilterSet to a new instance again.
 */
package android.glmediakit.glimage.effect;

import android.content.Context;
import android.glmediakit.R;

public class GroovoFilterEcho extends BMGroovoFilterSet {
    public GroovoFilterEcho(Context context) {
        super(context);

        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet pFilterSet) {

        GLEffectBase alwaysFilter = new GLEffectBase(mContext, "shader_mirror_ios", "raw");
        alwaysFilter.setAlways(true);
        alwaysFilter.setReverse(false);
        alwaysFilter.addStaticAttribute("var1", 1.0f);
        // The velocity range has min, max and default all at 1.0, with the toggle flag set.
        alwaysFilter.addVelocityAttribute("var1", 1.0f, 1.0f, 1.0f, true);

        GLEffectBase backgroundFilter = new GLEffectBase(mContext, "color_channel_offset_fft", "raw");
        backgroundFilter.setDuration(0.2f);
        backgroundFilter.setReverse(true);
        backgroundFilter.setAlways(false);
        backgroundFilter.addStaticAttribute("offset_r", 0.0f);
        backgroundFilter.addStaticAttribute("offset_g", 0.0f);
        backgroundFilter.addStaticAttribute("offset_b", 0.0f);
        // Red ranges from -0.002 to -0.006 and blue from 0.002 to 0.006, so the two channels
        // offset with opposite signs.
        backgroundFilter.addVelocityAttribute("offset_r", -0.002f, -0.006f, 0.0f);
        backgroundFilter.addVelocityAttribute("offset_b", 0.002f, 0.006f, 0.0f);
        backgroundFilter.addStaticAttribute("customIntensity", 50.0f);
        backgroundFilter.addStaticAttribute("useGroovoWave", false);

        GLEffectBase kickFilter = new GLEffectBase(mContext, "shader_ghost", "raw");
        kickFilter.setDuration(0.3f);
        kickFilter.setReverse(true);
        kickFilter.setAlways(false);
        kickFilter.addStaticAttribute("START_MIX_ALPHA", 0.3f);
        // progress runs from 0 to 1 starting at 0, not toggled, progressive, with QuadraticOut
        // easing and fixed velocity, in the argument order of the widest overload.
        kickFilter.addVelocityAttribute("progress", 0.0f, 1.0f, 0.0f, false, true, GLEffectBase.BMAnimationInterpolation.QuadraticOut, true);
        kickFilter.addStaticAttribute("MAX_SCALE", 2.0f);
        kickFilter.addStaticAttribute("MAX_MIX_ALPHA", 0.5f);

        pFilterSet.setKickSnareFilter(alwaysFilter, backgroundFilter, kickFilter);

        pFilterSet.setColorFilter(R.drawable.green);

        pFilterSet.updateFilterSet();

    }

    public BMGroovoFilterSet cloneFilterSet() {
        GroovoFilterEcho filterSet = new GroovoFilterEcho(mContext);
        setFilterSet(filterSet);

        return filterSet;
    }
}
