/*
 * Builds filter set 42, "Mirror", from a quad_mirror effect that is always on and reversed, with a
 * 0.2 duration. It is passed as the only kick-snare argument. The positive drawable becomes the
 * color filter before updateFilterSet runs.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.GLEffectBase;

import com.dradeno.groovo.R;

public class GroovoFilterMirror extends BMGroovoFilterSet{

    public GroovoFilterMirror(Context ctx) {
        super(ctx);
        filterId = 42;
        name = "Mirror";
        iconName = "mirror";
        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet set)
    {
        GLEffectBase filter = new GLEffectBase(mContext, "quad_mirror", "raw");
        filter.setDuration(0.2f);
        filter.setReverse(true);
        filter.setAlways(true);
        filter.addStaticAttribute("uv1", 0.5f);
        // The static uv2 of 2.0 equals the first and last velocity arguments below; only the
        // middle argument, 4.5, differs. uv1 stays at a fixed 0.5.
        filter.addStaticAttribute("uv2", 2.0f);
        filter.addVelocityAttribute("uv2", 2.0f, 4.5f, 2.0f);

        set.setColorFilter(R.drawable.positive);
        set.setKickSnareFilter(filter, null, null);
        set.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet()
    {
        // The constructor already configured the copy; setFilterSet then runs again on it.
        BMGroovoFilterSet ret = new GroovoFilterMirror(mContext);
        setFilterSet(ret);
        return ret;
    }
}
