/*
 * Configures filter set 28 from a "vhs_pause_es" shader driven by "jitter" and "noise", the
 * old_film color filter image, and the oldfilm_texture overlay with mode argument 3.
 */
package android.glmediakit.glimage.effect;

import android.content.Context;
import android.glmediakit.R;

public class GroovoFilterOldVCR extends BMGroovoFilterSet {

    public GroovoFilterOldVCR(Context context) {
        super(context);
        filterId = 28;
        name = "Old VCR";
        iconName = "old_vcr";
        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet filterSet) {
        GLEffectBase kickSnareFilter = new GLEffectBase(mContext, "vhs_pause_es", "raw");
        kickSnareFilter.setDuration(0.02f);
        kickSnareFilter.setAlways(true);
        kickSnareFilter.setReverse(true);
        // These are double literals, so they bind to an overload that accepts a double. The static
        // values 0.15 and 0.04 come back as the third velocity argument for "jitter" and "noise"
        // below.
        kickSnareFilter.addStaticAttribute("jitter", 0.15);
        kickSnareFilter.addStaticAttribute("noise", 0.04);
        kickSnareFilter.addVelocityAttribute("jitter", 0.2f, 0.8f, 0.15f);
        kickSnareFilter.addVelocityAttribute("noise", 0.1f, 0.35f, 0.04f);

        filterSet.setKickSnareFilter(kickSnareFilter, null, null);
        filterSet.setColorFilter(R.drawable.old_film);
        filterSet.setOverlayFilter(R.drawable.oldfilm_texture, 3);
        filterSet.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet() {
        BMGroovoFilterSet res = new GroovoFilterOldVCR(mContext);
        setFilterSet(res);
        return res;
    }


}
