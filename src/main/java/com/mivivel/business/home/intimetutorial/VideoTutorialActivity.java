/*
 * Loads the tutorial video page named in the "url" extra into a web view. JavaScript is enabled,
 * the page is scaled to fit the screen, and caching is off, so each visit fetches the page from
 * the network.
 */
package com.mivivel.business.home.intimetutorial;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.mivivel.base.BaseActivity;
import com.mivivel.voice.R;

import app.service.ToastHelper;
import com.mivivel.utils.NetWorkUtil;

/**
 * 视频教程
 */
public class VideoTutorialActivity extends BaseActivity {

    private WebView webView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_tutorial);
        setTopTitle(R.string.activity_video_tutorial_title);
        setTopBackground(R.color.colorWhite);
        setTopTitleTextColor(R.color.colorBlack);
        setLeftButton(R.drawable.payment_back);
        updateStatusBarWithLightMode();

        // With no network a toast is shown and setup stops, so the web view is never looked up or
        // loaded and the page keeps only its title bar layout.
        if (!NetWorkUtil.isNetworkAvailable()) {
            ToastHelper.showToastRes(R.string.voice_effects_toast_net_error);
            return;
        }

        String url = (String) getIntent().getExtras().get("url");
        webView = findViewById(R.id.wv_content);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Wide viewport together with overview mode scales the page out to fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl(url);
    }

    @Override
    public void onLeftClick(View view) {
        super.onLeftClick(view);
        dismiss();
    }
}
