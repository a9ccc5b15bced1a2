/*
 * Singleton for runtime permissions. It checks grants, starts permission requests while keeping
 * the listener for each request code, and shows an explanation dialog that cannot be canceled. The
 * host activity must forward onRequestPermissionsResult here, which runs the listener for that
 * code and removes it; results for unknown codes are ignored.
 */
package kr.co.callalin.mdev.android.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.SparseArray;

/**
 * Runtime permissions: checks, requests, and the waiting listener that the activity's permission
 * result is handed to.
 */
public class NXRuntimePermissionManager {
    private static final NXRuntimePermissionManager instance = new NXRuntimePermissionManager();
    private final SparseArray<NXRuntimePermissionListener> listeners = new SparseArray<>();

    public static NXRuntimePermissionManager getInstance() {
        return instance;
    }

    public boolean checkGrantedPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissionsWithoutExplanation(Activity activity, String[] permissions, int requestCode, NXRuntimePermissionListener listener) {
        // The listener is stored before the request, so the result that arrives later through the
        // activity finds it; a second request with the same code replaces the first listener.
        listeners.put(requestCode, listener);
        activity.requestPermissions(permissions, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        NXRuntimePermissionListener listener = listeners.get(requestCode);
        if (listener == null) {
            return;
        }
        // The listener is removed before the call, so it runs once per request and may start a new
        // request with the same code.
        listeners.remove(requestCode);
        listener.onResult(requestCode, permissions, grantResults);
    }

    /** Tells why a denied permission is needed; its one button answers the listener. */
    public void showPermissionAlert(Activity activity, String message, DialogInterface.OnClickListener listener) {
        // The dialog cannot be canceled, so it closes only through its single button, and that
        // click goes to the given listener.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }
}
