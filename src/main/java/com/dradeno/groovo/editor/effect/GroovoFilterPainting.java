/*
 * Builds filter set 49, "Painting", from two effects and no color or overlay filter. A
 * GroovoFilterDocumentCleaner flagged always goes to setAlwaysFilter. A 0.2 duration old_vhs_es
 * effect, not always on and fed the noise_256 texture, is the only kick-snare argument.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.GLEffectBase;
import android.opengl.GLES20;

import com.dradeno.groovo.R;
import com.dradeno.groovo.editor.effectgroup.GroovoFilterDocumentCleaner;

public class GroovoFilterPainting extends BMGroovoFilterSet{

    public GroovoFilterPainting(Context ctx) {
        super(ctx);
        filterId = 49;
        name = "Painting";
        iconName = "painting";
        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet set)
    {
        GroovoFilterDocumentCleaner dc = new GroovoFilterDocumentCleaner(mContext);
        // setAlways(true) is called on the cleaner even though it is also handed to
        // setAlwaysFilter below.
        dc.setAlways(true);

        GLEffectBase buzz = new GLEffectBase(mContext, "old_vhs_es", "raw");
        // Same texture and GL arguments as in GroovoFilterLimetree, but this effect gets no
        // attributes and is not reversed.
        buzz.setSecondInputResource(R.drawable.noise_256, GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_REPEAT);
        buzz.setDuration(0.2f);
        buzz.setAlways(false);

        set.setAlwaysFilter(dc);
        set.setKickSnareFilter(buzz, null, null);
        set.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet()
    {
        // The constructor already configured the copy, so setFilterSet builds both effects a
        // second time on it.
        BMGroovoFilterSet ret = new GroovoFilterPainting(mContext);
        setFilterSet(ret);
        return ret;
    }

}
