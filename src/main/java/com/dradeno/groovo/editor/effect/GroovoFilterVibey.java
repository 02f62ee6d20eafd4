/*
 * Defines the "Vibey" filter set, id 10, with two effects in the first two kick/snare slots and no
 * always filter: a hue effect and a shader_ghost effect, over the pinky colour table. The
 * constructor and cloneFilterSet both configure their set through setFilterSet.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.GLEffectBase;
import android.glmediakit.glimage.effect.GLEffectBase.BMAnimationInterpolation;

import com.dradeno.groovo.R;

public class GroovoFilterVibey extends BMGroovoFilterSet {

	public GroovoFilterVibey(Context context) {
		super(context);

		filterId = 10;
		name = "Vibey"; // Effect name
		iconName = "vibey"; // Effect icon id image name

		setFilterSet(this);
	}

	private void setFilterSet(BMGroovoFilterSet filterSet) {

		// The hue effect is always-on and not reversed; its hue attribute has only velocity values
		// 0, 0.5 and 0, with no static hue value.
		GLEffectBase effect_bass = new GLEffectBase(mContext,"hue", "raw");
		effect_bass.setAlways(true);
		effect_bass.setReverse(false);
		effect_bass.addVelocityAttribute("hue",0.f,0.5f,0.f);

		// The ghost effect in the second slot is not always-on, reversed, with duration 0.3 and a
		// fixed START_MIX_ALPHA of 0.3; progress gets velocity values 0, 1 and 0 on the
		// QuadraticInOut curve.
		GLEffectBase effect_kick = new GLEffectBase(mContext,"shader_ghost", "raw");
		effect_kick.setDuration(0.3f);
		effect_kick.setAlways(false);
		effect_kick.setReverse(true);
		effect_kick.addStaticAttribute("START_MIX_ALPHA",0.3f);
		effect_kick.addVelocityAttribute("progress", 0.f, 1.f, 0.f, false, true, BMAnimationInterpolation.QuadraticInOut, true);

		filterSet.setKickSnareFilter(effect_bass,effect_kick,null);
		filterSet.setColorFilter(R.drawable.pinky);
		filterSet.updateFilterSet();

	}

	@Override
	public BMGroovoFilterSet cloneFilterSet() {
		BMGroovoFilterSet dstEffect = new GroovoFilterVibey(mContext);
		setFilterSet(dstEffect);
		return dstEffect;
	}

}
