/*
 * Defines the "Shook" filter set, id 33, which has no always filter: its only effect goes into the
 * first of the three setKickSnareFilter slots, the other two left null, over the blue_2 colour
 * table. The constructor and cloneFilterSet both configure their set through setFilterSet.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.GLEffectBase;

import com.dradeno.groovo.R;

public class GroovoFilterShook extends BMGroovoFilterSet {

	public GroovoFilterShook(Context context) {
		super(context);
		
		filterId = 33;
		name = "Shook";
		iconName = "shook";
		
		setFilterSet(this);
	}

	private void setFilterSet(BMGroovoFilterSet filterSet) {

		// The effect is not always-on, reversed, with duration 0.2; strength starts as a static
		// 0.15, and addVelocityAttribute then gives strength the values 0.85, 1.0 and 0.15 in that
		// order.
		GLEffectBase effect_kick = new GLEffectBase(mContext,"chromaticx_aberration_es", "raw");
		effect_kick.setAlways(false);
		effect_kick.setReverse(true);
		effect_kick.setDuration(0.2f);
		effect_kick.addStaticAttribute("strength",0.15f);
		effect_kick.addStaticAttribute("speed",2.5f);
		effect_kick.addVelocityAttribute("strength", 0.85f, 1.0f, 0.15f);

		filterSet.setKickSnareFilter(effect_kick,null,null);
		filterSet.setColorFilter(R.drawable.blue_2);
		filterSet.updateFilterSet();
		
	}

	@Override
	public BMGroovoFilterSet cloneFilterSet() {
		BMGroovoFilterSet dstEffect = new GroovoFilterShook(mContext);
		setFilterSet(dstEffect);
		return dstEffect;
	}

}
