/*
 * Base splash screen that loads one full-screen ad from the SDK AdManager names and leaves through
 * the subclass once. onCreate wires the skip view and starts a watchdog timer; the subclass then
 * calls showAd, which dispatches to one fetch method per network. Each SDK callback ends in
 * adFilled, adFailed or closeAd. The closed flag guards every exit, so onShowAdClose runs once,
 * and adLoaded tells the watchdog whether anything has filled.
 */
package com.mivivel.business.ad;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.baidu.mobads.sdk.api.FullScreenVideoAd;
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
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADZoomOutListener;
import com.qq.e.comm.util.AdError;

import app.service.CacheUtil;
import app.service.EventReporter;
import app.service.ToastHelper;

/**
 * 闪屏页广告轮询: shows one splash ad from the network that AdManager picks (1 Pangle, 2 Baidu,
 * 3 GDT, -1 none). A failure goes to the subclass's onShowAdFail, which may call showAd again
 * while isNeedReloadAd allows; the end of the ad, a skip, no ad to show or the watchdog goes to
 * onShowAdClose. Event ids are the position id plus 001 request, 002 fill, 003 show, 004 click,
 * 005 skip, 006 failure.
 */
public abstract class AdSplashPollActivity extends BaseActivity {
    private static final String TAG = "AdSplashPollActivity";

    private FrameLayout adContainer;
    private SplashAD gdtSplashAd;
    private TTFullScreenVideoAd ttFullScreenVideoAd;
    private FullScreenVideoAd bdFullScreenVideoAd;

    private boolean adLoaded = false;
    private boolean closed = false;
    /**
     * Timer ticks since onCreate, reset there just before the timer starts.
     */
    private int tickCount = 0;

    /**
     * Runs for 7 s and ticks every second. From the sixth tick an ad that has not loaded counts as
     * a failed show and the screen is left.
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(7 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            tickCount++;
            // closeAd sets closed and cancels the timer, so this report and close happen at most
            // once; an ad that has filled is left to end through its own callbacks.
            if (tickCount > 5 && !adLoaded) {
                EventReporter.reportEvent(getPositionId() + "006", getDescription() + "闪屏展示失败", "");
                closeAd();
            }
        }

        // The end of the 7 s adds nothing: an unfilled ad was already closed on the sixth tick,
        // and a filled one closes through its SDK.
        @Override
        public void onFinish() {
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_splash);
        adContainer = findViewById(R.id.fl_splash_container);
        View skip = findViewById(R.id.tv_splash_skip);
        skip.setVisibility(isShowSkip() ? View.VISIBLE : View.GONE);
        // Skip reports 005 and leaves through closeAd, so any later SDK close callback finds
        // closed set and returns.
        skip.setOnClickListener(v -> {
            EventReporter.reportEvent(getPositionId() + "005", getDescription() + "闪屏跳过", "");
            closeAd();
        });
        EventReporter.generateSessionId();
        tickCount = 0;
        countDownTimer.start();
    }

    /**
     * 判断广告平台，使用对应广告
     */
    public void showAd() {
        // Once the screen is closing, a retry from onShowAdFail does nothing.
        if (closed) {
            return;
        }
        // The subclass bounds retries; when it allows no more, a timeout toast shows and the
        // screen closes.
        if (!isNeedReloadAd()) {
            ToastHelper.showToastRes(R.string.toast_ad_load_time_out);
            closeAd();
            return;
        }
        // AdManager rotates the source by the failure count of the normal or reward kind chosen by
        // isVipShow: a first source of 2 with one failure gives (1 + 1) % 3 + 1 = 3, and after
        // three failures it gives -1.
        int adType = AdManager.getInstance().getAdType(isVipShow());
        String adId = getAdID();
        Log.d(TAG, "showAd: " + adType + " " + adId);
        // No source left or no ad id for this position: the screen leaves without any request
        // event.
        if (adType == -1 || adId == null || adId.isEmpty()) {
            closeAd();
            return;
        }
        // 001 is reported only when a request is about to go out to one of the three networks.
        EventReporter.reportEvent(getPositionId() + "001", getDescription() + "闪屏请求", "");
        switch (adType) {
            case 1:
                fetchTTAd(adId);
                break;
            case 2:
                fetchBDAd(adId);
                break;
            case 3:
                fetchGDTAd(adId);
                break;
            default:
                closeAd();
                break;
        }
    }

    private void fetchTTAd(String adId) {
        TTAdNative adNative = AdManager.getInstance().createAdNative(this);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, code + "==" + message);
                adFailed();
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // Loading counts as the fill; the Pangle ad is shown later, from the no-argument
                // onFullScreenVideoCached, once its video is cached.
                adFilled();
                ttFullScreenVideoAd = ad;
                ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        EventReporter.reportEvent(getPositionId() + "003", getDescription() + "闪屏展示", "");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        EventReporter.reportEvent(getPositionId() + "004", getDescription() + "闪屏点击", "");
                    }

                    @Override
                    public void onAdClose() {
                        // The network's close is the normal end of a shown ad and hands over to
                        // onShowAdClose through closeAd.
                        closeAd();
                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onSkippedVideo() {
                        // A skip inside the video is only reported; the screen waits for onAdClose
                        // to leave.
                        EventReporter.reportEvent(getPositionId() + "005", getDescription() + "闪屏跳过", "");
                    }
                });
            }

            @Override
            public void onFullScreenVideoCached() {
                // Shows the ad kept by onFullScreenVideoAdLoad; the null check covers a cache
                // callback with no ad stored, and the overload taking an ad does nothing.
                if (ttFullScreenVideoAd != null) {
                    ttFullScreenVideoAd.showFullScreenVideoAd(AdSplashPollActivity.this);
                }
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
            }
        });
    }

    private void fetchBDAd(String adId) {
        bdFullScreenVideoAd = new FullScreenVideoAd(this, adId, new FullScreenVideoAd.FullScreenVideoAdListener() {
            @Override
            public void onAdShow() {
                EventReporter.reportEvent(getPositionId() + "003", getDescription() + "闪屏展示", "");
            }

            @Override
            public void onAdClick() {
                EventReporter.reportEvent(getPositionId() + "004", getDescription() + "闪屏点击", "");
            }

            @Override
            public void onAdClose(float playScale) {
                closeAd();
            }

            @Override
            public void onAdFailed(String reason) {
                Log.d(TAG, "bd " + reason);
                adFailed();
            }

            @Override
            public void onVideoDownloadSuccess() {
            }

            @Override
            public void onVideoDownloadFailed() {
            }

            @Override
            public void playCompletion() {
            }

            @Override
            public void onAdLoaded() {
                // Baidu shows as soon as it loads, right after the fill is reported.
                adFilled();
                bdFullScreenVideoAd.show();
            }

            @Override
            public void onAdSkip(float playScale) {
                EventReporter.reportEvent(getPositionId() + "005", getDescription() + "闪屏跳过", "");
            }
        }, false);
        bdFullScreenVideoAd.load();
    }

    private void fetchGDTAd(String adId) {
        // GDT renders into adContainer itself; isSupportZoomOut returns false, so the zoom-out
        // callbacks stay empty.
        gdtSplashAd = new SplashAD(this, adId, new SplashADZoomOutListener() {
            @Override
            public void onZoomOut() {
            }

            @Override
            public void onADDismissed() {
                // GDT's dismissal is its normal end and leaves the screen.
                closeAd();
            }

            @Override
            public boolean isSupportZoomOut() {
                return false;
            }

            @Override
            public void onZoomOutPlayFinish() {
            }

            @Override
            public void onADPresent() {
                EventReporter.reportEvent(getPositionId() + "003", getDescription() + "闪屏展示", "");
            }

            @Override
            public void onADClicked() {
                EventReporter.reportEvent(getPositionId() + "004", getDescription() + "闪屏点击", "");
            }

            @Override
            public void onADTick(long millisUntilFinished) {
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                // GDT shows the ad on its own because it was fetched with
                // fetchFullScreenAndShowIn, so only the fill is recorded here.
                adFilled();
            }

            @Override
            public void onNoAD(AdError adError) {
                Log.d(TAG, "gdt " + adError.getErrorMsg());
                adFailed();
            }
        }, 0);
        gdtSplashAd.fetchFullScreenAndShowIn(adContainer);
    }

    private void adFilled() {
        // Setting adLoaded stops the watchdog from closing an ad that filled but is slow to show
        // or finish.
        adLoaded = true;
        EventReporter.reportEvent(getPositionId() + "002", getDescription() + "闪屏填充", "");
    }

    private void adFailed() {
        // Failures that arrive after the screen began closing are dropped, so a late SDK error
        // cannot start a retry.
        if (!closed) {
            onShowAdFail();
        }
    }

    /** Leaves the ad once, whichever way out came first. */
    private void closeAd() {
        if (closed) {
            return;
        }
        // closed is set before onShowAdClose runs, so a close callback that arrives during or
        // after the hand-off returns at the check above.
        closed = true;
        // Cancelling stops the watchdog from reporting 006 after the screen has moved on.
        countDownTimer.cancel();
        onShowAdClose();
    }

    /**
     * 进入主页面: a first start goes to the welcome pages; otherwise the mode and the VIP state
     * pick the payment screen or the main screen.
     */
    public void startMainActivity() {
        Intent intent;
        // FIRST in the launching intent sends a first start to the welcome pages whatever the
        // mode.
        if (getIntent().getBooleanExtra("FIRST", false)) {
            intent = new Intent(this, WelcomeActivity.class);
        } else {
            switch (ConfigInfo.getInstance().getAppMode()) {
                case MODE_ONLY_VIP:
                case MODE_VIP_AND_AD:
                case MODE_FREE_VIP_AND_AD:
                    // In these three modes a non-VIP user goes to VeldeLinActivity and a VIP user
                    // to the main screen.
                    intent = new Intent(this, AccountManager.isVip() ? MainActivity.class : VeldeLinActivity.class);
                    break;
                default:
                    // In the other modes VeldeLinActivity is shown only when CacheUtil reports the
                    // free-ahead flag changed and the user is not VIP.
                    boolean veldeLinNeeded = CacheUtil.isFreeAheadShowChanged() && !AccountManager.isVip();
                    intent = new Intent(this, veldeLinNeeded ? VeldeLinActivity.class : MainActivity.class);
                    break;
            }
        }
        startActivity(intent);
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        // finish removes the splash, so back from the next screen does not return to it.
        finish();
    }

    @Override
    public void onDestroy() {
        // Cancelling here keeps the timer from calling back into a destroyed activity.
        countDownTimer.cancel();
        super.onDestroy();
        isBackground = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        isBackground = false;
    }

    public abstract boolean isShowSkip();

    /**
     * Chooses which AdManager failure counter, normal or reward, drives the source rotation for
     * this screen.
     */
    public abstract boolean isVipShow();

    public abstract String getAdID();

    public abstract String getPositionId();

    public abstract String getDescription();

    /**
     * Checked at each showAd; false makes showAd toast and close instead of requesting.
     */
    public abstract boolean isNeedReloadAd();

    public abstract void onShowAdFail();

    /**
     * Called once per screen, from closeAd, whichever way out came first.
     */
    public abstract void onShowAdClose();
}
