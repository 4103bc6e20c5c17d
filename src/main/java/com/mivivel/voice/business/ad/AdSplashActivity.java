/*
 * Plays one full-screen TT video ad as a splash and then routes to the next screen. onCreate reads
 * positionId and description from the intent extras, and these prefix every StatsReporter code and
 * label. It then calls loadSplashAd, whose listener shows the ad once it is cached. A load error
 * or the ad's close leads to jumpToMain. jumpToMain opens WelcomeActivity on first launch,
 * otherwise MainActivity or VeldeLinActivity depending on the mode and VIP status, and then
 * finishes this activity.
 */
package com.mivivel.voice.business.ad;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import common.support.android.util.ResourceUtil;
import common.app.core.business.ad.AdController;
import common.app.core.business.ad.TTAdManagerHolder;
import common.app.core.mode.ModeConfig;
import common.app.core.business.user.UserSession;
import common.app.core.util.AppConfig;
import common.app.core.util.StatsReporter;
import common.app.core.util.ToastUtil;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.main.MainActivity;
import com.mivivel.voice.business.veldeLin.VeldeLinActivity;
import com.mivivel.voice.business.welcome.WelcomeActivity;

public class AdSplashActivity extends BaseActivity {
    private static final String TAG = "AdSplashActivity";

    public TTAdNative adNative;
    public TTFullScreenVideoAd fullScreenVideoAd;

    public String positionId, description;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras, both fields stay null, and string concatenation then yields codes such
        // as "null001".
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            positionId = bundle.getString("positionId");
            description = bundle.getString("description");
        }

        loadSplashAd();
    }

    public final void loadSplashAd() {
        //创建TTAdNative对象
        adNative = TTAdManagerHolder.getTtAdManager().createAdNative(this);
        //创建全屏广告请求的AdSlot对象
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(ResourceUtil.getString(R.string.ttad_poll_splash)) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)  //接受广告的尺寸
                .build();
        //请求广告
        StatsReporter.init();
        StatsReporter.report(positionId + "001", description + "闪屏请求", "");
        // Fill stat, listener attachment and showing are split across load and cached callbacks.
        // The cached callback reads the fullScreenVideoAd field set in onFullScreenVideoAdLoad.
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            //请求错误
            @MainThread
            @Override
            public void onError(int code, String message) {
                // A failed load reports a show failure and still moves on, so the user is never
                // left on this screen.
                Log.d(TAG, code + "==" + message);
                ToastUtil.showMessage("加载出错，请稍后");
                StatsReporter.report(positionId + "006", description + "闪屏展示失败", "");
                jumpToMain();
            }

            //视频广告数据加载完成
            @MainThread
            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                Log.d(TAG, "全屏广告请求成功");
                StatsReporter.report(positionId + "002", description + "闪屏填充", "");
                fullScreenVideoAd = ad;
                //设置全屏广告的展示监听器
                fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                    //广告展示
                    @Override
                    public void onAdShow() {
                        Log.d(TAG, "onAdShow");
                        StatsReporter.report(positionId + "003", description + "闪屏展示", "");
                    }

                    //广告的下载bar点击回调
                    @Override
                    public void onAdVideoBarClick() {
                        StatsReporter.report(positionId + "004", description + "闪屏点击", "");
                    }

                    //广告关闭
                    @Override
                    public void onAdClose() {
                        // AdController is told that the splash closed before navigation starts.
                        AdController.getInstance().onSplashClosed();
                        jumpToMain();
                    }

                    //视频播放完成回调
                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onSkippedVideo() {
                        // Skipping only reports a stat. Navigation waits for onAdClose.
                        StatsReporter.report(positionId + "005", description + "闪屏跳过", "");
                    }
                });
            }

            //视频广告缓存完成的回调，展示广告
            @MainThread
            @Override
            public void onFullScreenVideoCached() {
                Log.d(TAG, "onFullScreenVideoCached");
                //设置展示的activity
                fullScreenVideoAd.showFullScreenVideoAd(AdSplashActivity.this);
            }

        });
    }

    public final void jumpToMain() {
        // A missing extra or an exception while reading it both count as not the first launch.
        boolean isFirstLogin = false;
        try {
            isFirstLogin = getIntent().getBooleanExtra("FIRST", false);
        } catch (Exception e) {
            // 忽略读取异常
        }
        //首次启动时跳转到引导页
        if (isFirstLogin) {
            Intent intent = new Intent(AdSplashActivity.this, WelcomeActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            finish();
        } else {
            //根据模式判断并跳转到相应的页面
            Intent intent = null;
            // In MODE_VIP_AND_AD only VIP status decides. In every other mode the pay page appears
            // only when pay-ahead is enabled and the user is not VIP.
            switch (ModeConfig.getInstance().getMode()) {
                case MODE_VIP_AND_AD:
                    if (UserSession.isVip()) {
                        //如果当前用户是vip跳转到主页
                        intent = new Intent(this, MainActivity.class);
                    } else {
                        //如果不是vip跳转到付费页
                        intent = new Intent(this, VeldeLinActivity.class);
                    }
                    break;
                default:
                    if (AppConfig.isVeldeLinEnabled() && !UserSession.isVip()) {
                        intent = new Intent(this, VeldeLinActivity.class);
                    } else {
                        intent = new Intent(this, MainActivity.class);
                    }
                    break;
            }
            // For positionId "3009" no new screen is started. The activity still finishes,
            // returning to whatever lies beneath it in the task.
            if (!"3009".equals(positionId)) {
                startActivity(intent);
            }
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            finish();
        }
    }
}
