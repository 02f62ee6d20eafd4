/*
 * Builds the Gumball filter set without any shader effects. setFilterSet sets only an overlay from
 * spring2_gradient with the integer 5 and color drawable spring2, then calls updateFilterSet. The
 * constructor and cloneFilterSet both apply it.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;

import com.dradeno.groovo.R;

public class GroovoFilterGumball extends BMGroovoFilterSet{
    public GroovoFilterGumball(Context context)
    {
        super(context);

        name = "Gumball";
        iconName = "gumball";
        filterId = 52;

        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet filterSet)
    {
        filterSet.setOverlayFilter( R.drawable.spring2_gradient, 5);
        filterSet.setColorFilter(R.drawable.spring2);
        filterSet.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet()
    {
        GroovoFilterGumball result = new GroovoFilterGumball(mContext);
        setFilterSet(result);
        return result;
    }
}
