/*
 * Setup, argument and manifest permission checks. Each method returns silently on success and
 * otherwise throws the store's exception with a message naming the failed argument or permission,
 * so callers can run several checks in a row at the start of a method.
 */
package com.callalin.platform.store.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.NexonStoreException;

/** Argument and setup checks; each failure throws a NexonStoreException. */
public class Validate {

    /**
     * The permission the billing service needs in the app manifest; it is checked the same way as
     * the internet permission.
     */
    private static final String BILLING_PERMISSION = "com.android.vending.BILLING";

    public static void isInitialized() {
        if (!NexonStore.isInitialized()) {
            throw new NexonStoreException("The SDK has not been initialized, make sure to call NexonStore.initialize() first.");
        }
    }

    public static void notNull(Object arg, String name) {
        if (arg == null) {
            throw new NexonStoreException("Argument '" + name + "' cannot be null");
        }
    }

    public static void notNullOrEmpty(String arg, String name) {
        // An empty string fails just as null does; for example, the name "productId" with "" gives
        // "Argument 'productId' cannot be null or empty".
        if (Utility.isNullOrEmpty(arg)) {
            throw new NexonStoreException("Argument '" + name + "' cannot be null or empty");
        }
    }

    public static void hasInternetPermissions(Context context) {
        hasPermission(context, Manifest.permission.INTERNET);
    }

    public static void hasBillingPermission(Context context) {
        hasPermission(context, BILLING_PERMISSION);
    }

    private static void hasPermission(Context context, String permission) {
        // The check runs against this app's own package name, so it tests what the running app was
        // granted.
        if (context.getPackageManager().checkPermission(permission, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            throw new NexonStoreException("No " + permission + " permission: add it to AndroidManifest.xml.");
        }
    }
}
