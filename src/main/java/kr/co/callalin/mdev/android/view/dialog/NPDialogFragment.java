/*
 * Shows a DialogFragment through a transaction that tolerates state loss, and builds its Dialog
 * with a theme read from the arguments. The dialog's back key is routed to the fragment's own
 * onBackPressed, which dismisses by default and can be overridden by subclasses.
 */
package kr.co.callalin.mdev.android.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * A DialogFragment whose dialog takes its theme from the "android:theme" argument and hands the
 * back key to onBackPressed.
 */
public class NPDialogFragment extends DialogFragment {
    public static final String KEY_THEME = "android:theme";

    public void showDialog(Activity activity, String tag) {
        // commitAllowingStateLoss lets this run after the activity has saved its state without
        // throwing, but then the added fragment is not kept if that state is restored.
        activity.getFragmentManager().beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    public void onBackPressed() {
        // Dismisses rather than cancels, allowing state loss for the same reason as showDialog.
        dismissAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no arguments or no KEY_THEME entry the theme is 0, and Dialog then uses the
        // activity's default dialog theme.
        int theme = getArguments() == null ? 0 : getArguments().getInt(KEY_THEME, 0);
        return new Dialog(getActivity(), theme) {
            @Override
            public void onBackPressed() {
                NPDialogFragment.this.onBackPressed();
            }
        };
    }
}
