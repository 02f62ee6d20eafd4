/*
 * Defines the "Rave" filter set, id 44: one always filter from the hotline_miami shader with both
 * distortion sizes at zero and speed 10, over the pretty colour table. The constructor sets name,
 * icon and id before calling setFilterSet on itself, and cloneFilterSet builds a new instance the
 * same way.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.GLEffectBase;

import com.dradeno.groovo.R;

public class GroovoFilterRave extends BMGroovoFilterSet {

	public GroovoFilterRave(Context context) {
		super(context);

		name = "Rave"; // Effect name
		iconName = "rave"; // Effect icon id image name
		filterId = 44;

		setFilterSet(this);
	}

	/**
	 * The effect is flagged always-on before it is placed as the always filter; updateFilterSet
	 * runs only after both filters are assigned.
	 */
	private void setFilterSet(BMGroovoFilterSet filterSet) {
		GLEffectBase effect = new GLEffectBase(mContext, "hotline_miami", "raw");
		effect.setAlways(true);
		effect.addStaticAttribute("distortion_width",0.f);
		effect.addStaticAttribute("distortion_height",0.f);
		effect.addStaticAttribute("speed",10.0f);

		filterSet.setAlwaysFilter(effect);
		filterSet.setColorFilter(R.drawable.pretty);
		filterSet.updateFilterSet();
	}

	@Override
	public BMGroovoFilterSet cloneFilterSet() {
		BMGroovoFilterSet dstEffect = new GroovoFilterRave(mContext);
		setFilterSet(dstEffect);
		return dstEffect;
	}

}
