/*
 * Shows a web page whose URL and title come from the intent extras "url" and "title", the keys
 * MineFragment.startWebActivity puts. The page loads in a WebView with JavaScript, the wide
 * viewport and overview mode enabled. When there is no network, a toast is shown and onCreate
 * returns before reading the extras, so the title and page stay empty and webView stays
 * unassigned. The back control runs the base handling first and then goBack.
 */
package com.mivivel.business.mine;

import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.mivivel.utils.NetWorkUtil;
import app.service.ToastHelper;

import com.mivivel.voice.R;
import com.mivivel.base.BaseActivity;

/**
 * description: 用户隐私协议
 */
public class MineProtocalActivity extends BaseActivity implements DownloadListener {
    public WebView webView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);

        setLeftButton(R.drawable.payment_back);
        setTopBackground(R.color.colorWhite);
        setTopTitleTextColor(R.color.colorBlack);

        // 用户是否有网络
        if (!NetWorkUtil.isNetworkAvailable()) {
            ToastHelper.showToast("您当前没有网络，请连接网络后重试。");
            return;
        }

        // 获取传递的数据
        Bundle bundle = getIntent().getExtras();
        String url = (String) bundle.get("url");
        String title = (String) bundle.get("title");
        setTopTitle(title);

        webView = findViewById(R.id.wv_content);
        WebSettings webSettings = webView.getSettings();
        // 支持javascript
        webSettings.setJavaScriptEnabled(true);
        // 设置内容支持大小
        webSettings.setUseWideViewPort(true);
        // 设置内容支持大小
        webSettings.setLoadWithOverviewMode(true);

        // This activity is registered as the WebView's download listener, so download requests
        // from the page arrive at onDownloadStart.
        webView.setDownloadListener(this);
        webView.loadUrl(url);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
    }

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        dismiss();
    }
}
