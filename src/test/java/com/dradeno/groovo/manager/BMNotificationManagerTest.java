/*
 * Checks BMNotificationManager's dispatch by string key. notify calls onNotified only on the
 * listeners of that key and passes the message object itself, null included; a key with no
 * listeners does nothing. Registering the same listener twice under one key still gives one call
 * per notify. Removal works by listener, across all of its keys, or by key, for all of that key's
 * listeners. Each test removes what it registered because the manager is a shared singleton.
 */
package com.dradeno.groovo.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BMNotificationManagerTest {

    /**
     * Records each key and message in call order, so the tests can check how often a listener was
     * called and with what.
     */
    static class Recorder implements BMNotificationListner {
        final List<String> keys = new ArrayList<>();
        final List<BMNotiMessage> messages = new ArrayList<>();

        @Override
        public void onNotified(String key, BMNotiMessage msg) {
            keys.add(key);
            messages.add(msg);
        }
    }

    @Test
    public void notifyReachesOnlyListenersOfTheKey() {
        BMNotificationManager nm = BMNotificationManager.getInstance();
        Recorder both = new Recorder();
        Recorder other = new Recorder();
        nm.register("testKeyA", both);
        // A second registration under the same key; the asserts below show it still yields only
        // one call.
        nm.register("testKeyA", both);
        nm.register("testKeyB", both);
        nm.register("testKeyB", other);

        BMNotiMessage msg = new BMNotiMessage("id", "payload");
        nm.notify("testKeyA", msg);
        // No listener was registered for this key, so nothing is delivered.
        nm.notify("testKeyC", msg);

        assertEquals(1, both.keys.size());
        assertSame(msg, both.messages.get(0));
        assertEquals(0, other.keys.size());

        // A null message is passed on as null, not skipped.
        nm.notify("testKeyB", null);
        assertEquals("testKeyB", both.keys.get(1));
        assertNull(both.messages.get(1));
        assertEquals(1, other.keys.size());

        // Cleans up by listener and by key so nothing registered here reaches other tests.
        nm.removeNotification(both);
        nm.removeNotification("testKeyB");
    }

    @Test
    public void removedListenersAreForgotten() {
        BMNotificationManager nm = BMNotificationManager.getInstance();
        Recorder removed = new Recorder();
        Recorder kept = new Recorder();
        Recorder byKey = new Recorder();
        nm.register("testKeyA", removed);
        nm.register("testKeyB", removed);
        nm.register("testKeyA", kept);
        nm.register("testKeyC", byKey);

        // Removing by listener drops it from both A and B; removing by key drops every listener of
        // C.
        nm.removeNotification(removed);
        nm.removeNotification("testKeyC");
        // Not a listener: ignored.
        nm.removeNotification(new Object());
        nm.notify("testKeyA", null);
        nm.notify("testKeyB", null);
        nm.notify("testKeyC", null);

        assertEquals(0, removed.keys.size());
        assertEquals(1, kept.keys.size());
        assertEquals(0, byKey.keys.size());

        nm.removeNotification(kept);
    }
}
