/*
 * Plays the rewarded video for the stamps draw in reward mode, picking an ad unit by the type
 * AdController reports, and signals the reward back to StampsActivity through result 1002. Back is
 * blocked, so this screen ends only when the ad is closed.
 */
package com.mivivel.voice.business.stamps;

import android.util.Log;

import c.d.a.a.a0;
import c.app.core.module.ad.AdController;
import c.app.core.util.StatsReporter;

import com.mivivel.voice.R;
import com.mivivel.voice.business.ad.AdPollActivity;

public class StampsAdActivity extends AdPollActivity {
    public int retryCount;

    @Override
    public String getCodeId() {
        AdController ac = AdController.getInstance();
        int adType = ac.getAdType(isRewardMode());
        String codeId = null;
        // Types 1, 2 and 3 map to their stamps reward units; any other type returns null.
        switch (adType) {
            case 1:
                codeId = a0.a(R.string.ttad_reward_stamps);
                break;
            case 2:
                codeId = a0.a(R.string.bd_reward_stamps);
                break;
            case 3:
                codeId = a0.a(R.string.gdt_reward_stamps);
                break;
        }
        return codeId;
    }

    @Override
    public String getStatPrefix() {

        return "3010";
    }

    @Override
    public String getAdTitle() {
        return "点券板块抽奖";
    }

    @Override
    public boolean isRewardMode() {
        return true;
    }

    @Override
    public boolean isNetworkAvailable() {
        // The counter is never reset here, so the first three calls return true and later ones
        // return false; for example, retryCount 3 becomes 4 and the call fails.
        retryCount++;
        if (retryCount > 3) {
            Log.e("TEST","超过重试次数 不展示");
            return false;
        }
        Log.e("TEST","展示");
        return true;
    }

    @Override
    public void onAdClosed() {
        AdController.getInstance().resetAd(isRewardMode());
        finish();
    }

    @Override
    public void onAdFailed2() {
        AdController.getInstance().resetAd(isRewardMode());
        // Reports event 3010005 and then requests another ad.
        StatsReporter.reportEventWithExtra(getStatPrefix()+"005", getAdTitle()+"激励视频广告请求失败","");
        loadAd();
    }

    @Override
    public void onRewardGranted() {
        setResult(1002);
    }

    @Override
    public void onBackPressed() {
        //屏蔽返回键
    }

}
