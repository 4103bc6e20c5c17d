/*
 * Loads and plays one rewarded video from whichever of three ad SDKs AdController selects, and
 * reports each stage to StatsReporter. onCreate asks for the provider type and the subclass's code
 * id, then calls loadAd. loadAd reads both again, checks the network and dispatches to loadTtAd,
 * loadBaiduAd or loadGdtAd. Each SDK's listener shows the ad as soon as it is ready and turns SDK
 * events into the abstract hooks onRewardGranted, onAdClosed and onAdFailed2, which subclasses
 * implement. The listeners also write the shared fields cached, lastShowTime and lastCloseTime.
 */
package com.mivivel.voice.business.ad;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import common.tracking.touch.event.ClickTraceUtil;
import common.app.core.business.user.UserSession;
import common.app.core.business.ad.AdController;
import common.app.core.business.ad.TTAdManagerHolder;
import common.app.core.util.StatsReporter;
import common.app.core.util.ToastUtil;

import com.baidu.mobads.rewardvideo.RewardVideoAd;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.mivivel.voice.R;
import com.mivivel.voice.net.NetWorkInterface;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

/**
 * 广告轮询页面
 */
public abstract class AdPollActivity extends Activity {
    private static final String TAG = "AdPollActivity";

    /**
     * Provider selector from AdController: -1 means none, 1 the TTAdNative path, 2 the Baidu
     * RewardVideoAd path and 3 the GDT RewardVideoAD path, matching the switch in loadAd.
     */
    public int adType;

    public TTAdNative adNative;
    public TTRewardVideoAd ttRewardVideoAd;

    public com.qq.e.ads.rewardvideo.RewardVideoAD gdtRewardVideoAd;

    public com.baidu.mobads.rewardvideo.RewardVideoAd baiduRewardVideoAd;

    /**
     * Supplied by getCodeId and passed unchanged to whichever SDK loads the ad.
     */
    public String codeId;

    //广告加载完成标记
    public boolean cached = false;
    //上次广告展示时间
    public long lastShowTime;
    //上次广告关闭时间
    public long lastCloseTime;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatsReporter.init();

        setTheme(R.style.Transparent);

        //根据广告配置获取当前广告提供商
        adType = AdController.getInstance().getAdType(isRewardMode());
        // With no provider, nothing is loaded and the subclass's close handling runs straight
        // away.
        if (adType == -1) {
            onAdClosed();
        } else {

            codeId = getCodeId();
            // A missing code id is treated like a failed show: the failure stat is reported and
            // onAdFailed2 runs without any SDK call.
            if (codeId == null) {
                StatsReporter.report("4001005", "激励视频广告展示失败", "");
                onAdFailed2();
            } else {
                // 请求广告
                StatsReporter.report("3000001", codeId, "", "3000", "激励视频请求", (NetWorkInterface) null);
                loadAd();
            }
        }

        StatsReporter.report("4001001", "激励视频广告请求", "");
        StatsReporter.report(getStatPrefix() + "001", getAdTitle() + "激励视频广告请求", "");
    }

    // 加载广告
    public void loadAd() {
        // Clears the previous SDK handles so a repeated call never reuses an old ad. The GDT
        // listener checks gdtRewardVideoAd for null before showing. adType and codeId are read
        // again so a reload follows the current configuration.
        adNative = null;
        gdtRewardVideoAd = null;
        baiduRewardVideoAd = null;
        //根据广告配置获取当前广告提供商
        adType = AdController.getInstance().getAdType(isRewardMode());
        codeId = getCodeId();
        Log.e(TAG, String.valueOf(codeId));
        // When offline, the activity only shows a toast and finishes, without calling any of the
        // abstract hooks. A type outside -1 to 3 matches no case and loads nothing.
        if (isNetworkAvailable()) {
            switch (adType) {
                case -1:
                    // Here -1 finishes the activity directly, whereas onCreate calls onAdClosed
                    // for the same value.
                    finish();
                    break;
                case 1:
                    loadTtAd();
                    break;
                case 2:
                    loadBaiduAd();
                    break;
                case 3:
                    loadGdtAd();
                    break;
            }
        } else {
            ToastUtil.showMessage("加载超时......");
            finish();
        }
    }

    // 加载穿山甲的广告
    public final void loadTtAd() {
        TTAdManager ttAdManager = TTAdManagerHolder.getTtAdManager();
        // adNative must exist before requestTtAd, which calls loadRewardVideoAd on it. Orientation
        // 1 is passed through to the AdSlot.
        adNative = ttAdManager.createAdNative(getApplicationContext());
        // 请求广告
        requestTtAd(codeId, 1);
    }

    // 加载广点通的广告
    public final void loadGdtAd() {
        // The listener fields are instance initializers, so they are set during construction and
        // are non-null by the time any load method runs.
        gdtRewardVideoAd = new RewardVideoAD(this, codeId, gdtAdListener);
        gdtRewardVideoAd.loadAD();
        long siteTimeStart = System.currentTimeMillis();
    }

    // 加载百度的广告
    public final void loadBaiduAd() {
        baiduRewardVideoAd = new RewardVideoAd(this, codeId, baiduAdListener);
        // 调用RewardVideoAd.load()加载广告
        baiduRewardVideoAd.load();
    }

    // 请求穿山甲激励视频广告
    public final void requestTtAd(String codeId, int orientation) {
        // The slot carries the user id from UserSession, a reward of 1 named "vip", and the
        // orientation the caller passed in.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setRewardName("vip") //奖励的名称
                .setRewardAmount(1)  //奖励的数量
                .setExpressViewAcceptedSize(500, 500)
                .setUserID(UserSession.getUserId())//用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(orientation) //期望视频的播放方向
                .build();

        //请求广告
        adNative.loadRewardVideoAd(adSlot, ttAdListener);
    }

    /**
     * 穿山甲事件监听
     */
    public TTAdNative.RewardVideoAdListener ttAdListener =
            new TTAdNative.RewardVideoAdListener() {
                // Any TT load error is reported as a show failure and handed to onAdFailed2.
                @Override
                public void onError(int code, String message) {
                    Log.e(TAG, "Callback --> " + "onError: " + code + ", " + message);
                    StatsReporter.report("4001005", "激励视频广告展示失败", "");
                    onAdFailed2();
                }

                @Override
                public void onRewardVideoCached() {
                    // onRewardVideoAdLoad resets this flag to false whenever a new ad arrives.
                    cached = true;
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                    // The interaction listener is attached before showRewardVideoAd, so the show,
                    // click, close and reward events from that playback all reach it.
                    AdController.getInstance().onAdLoaded();

                    StatsReporter.report("4001002", "激励视频填充", "");
                    StatsReporter.report(getStatPrefix() + "002",
                            getAdTitle() + "激励视频广告填充", "");
                    cached = false;
                    ttRewardVideoAd = ad;
                    ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            StatsReporter.report("4001003", "激励视频广告展示", "");
                            StatsReporter.report(getStatPrefix() + "003",
                                    getAdTitle() + "激励视频广告展示", "");
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            StatsReporter.report("4001004", "激励视频广告点击", "");
                            StatsReporter.report(getStatPrefix() + "004",
                                    getAdTitle() + "激励视频广告点击", "");
                        }

                        @Override
                        public void onAdClose() {
                            // lastCloseTime is stamped both here and at video completion, so it
                            // keeps the later of the two.
                            lastCloseTime = System.currentTimeMillis();
                            onAdClosed();
                        }

                        @Override
                        public void onVideoComplete() {
                            lastCloseTime = System.currentTimeMillis();
                        }

                        @Override
                        public void onVideoError() {
                            StatsReporter.report("4001005", "激励视频广告展示失败", "");
                            onAdFailed2();
                        }

                        @Override
                        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                            StringBuilder builder = new StringBuilder();
                            builder.append("verify:").append(rewardVerify).append(" amount:").append(rewardAmount).append(" name:").append(rewardName);
                            // onRewardGranted runs only when rewardVerify is true.
                            if (rewardVerify) {
                                onRewardGranted();
                            }
                        }

                        @Override
                        public void onSkippedVideo() {
                            Log.e(TAG, "Callback --> " + "rewardVideoAd has onSkippedVideo");
                        }
                    });

                    // 展示广告，使用自定义场景
                    ttRewardVideoAd.showRewardVideoAd(AdPollActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
                    // Recorded right after the show call, not in onAdShow as the Baidu path does.
                    lastShowTime = System.currentTimeMillis();
                }
            };

    /**
     * 广点通相关
     */
    public RewardVideoADListener gdtAdListener = new RewardVideoADListener() {

        @Override
        public void onADLoad() {
            StatsReporter.report("4001002", "激励视频填充", "");
            StatsReporter.report(getStatPrefix() + "002",
                    getAdTitle() + "激励视频广告填充", "");
            // Marks the GDT ad as loaded. onVideoCached refuses to show until this is true.
            cached = true;
        }

        @Override
        public void onVideoCached() {
            // Shows only an ad that is loaded, not yet shown, and at least 1000 ms from expiry by
            // elapsedRealtime. With an expiry of 50000 and a clock of 49500, 49500 < 49000 is
            // false, so the expired toast appears instead.
            if (cached && gdtRewardVideoAd != null) {
                if (!gdtRewardVideoAd.hasShown()) {
                    if (SystemClock.elapsedRealtime() < gdtRewardVideoAd.getExpireTimestamp() - 1000) {
                        gdtRewardVideoAd.showAD(AdPollActivity.this);
                        StatsReporter.report("4001003", "激励视频广告展示", "");
                        StatsReporter.report(getStatPrefix() + "003",
                                getAdTitle() + "激励视频广告展示", "");
                    } else {
                        ToastUtil.show("激励视频广告已过期，请再次请求广告后进行广告展示！", 1);
                        onAdFailed2();
                    }

                } else {
                    ToastUtil.show("此条广告已经展示过，请再次请求广告后进行广告展示！", 1);
                    onAdFailed2();
                }

            } else {
                ToastUtil.show("成功加载广告后再进行广告展示！", 1);
            }
        }

        @Override
        public void onADShow() {
        }

        @Override
        public void onADExpose() {
        }

        @Override
        public void onReward() {
            // Stamps the close time and grants the reward as soon as GDT reports it, before
            // onADClose.
            lastCloseTime = System.currentTimeMillis();
            onRewardGranted();
        }

        @Override
        public void onADClick() {
            StatsReporter.report("4001004", "激励视频广告点击", "");
            StatsReporter.report(getStatPrefix() + "004",
                    getAdTitle() + "激励视频广告点击", "");
        }

        @Override
        public void onVideoComplete() {
        }

        @Override
        public void onADClose() {
            onAdClosed();
        }

        @Override
        public void onError(AdError adError) {
            StatsReporter.report("4001005", "激励视频广告展示失败", "");
            onAdFailed2();
        }
    };

    /**
     * 百度相关
     */
    public RewardVideoAd.RewardVideoAdListener baiduAdListener = new RewardVideoAd.RewardVideoAdListener() {

        // 曝光时触发这个回调
        @Override
        public void onAdShow() {
            // For Baidu the show time comes from this exposure callback rather than from the show
            // call.
            lastShowTime = System.currentTimeMillis();
            StatsReporter.report("4001003", "激励视频广告展示", "");
            StatsReporter.report(getStatPrefix() + "003",
                    getAdTitle() + "激励视频广告展示", "");
        }

        // 点击时触发这个回调
        @Override
        public void onAdClick() {
            StatsReporter.report("4001004", "激励视频广告点击", "");
            StatsReporter.report(getStatPrefix() + "004",
                    getAdTitle() + "激励视频广告点击", "");
        }

        // 广告关闭时回调
        @Override
        public void onAdClose(float v) {
            onAdClosed();
        }

        @Override
        public void onAdFailed(String s) {
            Log.e(TAG, "bdad load failed " + s);
            StatsReporter.report("4001005", "激励视频广告展示失败", "");
            onAdFailed2();
        }

        @Override
        public void onVideoDownloadSuccess() {
            StatsReporter.report("4001002", "激励视频填充", "");
            StatsReporter.report(getStatPrefix() + "002",
                    getAdTitle() + "激励视频广告填充", "");
            // The Baidu ad is shown as soon as its video has downloaded, so fill and show happen
            // together.
            baiduRewardVideoAd.show();
        }

        @Override
        public void onVideoDownloadFailed() {
            // A download failure is logged and handed to onAdFailed2.
            Log.e(TAG, "bdad onVideoDownloadFailed");
            onAdFailed2();
        }

        @Override
        public void playCompletion() {
            // Reaching playCompletion grants the reward and stamps the close time. onAdClose later
            // calls onAdClosed.
            lastCloseTime = System.currentTimeMillis();
            onRewardGranted();
        }
    };

    /**
     * @return 广告申请码ID
     */
    public abstract String getCodeId();

    /**
     * 网络是否正常
     *
     * @return boolean
     */
    public abstract boolean isNetworkAvailable();

    /**
     * @return 是否为激励视频模式
     */
    public abstract boolean isRewardMode();

    /**
     * 激励成功时回调
     */
    public abstract void onRewardGranted();

    /**
     * 广告关闭时回调
     */
    public abstract void onAdClosed();

    /**
     * 广告加载或展示失败时回调
     */
    public abstract void onAdFailed2();

    /**
     * @return 广告统计位置前缀
     */
    public abstract String getStatPrefix();

    /**
     * @return 当前广告标题
     */
    public abstract String getAdTitle();

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Records the touch first, then returns the normal dispatch result so handling is
        // unchanged.
        ClickTraceUtil.record(ev);
        return super.dispatchTouchEvent(ev);
    }
}
