/*
 * Effect set with a constant distorted-TV pass and a short sine-wave glitch, drawn over a color
 * lookup drawable. name, filterId and iconName are set before setFilterSet builds the filters.
 * cloneFilterSet creates a new instance and applies setFilterSet to it again.
 */
package android.glmediakit.glimage.effect;

import android.content.Context;
import android.glmediakit.R;

public class GroovoFilterAmnesia extends BMGroovoFilterSet {
    public GroovoFilterAmnesia(Context context) {
        super(context);
        name = "Amnesia";
        filterId = 2;
        iconName = "amnesia";
        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet pFilterSet) {
        GLEffectBase alwaysFilter = new GLEffectBase(mContext, "distorted_tv_es", "raw");
        alwaysFilter.setAlways(true);
        alwaysFilter.addStaticAttribute("vertMovementOpt", 0.0f);
        alwaysFilter.addStaticAttribute("bottomStaticOpt", 0.3f);
        alwaysFilter.addStaticAttribute("rgbOffsetOpt", 0.25f);
        alwaysFilter.addStaticAttribute("horzFuzzOpt", 0.2f);

        GLEffectBase kickFilter = new GLEffectBase(mContext, "sinwave_glitch_es", "raw");
        // Lasts 0.2 and is not always on, unlike the distorted-TV filter above.
        kickFilter.setDuration(0.2f);
        kickFilter.setAlways(false);
        kickFilter.addStaticAttribute("power", 0.4f);
        kickFilter.addStaticAttribute("speed", 0.6f);
        kickFilter.addStaticAttribute("spread", 1.0f);

        pFilterSet.setColorFilter(R.drawable.hb2);

        // Always-on filter in the first slot, nothing in the second, the glitch in the third.
        pFilterSet.setKickSnareFilter(alwaysFilter, null, kickFilter);

        pFilterSet.updateFilterSet();
    }

    public BMGroovoFilterSet cloneFilterSet() {
        GroovoFilterAmnesia filterSet = new GroovoFilterAmnesia(mContext);
        setFilterSet(filterSet);

        return filterSet;
    }

}
