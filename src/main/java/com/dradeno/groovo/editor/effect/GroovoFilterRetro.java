/*
 * Defines the "Retro" filter set, id 16: one always filter from the old_video_es shader with
 * blackAndWhite at 0, over the film colour table. The constructor configures the set itself
 * through setFilterSet, and cloneFilterSet repeats that on a new instance.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.GLEffectBase;

import com.dradeno.groovo.R;

public class GroovoFilterRetro extends BMGroovoFilterSet {

	public GroovoFilterRetro(Context context) {
		super(context);

		filterId = 16;
		name = "Retro";
		iconName = "retro";

		setFilterSet(this);
	}

	/**
	 * Here the colour table is assigned before the always filter; updateFilterSet still runs last.
	 */
	private void setFilterSet(BMGroovoFilterSet filterSet) {

		GLEffectBase effect = new GLEffectBase(mContext,"old_video_es", "raw");
		effect.addStaticAttribute("blackAndWhite", 0.f);
		
		filterSet.setColorFilter(R.drawable.film);
		filterSet.setAlwaysFilter(effect);
		filterSet.updateFilterSet();
		
	}

	@Override
	public BMGroovoFilterSet cloneFilterSet() {
		BMGroovoFilterSet dstEffect = new GroovoFilterRetro(mContext);
		setFilterSet(dstEffect);
		return dstEffect;
	}

}
