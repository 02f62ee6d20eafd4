/*
 * Defines the "Zigzag" filter set, which sets name and icon but assigns no filterId, so filterId
 * keeps whatever value it holds after super(context). Its single slices effect, fed a texture,
 * goes into the first kick/snare slot over the positive colour table. The constructor and
 * cloneFilterSet both configure their set through setFilterSet.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.BMGroovoFilterSetFilter;
import android.glmediakit.glimage.effect.GLEffectBase;

import javax.microedition.khronos.opengles.GL10;

import com.dradeno.groovo.R;

public class GroovoFilterZigzag extends BMGroovoFilterSet {

	public GroovoFilterZigzag(Context context) {
		super(context);

		name = "Zigzag"; // Effect name
		iconName = "zigzag"; // Effect icon id image name

		setFilterSet(this);
	}

	private void setFilterSet(BMGroovoFilterSet filterSet)
	{
		// The effect is declared as BMGroovoFilterSetFilter, so every setter called below must
		// exist on that type; it is not always-on, reversed, with duration 0.05.
		BMGroovoFilterSetFilter effect = new GLEffectBase(mContext,"slices", "raw");
		// Unlike the other textured effects in these sets, this second input uses GL_NEAREST
		// filtering, still with GL_REPEAT wrapping.
		effect.setSecondInputResource(R.drawable.texture_7, GL10.GL_NEAREST, GL10.GL_NEAREST, GL10.GL_REPEAT);
		effect.setAlways(false);
		effect.setReverse(true);
		effect.setDuration(0.05f);
		effect.addStaticAttribute("keep_color",1.f);
		effect.addStaticAttribute("fixed_time",6.0f);
		// intensity takes velocity values 0, 0.2 and 0, while intensity2 stays at a static 0.05.
		effect.addVelocityAttribute("intensity", 0.f, 0.2f, 0.f);
		effect.addStaticAttribute("intensity2", 0.05f);
		// rgb_r is set to 2.0, against 0.2 for rgb_g and rgb_b.
		effect.addStaticAttribute("rgb_r", 2.0f);
		effect.addStaticAttribute("rgb_g", 0.2f);
		effect.addStaticAttribute("rgb_b", 0.2f);

		filterSet.setKickSnareFilter(effect,null,null);
		filterSet.setColorFilter(R.drawable.positive);
		filterSet.updateFilterSet();
	}

	@Override
	public BMGroovoFilterSet cloneFilterSet() {
		BMGroovoFilterSet dstEffect = new GroovoFilterZigzag(mContext);
		setFilterSet(dstEffect);
		return dstEffect;
	}

}
