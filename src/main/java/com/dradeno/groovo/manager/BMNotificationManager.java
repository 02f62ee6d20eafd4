package com.dradeno.groovo.manager;

import com.dradeno.groovo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * In-process event bus. Listeners register under a key; notify calls every listener of that key
 * synchronously on the caller's thread. Safe to use from any thread.
 */
public class BMNotificationManager {
    private static final String TAG = "BMNotificationManager";

    private static final BMNotificationManager mInstance = new BMNotificationManager();

    private final HashMap<String, ArrayList<BMNotificationListner>> mListeners = new HashMap<>();

    public static BMNotificationManager getInstance() {
        return mInstance;
    }

    private BMNotificationManager() {
    }

    /**
     * Registering the same listener twice under one key keeps a single entry.
     */
    public void register(String key, BMNotificationListner listener) {
        if (key == null || listener == null) return;
        synchronized (mListeners) {
            ArrayList<BMNotificationListner> list = mListeners.get(key);
            if (list == null) {
                list = new ArrayList<>();
                mListeners.put(key, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    /**
     * msg may be null. The listeners are copied first, so a listener may register or remove
     * itself while being notified.
     */
    public void notify(String key, BMNotiMessage msg) {
        if (key == null) return;
        ArrayList<BMNotificationListner> targets;
        synchronized (mListeners) {
            ArrayList<BMNotificationListner> list = mListeners.get(key);
            if (list == null || list.isEmpty()) return;
            targets = new ArrayList<>(list);
        }
        for (BMNotificationListner listener : targets) {
            listener.onNotified(key, msg);
        }
    }

    /**
     * Removes the listener from every key. Anything else (not registered) is ignored.
     */
    public void removeNotification(Object listener) {
        if (listener == null) return;
        synchronized (mListeners) {
            Iterator<Map.Entry<String, ArrayList<BMNotificationListner>>> it = mListeners.entrySet().iterator();
            while (it.hasNext()) {
                ArrayList<BMNotificationListner> list = it.next().getValue();
                list.remove(listener);
                if (list.isEmpty()) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Drops every listener registered under the key.
     */
    public void removeNotification(String key) {
        if (key == null) return;
        synchronized (mListeners) {
            mListeners.remove(key);
        }
        Log.v(TAG, "removed key: " + key);
    }
}
