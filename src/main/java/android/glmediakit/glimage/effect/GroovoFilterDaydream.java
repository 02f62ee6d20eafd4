/*
 * Effect set with one reversed channel-offset filter on beats, lasting 0.2, over a color lookup
 * drawable. The filter takes the first slot of setKickSnareFilter and the other two stay null.
 * cloneFilterSet builds a new instance and applies setFilterSet to it again.
 */
package android.glmediakit.glimage.effect;

import android.content.Context;
import android.glmediakit.R;

public class GroovoFilterDaydream extends BMGroovoFilterSet {
    public GroovoFilterDaydream(Context context) {
        super(context);
        name = "Daydream";
        filterId = 35;
        iconName = "dreamy";
        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet pFilterSet) {
        GLEffectBase kickFilter = new GLEffectBase(mContext, "color_channel_offset_fft", "raw");
        kickFilter.setDuration(0.2f);
        kickFilter.setAlways(false);
        kickFilter.setReverse(true);
        // Static zeros are declared for all three channels before velocity ranges are added for
        // red and blue only.
        kickFilter.addStaticAttribute("offset_r", 0.0f);
        kickFilter.addStaticAttribute("offset_g", 0.0f);
        kickFilter.addStaticAttribute("offset_b", 0.0f);
        // Red ranges from -0.003 to -0.004 and blue from 0.004 to 0.005, so the two channels
        // offset with opposite signs while green keeps its static zero.
        kickFilter.addVelocityAttribute("offset_r", -0.003f, -0.004f, 0.0f);
        kickFilter.addVelocityAttribute("offset_b", 0.004f, 0.005f, 0.0f);
        kickFilter.addStaticAttribute("customIntensity", 50.0f);

        pFilterSet.setColorFilter(R.drawable.pinky);

        pFilterSet.setKickSnareFilter(kickFilter, null, null);

        pFilterSet.updateFilterSet();

    }

    public BMGroovoFilterSet cloneFilterSet() {
        GroovoFilterDaydream filterSet = new GroovoFilterDaydream(mContext);
        setFilterSet(filterSet);

        return filterSet;
    }

}
