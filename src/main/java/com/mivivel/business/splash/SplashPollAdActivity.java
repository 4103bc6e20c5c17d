/*
 * Shows the splash ad to logged-out users. It requests an ad as soon as it is created and calls
 * showAd again after each failure. It opens the main screen when the ad closes. The ad unit comes
 * from the channel AdManager reports, and isNeedReloadAd caps the retries with a counter.
 */
package com.mivivel.business.splash;

import android.os.Bundle;
import android.util.Log;

import com.mivivel.business.ad.AdManager;
import com.mivivel.business.ad.AdSplashPollActivity;
import com.mivivel.voice.R;

import app.service.EventReporter;
import app.service.ToastHelper;
import com.blankj.utilcode.util.StringUtils;

public class SplashPollAdActivity extends AdSplashPollActivity {

    private int reloadCount;

    @Override
    public boolean isShowSkip() {
        return true;
    }

    @Override
    public boolean isVipShow() {
        return true;
    }

    @Override
    public String getAdID() {
        // Channels 1, 2 and 3 map to three string resources; any other channel value leaves the ID
        // null.
        int adChannel = AdManager.getInstance().getAdChannel(isVipShow());

        Log.d("TAG", "getAdID: ");
        String adID = null;
        switch (adChannel) {
            case 1:
                adID = StringUtils.getString(R.string.ttad_splash);
                break;
            case 2:
                adID = StringUtils.getString(R.string.bd_splash);
                break;
            case 3:
                adID = StringUtils.getString(R.string.gdt_splash);
                break;
        }
        return adID;
    }

    @Override
    public String getPositionId() {
        return "3001";
    }

    @Override
    public String getDescription() {
        return "闪屏";
    }

    @Override
    public boolean isNeedReloadAd() {

        // The counter grows on every call, so calls 1 to 3 return true and the fourth and later
        // calls return false.
        reloadCount++;
        if (reloadCount > 3) {
            Log.e("TEST", "超过重试次数 不展示");
            return false;
        }
        Log.e("TEST", "展示");

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showAd();
    }

    @Override
    public void onShowAdFail() {
        EventReporter.reportEvent("3001006", "闪屏展示失败", "");
        // The toast appears only once the counter has passed 3, after isNeedReloadAd has refused a
        // reload; the failure is still recorded and showAd is still called every time.
        if (reloadCount > 3) {
            ToastHelper.showToastRes(R.string.toast_ad_load_error_later_try);
        }
        AdManager.getInstance().recordAdFailure(isVipShow());
        showAd();
    }

    @Override
    public void onShowAdClose() {
        // Closing the ad, whether skipped or watched, moves on through the base class's
        // startMainActivity.
        startMainActivity();
    }
}
