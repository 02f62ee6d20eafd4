/*
 * Configures filter set 34 from a color filter image, an always-on "mpegartifacts_es" shader
 * reading noise_64, and a beat-triggered "emix_es" shader reading noise_256. The constructor and
 * cloneFilterSet both go through setFilterSet, which builds new effect objects for whichever set
 * it is given and calls updateFilterSet last.
 */
package android.glmediakit.glimage.effect;

import android.content.Context;
import android.glmediakit.R;
import android.opengl.GLES20;

public class GroovoFilterGlitche extends BMGroovoFilterSet {

    public GroovoFilterGlitche(Context context) {
        super(context);
        filterId = 34;
        name = "Glitche";
        iconName = "glitche";
        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet filterSet) {
        GLEffectBase kickSnareFilter = new GLEffectBase(mContext, "emix_es", "raw");
        // The three GLES20 constants give the noise texture a mipmapped minification mode, linear
        // filtering and repeat wrapping.
        kickSnareFilter.setSecondInputResource(R.drawable.noise_256, GLES20.GL_LINEAR_MIPMAP_NEAREST, GLES20.GL_LINEAR, GLES20.GL_REPEAT);
        kickSnareFilter.setAlways(false);
        kickSnareFilter.setReverse(true);
        kickSnareFilter.setDuration(0.2f);
        kickSnareFilter.addStaticAttribute("blockCtrl", 0.0f);
        kickSnareFilter.addStaticAttribute("blockSize", 15.0f);
        kickSnareFilter.addStaticAttribute("strength", 0.0f);
        // "strength" starts at 0.0 as a static value, and its velocity entry passes 0.25 twice,
        // with 0.0 as the third value to match that static start.
        kickSnareFilter.addVelocityAttribute("strength", 0.25f, 0.25f, 0.0f);

        GLEffectBase alwaysFilter = new GLEffectBase(mContext, "mpegartifacts_es", "raw");
        alwaysFilter.setSecondInputResource(R.drawable.noise_64, GLES20.GL_LINEAR_MIPMAP_NEAREST, GLES20.GL_LINEAR, GLES20.GL_REPEAT);
        alwaysFilter.setAlways(true);

        filterSet.setColorFilter(R.drawable.blue);
        filterSet.setKickSnareFilter(kickSnareFilter, null, null);
        filterSet.setAlwaysFilter(alwaysFilter);
        filterSet.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet() {
        BMGroovoFilterSet res = new GroovoFilterGlitche(mContext);
        setFilterSet(res);
        return res;
    }


}
