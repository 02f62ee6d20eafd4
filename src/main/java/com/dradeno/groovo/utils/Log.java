package com.dradeno.groovo.utils;

import com.crashlytics.android.Crashlytics;

/**
 * Groovo wrapper of logger
 */
public class Log {
    private static String DEFAULT_TAG = "Groovo";

    /**
     * Nothing here reassigns it, so every gated method logs.
     */
    private static boolean isDebug = true;

    public static void v(String msg) {
        v(DEFAULT_TAG, msg);
    }
    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }
    public static void i(String msg) {
        i(DEFAULT_TAG, msg);
    }
    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void v(String tag, String msg) {
        if (isDebug) {
            Crashlytics.log(android.util.Log.VERBOSE, tag, formatMessage(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Crashlytics.log(android.util.Log.DEBUG, tag, formatMessage(msg));
        }
    }

    /**
     * This overload writes only msg; ex is not logged.
     */
    public static void d(String tag, String msg, Exception ex) {
        if (isDebug) {
            Crashlytics.log(android.util.Log.DEBUG, tag, formatMessage(msg));
        }
    }

    /**
     * Ignores isDebug; a null force throws on unboxing.
     */
    public static void d(Boolean force, String tag, String msg) {
        if (force) {
            Crashlytics.log(android.util.Log.DEBUG, tag, formatMessage(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Crashlytics.log(android.util.Log.INFO, tag, formatMessage(msg));
        }
    }

    public static void i(String tag, String msg, Exception ex) {
        if (isDebug) {
            Crashlytics.log(android.util.Log.INFO, tag, formatMessage(msg));
            Crashlytics.log(android.util.Log.INFO, tag, ex.getLocalizedMessage());
            ex.printStackTrace();
        }
    }

    public static void w(String tag, String msg) {
        if (isDebug) {
            Crashlytics.log(android.util.Log.WARN, tag, formatMessage(msg));
        }
    }

    public static void w(String tag, String msg, Exception ex) {
        if (isDebug) {
            Crashlytics.log(android.util.Log.WARN, tag, formatMessage(msg));
            Crashlytics.log(android.util.Log.WARN, tag, ex.getLocalizedMessage());
            ex.printStackTrace();
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Crashlytics.log(android.util.Log.ERROR, tag, formatMessage(msg));
        }
    }

    public static void e(String tag, String msg, Exception ex) {
        if (isDebug) {
            Crashlytics.log(android.util.Log.ERROR, tag, formatMessage(msg));
            Crashlytics.log(android.util.Log.ERROR, tag, ex.getLocalizedMessage());
            ex.printStackTrace();
        }
    }

    public static String formatMessage(String msg) {
        // If the frame lookup throws, the empty res is returned and the line carries no message
        // text.
        String res = "";
        Thread thread = Thread.currentThread();
        try {
            // Fixed depth 4 assumes one Log method between the caller and here. The one-argument
            // overloads add a frame, so they report the Log wrapper instead.
            String tit = thread.getStackTrace()[4].getClassName();
            String fun = thread.getStackTrace()[4].getMethodName();
            String[] temp = tit.split("\\.");

            // Keeps only the simple class name; for example, a.b.Foo gives Foo.
            tit = temp[temp.length-1];
            res = "[ " + tit + " :: " + fun + " ] " + msg;
        } catch(Exception e) {
            // Calls the platform logger directly, so a failure here cannot recurse back into
            // formatMessage.
            android.util.Log.w(DEFAULT_TAG, "Error can't get formatted message");
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Logs every frame with its index straight to the platform logger, skipping Crashlytics and
     * isDebug.
     */
    public static void testPrintStack() {
        Thread thread = Thread.currentThread();
        StackTraceElement[] stack = thread.getStackTrace();
        try {
            for (int i=0; i < stack.length; i++) {
                String tit = thread.getStackTrace()[i].getClassName();
                String fun = thread.getStackTrace()[i].getMethodName();
                String res = "TEST!   i : " + i + ", class :: " + tit + ", method: " + fun;
                android.util.Log.w(DEFAULT_TAG, res);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
