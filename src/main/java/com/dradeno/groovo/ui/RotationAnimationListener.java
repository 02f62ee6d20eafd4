/*
 * Keeps the music button turning by restarting mRotationAnim every time it ends.
 */
package com.dradeno.groovo.ui;

import android.view.View;
import android.view.animation.Animation;

class RotationAnimationListener implements Animation.AnimationListener {
    final BMEffectActivity activity;

    RotationAnimationListener(BMEffectActivity activity_ptr) {
        activity = activity_ptr;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the activity's own rotation animation restarts, and a hidden button lets the loop
        // stop.
        if (animation == activity.mRotationAnim) {
            if (activity.musicChoiceBtn.getVisibility() == View.VISIBLE)
                activity.musicChoiceBtn.startAnimation(activity.mRotationAnim);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
