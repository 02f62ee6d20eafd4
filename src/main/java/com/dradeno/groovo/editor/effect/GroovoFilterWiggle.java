/*
 * Defines the "Wiggle" filter set, id 98: one always filter from the Shader_day4_1_glitch shader
 * with glitchMinimizer 9.0, over the lut_portrait1 colour table. The constructor and
 * cloneFilterSet both configure their set through setFilterSet.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.GLEffectBase;

import com.dradeno.groovo.R;

public class GroovoFilterWiggle extends BMGroovoFilterSet {

	public GroovoFilterWiggle(Context context) {
		super(context);

		filterId = 98;
		name = "Wiggle"; // Effect name
		iconName = "wiggle"; // Effect icon id image name

		setFilterSet(this);
	}

	/**
	 * Shader, source folder and attribute match GroovoFilterTest; only the colour table differs.
	 */
	private void setFilterSet(BMGroovoFilterSet filterSet) {

		GLEffectBase effect = new GLEffectBase(mContext,"Shader_day4_1_glitch","filter_new");
		effect.addStaticAttribute("glitchMinimizer",9.0f);

		filterSet.setAlwaysFilter(effect);
		filterSet.setColorFilter(R.drawable.lut_portrait1);
		filterSet.updateFilterSet();

	}

	@Override
	public BMGroovoFilterSet cloneFilterSet() {
		BMGroovoFilterSet dstEffect = new GroovoFilterWiggle(mContext);
		setFilterSet(dstEffect);
		return dstEffect;
	}

}
