/*
 * Title-bar variant of the web dialog. newInstance stores the theme, title and URL in the
 * arguments; initContent inflates the web layout, binds the views the base class needs and shows
 * the title; getURL supplies the first URL.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.callalin.npaccount.R;

/**
 * WebView with Title
 */
public class NPWebDialogTitleBar extends NPWebDialogBase {

    public static final String TAG = "NPWebDialogTitleBar";

    public static NPWebDialogTitleBar newInstance(Activity context, String title, String url) {
        NPWebDialogTitleBar frag = new NPWebDialogTitleBar();
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(context));
        args.putString(KEY_TITLE, title);
        args.putString(KEY_URL, url);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected String getURL() {
        return getArguments().getString(KEY_URL, "");
    }

    @Override
    public void initContent(Dialog dialog) {
        // No back button is bound, so backButton stays null and the base class skips its listener
        // and visibility updates.
        dialog.setContentView(R.layout.web);
        TextView webtitle = dialog.findViewById(R.id.tvWebtitle);
        webViewContainer = dialog.findViewById(R.id.webViewContainer);
        currentWebView = dialog.findViewById(R.id.npcommon_webview);
        closeButton = dialog.findViewById(R.id.btnClose);
        progressBar = dialog.findViewById(R.id.npcommon_progress_bar);
        // A missing title argument shows an empty title.
        webtitle.setText(getArguments().getString(KEY_TITLE, ""));
    }
}
