/*
 * Writes debug and error lines to the Android log under one fixed tag; String.valueOf turns a null
 * message into "null" rather than throwing.
 */
package com.callalin.core.log;

import android.util.Log;

/**
 * Core SDK log: debug and error lines under one tag.
 */
public class NXLog
{
    private static final String TAG = "NXToy";

    public static void debug(String message)
    {
        Log.d(TAG, String.valueOf(message));
    }

    public static void error(String message)
    {
        Log.e(TAG, String.valueOf(message));
    }
}
