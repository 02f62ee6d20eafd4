/*
 * Configures filter set 33 from one beat-triggered "chromaticx_aberration_es" shader in the first
 * kick slot, over the blue_2 color filter image.
 */
package android.glmediakit.glimage.effect;

import android.content.Context;
import android.glmediakit.R;

public class GroovoFilterShook extends BMGroovoFilterSet {

    public GroovoFilterShook(Context context) {
        super(context);
        filterId = 33;
        name = "Shook";
        iconName = "shook";
        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet filterSet) {
        GLEffectBase shookFilter = new GLEffectBase(mContext, "chromaticx_aberration_es", "raw");
        shookFilter.setAlways(false);
        shookFilter.setReverse(true);
        shookFilter.setDuration(0.2f);
        shookFilter.addStaticAttribute("strength", 0.15f);
        shookFilter.addStaticAttribute("speed", 2.5f);
        // "strength" starts at 0.15 as a static value, and its velocity entry passes 0.85 and 1.0
        // with 0.15 again as the third value. "speed" stays fixed at 2.5.
        shookFilter.addVelocityAttribute("strength", 0.85f, 1.0f, 0.15f);

        filterSet.setKickSnareFilter(shookFilter, null, null);
        filterSet.setColorFilter(R.drawable.blue_2);
        filterSet.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet() {
        BMGroovoFilterSet res = new GroovoFilterShook(mContext);
        setFilterSet(res);
        return res;
    }
}
