/*
 * Configures filter set 10 over the pinky color filter image. An always-on "hue" shader takes the
 * first kick slot and a "shader_ghost" effect with a 0.3 duration takes the second.
 */
package android.glmediakit.glimage.effect;

import android.content.Context;
import android.glmediakit.R;

public class GroovoFilterVibey extends BMGroovoFilterSet {

    public GroovoFilterVibey(Context context) {
        super(context);
        filterId = 10;
        name = "Vibey";
        iconName = "vibey";

        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet filterSet) {
        GLEffectBase alwaysFilter = new GLEffectBase(mContext, "hue", "raw");
        alwaysFilter.setAlways(true);
        alwaysFilter.setReverse(false);

        // The last argument is the int literal 0, which Java widens to the parameter's numeric
        // type.
        alwaysFilter.addVelocityAttribute("hue", 0.0f, 0.5f, 0);

        GLEffectBase kickSnareFilter = new GLEffectBase(mContext, "shader_ghost", "raw");
        kickSnareFilter.setDuration(0.3f);
        kickSnareFilter.setAlways(false);
        kickSnareFilter.setReverse(true);
        kickSnareFilter.addStaticAttribute("START_MIX_ALPHA", 0.3);
        // This call uses the longer addVelocityAttribute overload, which adds two boolean flags,
        // the QuadraticInOut interpolation and a final boolean. "progress" has no static value of
        // its own.
        kickSnareFilter.addVelocityAttribute("progress", 0.0f, 1.0f, 0, false, true, GLEffectBase.BMAnimationInterpolation.QuadraticInOut, true);

        filterSet.setKickSnareFilter(alwaysFilter, kickSnareFilter,null);
        filterSet.setColorFilter(R.drawable.pinky);
        filterSet.updateFilterSet();
    }


    @Override
    public BMGroovoFilterSet cloneFilterSet() {
        BMGroovoFilterSet res = new GroovoFilterVibey(mContext);
        setFilterSet(res);
        return res;
    }
}
