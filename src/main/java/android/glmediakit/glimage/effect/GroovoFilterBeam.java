/*
 * Effect set with a single beat filter, a 0.2-duration pass that is not always on, placed in the
 * first slot of setKickSnareFilter over a color lookup drawable. cloneFilterSet builds a new
 * instance and reapplies this configuration.
 */
package android.glmediakit.glimage.effect;

import android.content.Context;
import android.glmediakit.R;

public class GroovoFilterBeam extends BMGroovoFilterSet {
    public GroovoFilterBeam(Context context) {
        super(context);
        name = "Beam";
        filterId = 15;
        iconName = "beam";

        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet pFilterSet) {
        GLEffectBase kickFilter = new GLEffectBase(mContext, "evil_britney_es", "raw");
        kickFilter.setAlways(false);
        kickFilter.setDuration(0.2f);
        kickFilter.addStaticAttribute("attr1", 1.0f);
        kickFilter.addStaticAttribute("color", 0.0f);

        pFilterSet.setColorFilter(R.drawable.hb2);

        // The second and third slots are left null.
        pFilterSet.setKickSnareFilter(kickFilter, null, null);

        pFilterSet.updateFilterSet();

    }

    public BMGroovoFilterSet cloneFilterSet() {
        GroovoFilterBeam filterSet = new GroovoFilterBeam(mContext);
        setFilterSet(filterSet);

        return filterSet;
    }

}
