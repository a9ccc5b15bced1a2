/*
 * A title-less dialog that the user cannot cancel, whose only content is a ProgressBar, for
 * showing that work is still in progress.
 */
package kr.co.callalin.toy.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A small spinning dialog shown while a request runs.
 */
public class NPLoadingDialog extends Dialog {
    public NPLoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires this before setContentView and throws if the feature is requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setContentView(new ProgressBar(getContext()));
    }
}
