/*
 * Builds "On Fire" as filter set 24 with icon "fall", the same id and icon as
 * GroovoFilterMeltDown. Its setFilterSet only calls updateFilterSet, so no effect, color or
 * overlay is configured here.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;

public class GroovoFilterOnFire extends BMGroovoFilterSet{
    public GroovoFilterOnFire(Context ctx)
    {
        super(ctx);
        filterId = 24;
        name = "On Fire";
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
        // The copy gets updateFilterSet twice, once from its constructor and once from this call.
        BMGroovoFilterSet ret = new GroovoFilterOnFire(mContext);
        setFilterSet(ret);
        return ret;
    }
}
