/*
 * Effect set with an always-on block-noise filter reading a 256-size repeating noise texture, plus
 * a half-unit glow on beats, over a color lookup drawable. The noise filter goes in the first slot
 * of setKickSnareFilter and the glow in the third. cloneFilterSet reapplies the configuration to a
 * new instance.
 */
package android.glmediakit.glimage.effect;

import android.content.Context;
import android.glmediakit.R;
import android.opengl.GLES20;

public class GroovoFilterCascade extends BMGroovoFilterSet {
    public GroovoFilterCascade(Context context) {
        super(context);
        name = "Cascade";
        filterId = 1;
        iconName = "cascade";
        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet pFilterSet) {
        GLEffectBase alwaysFilter = new GLEffectBase(mContext, "emix_es", "raw");
        // Repeat wrap lets the noise tile across the frame.
        alwaysFilter.setSecondInputResource(R.drawable.noise_256, GLES20.GL_LINEAR_MIPMAP_NEAREST, GLES20.GL_LINEAR, GLES20.GL_REPEAT);
        alwaysFilter.setAlways(true);
        alwaysFilter.addStaticAttribute("blockCtrl", 0.05f);
        alwaysFilter.addStaticAttribute("blockSize", 40.0f);

        GLEffectBase kickFilter = new GLEffectBase(mContext, "color_glow_es", "raw");
        kickFilter.setDuration(0.5f);
        kickFilter.setAlways(false);
        // An int literal, while every other attribute in this set is a float.
        kickFilter.addStaticAttribute("glowType", 1);

        pFilterSet.setColorFilter(R.drawable.a6);

        // The second slot is left null.
        pFilterSet.setKickSnareFilter(alwaysFilter, null, kickFilter);

        pFilterSet.updateFilterSet();
    }

    public BMGroovoFilterSet cloneFilterSet() {
        GroovoFilterCascade filterSet = new GroovoFilterCascade(mContext);
        setFilterSet(filterSet);

        return filterSet;
    }

}
