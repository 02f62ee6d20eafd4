/*
 * Defines the "Vintage" filter set, id 17: an always filter from the old_vhs_es shader fed a noise
 * texture, a video_glitch_es effect in the second kick/snare slot only, and the basic colour
 * table. The constructor and cloneFilterSet both configure their set through setFilterSet.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.GLEffectBase;

import javax.microedition.khronos.opengles.GL10;

import com.dradeno.groovo.R;

public class GroovoFilterVintage extends BMGroovoFilterSet {

	public GroovoFilterVintage(Context context) {
		super(context);

		filterId = 17;
		name = "Vintage";
		iconName = "vintage";

		setFilterSet(this);
	}

	private void setFilterSet(BMGroovoFilterSet filterSet) {
		GLEffectBase effect = new GLEffectBase(mContext,"old_vhs_es", "raw");
		// The noise_256 texture uses linear filtering and GL_REPEAT wrapping.
		effect.setSecondInputResource(R.drawable.noise_256, GL10.GL_LINEAR, GL10.GL_LINEAR, GL10.GL_REPEAT);
		
		// The glitch effect is not always-on, with duration 0.2, static color 0.7 and glitchy 0.5;
		// unlike in the Strobe set, reverse is not set and the first slot is left null.
		GLEffectBase effect_kick = new GLEffectBase(mContext,"video_glitch_es", "raw");
		effect_kick.setAlways(false);
		effect_kick.setDuration(0.2f);
		effect_kick.addStaticAttribute("color",0.7f);
		effect_kick.addStaticAttribute("glitchy",0.5f);
		
		filterSet.setColorFilter(R.drawable.basic);
		filterSet.setAlwaysFilter(effect);
		filterSet.setKickSnareFilter(null,effect_kick,null);
		filterSet.updateFilterSet();

	}

	@Override
	public BMGroovoFilterSet cloneFilterSet() {
		BMGroovoFilterSet dstEffect = new GroovoFilterVintage(mContext);
		setFilterSet(dstEffect);
		return dstEffect;
	}

}
