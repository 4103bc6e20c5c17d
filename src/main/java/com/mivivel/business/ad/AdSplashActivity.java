/*
 * Shows a full-screen video ad at launch and then routes to the next screen. onCreate takes
 * positionId and description from the intent and starts a TT full-screen video load. The ad is
 * stored when it loads and shown once it is cached. On close or on error, beforeADFinish picks the
 * next activity. Events use positionId as a code prefix with suffixes from 001 to 006. A GDT
 * interstitial loader and its listeners are also defined; they show that ad when it arrives and
 * otherwise only log.
 */
package com.mivivel.business.ad;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.veldeLin.VeldeLinActivity;
import com.mivivel.business.welcome.WelcomeActivity;
import com.mivivel.data.ConfigInfo;
import com.mivivel.voice.R;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;

import com.blankj.utilcode.util.StringUtils;
import app.service.CacheUtil;
import app.service.EventReporter;
import app.service.ToastHelper;

/**
 * 闪屏广告Activity
 */
public class AdSplashActivity extends BaseActivity {
    private static final String TAG = "AdSplashActivity";

    /**
     * Both stay null when the intent has no extras; string concatenation then yields event codes
     * such as "null001".
     */
    private String positionId;
    private String description;

    private TTAdNative mTTAdNative;
    private UnifiedInterstitialAD GDTFullScreenVideoAd;
    /**
     * Set in onFullScreenVideoAdLoad and read by onFullScreenVideoCached, so the load callback
     * must come first.
     */
    private TTFullScreenVideoAd ttFullScreenVideoAd;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            positionId = bundle.getString("positionId");
            description = bundle.getString("description");
        }
        fetchTTADFullSplashAD();
    }

    private void beforeADFinish() {
        // Stays false when the extra is absent and also when reading it throws.
        boolean isFirst = false;
        try {
            isFirst = getIntent().getBooleanExtra("FIRST", false);
        } catch (Exception e) {

        }

        // A first launch goes to WelcomeActivity and skips the VIP and app-mode checks.
        if (isFirst) {
            Intent intent = new Intent(AdSplashActivity.this, WelcomeActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            finish();
        } else {
            Intent intent;
            // The app mode decides the target, and every branch finishes this activity.
            switch (ConfigInfo.getInstance().getAppMode()) {
                case MODE_ONLY_VIP:
                case MODE_VIP_AND_AD:
                case MODE_FREE_VIP_AND_AD:
                    // In VIP modes a non-VIP user is always sent to VeldeLinActivity first.
                    intent = !AccountManager.isVip() ? new Intent(AdSplashActivity.this, VeldeLinActivity.class) : new Intent(AdSplashActivity.this, MainActivity.class);
                    break;
                default:
                    // Outside the VIP modes, VeldeLinActivity is shown only when the cached flag
                    // has changed and the user is not VIP; a true flag with a non-VIP user gives
                    // VeldeLinActivity, and any other case gives MainActivity.
                    boolean veldeLinNeeded = CacheUtil.isFreeAheadShowChanged();
                    intent = (veldeLinNeeded && !AccountManager.isVip()) ? new Intent(AdSplashActivity.this, VeldeLinActivity.class) : new Intent(AdSplashActivity.this, MainActivity.class);
                    break;
            }
            // With positionId "3009" no new screen is started and the splash only finishes.
            if (!"3009".equals(positionId)) {
                startActivity(intent);
            }
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the inherited isBackground flag, as onStop does.
        isBackground = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        isBackground = false;
    }


    private void fetchTTADFullSplashAD() {
        // AdManager creates a new TTAdNative on each fetch; the slot's code id comes from a string
        // resource and asks for 1080 by 1920 images.
        mTTAdNative = AdManager.getInstance().createAdNative(this);

        //加载全屏视频广告
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(StringUtils.getString(R.string.ttad_poll_splash))
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();

        // The session id is regenerated before the request event, so every event of this splash
        // shares it.
        EventReporter.generateSessionId();
        EventReporter.reportEvent(positionId + "001", description + "闪屏请求", "");

        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            @MainThread
            public void onError(int i, String s) {
                Log.d(TAG, i + "==" + s);
                // On a load error the user sees a toast, the failure is reported under suffix
                // "006", and navigation goes on as if the ad had ended.
                ToastHelper.showToastRes(R.string.toast_ad_load_error);
                EventReporter.reportEvent(positionId + "006", description + "闪屏展示失败", "");
                beforeADFinish();
            }

            @Override
            @MainThread
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                Log.d(TAG, "全屏广告请求成功");
                EventReporter.reportEvent(positionId + "002", description + "闪屏填充", "");
                AdSplashActivity.this.ttFullScreenVideoAd = ttFullScreenVideoAd;
                // The ad is not shown here; showing waits for onFullScreenVideoCached.
                AdSplashActivity.this.ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        Log.d(TAG, "onAdShow");
                        EventReporter.reportEvent(positionId + "003", description + "闪屏展示", "");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        EventReporter.reportEvent(positionId + "004", description + "闪屏点击", "");
                    }

                    @Override
                    public void onAdClose() {
                        // The close is reported to AdManager before navigation starts.
                        AdManager.getInstance().onAdClosed();
                        beforeADFinish();
                    }

                    @Override
                    public void onVideoComplete() {

                    }

                    @Override
                    public void onSkippedVideo() {
                        // A skip is only reported; navigation still waits for onAdClose.
                        EventReporter.reportEvent(positionId + "005", description + "闪屏跳过", "");
                    }
                });
            }

            @Override
            @MainThread
            public void onFullScreenVideoCached() {
                Log.d(TAG, "onFullScreenVideoCached");
                // Shows the ad stored by onFullScreenVideoAdLoad; the overload that takes the ad
                // as an argument is left empty.
                ttFullScreenVideoAd.showFullScreenVideoAd(AdSplashActivity.this);
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {

            }
        });
    }

    private void fetchGDTADFullScreenAd() {
        // Builds a GDT interstitial wired to gdtListener; loadFullScreenAD starts the request, and
        // onADReceive shows the ad.
        GDTFullScreenVideoAd = new UnifiedInterstitialAD(this, "YOUR_GDT_POSITION_ID", gdtListener);

        VideoOption videoOption = new VideoOption.Builder()
                .setAutoPlayMuted(true)
                .setDetailPageMuted(true)
                .build();
        GDTFullScreenVideoAd.setVideoOption(videoOption);
        // Video ads are muted on autoplay and on the detail page, and a minimum video duration of
        // 10 is requested.
        GDTFullScreenVideoAd.setMinVideoDuration(10);
        GDTFullScreenVideoAd.loadFullScreenAD(); //收到广告后，立即弹出广告，并在适当的时机展示视频广告素材
    }

    private UnifiedInterstitialADListener gdtListener = new UnifiedInterstitialADListener() {

        @Override
        public void onADReceive() {
            Log.e(TAG, "广告加载成功");
            // 视频类广告需要设置媒体监听
            if (GDTFullScreenVideoAd.getAdPatternType() == 2) {
                GDTFullScreenVideoAd.setMediaListener(gdtMediaListener);
            }
            // The ad is shown on receipt, after the media listener has been attached for video
            // ads.
            GDTFullScreenVideoAd.showFullScreenAD(AdSplashActivity.this);
        }


        @Override
        public void onVideoCached() {
            Log.e(TAG, "onVideoCached");
        }

        @Override
        public void onNoAD(AdError adError) {
            // A missing ad is only logged; this listener starts no navigation on any callback.
            Log.e(TAG, adError.getErrorMsg() + "  " + adError.getErrorCode());
        }

        @Override
        public void onADOpened() {
            Log.e(TAG, "onADOpened");
        }

        @Override
        public void onADExposure() {
            Log.e(TAG, "onADExposure");
        }

        @Override
        public void onADClicked() {
            Log.e(TAG, "onADClicked");
        }

        @Override
        public void onADLeftApplication() {
            Log.e(TAG, "onADLeftApplication");
        }

        @Override
        public void onADClosed() {
            Log.e(TAG, "onADClosed");
        }

        @Override
        public void onRenderSuccess(){

        }

        @Override
        public void onRenderFail() {

        }
    };

    private UnifiedInterstitialMediaListener gdtMediaListener = new UnifiedInterstitialMediaListener() {
        @Override
        public void onVideoInit() {
            // Media callbacks log each video stage and error and change no state.
            Log.e(TAG, "onVideoInit");
        }

        @Override
        public void onVideoLoading() {
            Log.e(TAG, "onVideoLoading");
        }

        @Override
        public void onVideoReady(long l) {
            Log.e(TAG, "onVideoReady");
        }

        @Override
        public void onVideoStart() {
            Log.e(TAG, "onVideoStart");
        }

        @Override
        public void onVideoPause() {
            Log.e(TAG, "onVideoPause");
        }

        @Override
        public void onVideoComplete() {
            Log.e(TAG, "onVideoComplete");
        }

        @Override
        public void onVideoError(AdError adError) {
            Log.e(TAG, adError.getErrorCode() + "   " + adError.getErrorMsg());
        }

        @Override
        public void onVideoPageOpen() {
            Log.e(TAG, "onVideoPageOpen");
        }

        @Override
        public void onVideoPageClose() {
            Log.e(TAG, "onVideoPageClose");
        }

    };


}
