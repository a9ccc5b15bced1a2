/*
 * Keeps one adapter in a static field. Each init call replaces it with a freshly built one, and a
 * trackingEvent call before any init is dropped silently.
 */
package com.callalin.mpub.ads;

import android.app.Activity;

/**
 * What the game's scripts call: init starts the ad-tracking adapter, trackingEvent hands it events.
 * userID and debugMode are restored by the adapter's lifecycle callbacks; the game may set
 * nexonDeviceID, which then goes with each event.
 */
public class NXAdsInstance {
    /**
     * Public static fields, readable and writable from anywhere in the process.
     */
    public static String userID;
    public static boolean debugMode;
    public static String nexonDeviceID;
    private static IAdapter adapter;

    public static void init(Activity activity, String userID, boolean debugMode) {
        NXAdsInstance.userID = userID;
        NXAdsInstance.debugMode = debugMode;
        // Only one adapter class is built, whatever the arguments.
        adapter = new AdjustAdapter();
        adapter.init(activity, debugMode);
    }

    public static void trackingEvent(Activity activity, String name, double revenue, String currency, String eventType) {
        if(adapter != null) {
            adapter.trackingEvent(activity, name, revenue, currency, eventType);
        }
    }
}
