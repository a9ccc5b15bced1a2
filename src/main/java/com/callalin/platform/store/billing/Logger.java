/*
 * Only debug lines check the switch, which starts false; setDebugEnabled turns them on for the
 * whole process.
 */
package com.callalin.platform.store.billing;

import android.util.Log;

/** The store SDK's log: debug lines only while debug is enabled, warnings and errors always. */
public class Logger {
    /**
     * volatile, so a change made on one thread is seen by logging on every other thread.
     */
    private static volatile boolean debugEnabled;

    public static void d(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }
}
