/*
 * Builds the Glow filter set from a single color_glow_es effect passed to setAlwaysFilter. No
 * attributes, color filter, or kick and snare effects are set here. The constructor and
 * cloneFilterSet both apply it through setFilterSet.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.GLEffectBase;

public class GroovoFilterGlow extends BMGroovoFilterSet{
    public GroovoFilterGlow(Context context)
    {
        super(context);

        filterId = 27;
        name = "Glow";
        iconName = "glow";

        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet filterSet)
    {
        GLEffectBase alwaysFilter = new GLEffectBase(mContext, "color_glow_es", "raw");
        filterSet.setAlwaysFilter(alwaysFilter);
        filterSet.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet()
    {
        GroovoFilterGlow result = new GroovoFilterGlow(mContext);
        setFilterSet(result);
        return result;
    }
}
