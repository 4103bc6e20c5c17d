/*
 * Hosts a web page in a WebView and routes the page's file-input requests to the system content
 * picker, then returns the picked URIs to the page. FileChooserChromeClient stores the page's
 * callback in one of two fields and starts the picker with request code 1. onActivityResult hands
 * the result to whichever field is set, clears that field, shows a toast, and closes the activity
 * when an intent came back. onCreate loads the page only when the network is available, then
 * requests storage read permission.
 */
package com.mivivel.business.mine;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.mivivel.utils.NetWorkUtil;
import app.service.ToastHelper;
import com.yanzhenjie.permission.AndPermission;

import com.mivivel.voice.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.net.NetWork;


public class MineUploadActivity extends BaseActivity {

    /**
     * Built in onCreate from the upload_url string resource via NetWork.getLastUrl, then loaded
     * into the WebView.
     */
    public String url;

    public WebView webView;
    /**
     * Single-URI callback set by the openFileChooser overloads; it is consumed and cleared in
     * onActivityResult.
     */
    public ValueCallback<Uri> fileCallback;
    /**
     * Multi-URI callback set by onShowFileChooser; it takes precedence over fileCallback when both
     * are set.
     */
    public ValueCallback<Uri[]> filePathsCallback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // With no pending page request there is nothing to deliver, so the toast step below is
        // skipped as well.
        if (fileCallback == null && filePathsCallback == null) {
            return;
        }

        // Used only by the single-URI path; it is null when the picker was cancelled or returned
        // no intent.
        Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
        if (filePathsCallback != null) {
            if (requestCode == 1 && filePathsCallback != null) {
                Uri[] results = null;
                // Check that the response is a good one
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        String dataString = data.getDataString();
                        ClipData clipData = data.getClipData();

                        // A multi-select pick lists each URI as a clip item, so two picked files
                        // give a two-element array.
                        if (clipData != null) {
                            results = new Uri[clipData.getItemCount()];
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                results[i] = item.getUri();
                            }
                        }

                        // When the intent also carries a data string, one parsed URI replaces any
                        // clip list, so the array has length one.
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }
                // Null is delivered on cancel; clearing the field afterwards lets the page open
                // the picker again.
                filePathsCallback.onReceiveValue(results);
                filePathsCallback = null;
            }
        } else if (fileCallback != null) {

            fileCallback.onReceiveValue(result);
            fileCallback = null;

        }

        // Request code 1 is the one every chooser launch below uses. A non-null intent counts as
        // success and finishes the activity, whatever the result code was.
        if (requestCode == 1) {

            if (data == null) {
                ToastHelper.showToastRes(R.string.toast_upload_none);
            } else {
                ToastHelper.showToastRes(R.string.toast_upload_success);

                closeActivity();
            }

        }
    }

    public class FileChooserChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> paths, FileChooserParams params) {
            // Storing the callback lets onActivityResult answer the page later; returning true
            // tells the WebView the request is handled here.
            filePathsCallback = paths;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Any MIME type is offered; the accept types in params are not applied.
            intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent, "File Browser"), 1);
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            fileCallback = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent, "File Chooser"), 1);
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            fileCallback = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent, "File Browser"), 1);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            fileCallback = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent, "File Browser"), 1);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);

        setLeftButton(R.drawable.payment_back);
        setTopTitleTextColor(R.color.black);
        setTopBackground(R.color.white);


        // Without a network the page is not loaded, webView stays unset, and the permission
        // request below is skipped.
        if (!NetWorkUtil.isNetworkAvailable()) {
            ToastHelper.showToastRes(R.string.voice_effects_toast_net_error);
            return;
        }

        url = NetWork.getLastUrl(getString(R.string.upload_url));
        setTopTitle(getString(R.string.mine_upload));

        webView = findViewById(R.id.wv_content);
        // This client is what routes file inputs on the page to the content picker.
        webView.setWebChromeClient(new FileChooserChromeClient());
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setDomStorageEnabled(true);
        webView.loadUrl(url);

        // The permission request starts after the page load has begun, and its outcome is not
        // checked here.
        AndPermission.with(this).runtime().permission("android.permission.READ_EXTERNAL_STORAGE").start();
    }

    @Override
    public void onLeftClick(View view) {

        finish();
    }

    /**
     * Called after a successful upload result; it has the same effect as the back button.
     */
    public void closeActivity() {
        finish();
    }
}
