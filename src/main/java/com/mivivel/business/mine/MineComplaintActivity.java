/*
 * Shows a web page whose URL and title are read from the launching intent's extras, in a
 * JavaScript-enabled web view. Pages always load from the network, not the cache, and are zoomed
 * out to fit the screen width. When offline, it shows a toast and leaves the view unloaded.
 */
package com.mivivel.business.mine;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.mivivel.utils.NetWorkUtil;
import app.service.ToastHelper;

import com.mivivel.voice.R;
import com.mivivel.base.BaseActivity;

public class MineComplaintActivity extends BaseActivity {

    WebView webView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        setLeftButton(R.drawable.payment_back);
        setTopBackground(R.color.colorWhite);
        setTopTitleTextColor(R.color.colorBlack);

        // 判断网络是否可用
        boolean isNetworkAvailable = NetWorkUtil.isNetworkAvailable();
        // The network check runs before the extras are read, so when offline the title also stays
        // unset.
        if (!isNetworkAvailable) {
            ToastHelper.showToast("您当前没有网络，请连接网络后重试。");
            return;
        }
        Bundle bundle = getIntent().getExtras();
        String loadUrl = (String) bundle.get("url");
        String title = (String) bundle.get("title");

        setTopTitle(title);

        webView = findViewById(R.id.wv_content);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.loadUrl(loadUrl);
    }

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        dismiss();
    }
}
