/*
 * Keeps one process-wide instance, built from the first activity given to getInstance. Building it
 * initializes the preference, session and locale managers on the application context, once per
 * process. Later getInstance calls only swap in the current activity. The activity passes its
 * results, permission answers and new intents through this instance, so the activity-result
 * manager, the store and the permission manager receive them.
 */
package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.platform.store.NexonStore;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;

/**
 * The account SDK as the game's scripts reach it. The first getInstance sets the SDK going on the
 * application context; the activity hands its results and new intents on through it.
 */
public class NPAccountForUnity {
    private static NPAccountForUnity instance;
    /**
     * Set by every getInstance call and not by the constructor; onNewIntent acts on it.
     */
    private Activity activity;

    private NPAccountForUnity(Activity activity) {
        Context context = activity.getApplicationContext();
        // These run once per process, when the instance is first made, and get the application
        // context so that no activity is held by them.
        NXToyCommonPreferenceController.getInstance().initialize(context);
        NXToySessionManager.getInstance().initialize(context);
        NXToyLocaleManager.getInstance().initialize(context);
    }

    /**
     * synchronized so that two threads cannot both build the instance and initialize the managers
     * twice.
     */
    public static synchronized NPAccountForUnity getInstance(Activity activity) {
        if (instance == null) {
            instance = new NPAccountForUnity(activity);
        }
        instance.activity = activity;
        return instance;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every result goes to both the activity-result manager and the store, whatever its
        // request code.
        NPActivityResultManager.getInstance().onActivityResult(requestCode, resultCode, data);
        NexonStore.handleActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        NXRuntimePermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onNewIntent(Intent intent) {
        // Replaces the activity's intent, so later getIntent calls see the new one.
        activity.setIntent(intent);
    }
}
