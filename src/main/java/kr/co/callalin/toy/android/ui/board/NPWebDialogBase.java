/*
 * Hosts web pages in a full-window dialog and keeps a stack of WebViews for pages that open new
 * windows. onCreateDialog lets the subclass inflate its layout through initContent, configures
 * that first WebView with initWebView, then makes the first load through loadURL, which sends a
 * POST body, extra headers or a plain GET. Each window opened by page script pushes a new WebView
 * onto webViewList through NPChromeClient.onCreateWindow. Back presses and window-close requests
 * pop windows with closeWindow until one remains, after which the dialog itself closes. File
 * pickers and the script-callable gallery send their activity results through
 * registerFileInputResult, and a picked gallery image is written into the page by uploadImage.
 */
package kr.co.callalin.toy.android.ui.board;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.callalin.core.log.NXLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.util.NXFileUtil;
import kr.co.callalin.mdev.android.web.NXWebChromeClient;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * Toy Web
 */
public abstract class NPWebDialogBase extends NPDialogBase {

    public static final String TAG = "NPWebDialogBase";

    /**
     * Gates onShowFileChooser, showFileSelector and callGallery; when false they only show a
     * toast. It starts true, and nothing in this class sets it to false.
     */
    protected boolean hasFilePermission = true;

    /**
     * After initWebView this is always the last element of webViewList: the window on screen, the
     * target of loadURL and of the script built by uploadImage.
     */
    protected WebView currentWebView;
    protected NXWebChromeClient webChromeClient;

    /**
     * Set by onReceivedError and reset by onPageStarted; onPageFinished reveals the view only
     * while it is false, so a failed page stays hidden.
     */
    private boolean webViewErrorFlag;

    protected Button backButton;
    protected Button closeButton;
    protected NXToyLocaleManager localeManager;
    protected ProgressBar progressBar;

    protected WebViewClient webViewClient;
    /**
     * When non-empty, loadURL sends it as a UTF-8 POST body and ignores extraHeader.
     */
    private String postData;
    private Map<String, String> extraHeader;

    public static final String KEY_TITLE = "title";
    public static final String KEY_URL = "url";

    protected FrameLayout webViewContainer;
    /**
     * Stack of open windows; index 0 is the layout's own WebView. It is created in onCreateDialog
     * and is null before that.
     */
    protected ArrayList<WebView> webViewList;
    private String url;
    /**
     * Element id passed in by page script through open(); it is stored before the picker starts so
     * uploadImage can target that element once the activity result returns.
     */
    protected String tagId;

    /**
     * Must set currentWebView and webViewContainer, because onCreateDialog passes currentWebView
     * straight to initWebView. backButton, closeButton and progressBar may stay null.
     */
    abstract void initContent(Dialog dialog);


    /**
     * Pops the top window, tears it down and puts the window below back into the container.
     * Callers only invoke it while webViewList holds more than one entry, so a previous window
     * always exists.
     */
    protected void closeWindow(){
        try {
            // Removing the entry first is what makes the later get(size - 1) return the previous
            // window.
            webViewList.remove(webViewList.size() - 1);
            currentWebView.stopLoading();
            // Replaces the page's document before the view is cleared, detached and destroyed.
            currentWebView.loadUrl("about:blank");
            currentWebView.clearCache(true);
            currentWebView.destroyDrawingCache();
            currentWebView.removeAllViews();
            webViewContainer.removeView(currentWebView);
            currentWebView.destroy();
            currentWebView = webViewList.get(webViewList.size() - 1);
            webViewContainer.addView(currentWebView);
            ((NPWebViewClient) webViewClient).checkCanGoBack(currentWebView, "");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the locale and client-id headers. Underscores in the locale code become hyphens, so
     * "ko_KR" is sent as "ko-KR".
     */
    protected Map<String, String> getToyHeader() {

        Map<String, String> serviceClient = new HashMap<>();

        serviceClient.put("x-toy-locale", NXToyLocaleManager.getInstance().getLocale().getLocaleCode().replace("_", "-"));
        serviceClient.put("x-toy-client-id", NXToyCommonPreferenceController.getInstance().getServiceClientId());
        return serviceClient;
    }

    protected String getURL() {
        return this.url;
    }

    /**
     * Called once per window by initWebView, so each WebView gets its own client. closeWindow
     * casts the stored client to NPWebViewClient, so an override must return that type or a
     * subclass of it.
     */
    protected WebViewClient getWebViewClient() {
        return new NPWebViewClient();
    }

    /**
     * Precedence is POST body first, then extra headers, then a plain GET. If both postData and
     * extraHeader are set, the headers are not sent.
     */
    protected void loadURL(String url) {
        if (NXStringUtil.isNotNull(postData)) {
            currentWebView.postUrl(url, postData.getBytes(Charset.forName("UTF-8")));
        } else if (extraHeader != null) {
            currentWebView.loadUrl(url, extraHeader);
        } else {
            currentWebView.loadUrl(url);
        }
    }

    /**
     * Steps back through the current window's history first, then closes stacked windows, and
     * closes the dialog only when a single window has no history left.
     */
    @Override
    public void onBackPressed() {
        if (currentWebView.canGoBack()) {
            currentWebView.goBack();
        } else {
            if (webViewList.size() > 1) {
                closeWindow();
            } else {
                this.webViewList.clear();
                super.onBackPressed();
            }
        }
    }

    protected void onClose() {
        this.dismiss();
    }



    /**
     * Every window gets the same settings. The shared webChromeClient and webViewClient fields are
     * replaced on each call, so they always refer to the newest window's clients. Ends by pushing
     * the view onto the stack and making it current.
     */
    @SuppressLint("AddJavascriptInterface")
    private void initWebView(WebView webView) {
        // registerFileInputResult reads its pending file callbacks from this field, so it must be
        // the client of the window that opened the picker, which is the newest one.
        webChromeClient = new NPChromeClient(activity);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Together with the previous setting, this makes the WebView call onCreateWindow for
        // window.open and for target="_blank" links.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webViewClient = getWebViewClient();
        webView.setWebViewClient(webViewClient);
        // Page script sees this object as the global "Android", so a page calls Android.open(id)
        // to start the gallery picker.
        webView.addJavascriptInterface(new NPWebViewJavaScriptInterface(), "Android");
        webView.setWebChromeClient(webChromeClient);
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true); // 넓게 보이기 사용
        settings.setLoadWithOverviewMode(true); // 최대 크기로 조정
        webViewList.add(webView);
        currentWebView = webView;
    }

    /**
     * The order matters. The list must exist before initWebView adds to it, and initContent must
     * run first because it supplies currentWebView.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // With no dialog there are no views to bind, so the fragment dismisses itself.
        if (dialog == null) {
            dismiss();
            return null;
        }
        webViewList = new ArrayList<>();
        localeManager = NXToyLocaleManager.getInstance();
        initContent(dialog);
        initWebView(currentWebView);
        // Subclasses override getURL to read the argument bundle; storing the result lets later
        // calls to the base getURL return the same value.
        url = getURL();
        loadURL(url);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClose();
                }
            });
        }
        return dialog;
    }

    /**
     * A null list means onCreateDialog returned early and no WebView was set up. Otherwise every
     * stacked window is stopped, blanked and destroyed.
     */
    @Override
    public void onDestroy() {
        if (webViewList == null) {
            super.onDestroy();
        } else {
            WebView tmpView;
            for (int i = 0; i < webViewList.size(); i++) {
                if (webViewContainer != null) {
                    webViewContainer.removeAllViews();
                }
                tmpView = webViewList.get(i);
                tmpView.stopLoading();
                tmpView.loadUrl("about:blank");
                tmpView.clearCache(true);
                tmpView.destroyDrawingCache();
                tmpView.removeAllViews();
                tmpView.destroy();
            }
            this.webViewList.clear();
            super.onDestroy();
        }
    }



    /**
     * Connect, host-lookup and unknown errors fall through to one network message. Any other code
     * returns "", which makes onReceivedError show an alert instead of a toast.
     */
    private String getWebViewClientErrorText(int errorCode) {
        switch (errorCode) {
            case WebViewClient.ERROR_CONNECT:
                //서버에 연결할 수 인터넷 상태를 확인하세요.
            case WebViewClient.ERROR_HOST_LOOKUP:
                //서버 또는 프록시 호스트 이름을 조회 할 수 없습니다.
            case WebViewClient.ERROR_UNKNOWN:
                //알 수없는 오류입니다.
                return localeManager.getString(R.string.npres_check_network);
        }

        return "";
    }

    /**
     * Registers a one-off handler for the given request code with NPActivityResultManager. Every
     * picker launch calls this just before starting, so the result is routed back to this dialog.
     */
    private void registerFileInputResult(final int requestCode){
        NPActivityResultManager.getInstance().registerActivityResultCallback(requestCode, new NPActivityResultManager.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent intent) {

                // On Lollipop and later, the chooser result goes to the Uri[] callback. Only
                // getDataString is read, so at most one Uri is returned.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && requestCode == NXWebChromeClient.FILECHOOSER_REQUEST_CODE) {
                    if (requestCode == NXWebChromeClient.FILECHOOSER_REQUEST_CODE && webChromeClient.getFilePathCallback() != null) {
                        Uri[] results = null;

                        // A cancelled pick leaves results null, and null is still delivered so the
                        // pending file request is completed.
                        if (resultCode == Activity.RESULT_OK) {
                            String dataString = intent.getDataString();
                            if (dataString != null) {
                                results = new Uri[]{
                                        Uri.parse(dataString)};
                            }
                        }

                        if (webChromeClient.getFilePathCallback() != null) {

                            webChromeClient.getFilePathCallback().onReceiveValue(results);
                            // Clearing the callback keeps a later result from being delivered to
                            // the same request twice.
                            webChromeClient.setFilePathCallback(null);

                        }
                    }
                } else {
                    // Handles older releases and other request codes. A cancelled gallery pick
                    // fails both tests and is ignored, while a cancelled file chooser still
                    // reaches its callback with null.
                    if (resultCode == Activity.RESULT_OK || requestCode == NXWebChromeClient.FILECHOOSER_REQUEST_CODE) {
                        if (requestCode == NXWebChromeClient.FILECHOOSER_REQUEST_CODE) {
                            if (webChromeClient.getUploadMessage() != null) {
                                // A null intent or a non-OK result both deliver null.
                                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                                        : intent.getData();
                                webChromeClient.getUploadMessage().onReceiveValue(result);
                                webChromeClient.setUploadMessage(null);
                            }
                        } else if (requestCode == NPWebViewJavaScriptInterface.FILECHOOSER_IMAGE_REQUEST_CODE) {
                            Uri result = null;
                            if (intent != null && resultCode == Activity.RESULT_OK) {
                                result = intent.getData();
                            }

                            // Only a returned image leads to an upload; otherwise the page is left
                            // unchanged.
                            if (result != null) uploadImage(result);

                        } else {
                            // Any other code with an OK result completes a pending legacy upload
                            // with null.
                            if (webChromeClient.getUploadMessage() != null) {
                                webChromeClient.getUploadMessage().onReceiveValue(null);
                                webChromeClient.setUploadMessage(null);
                            }
                        }
                    }
                }
            }
        });
    }

    private void showPermissionDenyMsgToast(){
        // Produces "[storage group name] after-denial message" from two localized strings.
        String format = String.format("[%s] %s",
                localeManager.getString(R.string.npres_runtime_permission_group_storage),
                localeManager.getString(R.string.npres_runtime_permission_message_after));
        Toast.makeText(activity, format, Toast.LENGTH_SHORT).show();
    }

    /**
     * WebViewClient 추가설명
     * https://developer.android.com/reference/android/webkit/WebViewClient.html
     */
    public class NPWebViewClient extends WebViewClient {

        /**
         * Shows the back button while more than one window is open or the current window has
         * history. The url argument is not read.
         */
        public void checkCanGoBack(WebView view, String url) {
            // 뒤로가기 버튼 표시 여부 결정
            if (backButton!=null){
                if (webViewList.size() > 1) {
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    if (view.canGoBack()) {
                        backButton.setVisibility(View.VISIBLE);
                    } else {
                        backButton.setVisibility(View.GONE);
                    }
                }
            }

        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each new load starts without an error, and the back button stays hidden until
            // onPageFinished recomputes it.
            webViewErrorFlag = false;
            if (backButton!=null){
                backButton.setVisibility(View.GONE);
            }
            if (activity != null && !activity.isFinishing() && progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL beginning with "http", which covers https, loads in the same view. Other
            // schemes such as "tel:" go to whatever activity handles them. Returning true in both
            // cases tells the WebView the load was handled here.
            if (url.startsWith("http")) {
                view.loadUrl(url);
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } catch (Exception e) {
                    // If no activity can take the URL, the exception is only logged and the page
                    // stays where it was.
                    NXLog.debug("" + e.getMessage());
                }
            }

            return true;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            checkCanGoBack(view, url);
            // progressbar를 숨김
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // After an error the view stays hidden, keeping the failed page off screen.
            if (!webViewErrorFlag) {
                view.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // The flag keeps the onPageFinished that follows from showing the view again.
            webViewErrorFlag = true;
            view.setVisibility(View.GONE);
            Log.e("WebViewERROR","errorCode "+errorCode+" description "+description + " url "+failingUrl);

            String message = getWebViewClientErrorText(errorCode);
            // A known network error gets a short toast. Any other error shows an alert titled with
            // the WebView's description, and its confirm button dismisses the whole dialog.
            if (NXStringUtil.isNotNull(message)) {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            } else {
                new AlertDialog.Builder(activity)
                        .setTitle(description)
                        .setPositiveButton
                                (
                                        localeManager.getString(R.string.confirm),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dismiss();
                                            }
                                        }).create().show();
            }
        }
    }



    /**
     * WebChromeClient 추가설명
     * https://developer.android.com/reference/android/webkit/WebChromeClient.html
     */
    public class NPChromeClient extends NXWebChromeClient {

        public NPChromeClient(Activity a) {
            super(a);
        }

        /**
         * Clearing the container also removes the progress bar. initWebView then pushes the new
         * view and makes it current, and the previous window stays in the list for closeWindow.
         * Any exception returns false, telling the WebView that no window was created.
         */
        @Override
        public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            try {
                webViewContainer.removeAllViews();
                webViewContainer.setVisibility(View.VISIBLE);
                WebView newWebView = new WebView(activity);
                initWebView(newWebView);
                newWebView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                webViewContainer.addView(newWebView);
                // Added after the web view, so the FrameLayout draws it on top.
                if (progressBar != null) webViewContainer.addView(progressBar);
                // The WebView loads the new window's content into the view set on this transport
                // once the message is sent.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // The result handler is registered before delegating to NXWebChromeClient, so the pick
            // comes back through registerFileInputResult. Without permission, false is returned
            // and no chooser opens.
            if (hasFilePermission){
                registerFileInputResult(FILECHOOSER_REQUEST_CODE);
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            } else {
                showPermissionDenyMsgToast();
                return false;
            }
        }

        @Override
        protected void showFileSelector() {
            // Same permission gate and registration as onShowFileChooser, for the path that uses
            // the single-Uri upload callback.
            if (hasFilePermission){
                registerFileInputResult(FILECHOOSER_REQUEST_CODE);
                super.showFileSelector();
            } else {
                showPermissionDenyMsgToast();
            }
        }

        @Override
        public void onCloseWindow(WebView window) {
            NXLog.debug("============onCloseWindow================");
            if (webViewList.size() > 1) {
                closeWindow();
            } else {
                onClose();
            }
        }


        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // Only on OS release strings starting with "4." does this show its own non-cancelable
            // dialog with localized yes/no, so the JsResult is always resolved. Other releases use
            // the inherited behaviour.
            if (Build.VERSION.RELEASE.startsWith("4.")) {
                new AlertDialog.Builder(view.getContext())
                        .setTitle("")
                        .setMessage(message)
                        .setPositiveButton
                                (
                                        localeManager.getString(R.string.yes),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                result.confirm();
                                            }
                                        })
                        .setNegativeButton
                                (
                                        localeManager.getString(R.string.no),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                result.cancel();
                                            }
                                        })
                        .setCancelable(false)
                        .create().show();
                return true;
            } else {
                return super.onJsConfirm(view, url, message, result);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Same version check as onJsConfirm, with one localized button that confirms the
            // alert.
            if (Build.VERSION.RELEASE.startsWith("4.")) {
                new AlertDialog.Builder(view.getContext())
                        .setTitle("")
                        .setMessage(message)
                        .setPositiveButton
                                (
                                        localeManager.getString(R.string.yes),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                result.confirm();
                                            }
                                        })
                        .setCancelable(false)
                        .create().show();
                return true;
            } else {
                return super.onJsAlert(view, url, message, result);
            }
        }
    }

    /**
     * webview에 Javascript 진입점을 제공
     * https://developer.android.com/guide/webapps/webview.html#BindingJavaScript
     */
    public class NPWebViewJavaScriptInterface {

        public NPWebViewJavaScriptInterface() {

        }

        /**
         * Lets registerFileInputResult tell gallery picks apart from file-chooser results.
         */
        public static final int FILECHOOSER_IMAGE_REQUEST_CODE = 10002;
        /**
         * Page script calls this with the id of the element that will receive the picked image.
         */
        @JavascriptInterface
        public void open(String tagId) {
            callGallery(tagId);
        }
    }

    private void callGallery(String tagId) {
        if (hasFilePermission){
            this.tagId = tagId;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_PICK);
            intent.setType("image/*");
            // Registered before startActivityForResult so the result has a handler when it
            // arrives.
            registerFileInputResult(NPWebViewJavaScriptInterface.FILECHOOSER_IMAGE_REQUEST_CODE);
            activity.startActivityForResult(Intent.createChooser(intent, "Select Image"), NPWebViewJavaScriptInterface.FILECHOOSER_IMAGE_REQUEST_CODE);
        } else {
            showPermissionDenyMsgToast();
        }

    }

    /**
     * Turns the picked Uri into a file, reads it off the UI thread and builds a javascript: URL.
     * The script uses jQuery to fill the element whose id is tagId with two hidden inputs, the
     * file content and its name, then calls the page's addImage.
     */
    private void uploadImage(Uri uri){

        final File file = NXFileUtil.uriToFile(activity, uri);
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                String imgString = NXFileUtil.fileToString(file);
                StringBuilder builder = new StringBuilder();
                builder.append("javascript:$(\"#");
                // escapeJavaScript keeps the id inside the JS string literal. String.valueOf turns
                // a null tagId into "null".
                builder.append(escapeJavaScript(String.valueOf(tagId)));
                builder.append("\").html(\"<input id='image' name='image_base64' type='text' style='display:none !important;' value='");
                builder.append(imgString);
                builder.append("' /> <input id='image-name' name='image_name' type='text' style='display:none !important;' value='");
                builder.append(escapeJavaScript(escapeHtml(file.getName())));
                builder.append("' />\");addImage($('#image-name'));");

                return builder.toString();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // onPostExecute runs on the UI thread, which loadUrl requires, and the script runs
                // in whichever window is current at that moment.
                currentWebView.loadUrl(s);
            }
        };

        task.execute();
    }

    /**
     * Replaces the five characters that can end an attribute or start markup; all other characters
     * pass through unchanged.
     */
    private static String escapeHtml(String value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String escapeJavaScript(String value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == ' ') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Only loadURL reads this, and it runs during onCreateDialog, so it must be set before the
     * dialog is created.
     */
    public void setPostData(String postData) {
        this.postData = postData;
    }

    /**
     * Sent only when postData is empty, and like postData it must be set before the dialog is
     * created.
     */
    public void setExtraHeader(Map<String, String> extraHeader) {
        this.extraHeader = extraHeader;
    }
}
