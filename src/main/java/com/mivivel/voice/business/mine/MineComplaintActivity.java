package com.mivivel.voice.business.mine;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.voice.app.util.NetUtil;
import com.voice.app.util.ToastUtil;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;

public class MineComplaintActivity extends BaseActivity {

    WebView webView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        setLeftButtonImage(R.drawable.payment_back);
        setTitleBarBackgroundColor(R.color.colorWhite);
        setTitleTextColor(R.color.colorBlack);

        // 判断网络是否可用
        boolean isNetworkAvailable = NetUtil.isNetworkAvailable();
        if (!isNetworkAvailable) {
            ToastUtil.showText("您当前没有网络，请连接网络后重试。");
            return;
        }
        Bundle bundle = getIntent().getExtras();
        String loadUrl = (String) bundle.get("url");
        String title = (String) bundle.get("title");

        setTitleText(title);

        webView = (WebView) findViewById(R.id.wv_content);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.loadUrl(loadUrl);
    }

    @Override
    public void onLeftButtonClick(View v) {
        super.onLeftButtonClick(v);
        goBack();
    }
}
