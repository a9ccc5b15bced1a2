/*
 * Drives the Adjust SDK only through the Reflection helper, by class and method name, wrapping
 * each SDK call so that a failure is logged and the rest carries on. init reads tokens from
 * KeyBundleLoader, builds an AdjustConfig for sandbox or production, optionally sets verbose
 * logging and an app secret, starts the SDK, registers lifecycle callbacks, sends an open event
 * and reports any launch deep link. The callbacks then relay pause and resume to the SDK, report
 * new deep links, and carry NXAdsInstance's user id and debug flag through saved instance state.
 * trackingEvent sends purchases with revenue, and other events only when KeyBundleLoader allows
 * them.
 */
package com.callalin.mpub.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.List;

/* package private */ class AdjustAdapter implements IAdapter {
    /**
     * Application-wide callbacks, so they fire for every activity of the app, not only the one
     * passed to init.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        public AdjustLifecycleCallbacks() {
            super();
        }

        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if(savedInstanceState != null) {
                // Only a restore with a non-null bundle touches the statics; the user id falls
                // back to the Settings.Secure android_id when the bundle lacks one.
                NXAdsInstance.userID = savedInstanceState.getString("userId", Settings.Secure.getString(activity.getContentResolver(), "android_id"));
                NXAdsInstance.debugMode = savedInstanceState.getBoolean("debugMode", false);
            }
        }

        public void onActivityDestroyed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
            try {
                Reflection.invokeStaticMethod("com.adjust.sdk.Adjust", "onPause", null, null);
            }
            catch(Throwable e) {
                NXLog.e("Error when invoke static method : Adjust.onPause");
            }
        }

        /**
         * The static adjustDeeplinkUri holds the last URI reported, so resuming twice with the
         * same data URI reports it only once; it is recorded even when appWillOpenUrl throws, so a
         * failed report is not retried here.
         */
        public void onActivityResumed(Activity activity) {
            try {
                Intent intent = activity.getIntent();
                if(intent != null) {
                    Uri data = intent.getData();
                    if(data != null && (!data.equals(AdjustAdapter.adjustDeeplinkUri))) {
                        try {
                            Reflection.invokeStaticMethod("com.adjust.sdk.Adjust", "appWillOpenUrl", new Class[]{Uri.class}, data);
                        }
                        catch(Throwable e) {
                            NXLog.e("Error when invoke static Method : Adjust.appWillOpenUrl");
                        }

                        AdjustAdapter.adjustDeeplinkUri = data;
                    }
                }
            }
            catch(Throwable e) {
                NXLog.e("Error while loading intent data");
            }

            // Runs even if the intent handling above failed, since that block has its own catch.
            try {
                Reflection.invokeStaticMethod("com.adjust.sdk.Adjust", "onResume", null, null);
            }
            catch(Throwable e) {
                NXLog.e("Error when invoke static method : Adjust.onResume");
            }

        }

        /**
         * Saves exactly the two values onActivityCreated reads back when the activity is
         * recreated.
         */
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            outState.putString("userId", NXAdsInstance.userID);
            outState.putBoolean("debugMode", NXAdsInstance.debugMode);
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }
    }

    /**
     * Shared by init and the callbacks; null at start, so the first data URI always counts as new.
     */
    private static Uri adjustDeeplinkUri;
    /**
     * Filled by reflection in init and left null if a read fails.
     */
    private Object envProduction;
    private Object envSandbox;
    private Object logLevel;

    static {
        AdjustAdapter.adjustDeeplinkUri = null;
    }

    public AdjustAdapter() {
        super();
    }

    @Override  // com.callalin.mpub.ads.IAdapter
    public void init(Activity activity, boolean debug) {
        // Without a TOKEN entry init returns before anything is set up, lifecycle callbacks
        // included; the OPEN token is optional.
        String appToken = KeyBundleLoader.getDefaultInstance(activity).getEventIdForTrackEvent("ADJUST", "TOKEN");
        String openEventToken = KeyBundleLoader.getDefaultInstance(activity).getEventIdForTrackEvent("ADJUST", "OPEN");
        if(appToken == null) {
            return;
        }

        try {
            this.envSandbox = Reflection.readField("com.adjust.sdk.AdjustConfig", "ENVIRONMENT_SANDBOX");
            this.envProduction = Reflection.readField("com.adjust.sdk.AdjustConfig", "ENVIRONMENT_PRODUCTION");
        }
        catch(Exception e) {
            NXLog.e("Error when read Constants Fields.");
        }

        // When the constant reads failed, the environment passed to AdjustConfig is null.
        String environment = debug ? ((String)this.envSandbox) : ((String)this.envProduction);
        // A null config means creation failed, and init stops here as well.
        Object adjustConfig = Reflection.createInstance("com.adjust.sdk.AdjustConfig", new Class[]{Context.class, String.class, String.class}, activity, appToken, environment);
        if(adjustConfig == null) {
            NXLog.e("Error when createInstance : AdjustConfig");
            return;
        }

        if(debug) {
            try {
                this.logLevel = Reflection.readEnumConstants("com.adjust.sdk.LogLevel", "VERBOSE");
            }
            catch(Throwable e) {
                NXLog.e("Error when read Enum Constants (LogLevel)");
            }

            try {
                Reflection.invokeInstanceMethod(adjustConfig, "setLogLevel", new Class[]{Reflection.forName("com.adjust.sdk.LogLevel")}, this.logLevel);
            }
            catch(Throwable e) {
                NXLog.e("Error when Invoke Method : setLogLevel");
            }
        }

        List<Long> appInfo = KeyBundleLoader.getDefaultInstance(activity).getAppInfo();
        Long secretId = Long.valueOf(0);
        Long secretPart1 = Long.valueOf(0);
        Long secretPart2 = Long.valueOf(0);
        Long secretPart3 = Long.valueOf(0);
        Long secretPart4 = Long.valueOf(0);
        // Only a list of exactly five entries is used, and setAppSecret runs only if all five are
        // non-zero; with any other size the list is left untouched.
        if(appInfo != null && appInfo.size() == 5) {
            secretId = appInfo.get(0);
            secretPart1 = appInfo.get(1);
            secretPart2 = appInfo.get(2);
            secretPart3 = appInfo.get(3);
            secretPart4 = appInfo.get(4);

            if(secretId.longValue() != 0L && (secretPart1.longValue() != 0L) && (secretPart2.longValue() != 0L) && (secretPart3.longValue() != 0L) && (secretPart4.longValue() != 0L)) {
                try {
                    Reflection.invokeInstanceMethod(adjustConfig, "setAppSecret", new Class[]{Long.TYPE, Long.TYPE, Long.TYPE, Long.TYPE, Long.TYPE}, secretId.longValue(), secretPart1, secretPart2, secretPart3, secretPart4);
                }
                catch(Throwable e) {
                    NXLog.e("Error when Invoke Method : setAppSecret");
                }
            }

            // Clear the secret values once they have been handed over
            int index;
            // Also runs when a zero entry skipped setAppSecret, so any five-entry list is
            // overwritten with zeros in place.
            for(index = 0; index < appInfo.size(); ++index) {
                appInfo.set(index, Long.valueOf(0));
            }
        }

        try {
            // Starts the SDK even if the log-level or app-secret step failed.
            Reflection.invokeStaticMethod("com.adjust.sdk.Adjust", "onCreate", new Class[]{Reflection.forName("com.adjust.sdk.AdjustConfig")}, adjustConfig);
        }
        catch(Throwable e) {
            NXLog.e("Invoke Method Error : Adjust.onCreate");
        }

        // Registered only now, so the current activity's resume may already have passed; init
        // therefore checks the launch deep link itself at its end.
        activity.getApplication().registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        if(openEventToken != null) {
            // Sent once per init and tagged with NXAdsInstance.userID as the uid callback
            // parameter.
            Object openEvent = Reflection.createInstance("com.adjust.sdk.AdjustEvent", new Class[]{String.class}, openEventToken);
            try {
                Reflection.invokeInstanceMethod(openEvent, "addCallbackParameter", new Class[]{String.class, String.class}, "uid", NXAdsInstance.userID);
            }
            catch(Throwable e) {
                NXLog.e("Error when invoke instance Method : AdjustEvent.addCallbackParameter.");
            }

            try {
                Reflection.invokeStaticMethod("com.adjust.sdk.Adjust", "trackEvent", new Class[]{Reflection.forName("com.adjust.sdk.AdjustEvent")}, openEvent);
            }
            catch(Throwable e) {
                NXLog.e("Error when invoke static Mehotd : Adjust.trackEvent");
            }
        }

        try {
            Intent intent = activity.getIntent();
            if(intent != null) {
                Uri data = intent.getData();
                // Same de-duplication as onActivityResumed, but here a throwing appWillOpenUrl
                // skips the update of adjustDeeplinkUri, so the next resume tries the link again.
                if(data != null && (!data.equals(AdjustAdapter.adjustDeeplinkUri))) {
                    Reflection.invokeStaticMethod("com.adjust.sdk.Adjust", "appWillOpenUrl", new Class[]{Uri.class}, data);
                    AdjustAdapter.adjustDeeplinkUri = data;
                }
            }
        }
        catch(Throwable e) {
            NXLog.e("Error while loading intent data");
        }

    }

    /**
     * Same SDK resume call as the lifecycle callback, without its deep-link check.
     */
    public void onResume() {
        try {
            Reflection.invokeStaticMethod("com.adjust.sdk.Adjust", "onResume", null, null);
        }
        catch(Throwable e) {
            NXLog.e("Error when invoke static Method : Adjust.onResume");
        }

    }

    @Override  // com.callalin.mpub.ads.IAdapter
    public void trackingEvent(Activity activity, String name, double revenue, String currency, String eventType) {
        // The event type is the lookup key, e.g. "PURCHASE" reads the ADJUST/PURCHASE token; a
        // type with no token sends nothing.
        String eventToken = KeyBundleLoader.getDefaultInstance(activity).getEventIdForTrackEvent("ADJUST", eventType);
        if(eventToken != null) {
            // Purchases skip checkEventRunable and carry revenue in the given currency; other
            // types need checkEventRunable's approval and never carry revenue.
            if(eventType.equals("PURCHASE")) {
                Object event = Reflection.createInstance("com.adjust.sdk.AdjustEvent", new Class[]{String.class}, eventToken);
                try {
                    Reflection.invokeInstanceMethod(event, "setRevenue", new Class[]{Double.TYPE, String.class}, Double.valueOf(revenue), currency);
                }
                catch(Throwable e) {
                    NXLog.e("Error when invoke instance Method : setRevenue");
                }

                try {
                    Reflection.invokeInstanceMethod(event, "addCallbackParameter", new Class[]{String.class, String.class}, "uid", NXAdsInstance.userID);
                }
                catch(Throwable e) {
                    NXLog.e("Error when invoke instance Method : addCallbackParameter");
                }

                try {
                    Reflection.invokeStaticMethod("com.adjust.sdk.Adjust", "trackEvent", new Class[]{Reflection.forName("com.adjust.sdk.AdjustEvent")}, event);
                }
                catch(Throwable e) {
                    NXLog.e("Error when invoke static Method : Adjust.trackEvent");
                }
            }
            else if(KeyBundleLoader.getDefaultInstance(activity).checkEventRunable(activity, eventType, "ADJUST")) {
                Object event = Reflection.createInstance("com.adjust.sdk.AdjustEvent", new Class[]{String.class}, eventToken);
                try {
                    Reflection.invokeInstanceMethod(event, "addCallbackParameter", new Class[]{String.class, String.class}, "uid", NXAdsInstance.userID);
                }
                catch(Throwable e) {
                    NXLog.e("Error when invoke instance Method : addCallbackParameter");
                }

                // The device-id parameter is added only when it is set, and only to non-purchase
                // events.
                if(NXAdsInstance.nexonDeviceID != null) {
                    try {
                        Reflection.invokeInstanceMethod(event, "addCallbackParameter", new Class[]{String.class, String.class}, "nexon_device_id", NXAdsInstance.nexonDeviceID);
                    }
                    catch(Throwable e) {
                        NXLog.e("Error when invoke instance Method : addCallbackParameter");
                    }
                }

                try {
                    Reflection.invokeStaticMethod("com.adjust.sdk.Adjust", "trackEvent", new Class[]{Reflection.forName("com.adjust.sdk.AdjustEvent")}, event);
                }
                catch(Throwable e) {
                    NXLog.e("Error when invoke static Method : Adjust.trackEvent");
                }
            }
        }
    }
}
