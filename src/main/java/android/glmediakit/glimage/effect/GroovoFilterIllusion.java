/*
 * Configures filter set 5 from the c1 color filter image and two shaders, "hsv_rainbow_es" marked
 * always-on and "simple_wobble_es" with a 0.2 duration, both handed to setKickSnareFilter.
 */
package android.glmediakit.glimage.effect;

import android.content.Context;
import android.glmediakit.R;

public class GroovoFilterIllusion extends BMGroovoFilterSet {

    public GroovoFilterIllusion(Context context) {
        super(context);
        filterId = 5;
        name = "Illusion";
        iconName = "illusion";
        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet filterSet) {
        GLEffectBase alwaysFilter = new GLEffectBase(mContext, "hsv_rainbow_es", "raw");
        alwaysFilter.setAlways(true);
        // "color" has a velocity entry but no static value, and its third argument, 0.3, equals
        // its first.
        alwaysFilter.addVelocityAttribute("color", 0.3f, 1.0f, 0.3f);

        GLEffectBase kickSnareFilter = new GLEffectBase(mContext, "simple_wobble_es", "raw");
        kickSnareFilter.setDuration(0.2f);
        kickSnareFilter.addStaticAttribute("wobble", 1.0f);

        // Slot order is fixed: the always-on hue shader goes first, the wobble second, and the
        // third slot stays null.
        filterSet.setKickSnareFilter(alwaysFilter, kickSnareFilter,null);
        filterSet.setColorFilter(R.drawable.c1);
        filterSet.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet() {
        BMGroovoFilterSet res = new GroovoFilterIllusion(mContext);
        setFilterSet(res);
        return res;
    }


}
