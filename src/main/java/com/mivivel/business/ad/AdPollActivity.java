/*
 * Shows one rewarded video for a slot defined by a subclass, and picks the ad SDK at run time.
 * onCreate asks AdManager for an ad type and the subclass for an ad id. showAd then clears the
 * three SDK handles and dispatches: type 1 loads through the TT SDK, 3 through the GDT SDK, 2
 * through the Baidu SDK, and -1 finishes the screen. Every path shows the ad as soon as it is
 * ready, stamps start and end times, and reports request, fill, show, click and failure events.
 * Results reach the subclass only through onRewardVerify, onShowAdClose and onShowAdFail.
 */
package com.mivivel.business.ad;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.mivivel.base.BaseActivity;
import com.mivivel.voice.R;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import com.mivivel.business.account.AccountManager;

import app.common.UiUtils;
import app.service.EventReporter;
import app.service.ToastHelper;

import java.util.Map;

/**
 * 广告轮询Activity
 */
public abstract class AdPollActivity extends BaseActivity {
    private static final String TAG = "AdPollActivity";


    private String positionId;
    private String description;

    /**
     * Set when an ad starts: right after showRewardVideoAd for TT, at loadAD for GDT, and in
     * onAdShow for Baidu. Being public, it can be read next to endTimeStamp from outside the
     * listeners.
     */
    public long startTimeStamp;
    /**
     * Set on TT onVideoComplete and onAdClose, on GDT onReward, and on Baidu playCompletion; a TT
     * close after completion overwrites the completion time.
     */
    public long endTimeStamp;

    //是否加载完成
    private boolean adLoaded = false;
    //广告类型
    private int adType;
    /**
     * Filled from getAdID() in onCreate and again in showAd, then passed as the code id or
     * placement id to whichever SDK is chosen.
     */
    private String adId;

    //穿山甲激励视频
    private TTAdNative mTTAdNative;
    /**
     * Kept so that the interaction listener and showRewardVideoAd act on the ad just delivered by
     * onRewardVideoAdLoad.
     */
    private TTRewardVideoAd ttRewardVideoAd;
    //优量汇激励视频
    private RewardVideoAD gdtRewardVideoAD;
    //百度激励视频
    private com.baidu.mobads.sdk.api.RewardVideoAd bdRewardVideoAD;

    /*****************穿山甲激励视频广告回调*********************/
    private TTAdNative.RewardVideoAdListener ttAdListener = new TTAdNative.RewardVideoAdListener() {
        @Override
        public void onError(int code, String message) {
            // A TT load error goes straight to onShowAdFail; no other SDK is tried.
            Log.e(TAG, "Callback --> " + "onError: " + code + ", " + message);
            EventReporter.reportEvent("4001005", "激励视频广告展示失败", "");
            onShowAdFail();
        }

        @Override
        public void onRewardVideoCached(TTRewardVideoAd ad) {

        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
            // AdManager is told first, then fill is reported twice: once under a fixed code and
            // once under getPositionId() plus "002", so a position id of "3001" yields "3001002".
            AdManager.getInstance().onAdLoaded();
            EventReporter.reportEvent("4001002", "激励视频填充", "");
            EventReporter.reportEvent(getPositionId() + "002", getDescription() + "激励视频广告填充", "");
            adLoaded = false;
            ttRewardVideoAd = ad;
            // The listener is attached before the ad is shown, so it is already in place for the
            // show, click, close and reward callbacks.
            ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                @Override
                public void onAdShow() {
                    EventReporter.reportEvent("4001003", "激励视频广告展示", "");
                    EventReporter.reportEvent(getPositionId() + "003", getDescription() + "激励视频广告展示", "");
                }

                @Override
                public void onAdVideoBarClick() {
                    EventReporter.reportEvent("4001004", "激励视频广告点击", "");
                    EventReporter.reportEvent(getPositionId() + "004", getDescription() + "激励视频广告点击", "");
                }

                @Override
                public void onAdClose() {
                    // On TT, closing is the only path to onShowAdClose; the end time is restamped
                    // here even if onVideoComplete set it.
                    endTimeStamp = System.currentTimeMillis();
                    onShowAdClose();
                }

                //视频播放完成回调
                @Override
                public void onVideoComplete() {
                    // Only records the time; the reward waits for onRewardVerify.
                    endTimeStamp = System.currentTimeMillis();

                }

                @Override
                public void onVideoError() {
                    // A playback error ends the flow the same way a load error does.
                    EventReporter.reportEvent("4001005", "激励视频广告展示失败", "");
                    onShowAdFail();
                }

                //视频播放完成后，奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励梳理，rewardName：奖励名称
                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                    String logString = "verify:" + rewardVerify + " amount:" + rewardAmount + " name:" + rewardName;
                    Log.e(TAG, "onRewardVerify: " + logString);
                    // Grants the reward only when rewardVerify is true.
                    if (rewardVerify) {
                        AdPollActivity.this.onRewardVerify();
                    }
                }

                @Override
                public void onRewardArrived(boolean b, int i, Bundle bundle) {

                }

                @Override
                public void onSkippedVideo() {
                    Log.e(TAG, "Callback --> rewardVideoAd has onSkippedVideo");
                }
            });
            // The ad is shown at once on load without waiting for onRewardVideoCached, and the
            // start time is stamped right after the show call.
            ttRewardVideoAd.showRewardVideoAd(AdPollActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            startTimeStamp = System.currentTimeMillis();
        }

        @Override
        public void onRewardVideoCached() {
            adLoaded = true;
        }
    };

    /*****************广点通激励视频广告回调*********************/
    private RewardVideoADListener gdtAdListener = new RewardVideoADListener() {
        @Override
        public void onADLoad() {
            EventReporter.reportEvent("4001002", "激励视频填充", "");
            EventReporter.reportEvent(getPositionId() + "002", getDescription() + "激励视频广告填充", "");
            adLoaded = true;
            // If a later showAd call has cleared the handle, only a toast is shown and the
            // subclass gets no callback.
            if (gdtRewardVideoAD != null) {
                // showAD() runs only once per ad object and only while it is still valid;
                // otherwise a toast explains why nothing appears and onShowAdFail() takes over.
                if (!gdtRewardVideoAD.hasShown()) {
                    if (gdtRewardVideoAD.isValid()) {
                        gdtRewardVideoAD.showAD(AdPollActivity.this);
                    } else {
                        ToastHelper.showToastText(UiUtils.getStringById(R.string.toast_ad_load_expired),
                                Toast.LENGTH_LONG);
                        onShowAdFail();
                        return;
                    }
                } else {
                    ToastHelper.showToastText(UiUtils.getStringById(R.string.toast_ad_has_load),
                            Toast.LENGTH_LONG);
                    onShowAdFail();
                    return;
                }
                // The download-confirm listener is attached only after showAD; both failure
                // branches return before reaching it.
                gdtRewardVideoAD.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER);
            } else {
                ToastHelper.showToastText(UiUtils.getStringById(R.string.toast_ad_load_finish_show),
                        Toast.LENGTH_LONG);
            }
        }

        @Override
        public void onVideoCached() {
        }

        @Override
        public void onADShow() {
        }

        @Override
        public void onADExpose() {
            EventReporter.reportEvent("4001003", "激励视频广告展示", "");
            EventReporter.reportEvent(getPositionId() + "003", getDescription() + "激励视频广告展示", "");
        }

        @Override
        public void onReward(Map<String, Object> map) {
            // GDT grants the reward here, and this is also where its end time is stamped.
            endTimeStamp = System.currentTimeMillis();
            onRewardVerify();
        }

        @Override
        public void onADClick() {
            EventReporter.reportEvent("4001004", "激励视频广告点击", "");
            EventReporter.reportEvent(getPositionId() + "004", getDescription() + "激励视频广告点击", "");
        }

        @Override
        public void onVideoComplete() {
            /* 此处为视频播放结束事件*/
        }

        @Override
        public void onADClose() {
            // Control passes to the subclass whether or not onReward fired.
            onShowAdClose();
        }

        @Override
        public void onError(AdError adError) {
            EventReporter.reportEvent("4001005", "激励视频广告展示失败", "");
            onShowAdFail();
        }
    };

    /*****************百度激励视频广告回调*********************/
    private com.baidu.mobads.sdk.api.RewardVideoAd.RewardVideoAdListener bdAdListener = new com.baidu.mobads.sdk.api.RewardVideoAd.RewardVideoAdListener() {

        // 视频加载失败
        @Override
        public void onAdFailed(String reason) {
            Log.e(TAG, "bdad load failed " + reason);
            EventReporter.reportEvent("4001005", "激励视频广告展示失败", "");
            onShowAdFail();
        }

        // 视频缓存成功
        @Override
        public void onVideoDownloadSuccess() {
            EventReporter.reportEvent("4001002", "激励视频填充", "");
            EventReporter.reportEvent(getPositionId() + "002", getDescription() + "激励视频广告填充", "");
            // Baidu shows only after the video is cached, unlike TT and GDT, which show on load.
            bdRewardVideoAD.show();
        }

        // 视频缓存失败
        @Override
        public void onVideoDownloadFailed() {
            // Reports the failure event and calls onShowAdFail(), as a load failure does.
            Log.e(TAG, "bdad onVideoDownloadFailed");
            EventReporter.reportEvent("4001005", "激励视频广告展示失败", "");
            onShowAdFail();
        }

        // 播放开始
        @Override
        public void onAdShow() {
            // Baidu's start time is taken at actual playback, not at load.
            startTimeStamp = System.currentTimeMillis();
            EventReporter.reportEvent("4001003", "激励视频广告展示", "");
            EventReporter.reportEvent(getPositionId() + "003", getDescription() + "激励视频广告展示", "");
        }

        // 播放中点击或者唤醒类广告，回调该方法
        @Override
        public void onAdClick() {
            EventReporter.reportEvent("4001004", "激励视频广告点击", "");
            EventReporter.reportEvent(getPositionId() + "004", getDescription() + "激励视频广告点击", "");
        }

        // 视频播放完毕回调
        @Override
        public void playCompletion() {
            // Baidu grants the reward on playback completion; its onRewardVerify callback below is
            // left empty.
            endTimeStamp = System.currentTimeMillis();
            AdPollActivity.this.onRewardVerify();
        }

        // 视频播放关闭回调
        @Override
        public void onAdClose(float v) {
            onShowAdClose();
        }

        @Override
        public void onAdSkip(float v) {

        }

        @Override
        public void onRewardVerify(boolean b) {

        }

        @Override
        public void onAdLoaded() {

        }
    };

    /*****************穿山甲激励视频广告*********************/
    private void showTTAd() {
        // step1:获取TTAdNative对象，用于请求广告
        mTTAdNative = AdManager.getInstance().createAdNative(getApplicationContext());
        // step4:请求广告
        loadTTAd(adId, TTAdConstant.VERTICAL);
    }

    private void loadTTAd(String codeId, int orientation) {
        // step3:创建激励视频广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(500, 500)
                .setUserID(AccountManager.getUserId())
                .setMediaExtra("media_extra")
                .setOrientation(orientation)
                .build();

        // Results arrive asynchronously through ttAdListener.
        mTTAdNative.loadRewardVideoAd(adSlot, ttAdListener);
    }

    /*****************广点通激励视频广告*********************/
    private void showGDTAd() {
        // 1. 初始化激励视频广告，参数：activity Activity实例；posId String广告位ID；listener AdlistenerI接口回调
        gdtRewardVideoAD = new RewardVideoAD(AdPollActivity.this, adId, gdtAdListener);
        // 2. 加载广告
        gdtRewardVideoAD.loadAD();
        // GDT's start time is stamped when loading begins, so the time the load takes is included.
        startTimeStamp = System.currentTimeMillis();
    }

    /*****************百度激励视频广告*********************/
    private void showBDAd() {
        // A new Baidu ad object is built on each call, bound to the current adId and bdAdListener.
        bdRewardVideoAD = new com.baidu.mobads.sdk.api.RewardVideoAd(AdPollActivity.this, adId, bdAdListener);
        bdRewardVideoAD.load();
    }

    /**
     * 判断广告平台，使用对应广告
     */
    public void showAd() {
        // All three handles are cleared so that only the SDK chosen below holds an ad; GDT's
        // onADLoad checks its handle for null.
        mTTAdNative = null;
        gdtRewardVideoAD = null;
        bdRewardVideoAD = null;
        // Type and id are read again, so showAd also works when called on its own and not only
        // from onCreate.
        adType = AdManager.getInstance().getAdType(isVipShow());
        adId = getAdID();
        Log.e(TAG, String.valueOf(adId));
        // When the subclass declines a reload, a timeout toast is shown and the screen closes
        // without calling any subclass hook.
        if (!isNeedReloadAd()) {
            ToastHelper.showToastRes(R.string.toast_ad_load_time_out);
            finish();
            return;
        }

        // Example: type 3 creates a GDT RewardVideoAD for adId and loads it; an unknown type does
        // nothing and the screen stays open.
        switch (adType) {
            case 1:
                showTTAd();
                break;
            case 3:
                showGDTAd();
                break;
            case 2:
                showBDAd();
                break;
            case -1:
                finish();
                break;
            default:
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh session id is generated before any event of this attempt is reported.
        EventReporter.generateSessionId();
        setTheme(R.style.Transparent);
        // With type -1 no ad is loaded and onShowAdClose runs; a null ad id is handled as a
        // failure instead.
        adType = AdManager.getInstance().getAdType(isVipShow());
        if (adType != -1) {
            adId = getAdID();
            if (adId != null) {
                //接口上报
                EventReporter.sendEvent("3000001", adId, "", "3000", "激励视频请求", null);
                showAd();
            } else {
                EventReporter.reportEvent("4001005", "激励视频广告展示失败", "");
                onShowAdFail();
            }
        } else {
            onShowAdClose();
        }
        // Request events are reported on every path, including type -1 and a null id, after the
        // load has already been started.
        EventReporter.reportEvent("4001001", "激励视频广告请求", "");
        EventReporter.reportEvent(getPositionId() + "001", getDescription() + "激励视频广告请求", "");
    }

    /**
     * Prefix for per-position event codes; the suffixes "001" to "004" are appended to it.
     */
    public abstract String getPositionId();

    public abstract String getDescription();

    /**
     * Checked on each showAd; false stops with a timeout toast and finish().
     */
    public abstract boolean isNeedReloadAd();

    /**
     * Passed to AdManager.getAdType to choose the ad source.
     */
    public abstract boolean isVipShow();

    /**
     * A null value makes onCreate report a failure instead of loading.
     */
    public abstract String getAdID();

    /**
     * Called on load, cache and playback failures, on an expired or already shown GDT ad, and for
     * a null ad id.
     */
    public abstract void onShowAdFail();

    /**
     * Called when the ad closes, and from onCreate when the ad type is -1.
     */
    public abstract void onShowAdClose();

    /**
     * Called when the SDK grants the reward: TT on a verified reward, GDT on onReward, Baidu on
     * playback completion.
     */
    public abstract void onRewardVerify();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the inherited isBackground flag; onStop does the same.
        isBackground = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        isBackground = false;
    }
}
