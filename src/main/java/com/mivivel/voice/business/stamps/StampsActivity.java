/*
 * Shows the stamps draw page in an embedded web view and passes rewarded-video chances to it. The
 * page is loaded with the user's Authorization header and can call goLoadVideoAdvert on the
 * android_ad bridge, which opens StampsAdActivity for request 1001. When that returns result 1002,
 * verifyRewardAsync marks a reward pending and posts an encrypted session and user id to the check
 * endpoint. On success, sendAdCallback hands the same secret to the page's adCallback function and
 * clears the pending mark. sessionId ties these steps together.
 */
package com.mivivel.voice.business.stamps;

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

import c.l.a.c_2;
import c.l.a.e1;
import c.l.a.v0;
import c.app.core.module.user.UserSession;
import c.app.core.util.AppConfig;
import c.app.core.util.CryptoUtil;

import com.lechuan.midunovel.base.okgo.OkGo;
import com.lechuan.midunovel.base.okgo.callback.StringCallback;
import com.lechuan.midunovel.base.okgo.model.Response;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.net.NetWork;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;

public class StampsActivity extends BaseActivity {
    public c_2 agentWeb;
    public FrameLayout webContainer;
    /**
     * Starts empty and is replaced by a random UUID at the end of onCreate, so every reward check
     * and page callback during this activity's life sends the same value.
     */
    public String sessionId;

    public StampsActivity() {
        sessionId = "";
    }

    public e1 webViewClient = new e1() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only a failure of the main document currently shown is passed on; errors for other
            // requests are dropped without a message.
            if (request.isForMainFrame() && request.getUrl().toString().equals(view.getUrl())) {
                // 判断当前请求是主页面的请求
                //提示有错误，显示出来
                super.onReceivedError(view, request, error);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }
    };


    public v0 webChromeClient = new v0() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Page titles replace the title bar text, so the fixed headline set in onCreate shows
            // only until the page reports its own title.
            super.onReceivedTitle(view, title);
            //设置webview标题
            updateTitle(title);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stamps);
        showTitleBar();
        setLeftIcon(R.drawable.payment_back);
        setTitleText(R.string.stamps_headline);
        setTitleBarColor(R.color.colorWhite);
        setTitleTextColor(R.color.black);

        webContainer = findViewById(R.id.fl_stamps);

        c_2.c_3 builder = c_2.a(this)
                .a(webContainer, new LinearLayout.LayoutParams(-1, -1))
                .a();
        builder.a(webChromeClient);
        builder.a(webViewClient);

        // 构建基础Header（Authorization）
        builder.a(
            buildPageUrl(),
            "Authorization",
            UserSession.getTokenType() + " " + UserSession.getAccessToken()
        );

        // 创建AgentWeb并注入JS桥接
        c_2.f_2 readyBuilder = builder.a();
        // The Authorization value set above is the token type and access token joined by a space;
        // for example, type Bearer and token abc give "Bearer abc".
        readyBuilder.a();
        agentWeb = readyBuilder.a(buildPageUrl());
        // Registered under the name android_ad, which page scripts use to reach goLoadVideoAdvert.
        agentWeb.i().a("android_ad", new JsAdBridge(agentWeb, this));
        //动态初始化一个广告请求的session id
        sessionId = UUID.randomUUID().toString();
    }

    /**
     * 构建页面URL
     * @return 基础URL
     */
    public String buildPageUrl() {
        return NetWork.getLastUrl("https://draw.example/?uid=" + UserSession.getUserId());
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events go to agentWeb first, and the activity handles them only when it returns
        // false.
        if (agentWeb.a(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        agentWeb.m().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        agentWeb.m().onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        agentWeb.m().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when agentWeb.a() returns false; the title-bar back icon
        // follows the same rule.
        if (!agentWeb.a()) {
            super.onBackPressed();
        }
    }

    /**
     * JS桥接类，负责处理JavaScript与原生交互
     */
    public class JsAdBridge {
        public Activity activity;

        /**
         * 构造函数
         * @param agentWeb AgentWeb实例
         * @param activity 当前Activity
         */
        public JsAdBridge(c_2 agentWeb, Activity activity) {
            this.activity = activity;
        }

        /**
         * js通信
         */
        @JavascriptInterface
        public void goLoadVideoAdvert() {
            Intent intent = new Intent(activity, StampsAdActivity.class);
            // Request code 1001 pairs with the check in onActivityResult; results for any other
            // code are ignored there.
            activity.startActivityForResult(intent,1001);
       }
    }

    /**
     * 通知前端回调接口
     */
    public final void sendAdCallback(){
        //优先判断是否需要给用户发放抽奖机会
        Boolean reword = AppConfig.isRewardPending();
        // Nothing is sent unless a verification has marked a reward pending, so a repeat call
        // without a new check does nothing.
        if (reword == false){
            return;
        }

        Map<String, Object> params = new HashMap<>();
        try {
            // The secret is sessionId and the user id joined by a comma, for example "abc-123,42",
            // encrypted with the user's key and then encoded. If this throws, the trace is printed
            // and the map goes on without the entry.
            params.put("scret", CryptoUtil.encode(CryptoUtil.encrypt(sessionId + "," + UserSession.getUserId(), UserSession.getEncryptKey())));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Calls the page's adCallback with params passed through c.a.a.a.a, and the pending mark
        // is cleared only after this call.
        agentWeb.h().a("adCallback", c.a.a.a.a(params));
        //重置用户需要发放抽奖机会的状态
        AppConfig.setRewardPending(false);
    }

    /**
     * 定义请求网络
     */
    public final void verifyRewardAsync() {
        Runnable networkTask = new Runnable() {
            @Override
            public void run() {
                //改变抽奖机会的状态
                AppConfig.setRewardPending(true);

                String userId = UserSession.getUserId();
                Map<String, Object> params = new HashMap<>();
                try {
                    params.put("scret", CryptoUtil.encode(CryptoUtil.encrypt(sessionId + "," + userId, UserSession.getEncryptKey())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String url = NetWork.getLastUrl("https://draw.example/api/luckdraw/check?uid=" + userId);
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                // Posts the same secret as a JSON body with a retry count of 2. Only a successful
                // response leads to sendAdCallback, and no failure callback is set here.
                OkGo.<String>post(url)
                        .retryCount(2)
                        // 上传json字符串,该内容将原生放在请求体中
                        .upString(c.a.a.a.a(params), mediaType)
                        .execute(new StringCallback() {
                                     @Override
                                     public void onSuccess(Response<String> response) {
                                         sendAdCallback();
                                     }
                                 }
                        );
            }
        };
        // The work runs on a new plain thread, so onActivityResult returns at once.
        new Thread(networkTask).start();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1001 ending with 1002, the code StampsAdActivity sets when a reward is
        // granted, triggers the server check; an ad closed without a reward does not.
        if (requestCode == 1001 && resultCode == 1002) {
            //广告播放完毕后，向服务端校验
            verifyRewardAsync();
        }
    }

}
