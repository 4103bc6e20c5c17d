/*
 * Shows a splash ad with a skip option as soon as the screen is created, and closes when the ad
 * closes. The ad unit id comes from AdManager's current index. When the ad fails to show, the
 * failure is reported, AdManager is told the current source failed, and showAd is called again.
 * reloadCount links the reload check and the failure path: once it passes three, reloads are
 * refused and a failure also shows an error toast.
 */
package com.mivivel.business.main;

import android.os.Bundle;
import android.util.Log;

import com.mivivel.business.ad.AdManager;
import com.mivivel.business.ad.AdSplashPollActivity;
import com.mivivel.voice.R;

import app.common.UiUtils;
import app.service.EventReporter;
import app.service.ToastHelper;

public class ActiveChangePollAdActivity extends AdSplashPollActivity {

    /**
     * Counts calls to isNeedReloadAd. It starts at 0 for each activity instance and is never
     * reset.
     */
    private int reloadCount;

    @Override
    public String getAdID() {
        // Any index other than 1, 2, 3 or -1 makes this method return null.
        int index = AdManager.getInstance().getAdIndex(isVipShow());
        switch (index) {
            case 2:
                return UiUtils.getStringById(R.string.bd_splash);
            case 3:
                return UiUtils.getStringById(R.string.gdt_splash);
            case 1:
                return UiUtils.getStringById(R.string.ttad_splash);
            case -1:
                return "";
        }

        return null;
    }

    @Override
    public boolean isNeedReloadAd() {
        // The counter rises before the test, so calls 1 to 3 return true and the fourth and later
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
    public boolean isShowSkip() {
        return true;
    }

    @Override
    public String getDescription() {
        return "闪屏";
    }

    @Override
    public String getPositionId() {
        return "3001";
    }

    @Override
    public void onShowAdClose() {
        finish();
    }


    @Override
    public void onShowAdFail() {
        EventReporter.reportEvent("3001006", "闪屏展示失败", "");
        // The toast appears only after more than three reload checks. The failure is still marked
        // and showAd is still called after it.
        if (reloadCount > 3) {
            ToastHelper.showToastRes(R.string.toast_ad_load_error_later_try);
        }

        AdManager.getInstance().markAdFailed(isVipShow());
        showAd();
    }

    @Override
    public void onStart() {
        isBackground = false;
        super.onStart();
    }

    @Override
    public boolean isVipShow() {
        return false;
    }
}
