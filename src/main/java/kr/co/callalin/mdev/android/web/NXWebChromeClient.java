/*
 * Routes a web page's file input to a system chooser started from the activity with
 * FILECHOOSER_REQUEST_CODE. The WebView's callback is parked in a field: filePathCallback for
 * onShowFileChooser, or uploadMessage for openFileChooser. The activity's result handling then
 * reads it through the getter, answers it and clears it through the setter. Only one request of
 * each kind is held at a time.
 */
package kr.co.callalin.mdev.android.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Opens a file chooser for a page's file input, for request code 1. The activity result goes back
 * to the page through getFilePathCallback (Android 5 and later) or getUploadMessage (older WebViews).
 */
public class NXWebChromeClient extends WebChromeClient {
    /**
     * The activity's onActivityResult must match this code to know that the result belongs to the
     * page.
     */
    public static final int FILECHOOSER_REQUEST_CODE = 1;

    protected Activity activity;
    private ValueCallback<Uri[]> filePathCallback;
    private ValueCallback<Uri> uploadMessage;

    public NXWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // A still-pending earlier callback is answered with null, which ends that request before
        // the field is overwritten; the WebView expects each callback to be answered exactly once.
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(null);
        }
        this.filePathCallback = filePathCallback;
        String[] types = fileChooserParams == null ? null : fileChooserParams.getAcceptTypes();
        startChooser(types != null && types.length > 0 && types[0].length() > 0 ? types[0] : "*/*");
        // Returning true tells the WebView that the app owns this request and will answer the
        // callback.
        return true;
    }

    /** Called by older WebViews for a file input. */
    public void openFileChooser(ValueCallback<Uri> uploadMessage, String acceptType, String capture) {
        // Unlike onShowFileChooser, a pending uploadMessage is replaced without an answer, and
        // acceptType and capture are not used.
        this.uploadMessage = uploadMessage;
        showFileSelector();
    }

    /**
     * Subclasses can override this to show another selector on the older path; the default asks
     * for any type.
     */
    protected void showFileSelector() {
        startChooser("*/*");
    }

    private void startChooser(String type) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // CATEGORY_OPENABLE limits the choice to uris that can be opened as streams.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);
        activity.startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_REQUEST_CODE);
    }

    public ValueCallback<Uri[]> getFilePathCallback() {
        return filePathCallback;
    }

    /**
     * Set it back to null after answering; otherwise the next onShowFileChooser passes null to a
     * callback that was already answered.
     */
    public void setFilePathCallback(ValueCallback<Uri[]> filePathCallback) {
        this.filePathCallback = filePathCallback;
    }

    public ValueCallback<Uri> getUploadMessage() {
        return uploadMessage;
    }

    public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
        this.uploadMessage = uploadMessage;
    }
}
