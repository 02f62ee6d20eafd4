/*
 * Checks that the BMAppManager singleton keeps its state in the app's shared preferences. The
 * first-run flag starts false, is written to the app preferences file, and reads back true; an
 * unset subscription timestamp reads -1. Sign-out clears the stored profile and token from a
 * second preferences file and tells listeners registered with BMNotificationManager under the
 * sign-out key.
 */
package com.dradeno.groovo.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.dradeno.groovo.utils.BMConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BMAppManagerTest {

    @Test
    public void firstRunFlagIsKeptInAppPreferences() {
        BMAppManager am = BMAppManager.getInstance();
        // With fresh preferences, the flag reads false and the subscription timestamp comes back
        // as -1 when it has never been stored.
        assertFalse(am.isAppInitSeen());
        assertEquals(-1L, (long) am.getSubsTimeStamp());

        am.setAppInitSeen(true);

        // Reading the preferences file directly shows that the setter persists the flag instead of
        // only holding it in memory.
        SharedPreferences pref = RuntimeEnvironment.getApplication()
                .getSharedPreferences(BMConstant.NAME_PREF_APP, Context.MODE_PRIVATE);
        assertTrue(pref.getBoolean(BMConstant.KEY_APP_INIT_SEEN, false));
        assertTrue(am.isAppInitSeen());
    }

    @Test
    public void signOutForgetsProfileAndTellsListeners() {
        SharedPreferences pref = RuntimeEnvironment.getApplication()
                .getSharedPreferences(BMConstant.NAME_PREF_DRADENO, Context.MODE_PRIVATE);
        // Seeds a signed-in state by hand: a token plus the profile JSON that getProfile parses
        // into a profile named mina.
        pref.edit()
                .putString(BMConstant.KEY_TOKEN, "session-token")
                .putString(BMConstant.KEY_PROFILE, "{\"id\":\"u1\",\"name\":\"mina\"}")
                .commit();
        assertEquals("mina", BMAppManager.getInstance().getProfile().name);

        final List<String> told = new ArrayList<>();
        BMNotificationListner listener = new BMNotificationListner() {
            @Override
            public void onNotified(String key, BMNotiMessage msg) {
                told.add(key);
            }
        };
        BMNotificationManager.getInstance().register(BMConstant.NOTI_KEY_SIGNOUT, listener);

        BMAppManager.getInstance().signOut();
        // The listener is unregistered straight after sign-out so it takes no part in later
        // notifications on the shared manager.
        BMNotificationManager.getInstance().removeNotification(listener);

        // After sign-out the profile reads null and the token key is gone, and exactly one
        // sign-out notification reached the listener.
        assertNull(BMAppManager.getInstance().getProfile());
        assertFalse(pref.contains(BMConstant.KEY_TOKEN));
        assertEquals(1, told.size());
    }
}
