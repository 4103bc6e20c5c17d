/*
 * Shows one full-screen ad from the network that AdManager.getInstance().getInsertAd picks, and
 * reports each stage to EventReporter as the position id plus a three-digit suffix. onCreate
 * starts a watchdog timer, resolves the ad type and id, then showAd hands off to the TT, Baidu or
 * GDT interstitial loader. Each network's listener sets isLoad once content arrives and routes a
 * close or failure to the subclass hooks onShowAdClose and onShowAdFail. The canJump flag,
 * switched by onPause, onResume and next, decides when a GDT splash may close the screen.
 */
package com.mivivel.business.ad;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import com.baidu.mobads.sdk.api.FullScreenVideoAd;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.mivivel.base.BaseActivity;
import com.mivivel.voice.R;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADZoomOutListener;
import com.qq.e.comm.util.AdError;

import app.service.EventReporter;
import app.service.ToastHelper;

/**
 * Base screen that shows one full-screen ad from whichever network AdManager picks, then
 * hands control back through onShowAdClose or onShowAdFail. Subclasses supply the ad id, position,
 * description and the reload and VIP rules.
 */
public abstract class AdFullScreenVideoPollActivity extends BaseActivity {
    private TTFullScreenVideoAd ttFullScreenVideoAd;
    private TTAdNative mTTAdNative;
    private FrameLayout ttadAdContainer;

    public long startTimeStamp, endTimeStamp;

    private FrameLayout gdtAdContainer;
    private SplashAD splashAD;
    private View splashView;

    private UnifiedInterstitialAD gdtVideoAd;

    public FullScreenVideoAd mFullScreenVideoAd;

    /**
     * Counts watchdog ticks since onCreate started the timer.
     */
    private int adLoadTime = 0;

    private String adId;
    private int adType;
    private String positionId;
    private String description;

    /**
     * Set by the TT, Baidu and GDT interstitial listeners once content arrives, and read by the
     * watchdog to decide whether to give up.
     */
    private boolean isLoad = false;

    private static final String TAG = "AdFullScreenVideoPollActivity";

    /**
     * Watchdog lasting 7000 ms with 1000 ms ticks. Ticks one to five are a grace period. From the
     * sixth tick on, if isLoad is still false, it reports code 006 and closes the screen through
     * onShowAdClose rather than onShowAdFail.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(7000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            adLoadTime++;
            if (adLoadTime <= 5) return;
            if (isLoad) return;
            EventReporter.reportEvent(getPositionId() + "006", getDescription() + "闪屏展示失败", "");
            onShowAdClose();
        }

        @Override
        public void onFinish() {

        }
    };


    private ViewGroup zoomOutView;
    private boolean isZoomOut = false;
    private boolean isSupportZoomOut = true;
    private boolean isZoomOutInAnother = false;
    /**
     * Passed as the fetch-delay argument of the SplashAD constructor.
     */
    private int fetchDelay = 5;

    /**
     * If the Baidu ad is already ready it is shown at once. Otherwise it is loaded, and
     * BaiduFullScreenVideoListener shows it from onAdLoaded or onVideoDownloadSuccess.
     */
    private void fetchBDADFullScreenAD() {
        mFullScreenVideoAd = new FullScreenVideoAd(this, getAdID(), new BaiduFullScreenVideoListener(), false);
        if (mFullScreenVideoAd.isReady()) {
            mFullScreenVideoAd.show();
        } else {
            mFullScreenVideoAd.load();
        }
    }


    /**
     * Builds a GDT splash with GdtSplashZoomOutListener attached, then preloads it, fetches it and
     * shows it inside gdtAdContainer, which onCreate must already have looked up.
     */
    private void fetchGDTADFullScreenAd() {
        splashAD = new SplashAD(this, getAdID(), new GdtSplashZoomOutListener(), fetchDelay);
        splashAD.preLoad();
        splashAD.fetchFullScreenAdOnly();
        splashAD.fetchFullScreenAndShowIn(this.gdtAdContainer);
    }

    /**
     * Arms next: the first call only sets this flag, and the second call closes the screen.
     */
    private boolean canJump = false;


    /**
     * Only starts the load; GdtFullScreenVideoListener.onADReceive shows the ad.
     */
    private void fetchGDTADFullScreenVideoAd() {
        gdtVideoAd = new UnifiedInterstitialAD(this, getAdID(), new GdtFullScreenVideoListener());
        gdtVideoAd.loadFullScreenAD();
    }

    /**
     * Two-step gate. For example, onZoomOut calls next while canJump is false, so it only arms the
     * flag. The next onPause sees canJump true and calls next again, which closes the screen.
     */
    private void next() {
        if (canJump) {
            // After a zoom-out into another screen, the splash, its ad view and the decor view go
            // to SplashZoomOutManager. RESULT_OK is set so the caller can carry on the animation.
            if (isZoomOut && isZoomOutInAnother) {
                SplashZoomOutManager.getInstance().setSplashInfo(splashAD, gdtAdContainer.getChildAt(0), this.getWindow().getDecorView());
                setResult(RESULT_OK);
            }
            onShowAdClose();
        } else {
            canJump = true;
        }
    }


    /**
     * Requests a TT full-screen video with deep links on and a 1080x1920 image size. A new session
     * id is generated before the 001 request event. The listener stores the ad on load and shows
     * it on the cache callback.
     */
    private void fetchTTADFullSplashAD() {
        mTTAdNative = AdManager.get().createAdNative(this);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(getAdID())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();

        EventReporter.generateSessionId();
        EventReporter.reportEvent(this.positionId + "001", this.description + "广告请求", "");

        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {

            @Override
            @MainThread
            public void onError(int code, String message) {
                // Reports 006 and ends through onShowAdFail; isLoad stays false.
                Log.d(TAG, code + "==" + message);
                EventReporter.reportEvent(positionId + "006", description + "广告展示失败", "");
                onShowAdFail();
            }

            @Override
            @MainThread
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                Log.d(TAG, "全屏广告请求成功");
                // Marking the ad as loaded here stops the watchdog from closing the screen while
                // the video is still caching.
                isLoad = true;
                EventReporter.reportEvent(positionId + "002", description + "广告填充", "");
                // Must be stored before onFullScreenVideoCached runs, because that callback shows
                // this field.
                ttFullScreenVideoAd = ad;
                ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        Log.d(TAG, "onAdShow");
                        // Events in this listener use suffix 003 for show, 004 for click and 005
                        // for skip.
                        EventReporter.reportEvent(positionId + "003", description + "视频展示", "");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        EventReporter.reportEvent(positionId + "004", description + "广告点击", "");
                    }

                    @Override
                    public void onAdClose() {
                        // AdManager is told about the close before onShowAdClose, so any
                        // account-side bookkeeping is done before the subclass takes over.
                        AdManager.getInstance().onFullScreenAdClose();
                        onShowAdClose();
                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onSkippedVideo() {
                        EventReporter.reportEvent(positionId + "005", description + "广告跳过", "");
                    }
                });
            }

            // This overload is empty; showing happens only in the no-argument cache callback.
            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
            }

            @Override
            @MainThread
            public void onFullScreenVideoCached() {
                Log.d(TAG, "onFullScreenVideoCached");
                ttFullScreenVideoAd.showFullScreenVideoAd(AdFullScreenVideoPollActivity.this);
            }
        });
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and both containers are set up before any loader runs, since the GDT loaders
        // and zoom-out code read gdtAdContainer.
        setContentView(R.layout.activity_ad_full_screen_video);
        ttadAdContainer = this.findViewById(R.id.fl_insert_ttad);
        gdtAdContainer = this.findViewById(R.id.splash_container);
        EventReporter.generateSessionId();
        // Started before the ad request, so the watchdog also covers requests that never call
        // back.
        countDownTimer.start();

        setTheme(R.style.Transparent);
        // Cached in fields because the TT callbacks build their event codes from these fields.
        positionId = getPositionId();
        description = getDescription();
        // AdManager returns -1 when no ad should be shown. In that case the screen closes
        // right away as a normal close, not a failure.
        adType = AdManager.getInstance().getInsertAd(isVipShow());
        if (adType == -1) {
            onShowAdClose();
        } else {
            adId = getAdID();
            // A null id ends through onShowAdFail instead of starting a request.
            if (adId == null) {
                onShowAdFail();
            } else {
                showAd();
            }
        }
        // Runs after every branch above, including an immediate close.
        EventReporter.reportEvent(this.getPositionId() + "001", this.getDescription() + "全屏视频广告请求", "");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Calls next only if canJump was already armed, then arms it; onResume disarms it again.
        if (canJump) {
            next();
        }
        canJump = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        canJump = false;

    }

    @Override
    public void onDestroy() {
        // The watchdog ends with the screen, so it can't close a screen that is already gone.
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Used as the prefix of every event code, for example the id plus "001" for a request.
     */
    public abstract String getPositionId();

    public abstract String getDescription();


    public void showAd() {
        // showAd asks for the ad type and id again instead of reusing the values from onCreate.
        mTTAdNative = null;
        adType = AdManager.getInstance().getInsertAd(isVipShow());
        adId = getAdID();
        Log.e(TAG, String.valueOf(adId));
        // When isNeedReloadAd returns false, a timeout toast is shown and the screen closes and
        // finishes.
        if (isNeedReloadAd()) {
            // 1: TT, 2: Baidu, 3: GDT, -1: no ad
            switch (adType) {
                case 1:
                    fetchTTADFullSplashAD();
                    break;
                case 3:
                    fetchGDTADFullScreenVideoAd();
                    break;
                case 2:
                    fetchBDADFullScreenAD();
                    break;
                // Finishes without calling onShowAdClose, unlike the adType of -1 case in
                // onCreate.
                case -1:
                    finish();
                    break;
                // Any other type starts no request, so only the watchdog ends the screen.
                default:
                    break;
            }
        } else {
            ToastHelper.showToastRes(R.string.toast_ad_load_time_out);
            onShowAdClose();
            finish();
        }
    }

    /**
     * Called from network close callbacks and from the watchdog, so it also covers timeouts and
     * the case where no ad is chosen.
     */
    public abstract void onShowAdClose();

    public abstract void onShowAdFail();

    /**
     * Returning false makes showAd end with the load-timeout toast instead of a request.
     */
    public abstract boolean isNeedReloadAd();

    /**
     * Passed to AdManager.getInsertAd both in onCreate and in showAd.
     */
    public abstract boolean isVipShow();

    /**
     * Read up to twice per screen, once in onCreate and once in showAd.
     */
    public abstract String getAdID();

    /**
     * Listener for the GDT splash from fetchGDTADFullScreenAd. It closes the screen on dismiss or,
     * without a second screen, at zoom-out.
     */
    public class GdtSplashZoomOutListener implements SplashADZoomOutListener {

        @Override
        public void onZoomOut() {

            isZoomOut = true;
            Log.d("AD_DEMO", "onZoomOut");
            // With a second screen, closing waits on the canJump gate in next.
            if (isZoomOutInAnother) {
                next();
            } else {
                SplashZoomOutManager zoomOutManager = SplashZoomOutManager.getInstance();
                // Animates the first child of gdtAdContainer into the content view. animationEnd
                // tells splashAD the animation is done, and the splash layout is hidden before the
                // screen closes.
                zoomOutView = zoomOutManager.startZoomOut(gdtAdContainer.getChildAt(0), (ViewGroup) findViewById(android.R.id.content), (ViewGroup) findViewById(android.R.id.content),
                        new SplashZoomOutManager.AnimationCallback() {
                            @Override
                            public void animationStart(int duration) {
                                Log.d("AD_DEMO", "animationStart:" + duration);
                            }

                            @Override
                            public void animationEnd() {
                                Log.d("AD_DEMO", "animationEnd");
                                splashAD.zoomOutAnimationFinish();
                            }
                        });
                findViewById(R.id.splash_main).setVisibility(View.GONE);
                onShowAdClose();
            }
        }

        @Override
        public void onADDismissed() {
            onShowAdClose();
        }

        /**
         * Always answers true, whatever the isSupportZoomOut field holds.
         */
        @Override
        public boolean isSupportZoomOut() {
            return true;
        }


        @Override
        public void onZoomOutPlayFinish() {

        }

        @Override
        public void onADPresent() {

        }

        @Override
        public void onADClicked() {

        }

        @Override
        public void onADTick(long l) {

        }

        @Override
        public void onADExposure() {

        }

        @Override
        public void onADLoaded(long l) {

        }

        @Override
        public void onNoAD(AdError adError) {

        }
    }

    /**
     * Listener for the Baidu ad. It shows the ad on load or on video download and passes a close
     * or failure to the subclass.
     */
    public class BaiduFullScreenVideoListener implements FullScreenVideoAd.FullScreenVideoAdListener {

        @Override
        public void onAdShow() {
            Log.d(TAG, "= BD onAdShow");
        }

        @Override
        public void onAdClick() {
        }

        @Override
        public void onAdClose(float playScale) {
            Log.d(TAG, "= BD onAdClose");
            onShowAdClose();
        }

        @Override
        public void onAdFailed(String reason) {
            Log.e(TAG, "= BD onAdFailed " + reason);
            onShowAdFail();
        }

        @Override
        public void onVideoDownloadSuccess() {
            // Only this callback sets isLoad. A load reported through onAdLoaded alone leaves the
            // watchdog armed.
            isLoad = true;
            Log.d(TAG, "= BD onVideoDownloadSuccess");
            mFullScreenVideoAd.show();
        }

        @Override
        public void onVideoDownloadFailed() {
            Log.d(TAG, "= BD onAdLoaded");
        }

        @Override
        public void playCompletion() {
            Log.d(TAG, "= BD onAdLoaded");
        }

        @Override
        public void onAdLoaded() {
            Log.d(TAG, "= BD onAdLoaded");
            mFullScreenVideoAd.show();
        }

        @Override
        public void onAdSkip(float playScale) {

        }
    }

    /**
     * Listener for the GDT interstitial. onNoAD and onRenderFail go to onShowAdFail, and
     * onADClosed goes to onShowAdClose.
     */
    public class GdtFullScreenVideoListener implements UnifiedInterstitialADListener {

        @Override
        public void onADReceive() {
            isLoad = true;
            // The ad is shown only if isValid() still holds. If it does not, the failure goes to
            // onShowAdFail.
            if (gdtVideoAd.isValid()) {
                gdtVideoAd.showFullScreenAD(AdFullScreenVideoPollActivity.this);
            } else {
                onShowAdFail();
            }
        }

        @Override
        public void onVideoCached() {
        }

        @Override
        public void onNoAD(AdError adError) {
            Log.e(TAG, " error " + adError.getErrorMsg());
            onShowAdFail();
        }

        @Override
        public void onADOpened() {

        }

        @Override
        public void onADExposure() {

        }

        @Override
        public void onADClicked() {
        }

        @Override
        public void onADLeftApplication() {

        }

        @Override
        public void onADClosed() {
            onShowAdClose();
        }

        @Override
        public void onRenderSuccess() {
        }

        @Override
        public void onRenderFail() {
            onShowAdFail();
        }


    }
}
