/*
 * Effect set pairing a distorted-TV filter, installed as the always filter, with a half-unit video
 * glitch in the first beat slot, over a color lookup drawable. cloneFilterSet builds a new
 * instance and applies setFilterSet to it again.
 */
package android.glmediakit.glimage.effect;

import android.content.Context;
import android.glmediakit.R;

public class GroovoFilterCRTTV extends BMGroovoFilterSet {
    public GroovoFilterCRTTV(Context context) {
        super(context);
        name = "CRT TV";
        filterId = 30;
        iconName = "crt_tv";
        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet pFilterSet) {
        // setAlways is not called on this filter, so it keeps GLEffectBase's default flag;
        // setAlwaysFilter is what installs it.
        GLEffectBase alwaysFilter = new GLEffectBase(mContext, "distorted_tv_es", "raw");
        alwaysFilter.addStaticAttribute("vertMovementOpt", 0.03f);
        alwaysFilter.addStaticAttribute("bottomStaticOpt",0.5f);
        alwaysFilter.addStaticAttribute("rgbOffsetOpt", 0.5f);
        alwaysFilter.addStaticAttribute("horzFuzzOpt", 0.3f);

        GLEffectBase kickFilter = new GLEffectBase(mContext, "video_glitch_es", "raw");
        kickFilter.addStaticAttribute("color", 0.0f);
        kickFilter.addStaticAttribute("glitchy", 1.0f);
        kickFilter.setAlways(false);
        // Half a unit, longer than the 0.2 used in several other sets here.
        kickFilter.setDuration(0.5f);

        pFilterSet.setAlwaysFilter(alwaysFilter);
        // Only the first slot is filled.
        pFilterSet.setKickSnareFilter(kickFilter, null, null);
        pFilterSet.setColorFilter(R.drawable.blue);

        pFilterSet.updateFilterSet();

    }

    public BMGroovoFilterSet cloneFilterSet() {
        GroovoFilterCRTTV filterSet = new GroovoFilterCRTTV(mContext);
        setFilterSet(filterSet);

        return filterSet;
    }

}
