/*
 * Effect set with an always-on RGB glitch filter and a 0.2-duration VHS filter on beats, over a
 * color lookup drawable. The constructor builds and installs these filters inline, and
 * setFilterSet repeats the same steps on the set passed to it. cloneFilterSet calls setFilterSet
 * on an instance its constructor has already set up. The two sequences hold identical values, so a
 * change to one must be copied to the other.
 */
package android.glmediakit.glimage.effect;

import android.content.Context;
import android.glmediakit.R;

public class GroovoFilterCathode extends BMGroovoFilterSet {
    public GroovoFilterCathode(Context context) {
        super(context);
        GLEffectBase alwaysFilter = new GLEffectBase(context, "shader_glitch_ios_rgb", "raw");
        alwaysFilter.addStaticAttribute("offsetStrength", -0.03f);
        alwaysFilter.addStaticAttribute("var1", 0.2f);
        alwaysFilter.addStaticAttribute("shiftR", 0.0f);
        alwaysFilter.addStaticAttribute("shiftG", 0.0f);
        alwaysFilter.addStaticAttribute("shiftB", 0.0f);
        // Boolean attributes are passed here alongside the float ones.
        alwaysFilter.addStaticAttribute("manualMode", false);

        GLEffectBase kickFilter = new GLEffectBase(context, "crappy_vhs_es", "raw");
        kickFilter.setAlways(false);
        kickFilter.setDuration(0.2f);
        kickFilter.addStaticAttribute("enableWhiteline", false);
        kickFilter.addStaticAttribute("color", 1.0f);


        // Added after the kick filter is built but still before setAlwaysFilter receives the
        // filter.
        alwaysFilter.addStaticAttribute("enableNoise", true);

        setAlwaysFilter(alwaysFilter);
        setColorFilter(R.drawable.positive);
        // The kick filter takes the first slot; the other two are null.
        setKickSnareFilter(kickFilter, null, null);


        updateFilterSet();
    }

    /**
     * Same values as the constructor, applied to the given set rather than to this one.
     */
    private void setFilterSet(BMGroovoFilterSet pFilterSet) {
        GLEffectBase alwaysFilter = new GLEffectBase(mContext, "shader_glitch_ios_rgb", "raw");
        alwaysFilter.addStaticAttribute("offsetStrength", -0.03f);
        alwaysFilter.addStaticAttribute("var1", 0.2f);
        alwaysFilter.addStaticAttribute("shiftR", 0.0f);
        alwaysFilter.addStaticAttribute("shiftG", 0.0f);
        alwaysFilter.addStaticAttribute("shiftB", 0.0f);
        alwaysFilter.addStaticAttribute("manualMode", false);

        GLEffectBase kickFilter = new GLEffectBase(mContext, "crappy_vhs_es", "raw");
        kickFilter.setAlways(false);
        kickFilter.setDuration(0.2f);
        kickFilter.addStaticAttribute("enableWhiteline", false);
        kickFilter.addStaticAttribute("color", 1.0f);


        alwaysFilter.addStaticAttribute("enableNoise", true);

        pFilterSet.setAlwaysFilter(alwaysFilter);
        pFilterSet.setColorFilter(R.drawable.positive);
        pFilterSet.setKickSnareFilter(kickFilter, null, null);


        pFilterSet.updateFilterSet();
    }

    public BMGroovoFilterSet cloneFilterSet() {
        GroovoFilterCathode filterSet = new GroovoFilterCathode(mContext);
        setFilterSet(filterSet);

        return filterSet;
    }


}
