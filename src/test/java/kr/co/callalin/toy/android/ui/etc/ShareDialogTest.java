package kr.co.callalin.toy.android.ui.etc;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.callalin.durango.MainActivity;
import com.callalin.npaccount.R;
import com.callalin.testing.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.NXToyShareResult;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
    /**
     * JUnit makes a new instance for each test, so every test starts with an empty list that only
     * the listener set in show fills.
     */
    private final List<Integer> shared = new ArrayList<>();

    private NPShareDialog show(MainActivity activity) {
        NPShareDialog dialog = NPShareDialog.newInstance(activity, "Hi", "Play now", "http://x.io");
        // Only the app number is kept, so comparing shared checks both which buttons reported and
        // how many reports came.
        dialog.setResultListener(result -> shared.add(((NXToyShareResult) result).result.shareAppNo));
        dialog.showDialog(activity, "share");
        TestSupport.idle();
        return dialog;
    }

    private void tap(MainActivity activity, NPShareDialog dialog, int buttonId) {
        dialog.getDialog().findViewById(buttonId).performClick();
        TestSupport.idle();
        // Every button that finishes a share must dismiss the fragment tagged "share". The
        // no-handler loop below clicks directly because the dialog stays open there.
        assertNull(activity.getFragmentManager().findFragmentByTag("share"));
    }

    /**
     * Registers an ACTION_SEND text/plain handler for this package with Robolectric's package
     * manager, so a query for that app finds an activity.
     */
    private static void install(MainActivity activity, String packageName) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(packageName);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, info);
    }

    @Test
    public void eachButtonSendsTheTextToItsAppAndReportsIt() {
        MainActivity activity = TestSupport.startGame();
        // The order follows NPShareDialog.ShareType.values(), so index i picks the button, the
        // package and the expected shareAppNo, and shared ends as 0 to 5.
        int[] buttons = {R.id.npshare_band_btn, R.id.npshare_line_btn, R.id.npshare_twitter_btn,
                R.id.npshare_facebook_btn, R.id.npshare_sms_btn, R.id.npshare_email_btn};
        // The title goes in brackets, then the text, then the link, one per line.
        String text = "[Hi]\nPlay now\nhttp://x.io";
        for (int i = 0; i < buttons.length; i++) {
            NPShareDialog dialog = show(activity);
            String packageName = NPShareDialog.ShareType.values()[i].getPackageName();
            // Band, Line, Twitter and Facebook (i below 4) share to an installed app, while SMS
            // and email use ACTION_SENDTO and need no install.
            if (i < 4) install(activity, packageName);
            tap(activity, dialog, buttons[i]);
            Intent sent = shadowOf(activity).getNextStartedActivity();
            if (i < 4) {
                assertEquals(Intent.ACTION_SEND, sent.getAction());
                assertEquals(packageName, sent.getPackage());
                assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT));
                // Only Facebook, i == 3, carries the title as subject.
                assertEquals(i == 3 ? "Hi" : null, sent.getStringExtra(Intent.EXTRA_SUBJECT));
            }
            else {
                assertEquals(Intent.ACTION_SENDTO, sent.getAction());
                // The URI holds only the scheme, with no recipient. SMS reads the body from
                // sms_body, email from EXTRA_TEXT.
                assertEquals(i == 4 ? "smsto:" : "mailto:", sent.getDataString());
                assertEquals(text, sent.getStringExtra(i == 4 ? "sms_body" : Intent.EXTRA_TEXT));
            }
            // Exactly one activity must start per tap.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        assertEquals(List.of(0, 1, 2, 3, 4, 5), shared);
    }

    @Test
    public void titleMissingAppStorePageAndClose() {
        MainActivity activity = TestSupport.startGame();
        NPShareDialog dialog = show(activity);
        assertEquals(activity.getString(R.string.npshare_text),
                ((TextView) dialog.getDialog().findViewById(R.id.npshare_title)).getText().toString());
        assertEquals(activity.getString(R.string.npshare_facebook),
                ((TextView) dialog.getDialog().findViewById(R.id.npshare_facebook)).getText().toString());
        // Line is not installed here, so the tap opens its Play Store page, yet the listener still
        // reports app number 1.
        tap(activity, dialog, R.id.npshare_line_btn);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=jp.naver.line.android", store.getDataString());
        assertEquals(List.of(1), shared);

        // Close starts nothing and reports nothing.
        tap(activity, show(activity), R.id.npshare_close_btn);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(List.of(1), shared);

        // Robolectric now throws ActivityNotFoundException from startActivity when nothing
        // resolves the intent, so SMS and email have no handler.
        shadowOf(activity.getApplication()).checkActivities(true);
        for (int button : new int[]{R.id.npshare_sms_btn, R.id.npshare_email_btn}) {
            NPShareDialog noApp = show(activity);
            noApp.getDialog().findViewById(button).performClick();
            TestSupport.idle();
            // Without a handler the dialog stays open and reports nothing.
            assertTrue(noApp.getDialog().isShowing());
        }
        assertEquals(List.of(1), shared);
    }
}
