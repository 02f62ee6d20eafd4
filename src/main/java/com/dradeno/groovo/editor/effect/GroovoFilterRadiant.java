/*
 * Defines the "Radiant" filter set, id 102: one always filter built from the Psychedelic_Ghost_es
 * shader with a fixed strength of 0.7, over the lut_mono4 colour table. The constructor fills in
 * id, name and icon, then configures itself through setFilterSet, and cloneFilterSet returns a
 * freshly built instance.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.GLEffectBase;

import com.dradeno.groovo.R;

public class GroovoFilterRadiant extends BMGroovoFilterSet {

	public GroovoFilterRadiant(Context context) {
		super(context);

		filterId = 102;
		name = "Radiant"; // Effect name
		iconName = "radiant"; // Effect icon id image name

		setFilterSet(this);
	}

	/**
	 * Each call creates a new effect object, so a clone never holds the same effect instance as
	 * the set it came from; updateFilterSet comes last, after both filters are assigned.
	 */
	private void setFilterSet(BMGroovoFilterSet filterSet) {
		GLEffectBase effect = new GLEffectBase(mContext, "Psychedelic_Ghost_es", "filter_new");
		effect.addStaticAttribute("strength",0.7f);

		filterSet.setAlwaysFilter(effect);
		filterSet.setColorFilter(R.drawable.lut_mono4);
		filterSet.updateFilterSet();
	}

	@Override
	public BMGroovoFilterSet cloneFilterSet() {
		// The new set's constructor has already run setFilterSet on itself; the next line applies
		// it again with new effect objects.
		BMGroovoFilterSet dstEffect = new GroovoFilterRadiant(mContext);
		setFilterSet(dstEffect);
		return dstEffect;
	}

}
