/*
 * Defines the "X-ray" filter set, id 39: two identically configured shader_ghost effects in the
 * first two kick/snare slots, with no always filter, over the line2 colour table. The constructor
 * sets id, name and icon, then configures itself through setFilterSet, and cloneFilterSet returns
 * a freshly built instance configured the same way.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.GLEffectBase;
import android.glmediakit.glimage.effect.GLEffectBase.BMAnimationInterpolation;

import com.dradeno.groovo.R;

public class GroovoFilterXray extends BMGroovoFilterSet {

	public GroovoFilterXray(Context context) {
		super(context);

		filterId = 39;
		name = "X-ray"; // Effect name
		iconName = "xray"; // Effect icon id image name

		setFilterSet(this);
	}

	private void setFilterSet(BMGroovoFilterSet filterSet) {

		// The colour table is set first, before any effect is built; updateFilterSet still runs
		// last.
		filterSet.setColorFilter(R.drawable.line2);

		// The effect is always-on, reversed, with duration 0.2 and both mix alphas at 0.3;
		// progress starts at a static 0.5, and velocity values 0, 1 and 0.5 on the QuadraticOut
		// curve drive it.
		GLEffectBase effect_bass = new GLEffectBase(mContext,"shader_ghost", "raw");
		effect_bass.setDuration(0.2f);
		effect_bass.setAlways(true);
		effect_bass.setReverse(true);
		effect_bass.addStaticAttribute("MAX_MIX_ALPHA",0.3f);
		effect_bass.addStaticAttribute("START_MIX_ALPHA",0.3f);
		effect_bass.addStaticAttribute("progress", 0.5f);
		effect_bass.addVelocityAttribute("progress", 0.f, 1.f, 0.5f, false, true, BMAnimationInterpolation.QuadraticOut, true);

		// A separate object with the same settings is built for the second slot instead of reusing
		// effect_bass, so each slot holds its own instance.
		GLEffectBase effect_other = new GLEffectBase(mContext,"shader_ghost", "raw");
		effect_other.setDuration(0.2f);
		effect_other.setAlways(true);
		effect_other.setReverse(true);
		effect_other.addStaticAttribute("MAX_MIX_ALPHA",0.3f);
		effect_other.addStaticAttribute("START_MIX_ALPHA",0.3f);
		effect_other.addStaticAttribute("progress", 0.5f);
		effect_other.addVelocityAttribute("progress", 0.f, 1.f, 0.5f, false, true, BMAnimationInterpolation.QuadraticOut, true);

		filterSet.setKickSnareFilter(effect_bass,effect_other,null);
		filterSet.updateFilterSet();
	}

	@Override
	public BMGroovoFilterSet cloneFilterSet() {
		BMGroovoFilterSet dstEffect = new GroovoFilterXray(mContext);
		setFilterSet(dstEffect);
		return dstEffect;
	}

}
