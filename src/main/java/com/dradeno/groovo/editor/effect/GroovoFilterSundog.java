/*
 * Defines the "Sundog" filter set, id 54, built without any GLEffectBase: the spring4_gradient
 * overlay passed with the value 4, plus the spring4 colour table. The constructor and
 * cloneFilterSet both configure their set through setFilterSet.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;

import com.dradeno.groovo.R;

public class GroovoFilterSundog extends BMGroovoFilterSet {

	public GroovoFilterSundog(Context context) {
		super(context);

		filterId = 54;
		name = "Sundog"; // Effect name
		iconName = "sundog"; // Effect icon id image name

		setFilterSet(this);
	}

	/**
	 * No shader effects are created, so this method only assigns drawable resources before
	 * updateFilterSet.
	 */
	private void setFilterSet(BMGroovoFilterSet filterSet) {

		filterSet.setOverlayFilter(R.drawable.spring4_gradient,4);
		filterSet.setColorFilter(R.drawable.spring4);
		filterSet.updateFilterSet();

	}

	@Override
	public BMGroovoFilterSet cloneFilterSet() {
		BMGroovoFilterSet dstEffect = new GroovoFilterSundog(mContext);
		setFilterSet(dstEffect);
		return dstEffect;
	}

}
