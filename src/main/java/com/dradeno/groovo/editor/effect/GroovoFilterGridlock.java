/*
 * Builds a filter set whose only effect is quad_tree_4, passed as the first setKickSnareFilter
 * argument, with no color filter set. The constructor and cloneFilterSet both call setFilterSet.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.GLEffectBase;

public class GroovoFilterGridlock extends BMGroovoFilterSet{
    public GroovoFilterGridlock(Context context)
    {
        super(context);

        filterId = 54;
        name = "sundog";
        iconName = "sundog";

        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet filterSet)
    {
        GLEffectBase kickFilter2 = new GLEffectBase(mContext, "quad_tree_4", "raw");
        kickFilter2.setAlways(false);
        kickFilter2.setDuration(0.2f);

        // blockSize has no static value, only a velocity range from 0.5 to 1.0 whose last argument
        // is 0.5.
        kickFilter2.addVelocityAttribute("blockSize", 0.5f, 1.0f, 0.5f);
        filterSet.setKickSnareFilter(kickFilter2, null, null);
        filterSet.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet()
    {
        GroovoFilterGridlock result = new GroovoFilterGridlock(mContext);
        setFilterSet(result);
        return result;
    }
}
