/*
 * Turns incoming push messages into NXNotification objects and leaves their display to the
 * subclass's notify. IntentService hands each intent to onHandleIntent on its own worker thread,
 * one at a time. NXNotification pulls the known keys out of the extras and parses meta into nested
 * maps. The static helpers support notify: isRunningForeground tells whether the app is on screen,
 * and sendNotification posts to the status bar, using a channel on Android 8 and later.
 */
package kr.co.callalin.npaccount.gcm;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kr.co.callalin.mdev.log.NXLog;

/**
 * Takes each push message off the worker thread as an NXNotification and hands it to notify.
 */
public abstract class NXBaseGcmIntentService extends IntentService {
    /**
     * Channel id used on Android 8 and later; the channel's visible name is the app label.
     */
    private static final String CHANNEL_ID = "push";
    /**
     * Shared by every post in the process and incremented before use, so the first notification
     * gets id 1 and each later one gets a new id; posts stack instead of replacing each other. It
     * starts again at 0 in a new process.
     */
    private static int notificationId = 0;

    /**
     * A push message carries msgType, senderNPSN, message, meta (a JSON object) and isForce.
     */
    public static class NXNotification {
        public String type;
        public String sender;
        public String message;
        /**
         * Stays empty when meta is missing or is not a JSON object.
         */
        public HashMap<String, Object> metaMap = new HashMap<>();
        public String metaString;
        public boolean isForce;

        public NXNotification(Context context, Bundle bundle) {
            type = get(bundle, "msgType");
            sender = get(bundle, "senderNPSN");
            message = get(bundle, "message");
            metaString = get(bundle, "meta");
            // parseBoolean gives true only for "true" in any letter case; a missing key ("") or
            // "1" gives false.
            isForce = Boolean.parseBoolean(get(bundle, "isForce"));
            try {
                // A missing meta gives "", which JSONObject rejects, so the catch runs. metaMap
                // then keeps its empty map while metaString keeps the text as received.
                metaMap = toMap(new JSONObject(metaString));
            }
            catch (JSONException e) {
                NXLog.debug("NXNotification : meta is not a JSON object");
            }
        }

        private static String get(Bundle bundle, String key) {
            Object value = bundle.get(key);
            // Missing keys become "" instead of null, so the String fields are never null; other
            // value types become text through toString.
            return value == null ? "" : value.toString();
        }

        private static HashMap<String, Object> toMap(JSONObject json) throws JSONException {
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = json.get(key);
                // Nested objects become nested maps, while arrays stay JSONArray and other values
                // stay as JSON gave them. Example: {"a":{"b":1},"c":[2]} gives a map whose "a" is
                // the map {b=1} and whose "c" is a JSONArray.
                map.put(key, value instanceof JSONObject ? toMap((JSONObject) value) : value);
            }
            return map;
        }
    }

    /** redelivery: whether a message whose handling was cut off by the process dying comes again. */
    public NXBaseGcmIntentService(String name, boolean redelivery) {
        super(name);
        // With true, the same intent is delivered again if the process dies during onHandleIntent;
        // with false that message is dropped.
        setIntentRedelivery(redelivery);
    }

    protected abstract void notify(NXNotification notification);

    @Override
    protected void onHandleIntent(Intent intent) {
        // Nothing reaches notify when the intent is null or carries no extras.
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || extras.isEmpty()) {
            return;
        }
        // notify runs on the worker thread, so it may block, but it must move to the main thread
        // before touching views.
        notify(new NXNotification(this, extras));
    }

    /** Whether this app's process is the one the user sees now. */
    public static boolean isRunningForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // getRunningAppProcesses can return null; the app then counts as not in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Matches the process named after the package, which is the app's default process; the
            // first match decides.
            if (process.processName.equals(context.getPackageName())) {
                // Only IMPORTANCE_FOREGROUND counts, so a visible but not focused process returns
                // false.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /** Posts the message as a system notification under the app's name; a tap opens the app. */
    public static void sendNotification(Context context, NXNotification notification) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence title = context.getApplicationInfo().loadLabel(context.getPackageManager());
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8 and later a post needs a channel. Creating one that already exists
            // keeps the importance it first got, so doing it on every post does not reset the
            // user's changes.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        }
        else {
            builder = new Notification.Builder(context);
        }
        // The package's launcher intent, so a tap starts the app as from the home screen.
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Request code 0 with the same intent makes every notification share one PendingIntent,
        // which FLAG_UPDATE_CURRENT refreshes; Android 12 and later require FLAG_IMMUTABLE or
        // FLAG_MUTABLE to be given.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(notification.message)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        manager.notify(++notificationId, builder.build());
    }
}
