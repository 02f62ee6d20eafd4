/*
 * Builds filter set 37, "Pop", from two reversed effects with a 0.2 duration. glitchy_vhs_es, fed
 * a noise_gray texture, fills the first kick-snare slot and chromaticx_aberration_es the third,
 * with the second slot null. old_film is the color filter.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.GLEffectBase;
import android.opengl.GLES20;

import com.dradeno.groovo.R;

public class GroovoFilterPop extends BMGroovoFilterSet{

    public GroovoFilterPop(Context ctx) {
        super(ctx);
        filterId = 37;
        name = "Pop";
        iconName = "pop";
        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet set)
    {

        GLEffectBase buzz = new GLEffectBase(mContext, "glitchy_vhs_es", "raw");
        buzz.setDuration(0.2f);
        buzz.setReverse(true);
        buzz.setAlways(false);
        // GL_LINEAR_MIPMAP_NEAREST is a mipmap filter mode, which sets this texture apart from the
        // noise_256 inputs that pass GL_LINEAR in that position.
        buzz .setSecondInputResource(R.drawable.noise_gray, GLES20.GL_LINEAR_MIPMAP_NEAREST, GLES20.GL_LINEAR, GLES20.GL_REPEAT);
        buzz.addStaticAttribute("color", 0.30f);
        buzz.addStaticAttribute("glitchy", 0.0f);
        // glitchy starts at a static 0.0, and the last velocity argument is also 0.0; the first
        // two are 0.3 and 1.0. color stays at a fixed 0.30.
        buzz.addVelocityAttribute("glitchy", 0.3f, 1.0f, 0.0f);

        GLEffectBase buzzx = new GLEffectBase(mContext, "chromaticx_aberration_es", "raw");
        // buzzx never calls setAlways, so its always flag is whatever GLEffectBase has by default.
        buzzx.setDuration(0.2f);
        buzzx.setReverse(true);
        buzzx.addStaticAttribute("speed", 3.0f);
        buzzx.addStaticAttribute("zoom", 1.0f);
        buzzx.addStaticAttribute("strength", 0.5f);
        buzzx.addVelocityAttribute("strength", 0.5f, 1.0f, 0.5f);
        // The zoom velocity's last argument of 1.0 matches the static zoom above, while its first
        // two arguments, 1.2 and 1.8, are both above it.
        buzzx.addVelocityAttribute("zoom", 1.2f, 1.8f, 1.0f);

        set.setKickSnareFilter(buzz, null, buzzx);
        set.setColorFilter(R.drawable.old_film);
        set.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet()
    {
        // The constructor already configured the copy; this second call rebuilds both effects on
        // it.
        BMGroovoFilterSet ret = new GroovoFilterPop(mContext);
        setFilterSet(ret);
        return ret;
    }
}
