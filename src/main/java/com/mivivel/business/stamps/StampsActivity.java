/*
 * Hosts the stamps web page in an AgentWeb view and links it to a rewarded video ad. The page
 * calls goLoadVideoAdvert on the "android_ad" object, which resets adid and timeStamp and starts
 * StampsAdActivity for a result. When the reward result arrives, stampsCheck posts an encrypted
 * "adid,uid,timestamp" value to the check endpoint on a background thread. On success, initAdState
 * passes the same kind of value to the page's adCallback. The stamps-reward flag in CacheUtil ties
 * the two steps together: it is set before the check and cleared after the callback. Lifecycle and
 * key events are forwarded to AgentWeb.
 */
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
import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebViewClient;
import com.just.agentweb.WebChromeClient;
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

    private AgentWeb mAgentWeb;

    /**
     * Request code used to start StampsAdActivity; onActivityResult acts only when it comes back
     * together with AD_REWARD_RESULT_CODE.
     */
    public static final int AD_REWARD_REQUEST_CODE = 1001;

    /**
     * Result code StampsAdActivity sets when the reward is verified.
     */
    public static final int AD_REWARD_RESULT_CODE = 1002;

    public static final String HTTP_HEADER = "https://rewards.example";

    /**
     * Page URL prefix; the user id is appended in getUrl.
     */
    public static final String STAMPS = HTTP_HEADER + "/?uid=";

    /**
     * Check endpoint prefix; stampsCheck appends the user id.
     */
    public static final String STAMPS_CHECK = HTTP_HEADER + "/api/luckdraw/check?uid=";

    private static final String TAG = "==测试Stamps==";

    /**
     * Identifies the current ad attempt. It is set in onCreate and again on each page request for
     * a video, and it is part of the encrypted payload.
     */
    private String adid = "";

    /**
     * Paired with adid; both are reset together, so the check and the callback carry the values
     * from the latest video request.
     */
    private long timeStamp;

    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only errors for the main-frame document that is the view's current URL get the
            // default handling; errors for other resources are ignored.
            if (request.isForMainFrame() && request.getUrl().toString().equals(view.getUrl()))
                super.onReceivedError(view, request, error);
        }
    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The loaded page's title replaces the top bar title set in onCreate.
            setTopTitle(title);
        }
    };

    private void initAdState() {
        // Acts only while the reward flag is set and clears it after calling the page. If
        // encryption throws, the map stays empty and the page receives "{}".
        if (Boolean.valueOf(CacheUtil.isStampsReward())) {
            Map<String, Object> userInfo = new HashMap<>();
            try {
                // The payload joins adid, user id and timestamp with commas, encrypts the result
                // with the account's secret key, hex-encodes it and stores it under key "scret".
                userInfo.put("scret", DesCipher.bytesToHex(DesCipher.encrypt(adid + "," + AccountManager.getUserId() + "," + timeStamp, AccountManager.getSecretKey())));
            } catch (Exception e) {
                e.printStackTrace();
            }
            mAgentWeb.getJsAccessEntrace().quickCallJs("adCallback", JSON.toJSONString(userInfo));
            CacheUtil.setStampsReward(false);
        }
    }

    private void stampsCheck() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The flag is set before the request, so the success callback's initAdState goes
                // on to call the page.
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
                // Failed posts are retried twice before giving up.
                request.retryCount(2);
                // OkGo.post returns a PostRequest, so these casts give access to upString for
                // sending the JSON body.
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
        // A separate thread builds the payload and starts the request, keeping the encryption work
        // off the caller's thread.
        new Thread(runnable).start();
    }

    public String getUrl() {
        // The user-id page URL goes through getStampsLastUrl with true and then toServer; onCreate
        // uses the same result for the auth header and for loading.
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

        // Back first walks the web page history and leaves the activity only when AgentWeb has
        // nothing to go back to.
        if (!mAgentWeb.back())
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

        rlStamps = findViewById(R.id.fl_stamps);

        AgentWeb.CommonBuilder commonBuilder = AgentWeb.with(this).setAgentWebParent(rlStamps,
                new LinearLayout.LayoutParams(-1, -1)).useDefaultIndicator();
        commonBuilder.setWebChromeClient(mWebChromeClient);
        commonBuilder.setWebViewClient(mWebViewClient);
        // Adds an Authorization header of the form "<token type> <token>" for the page URL.
        commonBuilder.additionalHttpHeader(getUrl(), "Authorization", AccountManager.getTokenType() + " " + AccountManager.getToken());

        AgentWeb.PreAgentWeb preparer =
                commonBuilder.createAgentWeb();
        preparer.ready();

        // The web view is prepared with ready() and then loads the page.
        mAgentWeb = preparer.go(getUrl());

        // Exposes the bridge to page scripts as the "android_ad" object.
        mAgentWeb.getJsInterfaceHolder().addJavaObject("android_ad", new StampsJsInterface(mAgentWeb, this));

        // Initial ad attempt values, later replaced each time the page asks for a video.
        adid = UUID.randomUUID().toString();
        timeStamp = System.currentTimeMillis();
    }

    @Override
    public void onDestroy() {
        // AgentWeb gets the destroy call before the activity is torn down.
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events go to AgentWeb first and reach the default handling only when AgentWeb does
        // not consume them.
        if (mAgentWeb.handleKeyEvent(keyCode, event))
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLeftClick(View view) {
        super.onLeftClick(view);
        // The top-left button behaves like Back, including web history navigation.
        onBackPressed();
    }

    @Override
    public void onPause() {
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    // JavaScript调用时，必须使用注解,否则无法调用
    public class StampsJsInterface {

        /**
         * Activity used to start the ad screen for a result.
         */
        public Activity activity;

        /**
         * The AgentWeb argument is not kept; only the activity is stored.
         */
        public StampsJsInterface(AgentWeb agent, Activity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void goLoadVideoAdvert() {
            // Called on the WebView's JavaScript thread; new adid and timeStamp values are set
            // before the ad starts, so the later check uses this attempt's values.
            adid = UUID.randomUUID().toString();
            timeStamp = System.currentTimeMillis();
            Intent intent = new Intent(activity, StampsAdActivity.class);
            activity.startActivityForResult(intent, AD_REWARD_REQUEST_CODE);
        }
    }
}
