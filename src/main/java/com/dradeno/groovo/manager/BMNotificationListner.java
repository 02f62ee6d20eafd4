package com.dradeno.groovo.manager;

/**
 * Receives what BMNotificationManager.notify sends under a key this listener registered for. It is
 * called on the notifying thread; implementers post to the main thread themselves.
 */
public interface BMNotificationListner {
    void onNotified(String key, BMNotiMessage msg);
}
