/*
 * Robolectric tests of NXGcmIntentService's delivery rules. A push bundle is turned into JSON and
 * sent to Unity through UnitySendMessage, which the tests see as printed text captured by
 * TestSupport.printed. A system notification on the push channel, opening MainActivity, is posted
 * when isForce is "true" or when Unity has no current activity. Local pushes send only the meta
 * object to Unity while the app is in the foreground. When the process looks backgrounded, a local
 * push posts a notification instead.
 */
package com.callalin.durango;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.callalin.testing.TestSupport;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest
{
    /**
     * The prefix of the printed Unity call. The JSON argument follows it, up to the last closing
     * parenthesis.
     */
    private static final String SENT = "UnitySendMessage(NPAccount, OnReceiveNotification, ";

    /**
     * Builds a push with a nested JSON meta. isForce is a string, either "true" or "false".
     */
    private static Bundle message(String isForce)
    {
        Bundle bundle = new Bundle();
        bundle.putString("msgType", "3");
        bundle.putString("senderNPSN", "1001");
        bundle.putString("message", "Your turn");
        bundle.putString("meta", "{\"room\":\"7\",\"deep\":{\"level\":2}}");
        bundle.putString("isForce", isForce);
        return bundle;
    }

    private static List<Notification> posted()
    {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String deliver(Bundle bundle)
    {
        // Each delivery uses a fresh service. onHandleIntent is called directly, so everything it
        // prints is captured before deliver returns.
        NXGcmIntentService service = Robolectric.buildIntentService(NXGcmIntentService.class).create().get();
        return TestSupport.printed(() -> service.onHandleIntent(new Intent().putExtras(bundle)));
    }

    @Test
    public void pushReachesUnityAndIsPostedWhenForcedOrWhenUnityFails() throws Exception
    {
        TestSupport.startGame();
        String out = deliver(message("false"));
        // Cuts out the JSON between the prefix and the last ')' and parses it.
        JSONObject sent = new JSONObject(out.substring(out.indexOf(SENT) + SENT.length(), out.lastIndexOf(')')));
        assertEquals("3", sent.getString("msgType"));
        assertEquals("1001", sent.getString("senderNPSN"));
        assertEquals("Your turn", sent.getString("message"));
        // meta arrives as a nested object, not a string. getString reads the nested number 2 back
        // as "2".
        assertEquals("7", sent.getJSONObject("meta").getString("room"));
        assertEquals("2", sent.getJSONObject("meta").getJSONObject("deep").getString("level"));
        // Not forced and with Unity present, the push goes to Unity only.
        assertEquals(0, posted().size());

        assertTrue(deliver(message("true")).contains(SENT));
        // When forced, the push is sent to Unity and also posted as a notification.
        assertEquals(1, posted().size());

        UnityPlayer.currentActivity = null;
        // With no Unity activity nothing is printed, and a notification is posted instead, making
        // two in total.
        assertEquals("", deliver(message("false")));
        assertEquals(2, posted().size());
        Notification notification = posted().get(1);
        assertEquals("Your turn", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("push", notification.getChannelId());
        // Tapping the notification must open MainActivity.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void localPushGoesToUnityInForegroundAndToNotificationsInBackground()
    {
        MainActivity activity = TestSupport.startGame();
        // In the foreground only the meta JSON is sent, not the whole push.
        assertEquals(SENT + "{\"room\":\"7\",\"deep\":{\"level\":2}})\n",
                TestSupport.printed(() -> NXGcmIntentService.onLocalPush(activity, message("false"))));
        assertEquals(0, posted().size());

        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                activity.getPackageName(), 1, null);
        // Marking the app's own process as IMPORTANCE_CACHED makes the app count as in the
        // background.
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(background));
        assertEquals("", TestSupport.printed(() -> NXGcmIntentService.onLocalPush(activity, message("false"))));
        assertEquals(1, posted().size());
    }
}
