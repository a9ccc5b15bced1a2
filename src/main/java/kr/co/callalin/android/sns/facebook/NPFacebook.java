/*
 * Builds a plain-text send intent aimed at one app package and starts it. The title becomes the
 * subject, and the text is the bracketed title, the content and the url on separate lines.
 */
package kr.co.callalin.android.sns.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shares a link by handing it to the Facebook app with a plain send intent.
 */
public class NPFacebook {
    public static final String PACKAGE_NAME = "com.facebook.katana";

    private final Activity activity;

    public NPFacebook(Activity activity) {
        // The activity kept here is the fallback that share uses when it is given a null activity.
        this.activity = activity;
    }

    public void share(Activity activity, Bundle savedInstanceState, String title, String content, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(PACKAGE_NAME);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // For example, the title "Hi", content "c" and url "u" give the text "[Hi]", "c" and "u"
        // on three lines.
        intent.putExtra(Intent.EXTRA_TEXT, "[" + title + "]" + "\n" + content + "\n" + url);
        (activity != null ? activity : this.activity).startActivity(intent);
    }
}
