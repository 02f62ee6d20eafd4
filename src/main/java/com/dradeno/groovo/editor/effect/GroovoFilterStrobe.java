/*
 * Defines the "Strobe" filter set, id 36 with icon name "classic": an always filter from the
 * old_vhs_es shader fed a noise texture as its second input, plus a video_glitch_es effect in the
 * first kick/snare slot, over the pinky_3_sweet colour table. The constructor and cloneFilterSet
 * both configure their set through setFilterSet.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.GLEffectBase;

import javax.microedition.khronos.opengles.GL10;

import com.dradeno.groovo.R;

public class GroovoFilterStrobe extends BMGroovoFilterSet {

	public GroovoFilterStrobe(Context context) {
		super(context);

		filterId = 36;
		name = "Strobe"; // Effect name
		iconName = "classic"; // Effect icon id image name

		setFilterSet(this);
	}

	private void setFilterSet(BMGroovoFilterSet filterSet) {
		GLEffectBase effect = new GLEffectBase(mContext, "old_vhs_es", "raw");
		// The noise_256 texture uses GL_LINEAR for both filtering arguments and GL_REPEAT
		// wrapping, all taken from GL10 constants.
		effect.setSecondInputResource(R.drawable.noise_256, GL10.GL_LINEAR, GL10.GL_LINEAR, GL10.GL_REPEAT);
		effect.addStaticAttribute("attr1",0.2f);

		// The glitch effect is not always-on, reversed, with duration 0.2 and a static glitchy of
		// 0.5; it fills only the first of the three kick/snare slots.
		GLEffectBase effect_kick = new GLEffectBase(mContext,"video_glitch_es", "raw");
		effect_kick.setDuration(0.2f);
		effect_kick.setAlways(false);
		effect_kick.setReverse(true);
		effect_kick.addStaticAttribute("glitchy",0.5f);

		filterSet.setColorFilter(R.drawable.pinky_3_sweet);
		filterSet.setAlwaysFilter(effect);
		filterSet.setKickSnareFilter(effect_kick,null,null);
		filterSet.updateFilterSet();
	}

	@Override
	public BMGroovoFilterSet cloneFilterSet() {
		BMGroovoFilterSet dstEffect = new GroovoFilterStrobe(mContext);
		setFilterSet(dstEffect);
		return dstEffect;
	}

}
