/*
 * Effect set with only an always-on particle filter and a color lookup drawable, and no beat
 * filters. cloneFilterSet builds a new instance and applies setFilterSet to it again.
 */
package android.glmediakit.glimage.effect;

import android.content.Context;
import android.glmediakit.R;

public class GroovoFilterFairyDust extends BMGroovoFilterSet {
    public GroovoFilterFairyDust(Context context) {
        super(context);
        name = "Fairy Dust";
        filterId = 14;
        iconName = "fairy_dust";
        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet pFilterSet) {
        GLEffectBase alwaysFilter = new GLEffectBase(mContext, "shader_particle_1_ios", "raw");
        alwaysFilter.setDuration(0.02f);
        alwaysFilter.setAlways(true);
        alwaysFilter.addStaticAttribute("PARTICLE_COUNT", 50.0f);
        alwaysFilter.addStaticAttribute("PARTICLE_SIZE", 500.0f);
        alwaysFilter.addStaticAttribute("PARTICLE_SPEED", 9.0f);

        pFilterSet.setColorFilter(R.drawable.pinky);

        // Installed directly as the always filter rather than through setKickSnareFilter.
        pFilterSet.setAlwaysFilter(alwaysFilter);

        pFilterSet.updateFilterSet();

    }

    public BMGroovoFilterSet cloneFilterSet() {
        GroovoFilterFairyDust filterSet = new GroovoFilterFairyDust(mContext);
        setFilterSet(filterSet);

        return filterSet;
    }

}
