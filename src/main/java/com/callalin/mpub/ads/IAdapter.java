/*
 * Package-private, so adapters live beside NXAdsInstance; init gets the debug flag and
 * trackingEvent gets the raw event values.
 */
package com.callalin.mpub.ads;

import android.app.Activity;

/** One ad-tracking vendor, started by NXAdsInstance and handed the game's tracking events. */
/* package private */ interface IAdapter {
    void init(Activity activity, boolean debug);

    void trackingEvent(Activity activity, String name, double revenue, String currency, String eventType);
}
