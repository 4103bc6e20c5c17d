package com.mivivel.business.stamps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.account.AccountManager;
import com.mivivel.net.NetWork;
import com.mivivel.voice.R;

import app.service.CacheUtil;
import app.service.DesCipher;
import f.v.a.c;
import f.v.a.h1;
import f.v.a.y0;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.BodyRequest;
import com.lzy.okgo.request.base.Request;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;

public class StampsActivity extends BaseActivity {
    private FrameLayout rlStamps;

    private c mAgentWeb;

    public static final int AD_REWARD_REQUEST_CODE = 1001;

    public static final int AD_REWARD_RESULT_CODE = 1002;

    public static final String HTTP_HEADER = "https://rewards.example";

    public static final String STAMPS = HTTP_HEADER + "/?uid=";

    public static final String STAMPS_CHECK = HTTP_HEADER + "/api/luckdraw/check?uid=";

    private static final String TAG = "==测试Stamps==";

    private String adid = "";

    private long timeStamp;

    private h1 mWebViewClient = new h1() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (request.isForMainFrame() && request.getUrl().toString().equals(view.getUrl()))
                super.onReceivedError(view, request, error);
        }
    };

    private y0 mWebChromeClient = new y0() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            setTopTitle(title);
        }
    };

    private void initAdState() {
        if (Boolean.valueOf(CacheUtil.isStampsReward())) {
            Map<String, Object> userInfo = new HashMap<>();
            try {
                userInfo.put("scret", DesCipher.bytesToHex(DesCipher.encrypt(adid + "," + AccountManager.getUserId() + "," + timeStamp, AccountManager.getSecretKey())));
            } catch (Exception e) {
                e.printStackTrace();
            }
            mAgentWeb.k().a("adCallback", JSON.toJSONString(userInfo));
            CacheUtil.setStampsReward(false);
        }
    }

    private void stampsCheck() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                CacheUtil.setStampsReward(true);
                String uid = AccountManager.getUserId();
                final Map<String, Object> userInfo = new HashMap<>();
                try {
                    userInfo.put("scret", DesCipher.bytesToHex(DesCipher.encrypt(adid + "," + uid + "," + timeStamp, AccountManager.getSecretKey())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String url = NetWork.getStampsLastUrl(STAMPS_CHECK + uid, false);
                final MediaType JSONTYPE = MediaType.parse("application/json; charset=utf-8");
                Request request = OkGo.post(url);
                request.retryCount(2);
                BodyRequest bodyRequest = (PostRequest) request;
                bodyRequest.upString(JSON.toJSONString(userInfo), JSONTYPE);
                ((PostRequest) bodyRequest).execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        initAdState();
                    }
                });
            }
        };
        new Thread(runnable).start();
    }

    public String getUrl() {
        return NetWork.toServer(NetWork.getStampsLastUrl(STAMPS + AccountManager.getUserId(), true));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AD_REWARD_REQUEST_CODE && resultCode == AD_REWARD_RESULT_CODE) {
            stampsCheck();
        }
    }

    @Override
    public void onBackPressed() {

        if (!mAgentWeb.c())
            super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stamps);

        updateStatusBarWithLightMode();
        setLeftButton(R.drawable.payment_back);
        setTopTitle(R.string.stamps_headline);
        setTopBackground(R.color.colorWhite);
        setTopTitleTextColor(R.color.black);

        rlStamps = (FrameLayout) findViewById(R.id.fl_stamps);

        c.c_2 commonBuilder = c.v(this).L(rlStamps,
                new LinearLayout.LayoutParams(-1, -1)).a();
        commonBuilder.c(mWebChromeClient);
        commonBuilder.d(mWebViewClient);
        commonBuilder.a(getUrl(), "Authorization", AccountManager.getTokenType() + " " + AccountManager.getToken());

        c.f_2 preparer =
                commonBuilder.b();
        preparer.b();

        mAgentWeb = preparer.a(getUrl());

        mAgentWeb.l().a("android_ad", new StampsJsInterface(mAgentWeb, this));

        adid = UUID.randomUUID().toString();
        timeStamp = System.currentTimeMillis();
    }

    @Override
    public void onDestroy() {
        mAgentWeb.p().onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mAgentWeb.s(keyCode, event))
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLeftClick(View view) {
        super.onLeftClick(view);
        onBackPressed();
    }

    @Override
    public void onPause() {
        mAgentWeb.p().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mAgentWeb.p().onResume();
        super.onResume();
    }

    // JavaScript调用时，必须使用注解,否则无法调用
    public class StampsJsInterface {

        public Activity activity;

        public StampsJsInterface(c agent, Activity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void goLoadVideoAdvert() {
            adid = UUID.randomUUID().toString();
            timeStamp = System.currentTimeMillis();
            Intent intent = new Intent(activity, StampsAdActivity.class);
            activity.startActivityForResult(intent, AD_REWARD_REQUEST_CODE);
        }
    }
}
