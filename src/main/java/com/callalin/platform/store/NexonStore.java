package com.callalin.platform.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.callalin.core.requestpostman.constants.NXToyServerURL;
import com.callalin.platform.store.billing.Billing;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.billing.vendor.BillingVendorManager;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.store.internal.Validate;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Executor;

/** Provides initialization and global settings for the store SDK. */
public class NexonStore {
    public interface InitializeCallback {
        void onInitialized(Error error);
    }

    /**
     * Immutable result passed to InitializeCallback. A null Error means success.
     */
    public static class Error {
        public final int code;
        public final String message;
        public final String description;

        public Error(int code, String message, String description) {
            this.code = code;
            this.message = message;
            this.description = description;
        }

        /**
         * Produces, for example, "{code:3, message:m, description:d}". Null fields print as
         * "null".
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            sb.append("code:");
            sb.append(code);
            sb.append(", ");
            sb.append("message:");
            sb.append(message);
            sb.append(", ");
            sb.append("description:");
            sb.append(description);
            sb.append("}");
            return sb.toString();
        }
    }

    private static final String TAG = NexonStore.class.getName();

    public static final String MARKET_TYPE = "gps";
    public static final String USER_TYPE = "toy";

    /** The meta-data key used to read the clientId from the AndroidManifest.xml */
    private static final String CLIENT_ID_PROPERTY = "com.callalin.platform.store.NexonStoreClientId";

    /**
     * The ticket is this prefix followed by a fresh UUID, generated once for each initialization.
     */
    private static final String TICKET_PREFIX = "ttc.ne1.";

    private static Boolean initialized = false;
    private static volatile Executor executor;
    private static Activity activityForDebug;
    private static volatile String serverDomain;
    private static volatile String serverScheme;

    private static final Object LOCK = new Object();

    private static volatile String clientId;

    private static volatile String ticket;

    private static Context applicationContext;

    /**
     * Clears only the initialized flag. The client ID, ticket and context stay until the next
     * initialize overwrites them.
     */
    public static void dispose() {
        BillingVendorManager.getInstance().dispose();
        initialized = false;
    }

    public static Activity getActivityForDebug() { return activityForDebug; }

    public static Context getApplicationContext() {
        Validate.isInitialized();
        return applicationContext;
    }

    public static String getClientId() {
        Validate.isInitialized();
        return clientId;
    }

    /**
     * Falls back to the shared AsyncTask pool on first use. Holding LOCK keeps this from
     * overwriting an executor that setExecutor is storing.
     */
    public static Executor getExecutor() {
        synchronized (LOCK) {
            if (executor == null) {
                executor = AsyncTask.THREAD_POOL_EXECUTOR;
            }
        }
        return executor;
    }

    public static String getSdkVersion() {
        return "1.3.1";
    }

    /**
     * Any unlisted environment falls through to the Live domain. Development yields an empty
     * string.
     */
    public static String getServerDomain() {
        String defaultDomain;
        switch ( NXToyServerURL.getServerEnvironments()) {
            case Live:
            default:
                defaultDomain = "https://stamp.mp.callalin.com";
                break;
            case Alpha:
                defaultDomain = "http://alpha-stamp.mp.callalin.com";
                break;
            case Development:
                defaultDomain = "";
                break;
        }

        return defaultDomain;
    }

    /**
     * For Development the empty string has no protocol, so the URL constructor throws and "https"
     * is returned.
     */
    public static String getServerScheme() {
        try {
            URL url = null;
            switch ( NXToyServerURL.getServerEnvironments()) {
                case Live:
                    url = new URL("https://stamp.mp.callalin.com");
                    break;
                case Alpha:
                    url = new URL("http://alpha-stamp.mp.callalin.com");
                    break;
                case Development:
                    url = new URL("");
                    break;
                default:
                    break;
            }
            return url.getProtocol();
        }
        catch (MalformedURLException e) {
            return "https";
        }
    }

    public static String getTicket() { return ticket; }

    public static void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        Billing.handleActivityResult(requestCode, resultCode, intent);
    }

    /** Initializes the SDK with the client ID read from the manifest meta-data. */
    public static synchronized void initialize(Context context, InitializeCallback callback) {
        // Checked here because the lookup needs the context before the main overload validates
        // anything.
        Validate.notNull(context, "ApplicationContext");
        initialize(loadClientIdFromMetadata(context), context, callback);
    }

    /**
     * <p>
     * Initializes the SDK.
     * </p>
     *
     * @param clientId client ID
     * @param context application's Context
     * @param callback callback
     */
    public static synchronized void initialize(final String clientId, final Context context, final InitializeCallback callback) {

        Logger.d(TAG, "nexon-store initialize called initialized:" + initialized);
        Logger.d(TAG, "nexon-store sdk version: [" + getSdkVersion() + "]");

        // A repeat call reports success immediately. Because the flag is set before billing setup
        // finishes, a call made while setup is still pending also gets success.
        if (initialized) {
            if (callback != null) {
                callback.onInitialized(null);
            }
            return;
        }

        Validate.notNull(context, "ApplicationContext");
        Validate.notNullOrEmpty(clientId, "clientId");

        Validate.hasInternetPermissions(context);
        Validate.hasBillingPermission(context);

        // Only the application context is kept, so the passed activity is not retained.
        applicationContext = context.getApplicationContext();

        NexonStore.setClientId(clientId);

        // Set before the asynchronous billing setup. The failure callback resets it so a later
        // call can retry.
        initialized = true;

        NexonStore.setTicket(TICKET_PREFIX + Utility.getUUID());

        BillingVendorManager.getInstance().initializeIAB(context, clientId, new BillingVendorManager.IABInitCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onInitialized(null);
                }
            }

            @Override
            public void onFailedToRequest(int errorCode, String errorMessage) {
                // Clearing the flag lets the next initialize call run the whole setup again and
                // issue a new ticket.
                initialized = false;

                if (callback != null) {
                    // The vendor's error message is used as both message and description.
                    callback.onInitialized(new NexonStore.Error(errorCode, errorMessage, errorMessage));
                }
            }
        });
    }

    public static boolean isDebugEnabled() {
        return Logger.isDebugEnabled();
    }

    /**
     * Indicates whether the SDK has been initialized.
     */
    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * <p>
     * This function retrieves the client ID, as contained in the
     * <strong>com.callalin.platform.store.NexonStoreClientId</strong> meta-data in an application's
     * <strong>AndroidManifest.xml</strong>.
     * </p>
     *
     * <p>
     * An exception is thrown if the application has meta-data but the ID cannot be found in it.
     * </p>
     *
     * @param context The Android context, such as the current @c Activity or @c Application, which
     *                is required in order to access the @c PackageManager.
     *
     * @return Returns the read client ID as a @c String, or null if it cannot be read.
     */
    static String loadClientIdFromMetadata(final Context context) {
        String clientId = null;
        ApplicationInfo ai;

        // A missing package returns null instead of throwing.
        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (final PackageManager.NameNotFoundException e) {
            return null;
        }

        // With no meta-data bundle at all the result is null. With a bundle but no usable ID, an
        // exception is thrown.
        if(ai != null && ai.metaData != null) {
            Object propertyNameObject = ai.metaData.get(CLIENT_ID_PROPERTY);
            // Non-string values, such as a numeric ID parsed by the manifest, are treated as
            // missing.
            if(propertyNameObject instanceof String) {
                clientId = (String)propertyNameObject;
            }

            if (Utility.isNullOrEmpty(clientId)) {
                throw new NexonStoreException("Check the '" + CLIENT_ID_PROPERTY + "' meta-data in AndroidManifest.xml.");
            }
        }

        return clientId;
    }

    public static void setActivityForDebug(Activity activity) {
        activityForDebug = activity;
    }

    /**
     * Sets the client ID to be used for this app.
     *
     * @param clientId the client ID to use for this app.
     */
    public static void setClientId(String clientId) {
        NexonStore.clientId = clientId;
    }

    /**
     * <p>
     * Sets the <strong>Executor</strong> used to run asynchronous tasks. If not provided,
     * a default is set using a shared, static
     * <strong>ThreadPoolExecutor</strong>.
     * </p>
     *
     * <p>
     * If the <strong>Executor</strong> cannot run any tasks (either queuing them for execution or
     * executing them on its own thread), the SDK and its callbacks may not
     * work.
     * </p>
     *
     * @param executor an <strong>Executor</strong> to be used for background tasks.
     */
    public static void setExecutor(Executor executor) {
        Validate.notNull(executor, "executor");
        // Shares LOCK with getExecutor so the lazy default cannot replace this value.
        synchronized (LOCK) {
            NexonStore.executor = executor;
        }
    }

    /**
     * Stores a server domain and logs a warning.
     * @param serverDomain
     */
    public static void setServerDomain(String serverDomain) {
        // Every call logs the warning. The stored value is not read by getServerDomain, which
        // derives the domain from the environment.
        Logger.w(TAG, "WARNING: Calling setServerDomain from non-DEBUG code.");
        NexonStore.serverDomain = serverDomain;
    }

    /**
     * Stores a server scheme and logs a warning.
     * @param serverScheme
     */
    public static void setServerScheme(String serverScheme) {
        Logger.w(TAG, "WARNING: Calling setServerScheme from non-DEBUG code.");
        NexonStore.serverScheme = serverScheme;
    }

    /** Turns debug logging on or off. */
    public static void setIsDebugEnabled(boolean enabled) {
        Logger.setDebugEnabled(enabled);
    }

    public static void setTicket(String ticket) { NexonStore.ticket = ticket; }
}
