/*
 * Splash ad screen that gets its ad unit ID from the source AdManager picks, allows three retries,
 * and closes itself when the ad is done. These overrides give settings and callbacks to
 * AdSplashPollActivity. The ad-free flag from AppConfig is passed both to source selection and to
 * failure reporting.
 */
package com.mivivel.voice.business.ad;

import android.util.Log;

import c.d.a.a.b0;
import core.platform.app.ad.manager.AdManager;
import core.platform.app.config.AppConfig;
import core.platform.app.util.EventReporter;
import core.platform.app.util.ToastUtil;

import com.mivivel.voice.R;

/**
 * 通用轮询SplashAd页面
 */

public class ActiveChangePollAdActivity extends AdSplashPollActivity {

    /**
     * Counts calls to shouldRetry; only shouldRetry increments it, and nothing here resets it.
     */
    public int retryCount;

    @Override
    public String getSplashAdId() {

        // Stays null, and is returned as null, when the source is anything other than 1, 2 or 3.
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
        // Incremented before the check, so the first three calls return true and the fourth
        // returns false (count 4 > 3).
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
        // Closes only this screen and opens no other page.
        finish();
    }

    @Override
    public void onAdLoadFailed() {

        EventReporter.report("3001006", "闪屏展示失败", "");

        // True only after shouldRetry has been called at least four times, so the toast shows only
        // once retries are used up.
        if (retryCount > 3) {
            ToastUtil.show(R.string.toast_ad_load_error_later_try);
        }
        // The failed source goes to AdManager with the same ad-free flag used to pick it, before
        // the next ad is requested.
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
