/*
 * Shows a web page whose URL and title come from the launching intent's extras, and lets the page
 * pick a local file for upload. The chrome client stores the page's pending callback in one shared
 * field and opens a system content chooser. onActivityResult then turns the chosen content URI
 * into a file URI, hands it back, and always clears the field. Only one pick can be pending:
 * starting a new one first answers the older callback with null, so that page is not left waiting.
 * Links whose scheme is not http are handed to other apps.
 */
package com.mivivel.business.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.mivivel.utils.NetWorkUtil;
import app.service.ToastHelper;
import com.blankj.utilcode.util.UriUtils;

import com.mivivel.voice.R;
import com.mivivel.base.BaseActivity;

import java.io.File;

public class FeedbackActivity extends BaseActivity {

    /**
     * Request code that ties the chooser result in onActivityResult back to the chrome client;
     * results with any other code are ignored there.
     */
    private static final int ACTIVITY_REQUEST_FILE_CHOOSER = 40001;
    /**
     * Raw type because it holds either the ValueCallback<Uri[]> from onShowFileChooser or a
     * single-Uri callback from the openFileChooser overloads; onActivityResult picks the value
     * shape by SDK level.
     */
    private ValueCallback filePathCallback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        Bundle bundle = getIntent().getExtras();
        // The layout is already set, so without extras the screen stays empty after the toast.
        if (bundle == null) {
            ToastHelper.showToast("请稍后后重试");
            return;
        }
        String loadUrl = (String) bundle.get("url");
        String title = (String) bundle.get("title");
        setLeftButton(R.drawable.payment_back);
        setTopTitleTextColor(R.color.black);
        setTopBackground(R.color.white);
        setTopTitle(title);

        // 判断网络是否可用
        boolean isNetworkAvailable = NetWorkUtil.isNetworkAvailable();
        // When offline, the web view is never configured or loaded, so file picking is unavailable
        // as well.
        if (!isNetworkAvailable) {
            ToastHelper.showToast("您当前没有网络，请连接网络后重试。");
            return;
        }

        WebView mWebView = findViewById(R.id.wv_content);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Cached content is used when present, even if stale, and the network only on a cache
        // miss.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.getSettings().setBlockNetworkImage(false);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        mWebView.setWebChromeClient(new FileChooserClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // Any scheme that starts with http, https included, stays in the web view: the
                    // default implementation returns false and lets the WebView load it.
                    if (url.startsWith("http") || url.startsWith("https")) {
                        return super.shouldOverrideUrlLoading(view, url);
                    } else {
                        // Other schemes are offered to installed apps; returning true stops the
                        // web view from trying to load them itself.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    // startActivity throws when no app handles the URI; returning true swallows
                    // that, and the page stays where it was.
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }
        });
        mWebView.loadUrl(loadUrl);
    }

    /**
     * The back button closes the screen at once instead of stepping back through the web view's
     * history.
     */
    @Override
    public void onLeftClick(View v) {
        finish();
    }

    /**
     * 文件选择
     */
    public class FileChooserClient extends WebChromeClient {

        @Override
        @SuppressLint("NewApi")
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A pick that is still pending is answered with null, which WebView treats as
            // cancelled, before the field is overwritten.
            if (getFilePathCallback() != null) {
                getFilePathCallback().onReceiveValue(null);
            }
            Log.i("UPFILE", "file chooser params：" + fileChooserParams.toString());
            setFilePathCallback(filePathCallback);
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
                intent.setType(fileChooserParams.getAcceptTypes()[0]);
            } else {
                intent.setType("*/*");
            }
            startActivityForResult(Intent.createChooser(intent, "File Chooser"), ACTIVITY_REQUEST_FILE_CHOOSER);
            // Returning true tells WebView that the callback will be answered later, from
            // onActivityResult.
            return true;
        }

        /**
         * These overloads are not overrides. They are the entry points that WebView versions
         * before onShowFileChooser call, and each follows the same steps but stores a single-Uri
         * callback.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            Log.i("UPFILE", "in openFile Uri Callback");
            if (getFilePathCallback() != null) {
                getFilePathCallback().onReceiveValue(null);
            }
            setFilePathCallback(uploadMsg);
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent, "File Chooser"), ACTIVITY_REQUEST_FILE_CHOOSER);
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            Log.i("UPFILE", "in openFile Uri Callback has accept Type" + acceptType);
            if (getFilePathCallback() != null) {
                getFilePathCallback().onReceiveValue(null);
            }
            setFilePathCallback(uploadMsg);
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // A null or empty accept type falls back to every type.
            intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
            startActivityForResult(Intent.createChooser(intent, "File Chooser"), ACTIVITY_REQUEST_FILE_CHOOSER);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Log.i("UPFILE", "in openFile Uri Callback has accept Type" + acceptType + "has capture" + capture);
            if (getFilePathCallback() != null) {
                getFilePathCallback().onReceiveValue(null);
            }
            setFilePathCallback(uploadMsg);
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
            startActivityForResult(Intent.createChooser(intent, "File Chooser"), ACTIVITY_REQUEST_FILE_CHOOSER);
        }
    }

    /**
     * 处理上传文件
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != ACTIVITY_REQUEST_FILE_CHOOSER) {
            return;
        }
        // Guards against a result that arrives after the callback was already answered and
        // cleared.
        if (getFilePathCallback() == null) {
            return;
        }
        Uri selectedUri = null;
        // A cancelled pick, or a result without data, leaves selectedUri null, and the page gets
        // null.
        if (data != null && resultCode == RESULT_OK) {
            selectedUri = data.getData();
        }
        if (selectedUri == null) {
            getFilePathCallback().onReceiveValue(null);
            setFilePathCallback(null);
            return;
        }
        Log.i("UPFILE", "onActivityResult" + selectedUri.toString());
        // If the content URI cannot be resolved to a local file, the pick is reported to the page
        // as cancelled.
        File file = UriUtils.uri2File(selectedUri);
        String path = file == null ? null : file.getPath();
        if (TextUtils.isEmpty(path)) {
            getFilePathCallback().onReceiveValue(null);
            setFilePathCallback(null);
            return;
        }
        selectedUri = Uri.fromFile(new File(path));
        Log.i("UPFILE", "onActivityResult after parser uri:" + selectedUri.toString());

        // From Lollipop on, the callback came from onShowFileChooser and expects a Uri array; on
        // earlier levels it came from a single-Uri overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getFilePathCallback().onReceiveValue(new Uri[]{selectedUri});
        } else {
            getFilePathCallback().onReceiveValue(selectedUri);
        }
        // Clearing the field makes the null check above ignore any later result with the same
        // request code.
        setFilePathCallback(null);
    }

    public ValueCallback getFilePathCallback() {
        return filePathCallback;
    }

    /**
     * Returns the value just stored; null means no pick is pending.
     */
    public ValueCallback setFilePathCallback(ValueCallback filePathCallback) {
        this.filePathCallback = filePathCallback;
        return filePathCallback;
    }
}
