/*
 * Launch-style splash ad screen that resolves an ad unit ID from the source AdManager selects,
 * allows three retries, and then moves on to the main page once the ad finishes. The ad-free flag
 * from AppConfig feeds both source selection and failure reporting. A load failure reports an
 * event, marks the source as failed, and then asks for the next ad.
 */
package com.mivivel.voice.business.splash;

import android.util.Log;

import c.d.a.a.b0;
import core.platform.app.ad.manager.AdManager;
import core.platform.app.config.AppConfig;
import core.platform.app.util.EventReporter;
import core.platform.app.util.ToastUtil;

import com.mivivel.voice.R;
import com.mivivel.voice.business.ad.AdSplashPollActivity;

/**
 * 通用轮询SplashAd页面
 */

public class SplashPollAdActivity extends AdSplashPollActivity {

    /**
     * Number of shouldRetry calls so far; it is only ever incremented, so the limit check only
     * moves one way.
     */
    public int retryCount;

    @Override
    public String getSplashAdId() {

        // Remains null if AdManager returns a source other than 1, 2 or 3.
        String adId = null;

        // 1: 穿山甲, 2: 百度, 3: 广点通
        switch (AdManager.getInstance().getAdSource(shouldShowAd())) {
            case 1:
                adId = b0.a(R.string.ttad_splash);
                break;
            case 2:
                adId = b0.a(R.string.bd_splash);
                break;
            case 3:
                adId = b0.a(R.string.gdt_splash);
                break;
        }

        return adId;

    }

    @Override
    public boolean shouldRetry() {
        // Counting first means calls one to three pass, and the fourth call (retryCount 4) is
        // refused.
        retryCount++;
        if (retryCount > 3) {
            Log.e("TEST", "超过重试次数 不展示");
            return false;
        }
        Log.e("TEST", "展示");
        return true;
    }

    @Override
    public boolean shouldShowAd() {
        return !AppConfig.getInstance().isAdFree();
    }

    @Override
    public void onAdFinished() {
        // Unlike a plain finish, this sends the user on to the main page after the ad.
        goToMainPage();
    }

    @Override
    public void onAdLoadFailed() {

        EventReporter.report("3001006", "闪屏展示失败", "");

        // The toast appears only once retryCount has passed 3, which happens only when shouldRetry
        // has refused a retry.
        if (retryCount > 3) {
            ToastUtil.show(R.string.toast_ad_load_error_later_try);
        }
        // The same ad-free flag that chose the source is passed here, so the failure is recorded
        // against that selection before loadNextAd runs.
        AdManager.getInstance().onAdSourceFailed(shouldShowAd());

        loadNextAd();

    }

    @Override
    public String getAdTypeName() {
        return "闪屏";
    }

    @Override
    public String getAdPosition() {

        return "3001";
    }

    @Override
    public boolean isSplashAd() {
        return true;
    }

}
