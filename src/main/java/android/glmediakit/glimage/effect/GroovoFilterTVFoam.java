/*
 * Builds two shader effects for each configured set: an always-on "video_glitch_es" and a
 * beat-triggered "shader_wave_2" with a 0.04 duration. It hands both, plus the green color filter
 * image, to the set and calls updateFilterSet last.
 */
package android.glmediakit.glimage.effect;

import android.content.Context;
import android.glmediakit.R;

/**
 * Filter set with id 46 applying "video_glitch_es" as its always filter over a green color filter,
 * with a wave on each kick.
 */
public class GroovoFilterTVFoam extends BMGroovoFilterSet {

    public GroovoFilterTVFoam(Context context) {
        super(context);
        filterId = 46;
        name = "TV Foam";
        iconName = "tv_foam";
        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet filterSet) {
        GLEffectBase alwaysFilter = new GLEffectBase(mContext, "video_glitch_es", "raw");
        alwaysFilter.setAlways(true);

        GLEffectBase kickSnareFilter1 = new GLEffectBase(mContext, "shader_wave_2", "raw");
        kickSnareFilter1.setDuration(0.04f);
        kickSnareFilter1.setReverse(true);
        kickSnareFilter1.setAlways(false);
        kickSnareFilter1.addStaticAttribute("violence", 0.01f);
        // "levelOfExtreme" starts at 3.2, and its velocity entry passes 3.2, 20.0 and 3.2.
        // "violence" stays fixed at 0.01 with no velocity entry.
        kickSnareFilter1.addStaticAttribute("levelOfExtreme", 3.2f);
        kickSnareFilter1.addVelocityAttribute("levelOfExtreme", 3.2f, 20.0f, 3.2f);
        filterSet.setAlwaysFilter(alwaysFilter);
        filterSet.setKickSnareFilter(kickSnareFilter1, null, null);
        filterSet.setColorFilter(R.drawable.green);
        filterSet.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet() {
        BMGroovoFilterSet res = new GroovoFilterTVFoam(mContext);
        setFilterSet(res);
        return res;
    }
}
