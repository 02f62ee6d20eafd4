/*
 * Builds filter set 55, "Mellower", with no effects at all. setFilterSet sets only the
 * spring5_gradient overlay with 4 and the spring5 color filter, marks the set isNew, then calls
 * updateFilterSet.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;

import com.dradeno.groovo.R;

public class GroovoFilterMellower extends BMGroovoFilterSet {

    public GroovoFilterMellower(Context ctx) {
        super(ctx);
        name = "Mellower";
        iconName = "mellower";
        filterId = 55;
        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet set)
    {
        set.setOverlayFilter(R.drawable.spring5_gradient, 4);
        set.setColorFilter(R.drawable.spring5);
        set.isNew = true;
        set.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet() {
        // The constructor already configured the copy; setFilterSet repeats the same setters on
        // it.
        BMGroovoFilterSet ret = new GroovoFilterMellower(mContext);
        setFilterSet(ret);
        return ret;
    }

}
