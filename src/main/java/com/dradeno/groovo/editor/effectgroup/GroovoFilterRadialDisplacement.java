/*
 * Two-pass GL effect group in which only the first pass receives the group's input texture, in
 * slot 0. The second pass is the terminal frame and takes the first pass's output as its slot-0
 * input. Before each draw, the first pass also gets its own output frame bound to slot 1.
 */
package com.dradeno.groovo.editor.effectgroup;

import android.content.Context;
import android.glmediakit.glimage.GLFrameBase;
import android.glmediakit.glimage.GLFrameBuffer;
import android.glmediakit.glimage.effect.GLEffectBase;
import android.glmediakit.glimage.effect.GLEffectGroup;

public class GroovoFilterRadialDisplacement extends GLEffectGroup
{
	public GroovoFilterRadialDisplacement(Context context) {
		super(context);

		mFilter1 = new GLEffectBase(context, "radial_sound_displacment_1", "raw");
		mFilter2 = new GLEffectBase(context, "radial_sound_displacment_2", "raw");

		addFrame(mFilter2);
		addFrame(mFilter1);

		addInitialFrame(mFilter1);

		setTerminalFrame(mFilter2);
	}
	
	@Override
	public synchronized void draw() {
		for(GLFrameBase f : mInitialFrames) {
			f.setInputTexture(getInputTexture(), 0);
		}

		// This is fetched before mFilter1.draw(), so slot 1 carries what the first pass rendered
		// on the previous call.
		GLFrameBuffer center_frame = mFilter1.getOutputFrame();
		mFilter1.setInputTexture(center_frame.getTexture(), 1);
		mFilter1.draw();
		GLFrameBuffer output_frame = mFilter1.getOutputFrame();
		mFilter2.setInputTexture(output_frame.getTexture(), 0);
		mFilter2.draw();
	}
	
	private GLEffectBase mFilter1;
	private GLEffectBase mFilter2;
}
