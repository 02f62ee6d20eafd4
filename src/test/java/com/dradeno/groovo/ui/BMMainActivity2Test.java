/*
 * Follows a first run of the app. The launcher activity first starts the consent screen, whose
 * start button records that the intro was seen and closes it. When the launcher is paused and
 * resumed, it starts the mood home screen with remoteType false and finishes itself.
 */
package com.dradeno.groovo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dradeno.groovo.R;
import com.dradeno.groovo.manager.BMAppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BMMainActivity2Test {

    @Test
    public void firstRunShowsConsentThenTheHomeScreen() {
        ActivityController<BMMainActivity2> launcher = Robolectric.buildActivity(BMMainActivity2.class).setup();
        Intent consent = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(BMInitActivity.class.getName(), consent.getComponent().getClassName());

        // The consent screen is built from the launcher's own intent, so it gets exactly what the
        // launcher sent.
        BMInitActivity init = Robolectric.buildActivity(BMInitActivity.class, consent).setup().get();
        init.findViewById(R.id.startBtn).performClick();
        assertTrue(BMAppManager.getInstance().isAppInitSeen());
        assertTrue(init.isFinishing());

        // Back on the launcher, which now opens the home screen and closes.
        launcher.pause().resume();
        // Drains the main looper so that work queued during resume has run before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(BMMatchYourMoodActivity.class.getName(), home.getComponent().getClassName());
        // A default of true makes this fail when the extra is absent, instead of passing on the
        // default.
        assertFalse(home.getBooleanExtra("remoteType", true));
        assertTrue(launcher.get().isFinishing());
    }
}
