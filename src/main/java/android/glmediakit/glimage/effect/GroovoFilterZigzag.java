/*
 * Configures a filter set from one beat-triggered "slices" shader that reads texture_7 with
 * nearest filtering and repeat wrapping, over the positive color filter image.
 */
package android.glmediakit.glimage.effect;

import android.content.Context;
import android.glmediakit.R;
import android.opengl.GLES20;

public class GroovoFilterZigzag extends BMGroovoFilterSet {

    public GroovoFilterZigzag(Context context) {
        super(context);
        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet filterSet) {
        BMGroovoFilterSetFilter kickSnareFilter = new GLEffectBase(mContext, "slices", "raw");
        kickSnareFilter.setSecondInputResource(R.drawable.texture_7, GLES20.GL_NEAREST, GLES20.GL_NEAREST, GLES20.GL_REPEAT);
        kickSnareFilter.setAlways(false);
        kickSnareFilter.setReverse(true);
        kickSnareFilter.setDuration(0.05f);
        // keep_color is passed as the int 1 rather than a float, so it binds to an overload that
        // accepts an int.
        kickSnareFilter.addStaticAttribute("keep_color", 1);
        kickSnareFilter.addStaticAttribute("fixed_time", 6.0f);
        // "intensity" has only a velocity entry (0.0, 0.2 and int 0), while "intensity2" and the
        // rgb_* values stay fixed. Red's 2.0 is ten times the 0.2 given to green and blue.
        kickSnareFilter.addVelocityAttribute("intensity", 0.0f, 0.2f, 0);
        kickSnareFilter.addStaticAttribute("intensity2", 0.05f);
        kickSnareFilter.addStaticAttribute("rgb_r", 2.0f);
        kickSnareFilter.addStaticAttribute("rgb_g", 0.2f);
        kickSnareFilter.addStaticAttribute("rgb_b", 0.2f);

        filterSet.setKickSnareFilter(kickSnareFilter, null, null);
        filterSet.setColorFilter(R.drawable.positive);
        filterSet.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet() {
        BMGroovoFilterSet res = new GroovoFilterZigzag(mContext);
        setFilterSet(res);
        return res;
    }
}
