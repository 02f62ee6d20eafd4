/*
 * Configures a filter set from one beat-triggered "old_vhs_es" shader that reads noise_256, the
 * spring1_gradient overlay with mode argument 4, and the spring1 color filter image. Name, icon
 * name and isNew are assigned inside setFilterSet, so they are written to whichever set is being
 * configured, clones included.
 */
package android.glmediakit.glimage.effect;

import android.content.Context;
import android.glmediakit.R;
import android.opengl.GLES20;

public class GroovoFilterLimetree extends BMGroovoFilterSet {

    public GroovoFilterLimetree(Context context) {
        super(context);
        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet filterSet) {
        BMGroovoFilterSetFilter kickSnareFilter1 = new GLEffectBase(mContext, "old_vhs_es", "raw");
        kickSnareFilter1.setSecondInputResource(R.drawable.noise_256, GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_REPEAT);
        kickSnareFilter1.setDuration(0.2f);
        kickSnareFilter1.setAlways(false);
        kickSnareFilter1.setReverse(true);
        // 0.5 is a double literal, so Java binds it to an addStaticAttribute overload that accepts
        // a double. The velocity entry for the same name then passes 0.3, 0.7 and 0.3.
        kickSnareFilter1.addStaticAttribute("attr1", 0.5);
        kickSnareFilter1.addVelocityAttribute("attr1", 0.3f, 0.7f, 0.3f);

        filterSet.name = "Limetree";
        filterSet.iconName = "limetree";
        filterSet.setKickSnareFilter(kickSnareFilter1, null, null);
        filterSet.setOverlayFilter(R.drawable.spring1_gradient, 4);
        filterSet.setColorFilter(R.drawable.spring1);
        filterSet.isNew = true;
        filterSet.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet() {
        BMGroovoFilterSet res = new GroovoFilterLimetree(mContext);
        setFilterSet(res);
        return res;
    }
}
