/*
 * Defines the "Thermal" filter set, id 100: one Psychedelic_Music_Visualizer_2 effect, placed in
 * the first kick/snare slot rather than as the always filter, with fixed colour components and an
 * animated sampling attribute, over the lut_retro5 colour table. The constructor and
 * cloneFilterSet both configure their set through setFilterSet.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.GLEffectBase;
import android.glmediakit.glimage.effect.GLEffectBase.BMAnimationInterpolation;

import com.dradeno.groovo.R;

public class GroovoFilterThermal extends BMGroovoFilterSet {

	public GroovoFilterThermal(Context context) {
		super(context);

		filterId = 100;
		name = "Thermal"; // Effect name
		iconName = "thermal"; // Effect icon id image name

		setFilterSet(this);
	}

	private void setFilterSet(BMGroovoFilterSet filterSet) {
		GLEffectBase effect = new GLEffectBase(mContext, "Psychedelic_Music_Visualizer_2", "filter_new");
		// All three colour components are set to a static 1.0.
		effect.addStaticAttribute("colorR",1.f);
		effect.addStaticAttribute("colorG",1.f);
		effect.addStaticAttribute("colorB",1.f);

		// The long addVelocityAttribute form adds two booleans, an interpolation curve and a
		// trailing boolean after the values 0.02, 0.18 and 0.02; here the curve is QuadraticInOut.
		effect.addVelocityAttribute("sampling", 0.02f, 0.18f, 0.02f, false, true, BMAnimationInterpolation.QuadraticInOut, true);
		// Although this effect sits in a kick/snare slot, it is flagged always-on, with duration
		// 0.3 and reverse set.
		effect.setAlways(true);
		effect.setDuration(0.3f);
		effect.setReverse(true);

		filterSet.setKickSnareFilter(effect, null, null);
		filterSet.setColorFilter(R.drawable.lut_retro5);
		filterSet.updateFilterSet();
	}

	@Override
	public BMGroovoFilterSet cloneFilterSet() {
		BMGroovoFilterSet dstEffect = new GroovoFilterThermal(mContext);
		setFilterSet(dstEffect);
		return dstEffect;
	}

}
