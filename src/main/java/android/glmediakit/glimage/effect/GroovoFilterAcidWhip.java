/*
 * Effect set built from three parts: an always-on scan-line filter that reads a repeating noise
 * texture as its second input, a gradient overlay and a color lookup drawable. The constructor
 * configures the instance itself. cloneFilterSet builds a new instance through the constructor and
 * then applies setFilterSet to it.
 */
package android.glmediakit.glimage.effect;

import android.content.Context;
import android.glmediakit.R;
import android.opengl.GLES20;

public class GroovoFilterAcidWhip extends BMGroovoFilterSet {
    public GroovoFilterAcidWhip(Context context) {
        super(context);
        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet pFilterSet) {
        GLEffectBase alwaysFilter = new GLEffectBase(mContext, "dirty_old_crt_es", "raw");
        // Repeat wrap lets the small noise texture tile across the whole frame.
        alwaysFilter.setSecondInputResource(R.drawable.noise_64, GLES20.GL_LINEAR_MIPMAP_NEAREST, GLES20.GL_LINEAR, GLES20.GL_REPEAT);
        alwaysFilter.setAlways(true);
        alwaysFilter.addStaticAttribute("scanLine", 0.01f);
        alwaysFilter.addStaticAttribute("dirty", 0.0f);
        alwaysFilter.addStaticAttribute("uVignette", 0.0f);
        alwaysFilter.addStaticAttribute("scan_gap", 6.0f);
        alwaysFilter.addStaticAttribute("scan_speed", 1.0f);
        alwaysFilter.addStaticAttribute("scan_param", 4.0f);
        // The filter is fully configured before the set receives it.
        pFilterSet.setAlwaysFilter(alwaysFilter);

        pFilterSet.setOverlayFilter(R.drawable.spring3_gradient, 4);

        pFilterSet.setColorFilter(R.drawable.spring3);
        // Called last, once the always filter, overlay and color filter are all assigned.
        pFilterSet.updateFilterSet();
    }

    public BMGroovoFilterSet cloneFilterSet() {
        GroovoFilterAcidWhip filterSet = new GroovoFilterAcidWhip(mContext);
        setFilterSet(filterSet);

        return filterSet;
    }
}
