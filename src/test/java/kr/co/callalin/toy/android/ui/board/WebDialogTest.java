package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.callalin.durango.MainActivity;
import com.callalin.npaccount.R;
import com.callalin.testing.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebDialogTest.PostRecordingWebView.class)
public class WebDialogTest {
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        static String posted;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            posted = url + "|" + new String(postData);
        }
    }

    private static <T extends NPWebDialogBase> T show(Activity activity, T dialog) {
        dialog.showDialog(activity, "web");
        TestSupport.idle();
        return dialog;
    }

    @Test
    public void fullScreenPostsAndGoesBackThroughPopupsAndHistory() {
        MainActivity activity = TestSupport.startGame();
        NPWebDialogFullScreen d = NPWebDialogFullScreen.newInstance(activity, "http://127.0.0.1/board");
        d.setPostData("a=1&b=2");
        show(activity, d);
        assertEquals("http://127.0.0.1/board|a=1&b=2", PostRecordingWebView.posted);
        assertTrue(d.webViewClient.shouldOverrideUrlLoading(d.currentWebView, "http://127.0.0.1/link"));
        assertEquals("http://127.0.0.1/board|a=1&b=2", PostRecordingWebView.posted);
        assertEquals("http://127.0.0.1/link", shadowOf(d.currentWebView).getLastLoadedUrl());

        WebView first = d.currentWebView;
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = first.new WebViewTransport();
        assertTrue(d.webChromeClient.onCreateWindow(first, false, true, message));
        WebView popup = d.currentWebView;
        assertNotSame(first, popup);
        assertSame(d.webViewContainer, popup.getParent());

        d.backButton.performClick();
        assertSame(first, d.currentWebView);
        assertSame(d.webViewContainer, first.getParent());
        assertNull(popup.getParent());
        assertTrue(shadowOf(popup).wasDestroyCalled());

        shadowOf(first).setCanGoBack(true);
        d.getDialog().onBackPressed();
        assertEquals(1, shadowOf(first).getGoBackInvocations());
        shadowOf(first).setCanGoBack(false);
        d.getDialog().onBackPressed();
        TestSupport.idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("web"));
    }

    @Test
    public void titleBarShowsTitleLoadsWithHeadersAndCloses() {
        MainActivity activity = TestSupport.startGame();
        NPWebDialogTitleBar d = NPWebDialogTitleBar.newInstance(activity, "Notice", "http://127.0.0.1/notice");
        d.setExtraHeader(Collections.singletonMap("x-game", "1"));
        show(activity, d);
        assertEquals("Notice", ((TextView) d.getDialog().findViewById(R.id.tvWebtitle)).getText().toString());
        assertEquals("http://127.0.0.1/notice", shadowOf(d.currentWebView).getLastLoadedUrl());
        assertEquals("1", shadowOf(d.currentWebView).getLastAdditionalHttpHeaders().get("x-game"));
        d.closeButton.performClick();
        TestSupport.idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("web"));
    }

    @Test
    public void networkErrorShowsCheckNetworkTextOtherErrorsAnAlertThatCloses() {
        MainActivity activity = TestSupport.startGame();
        NPWebDialogFullScreen d = show(activity, NPWebDialogFullScreen.newInstance(activity, "http://127.0.0.1/x"));
        assertEquals("http://127.0.0.1/x", shadowOf(d.currentWebView).getLastLoadedUrl());
        d.webViewClient.onReceivedError(d.currentWebView, WebViewClient.ERROR_HOST_LOOKUP, "lookup", "http://127.0.0.1/x");
        assertEquals(activity.getString(R.string.npres_check_network), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, d.currentWebView.getVisibility());
        d.webViewClient.onPageStarted(d.currentWebView, "http://127.0.0.1/x", null);
        d.webViewClient.onPageFinished(d.currentWebView, "http://127.0.0.1/x");
        assertEquals(View.VISIBLE, d.currentWebView.getVisibility());

        d.webViewClient.onReceivedError(d.currentWebView, WebViewClient.ERROR_TIMEOUT, "timed out", "http://127.0.0.1/x");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("timed out", shadowOf(alert).getTitle().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("web"));
    }

    @Test
    public void pickedImageAndChosenFileReachThePageThroughMainActivity() throws Exception {
        MainActivity activity = TestSupport.startGame();
        NPWebDialogFullScreen d = show(activity, NPWebDialogFullScreen.newInstance(activity, "http://127.0.0.1/qna"));
        ShadowActivity shadow = shadowOf(activity);

        File image = new File(activity.getCacheDir(), "a <b>'s.png");
        try (FileOutputStream out = new FileOutputStream(image)) { out.write(new byte[]{1, 2, 3, (byte) 250}); }
        ((NPWebDialogBase.NPWebViewJavaScriptInterface) shadowOf(d.currentWebView).getJavascriptInterface("Android")).open("pic\"1");
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(NPWebDialogBase.NPWebViewJavaScriptInterface.FILECHOOSER_IMAGE_REQUEST_CODE, pick.requestCode);
        Intent inner = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, inner.getAction());
        assertEquals("image/*", inner.getType());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        TestSupport.await(() -> String.valueOf(shadowOf(d.currentWebView).getLastLoadedUrl()).startsWith("javascript:"));
        String js = shadowOf(d.currentWebView).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:$(\"#pic\\u00221\")"));
        assertTrue(js, js.contains("value='AQID+g==' />"));
        assertTrue(js, js.contains("value='a \\u0026lt\\u003bb\\u0026gt\\u003b\\u0026\\u002339\\u003bs.png' />\");addImage("));

        Uri[][] chosen = new Uri[1][];
        assertTrue(d.webChromeClient.onShowFileChooser(d.currentWebView, value -> chosen[0] = value, null));
        ShadowActivity.IntentForResult choose = shadow.getNextStartedActivityForResult();
        assertEquals(1, choose.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) choose.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadow.receiveResult(choose.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/7")));
        assertArrayEquals(new Uri[]{Uri.parse("content://docs/7")}, chosen[0]);
        assertNull(d.webChromeClient.getFilePathCallback());
    }
}
