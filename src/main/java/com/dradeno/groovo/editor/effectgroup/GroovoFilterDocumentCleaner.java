/*
 * Two-pass GL effect group. Both passes are initial frames, so each gets the group's input texture
 * in slot 0. The first pass is drawn, and its output is then bound to slot 1 of the second pass,
 * which is the terminal frame. The second pass therefore sees both the original image and the
 * first pass's result.
 */
package com.dradeno.groovo.editor.effectgroup;

import android.content.Context;
import android.glmediakit.glimage.GLFrameBase;
import android.glmediakit.glimage.GLFrameBuffer;
import android.glmediakit.glimage.effect.GLEffectBase;
import android.glmediakit.glimage.effect.GLEffectGroup;

public class GroovoFilterDocumentCleaner extends GLEffectGroup {
	private GLEffectBase mFilter1;
	private GLEffectBase mFilter2;

	public GroovoFilterDocumentCleaner(Context context) {
		super(context);

		mFilter1 = new GLEffectBase(context, "document_cleaner_1", "raw");
		mFilter2 = new GLEffectBase(context, "document_cleaner_2", "raw");

		addFrame(mFilter2);
		addFrame(mFilter1);

		addInitialFrame(mFilter1);
		addInitialFrame(mFilter2);

		setTerminalFrame(mFilter2);
	}

	@Override
	public synchronized void draw() {
		for (GLFrameBase f : mInitialFrames) {
			f.setInputTexture(getInputTexture(), 0);
		}

		mFilter1.draw();
		GLFrameBuffer intermediate_frame = mFilter1.getOutputFrame();
		mFilter2.setInputTexture(intermediate_frame.getTexture(), 1);
		mFilter2.draw();
	}

}
