/*
 * Configures filter set 32 from the purple color filter image and one beat-triggered
 * "color_channel_offset_fft" shader with separate red, green and blue offset attributes.
 */
package android.glmediakit.glimage.effect;

import android.content.Context;
import android.glmediakit.R;

public class GroovoFilterQuake extends BMGroovoFilterSet {

    public GroovoFilterQuake(Context context) {
        super(context);
        filterId = 32;
        name = "Quake";
        iconName = "migraine";
        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet filterSet) {
        GLEffectBase quakeFilter = new GLEffectBase(mContext, "color_channel_offset_fft", "raw");
        quakeFilter.setDuration(0.2f);
        quakeFilter.setAlways(false);
        quakeFilter.setReverse(true);
        quakeFilter.addStaticAttribute("offset_r", 0.0f);
        quakeFilter.addStaticAttribute("offset_g", 0.0f);
        quakeFilter.addStaticAttribute("offset_b", 0.0f);
        // All three offsets start at 0.0. Red's velocity values are +0.003, while green's and
        // blue's are -0.003, so red carries the opposite sign to the other two. Each uses 0.0 as
        // its third value, matching its static start.
        quakeFilter.addVelocityAttribute("offset_r", 0.003f, 0.003f, 0.0f);
        quakeFilter.addVelocityAttribute("offset_g", -0.003f, -0.003f, 0.0f);
        quakeFilter.addVelocityAttribute("offset_b", -0.003f, -0.003f, 0.0f);
        // customIntensity is set only as a static value, 50.0, with no velocity entry.
        quakeFilter.addStaticAttribute("customIntensity", 50.0f);

        filterSet.setColorFilter(R.drawable.purple);
        filterSet.setKickSnareFilter(quakeFilter, null, null);
        filterSet.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet() {
        BMGroovoFilterSet res = new GroovoFilterQuake(mContext);
        setFilterSet(res);
        return res;
    }
}
