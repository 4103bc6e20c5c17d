/*
 * Shows a launch splash ad by asking AdController which network to try next (tt, Baidu or gdt),
 * loading that network's ad into its own container, and retrying another network on each failure,
 * with at most three attempts. A CountDownTimer started in onCreate ticks once a second and leaves
 * the screen if no network has reported a load by the sixth tick. Every route out (ad dismissed or
 * skipped, retries used up, no network offered, timeout) ends in proceedToNext, which cancels the
 * timer and opens the welcome, pay-ahead or main screen. The fields retryCount, adLoaded and
 * tickCount are shared by all of these paths, and all of the callbacks read or write them.
 */
package com.mivivel.voice.business.ad;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.MainThread;

import common.lib.core.util.ResourceUtil;
import common.app.core.service.user.UserSession;
import common.app.core.service.ad.AdController;
import common.app.core.service.ad.AdSdkManager;
import common.app.core.config.ModeConfig;
import common.app.core.util.AppConfig;
import common.app.core.util.StatsReporter;
import common.app.core.util.ToastUtil;

import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashLpCloseListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.main.MainActivity;
import com.mivivel.voice.business.veldeLin.VeldeLinActivity;
import com.mivivel.voice.business.welcome.WelcomeActivity;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/**
 * @Description: 闪屏页广告轮询
 */
public class AdSplashPollActivity extends BaseActivity {
    /**
     * The gdt ad object, created again on every gdt attempt in loadGdtAd.
     */
    public SplashAD splashAd;
    public FrameLayout ttContainer;
    public TTAdNative ttAdNative;
    public RelativeLayout gdtContainer, baiduContainer;
    /**
     * Raised at the start of every loadAd call, so the first attempt makes it 1 and the fourth
     * call makes it 4, which stops retrying. It is never reset, so it counts attempts across all
     * networks.
     */
    public int retryCount = 0;          // 开屏广告重试次数

    // 核心变量
    public int minDelayMillis = 2000; //开屏页延迟时间，单位毫秒
    /**
     * Set only by loadGdtAd; onNoAD measures from it how long the gdt request took before failing.
     */
    public long startTimeMillis = 0L; //开屏页开始拉取广告的时间
    /**
     * Main-looper handler, so the delayed retry after a gdt failure runs on the UI thread like the
     * other callbacks.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set by any network's loaded callback and never cleared. Once any network has filled, the
     * countdown no longer forces an exit.
     */
    public boolean adLoaded = false;            // 广告加载成功的标志位

    /**
     * Read by onDismissed: when false, one dismissal is ignored and the flag goes back to true.
     * Nothing in this class sets it to false.
     */
    public boolean proceedOnDismiss = true;     // 是否就进入下一个界面

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_splash);
        StatsReporter.init();
        // Reports the request event once per creation, before any network is tried.
        StatsReporter.report("3001001", "闪屏请求", "");

        // The timer starts before loadAd, so a network that never calls back still ends in the
        // timeout exit.
        tickCount = 0;
        // 开启倒计时
        countDownTimer.start();

        loadAd();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home are consumed, so the user cannot leave the splash while an ad loads or
        // shows. Other keys get the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            // do nothing
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Picks and starts the next network. onLoadFailed calls it again after each failure, so the
     * order of networks is whatever successive getNextAdType(true) calls return.
     */
    public final void loadAd() {
        retryCount++;
        if (retryCount > 3) {
            Log.i("AdSplashPollActivity", "超过重试次数 不展示");
            proceedToNext();
        } else {
            final int nextAdType = AdController.getInstance().getNextAdType(true);
            Log.e("AdSplashPollActivity", "展示：" + nextAdType);
            // -1 means the controller offers no network, so the screen is left without an ad. A
            // value other than 1, 2 or 3 starts nothing, and only the countdown will then leave.
            if (nextAdType == -1) {
                proceedToNext();
            } else {
                switch (nextAdType) {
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
            }
        }
    }

    /**
     * Shared failure path for all three networks: it reports the failure, tells AdController the
     * attempt failed, and retries through loadAd. Example: tt fails, then Baidu, then gdt; the
     * next loadAd call makes retryCount 4 and proceeds without an ad.
     */
    public final void onLoadFailed() {
        StatsReporter.report("3001006", "闪屏展示失败", "");
        ToastUtil.showToast("加载出错，请稍后重试。");
        AdController.getInstance().updateAdState(false);
        Log.e("AdSplashPollActivity", "AdType： " + AdController.getInstance().getNextAdType(false));
        loadAd();
    }

    ///////////////////////////////////////////////////////////////////////////
    // 头条广告
    ///////////////////////////////////////////////////////////////////////////
    public final void loadTtAd() {
        // A container is shown only when its network is chosen. The failure callbacks hide it
        // again so it does not cover the next network's container.
        ttContainer = findViewById(R.id.rl_ttad);
        ttContainer.setVisibility(View.VISIBLE);

        ttAdNative = AdSdkManager.getInstance().createAdNative(this);

        //创建开屏广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(ResourceUtil.getString(R.string.ttad_splash)) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();

        Log.d("AdSplashPollActivity", "adSlot==" + adSlot);
        // The last argument is the SDK load timeout of 8000 ms. This is longer than the activity's
        // own countdown, so the screen may be left before onTimeout fires.
        ttAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @MainThread
            @Override
            public void onError(int code, String message) {
                Log.d("AdSplashPollActivity", code + "==" + message);
                ttContainer.setVisibility(View.GONE);
                onLoadFailed();
            }

            @MainThread
            @Override
            public void onTimeout() {
                Log.d("AdSplashPollActivity", "====onTimeout===");
                ttContainer.setVisibility(View.GONE);
                onLoadFailed();
            }

            @MainThread
            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d("AdSplashPollActivity", "开屏广告请求成功");
                // A null ad returns without marking a load or retrying, so only the countdown
                // leaves the screen in that case.
                if (ad == null) {
                    return;
                }
                // Marked as loaded before the view is checked, so the countdown will not fire even
                // if the view cannot be attached.
                adLoaded = true;
                StatsReporter.report("3001002", "闪屏填充", "");
                //获取SplashView
                View view = ad.getSplashView();
                //把SplashView添加到ViewGroup中
                if (view != null && ttContainer != null && !AdSplashPollActivity.this.isFinishing()) {
                    ttContainer.removeAllViews();
                    ttContainer.addView(view);
                } else {
                    StatsReporter.report("3001006", "闪屏展示失败", "");
                    proceedToNext();
                }
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        StatsReporter.report("3001004", "闪屏点击", "");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        StatsReporter.report("3001003", "闪屏展示", "");
                    }

                    // Skipping and the ad's own time running out both leave the screen; a click
                    // only reports.
                    @Override
                    public void onAdSkip() {
                        StatsReporter.report("3001005", "闪屏跳过", "");
                        proceedToNext();
                    }

                    @Override
                    public void onAdTimeOver() {
                        proceedToNext();
                    }
                });
            }
        }, 8000);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 广点通广告
    ///////////////////////////////////////////////////////////////////////////
    public final void loadGdtAd() {
        gdtContainer = findViewById(R.id.rl_gdt);
        gdtContainer.setVisibility(View.VISIBLE);
        // Recorded so that onNoAD can keep the splash visible for at least minDelayMillis before
        // retrying.
        startTimeMillis = System.currentTimeMillis();
        splashAd = new SplashAD(this, ResourceUtil.getString(R.string.gdt_splash), gdtListener, 0);
        splashAd.fetchAndShowIn(gdtContainer);
    }

    /**
     * gdt callbacks. Dismissal goes through onDismissed rather than straight to proceedToNext, and
     * failure retries after a minimum delay.
     */
    public SplashADListener gdtListener = new SplashADListener() {
        @Override
        public void onADDismissed() {
            onDismissed();
        }

        @Override
        public void onNoAD(AdError error) {
            Log.i(
                    "AD_DEMO", String.format("LoadSplashADFail, eCode=%d, errorMsg=%s",
                            error.getErrorCode(), error.getErrorMsg()
                    )
            );

            long alreadyDelayMills = System.currentTimeMillis() - startTimeMillis;//从拉广告开始到onNoAD已经消耗了多少时间
            // Example: if onNoAD arrives 500 ms after the request, the retry waits 1500 ms. If it
            // arrives 2500 ms after, the delay is 0 and the retry runs at once.
            long shouldDelayMills = alreadyDelayMills > minDelayMillis ? 0 : minDelayMillis - alreadyDelayMills;//为了防止加载广告失败后立即跳转
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onLoadFailed();
                }
            }, shouldDelayMills);
        }

        @Override
        public void onADPresent() {
            StatsReporter.report("3001003", "闪屏展示", "");
        }

        @Override
        public void onADClicked() {
            StatsReporter.report("3001004", "闪屏点击", "");
        }

        /**
         * 倒计时回调，返回广告还将被关闭的剩余时间。
         *
         * @param millisUntilFinished 剩余毫秒数
         */
        @Override
        public void onADTick(long millisUntilFinished) {
        }

        @Override
        public void onADExposure() {
        }

        @Override
        public void onADLoaded(long expireTimestamp) {
            // Same loaded marking as the other networks, which stops the countdown exit.
            adLoaded = true;
            StatsReporter.report("3001002", "闪屏填充", "");
        }
    };

    ///////////////////////////////////////////////////////////////////////////
    // 百度广告
    ///////////////////////////////////////////////////////////////////////////
    public final void loadBaiduAd() {
        baiduContainer = (RelativeLayout) findViewById(R.id.rl_bd);
        baiduContainer.setVisibility(View.VISIBLE);


        // Baidu callbacks. Closing the landing page and dismissing the ad both leave the screen. A
        // failure hides the container and retries through onLoadFailed.
        SplashLpCloseListener listener = new SplashLpCloseListener() {
            @Override
            public void onLpClosed() {
                // 落地页关闭了
                Toast.makeText(AdSplashPollActivity.this, "lp页面关闭", Toast.LENGTH_SHORT).show();
                proceedToNext();
            }

            @Override
            public void onAdDismissed() {
                Log.i("RSplashActivity", "onAdDismissed");
                proceedToNext();
            }

            @Override
            public void onADLoaded() {
                adLoaded = true;
                StatsReporter.report("3001002", "闪屏填充", "");
                Log.i("RSplashActivity", "onADLoaded");
            }

            @Override
            public void onAdFailed(String arg0) {
                Log.i("RSplashActivity", arg0);
                baiduContainer.setVisibility(View.GONE);
                onLoadFailed();
            }

            @Override
            public void onAdPresent() {
                Log.i("RSplashActivity", "onAdPresent");
                StatsReporter.report("3001003", "闪屏展示", "");
            }

            @Override
            public void onAdClick() {
                Log.i("RSplashActivity", "onAdClick");
                StatsReporter.report("3001004", "闪屏点击", "");
            }
        };


        String adPlaceId = ResourceUtil.getString(R.string.bd_splash);
        // No reference to the created SplashAd is kept; everything after this comes through the
        // listener.
        new SplashAd(this, baiduContainer, listener, adPlaceId, true, null, 4200,
                true
        );
    }

    /**
     * 触发进入下一步
     */
    public final void proceedToNext() {
        // The single exit point that every network callback, the timeout and the retry limit
        // converge on.
        if (isFinishing()) {
            return;
        }
        launchNextScreen();
    }

    /**
     * 跳转到下一个页面
     */
    public final void launchNextScreen() {
        // 已离开闪屏页，倒计时不再需要
        countDownTimer.cancel();
        // Defaults to false when the intent has no FIRST extra or reading it throws.
        boolean isFirst = false;
        try {
            isFirst = getIntent().getBooleanExtra("FIRST", false);
        } catch (Exception e) {
            isFirst = false;
        }

        // A first launch always goes to WelcomeActivity, whatever the mode or VIP status.
        if (isFirst) {
            Intent intent = new Intent(AdSplashPollActivity.this, WelcomeActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            finish();
            return;
        }

        Intent intent;
        // Example: in MODE_VIP_AND_AD a non-VIP user goes to VeldeLinActivity. In any other mode
        // that happens only when AppConfig.isVeldeLinEnabled() is true. VIP users always reach
        // MainActivity.
        switch (ModeConfig.getInstance().getMode()) {
            case MODE_VIP_AND_AD:
                if (!UserSession.isVip()) {
                    intent = new Intent(AdSplashPollActivity.this, VeldeLinActivity.class);
                } else {
                    intent = new Intent(AdSplashPollActivity.this, MainActivity.class);
                }
                break;
            default:
                if (AppConfig.isVeldeLinEnabled()) {
                    if (UserSession.isVip()) {
                        intent = new Intent(AdSplashPollActivity.this, MainActivity.class);
                    } else {
                        intent = new Intent(AdSplashPollActivity.this, VeldeLinActivity.class);
                    }
                } else {
                    intent = new Intent(AdSplashPollActivity.this, MainActivity.class);
                }
                break;
        }
        startActivity(intent);
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        finish();
    }

    /**
     * Called only from the gdt dismissal callback.
     */
    public final void onDismissed() {
        if (proceedOnDismiss) {
            proceedToNext();
        } else {
            proceedOnDismiss = true;
        }
    }

    /**
     * 闪屏页倒计时
     * 超过5秒仍未加载成功,进入下一个页面
     */
    public int tickCount = 0;
    /**
     * Runs for 7 s and ticks every second, with the first tick right at start. tickCount passes 5
     * on the sixth tick, about five seconds in, which matches the five-second limit in the doc
     * comment. proceedToNext cancels the timer, so the exit happens once. If an ad loaded, the
     * timer simply runs out and onFinish does nothing.
     */
    public CountDownTimer countDownTimer = new CountDownTimer(7 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // tickCount is reset in onCreate, before the timer starts.
            tickCount ++;
            if (tickCount > 5 && !adLoaded) {
                StatsReporter.report("3001006", "闪屏展示失败", "");
                proceedToNext();
            }
        }

        @Override
        public void onFinish() {

        }
    };
}
