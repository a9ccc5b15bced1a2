/*
 * Robolectric tests of MainActivity. It sets itself as Unity's current activity, shows a view
 * tagged banner and ignores the back key. addHomeScreenShortcut broadcasts a launcher
 * install-shortcut intent that points at MainActivity. Activity results, permission results and
 * new intents are passed on to the SDK's managers.
 */
package com.callalin.durango;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.callalin.testing.TestSupport;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Test
    public void startsWithBannerAndUnityPlayerAndIgnoresBack()
    {
        MainActivity activity = TestSupport.startGame();
        assertSame(activity, UnityPlayer.currentActivity);
        assertNotNull(activity.getWindow().getDecorView().findViewWithTag("banner"));
        // Back must leave the activity running.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void addHomeScreenShortcutBroadcastsInstallShortcut()
    {
        TestSupport.startGame();
        MainActivity.addHomeScreenShortcut();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast is taken as the shortcut's, and any earlier broadcasts are ignored.
        Intent shortcut = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("Wildlands", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        // The icon is named by package and drawable resource.
        assertEquals("com.callalin.durango.wildlands:drawable/app_icon", icon.resourceName);
        Intent main = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(Intent.ACTION_MAIN, main.getAction());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void resultsAndNewIntentsReachTheSdk()
    {
        MainActivity activity = TestSupport.startGame();
        final int[] got = new int[2];
        // The callback is registered for request code 7 and stores the result code it receives in
        // got[0]. A match therefore shows that MainActivity forwarded onActivityResult to
        // NPActivityResultManager.
        NPActivityResultManager.getInstance().registerActivityResultCallback(7, (requestCode, resultCode, intent) -> got[0] = resultCode);
        activity.startActivityForResult(new Intent("pick"), 7);
        shadowOf(activity).receiveResult(new Intent("pick"), Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_OK, got[0]);

        String[] permissions = {Manifest.permission.READ_PHONE_STATE};
        // Request code 9 must reach the permission manager's callback through
        // onRequestPermissionsResult.
        NXRuntimePermissionManager.getInstance().requestPermissionsWithoutExplanation(activity, permissions, 9,
                (requestCode, names, grantResults) -> got[1] = requestCode);
        activity.onRequestPermissionsResult(9, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(9, got[1]);

        Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse("game://open"));
        activity.onNewIntent(deepLink);
        // onNewIntent must replace the activity's intent, so later getIntent calls see the deep
        // link.
        assertSame(deepLink, activity.getIntent());
    }
}
