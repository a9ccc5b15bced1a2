/*
 * Full-screen variant of the web dialog. newInstance stores the theme and URL in the arguments,
 * getURL reads the URL back for the first load, and initContent binds the commonweb layout's
 * container, WebView, back and close buttons and progress bar.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.callalin.npaccount.R;

/**
 * WebView Full Screen
 */
public class NPWebDialogFullScreen extends NPWebDialogBase {

    public static final String TAG = "NPWebDialogFullScreen";

    public static NPWebDialogFullScreen newInstance(Activity context, String url) {
        NPWebDialogFullScreen frag = new NPWebDialogFullScreen();
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(context));
        args.putString(KEY_URL, url);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected String getURL() {
        // A missing URL argument yields "" rather than null.
        return getArguments().getString(KEY_URL, "");
    }

    @Override
    public void initContent(Dialog dialog) {
        dialog.setContentView(R.layout.commonweb);

        webViewContainer = dialog.findViewById(R.id.webViewContainer);
        currentWebView = dialog.findViewById(R.id.npcommon_webview);
        backButton = dialog.findViewById(R.id.btnBack);
        closeButton = dialog.findViewById(R.id.btnClose);
        progressBar = dialog.findViewById(R.id.npcommon_progress_bar);
    }
}
