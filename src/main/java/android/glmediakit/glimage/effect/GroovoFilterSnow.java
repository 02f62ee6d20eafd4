/*
 * Configures filter set 38 with no beat-triggered filter. A single "shader_snow_ios" effect serves
 * as the always filter over the clean color filter image, and static attributes alone set its
 * behavior.
 */
package android.glmediakit.glimage.effect;

import android.content.Context;
import android.glmediakit.R;

public class GroovoFilterSnow extends BMGroovoFilterSet {

    public GroovoFilterSnow(Context context) {
        super(context);
        filterId = 38;
        name = "Snow";
        iconName = "snow";

        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet filterSet) {
        // This effect never calls setAlways; it is attached to the set only through
        // setAlwaysFilter below.
        GLEffectBase snowFilter = new GLEffectBase(mContext, "shader_snow_ios", "raw");
        snowFilter.addStaticAttribute("snowDepth", 1.6f);
        snowFilter.addStaticAttribute("snowSize", 10.0f);
        snowFilter.addStaticAttribute("n",3.0f);
        snowFilter.addStaticAttribute("attr_1", 0.55f);
        snowFilter.addStaticAttribute("attr_3", 0.3f);
        snowFilter.addStaticAttribute("attr_6", 4.0f);
        // snowMode is a boolean, so this call binds to an addStaticAttribute overload that accepts
        // a boolean rather than a float.
        snowFilter.addStaticAttribute("snowMode",true);
        snowFilter.addStaticAttribute("attr_2", 0.5f);
        snowFilter.addStaticAttribute("attr_4", 0.5f);

        snowFilter.addStaticAttribute("attr_5", 0.5f);
        snowFilter.addStaticAttribute("attr_7", 0.0f);
        snowFilter.addStaticAttribute("attr_8", 1.0f);
        snowFilter.addStaticAttribute("attr_9", 0.5f);

        filterSet.setColorFilter(R.drawable.clean);
        filterSet.setAlwaysFilter(snowFilter);
        filterSet.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet() {
        BMGroovoFilterSet res = new GroovoFilterSnow(mContext);
        setFilterSet(res);
        return res;
    }
}
