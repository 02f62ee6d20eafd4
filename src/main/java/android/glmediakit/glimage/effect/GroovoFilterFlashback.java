/*
 * Effect set that reacts only to beats: a zx_spectrum pass goes in the first slot of
 * setKickSnareFilter and a pixelation pass in the second, both reversed and lasting 0.05, over a
 * color lookup drawable. cloneFilterSet builds a new instance and applies setFilterSet to it
 * again.
 */
package android.glmediakit.glimage.effect;

import android.content.Context;
import android.glmediakit.R;

public class GroovoFilterFlashback extends BMGroovoFilterSet {
    public GroovoFilterFlashback(Context context) {
        super(context);
        filterId = 45;
        name = "Flashback";
        iconName = "flashback";
        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet pFilterSet) {
        GLEffectBase kickFilter = new GLEffectBase(mContext, "zx_spectrum", "raw");
        kickFilter.setDuration(0.05f);
        kickFilter.setReverse(true);
        kickFilter.setAlways(false);
        // 1.72 here and 5.0 below are double literals, unlike the float literals used in the other
        // sets.
        kickFilter.addStaticAttribute("LOWREZ", 1.72);

        GLEffectBase snareFilter = new GLEffectBase(mContext, "shader_pixelated", "raw");
        snareFilter.setDuration(0.05f);
        snareFilter.setReverse(true);
        snareFilter.setAlways(false);
        snareFilter.addStaticAttribute("intensity", 5.0);

        // Only the third slot is left null.
        pFilterSet.setKickSnareFilter(kickFilter, snareFilter, null);

        pFilterSet.setColorFilter(R.drawable.purple);

        pFilterSet.updateFilterSet();

    }

    public BMGroovoFilterSet cloneFilterSet() {
        GroovoFilterFlashback filterSet = new GroovoFilterFlashback(mContext);
        setFilterSet(filterSet);

        return filterSet;
    }

}
