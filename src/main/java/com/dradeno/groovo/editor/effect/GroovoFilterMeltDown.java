/*
 * Builds "Melt down" as filter set 24 with icon "fall". Its setFilterSet only calls
 * updateFilterSet, so no effect, color or overlay is configured here. GroovoFilterOnFire uses the
 * same id and icon name.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;

public class GroovoFilterMeltDown extends BMGroovoFilterSet{
    public GroovoFilterMeltDown(Context ctx)
    {
        super(ctx);
        filterId = 24;
        name = "Melt down";
        iconName = "fall";
        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet set)
    {
        set.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet()
    {
        // The copy gets updateFilterSet called twice, once from its constructor and once here.
        BMGroovoFilterSet ret = new GroovoFilterMeltDown(mContext);
        setFilterSet(ret);
        return ret;
    }
}
