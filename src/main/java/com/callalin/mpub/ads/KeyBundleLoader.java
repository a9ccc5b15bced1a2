/*
 * Loads the vendor key file from the app's assets once per process and answers look-ups against
 * it. It also keeps the per-device record of which one-time events were already sent. Callers
 * fetch the shared instance, ask for an event's token by vendor and event name, and check
 * checkEventRunable before sending.
 */
package com.callalin.mpub.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The vendors' keys shipped in assets/keybundle.properties: "VENDOR.EVENT=token" lines and APP_INFO,
 * five comma-separated numbers.
 */
/* package private */ class KeyBundleLoader {
    private static final String BUNDLE = "keybundle.properties";
    static KeyBundleLoader instance;
    final Properties keys = new Properties();
    private final List<Long> appInfo = new ArrayList<>();

    /**
     * Lazy and synchronized, so only the first context ever passed builds the shared bundle.
     */
    static synchronized KeyBundleLoader getDefaultInstance(Context context) {
        if(instance == null) {
            instance = new KeyBundleLoader(context);
        }
        return instance;
    }

    private KeyBundleLoader(Context context) {
        try(InputStream in = context.getAssets().open(BUNDLE)) {
            keys.load(in);
            // Blank entries are skipped, so "1, 2,,3" gives [1, 2, 3]. A non-number throws, and
            // the catch keeps the loaded keys and the values parsed so far. A missing file leaves
            // both empty.
            for(String value : keys.getProperty("APP_INFO", "").split(",")) {
                if(!value.trim().isEmpty()) {
                    appInfo.add(Long.valueOf(value.trim()));
                }
            }
        }
        catch(Exception e) {
            NXLog.e("Error when load key bundle : " + BUNDLE);
        }
    }

    String getEventIdForTrackEvent(String vendor, String key) {
        // null when no matching "VENDOR.EVENT" line exists.
        return keys.getProperty(vendor + "." + key);
    }

    /** The bundle's own list, so a caller can clear the values once it has handed them over. */
    List<Long> getAppInfo() {
        return appInfo;
    }

    /** Events other than purchases are sent once per vendor on a device: true the first time only. */
    boolean checkEventRunable(Activity activity, String eventType, String vendor) {
        SharedPreferences sent = activity.getSharedPreferences("nxads_sent_events", Context.MODE_PRIVATE);
        String key = vendor + "." + eventType;
        if(sent.getBoolean(key, false)) {
            return false;
        }
        // apply writes in the background, but the in-memory value changes at once, so a second
        // call right after already returns false.
        sent.edit().putBoolean(key, true).apply();
        return true;
    }
}
