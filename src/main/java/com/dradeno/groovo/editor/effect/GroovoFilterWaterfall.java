/*
 * Defines the "Waterfall" filter set, id 40: an always filter from the rain_glass shader fed a
 * repeating texture, with fixed speeds and rain width, over the blue_3 colour table. The
 * constructor and cloneFilterSet both configure their set through setFilterSet.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.GLEffectBase;

import javax.microedition.khronos.opengles.GL10;

import com.dradeno.groovo.R;

public class GroovoFilterWaterfall extends BMGroovoFilterSet {

	public GroovoFilterWaterfall(Context context) {
		super(context);

		filterId = 40;
		name = "Waterfall";
		iconName = "waterfall";

		setFilterSet(this);
	}
	
	private void setFilterSet(BMGroovoFilterSet filterSet) {

		GLEffectBase effect = new GLEffectBase(mContext,"rain_glass", "raw");
		// The texture_15 second input uses GL_LINEAR for both filtering arguments and GL_REPEAT
		// wrapping.
		effect.setSecondInputResource(R.drawable.texture_15, GL10.GL_LINEAR, GL10.GL_LINEAR, GL10.GL_REPEAT);
		effect.setAlways(true);
		// The two speeds, 0.06 and 0.04, and the rain_width of 0.3 are all static attributes.
		effect.addStaticAttribute("speed",0.06f);
		effect.addStaticAttribute("speed2",0.04f);
		effect.addStaticAttribute("rain_width",0.3f);
		
		GLEffectBase effect_kick = new GLEffectBase(mContext,"video_glitch_es", "raw");
		effect_kick.setAlways(false);
		effect_kick.setDuration(0.02f);
		effect_kick.addStaticAttribute("color",1.f);
		effect_kick.addStaticAttribute("glitchy",0.5f);
		
		filterSet.setColorFilter(R.drawable.blue_3);
		filterSet.setAlwaysFilter(effect);
		filterSet.updateFilterSet();

	}

	@Override
	public BMGroovoFilterSet cloneFilterSet() {
		BMGroovoFilterSet dstEffect = new GroovoFilterWaterfall(mContext);
		setFilterSet(dstEffect);
		return dstEffect;
	}

}
