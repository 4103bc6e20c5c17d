/*
 * Runs a rewarded-video ad for the real-time voice change flow on top of AdPollActivity, choosing
 * the ad unit from the account's ad type. When an ad fails to show, it marks the ad finished,
 * reports an event and calls showAd again, while isNeedReloadAd limits reloads with its own
 * counter. Closing the ad runs the reward path once NeedVipDialog.step has reached 3;
 * otherwise it returns RESULT_CANCELED and raises that shared count.
 */
package com.mivivel.business.home;

import android.content.Intent;
import android.util.Log;

import com.mivivel.base.BaseActivity;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.ad.AdPollActivity;
import com.mivivel.dialog.NeedVipDialog;
import com.mivivel.voice.R;

import com.blankj.utilcode.util.StringUtils;
import app.service.EventReporter;

public class RealTimeAdActivity extends AdPollActivity {

    /**
     * Counts isNeedReloadAd calls for this activity instance and is not reset anywhere here.
     */
    private int reloadCount;

    @Override
    public String getAdID() {
        // Types 1 to 3 each map to one ad network's unit string, and any other type yields null.
        int adType = AdManager.getInstance().getAdType(isVipShow());
        switch (adType) {
            case 1:
                return StringUtils.getString(R.string.ttad_reward_realtime);
            case 2:
                return StringUtils.getString(R.string.bd_reward_realtime);
            case 3:
                return StringUtils.getString(R.string.gdt_reward_realtime);
            default:
                return null;
        }
    }

    @Override
    public boolean isVipShow() {
        return false;
    }

    @Override
    public void onRewardVerify() {

    }

    @Override
    public void onShowAdFail() {
        AdManager.getInstance().onAdFinished(isVipShow());
        // The event id is the position id with a fixed suffix appended, and the description is
        // prefixed to the failure text.
        EventReporter.reportEvent(getPositionId() + "005", getDescription() + "激励视频广告请求失败", "");
        showAd();
    }

    @Override
    public void onShowAdClose() {
        AdManager.getInstance().onAdFinished(isVipShow());
        // step is static and shared with NeedVipDialog. It climbs by one on each cancelled
        // close and stops at 3, so 2 becomes 3 and the next close takes the reward branch.
        if (NeedVipDialog.step == 3) {
            AdManager.getInstance().runOnReward(() -> {

            });
        } else {
            setResult(RESULT_CANCELED, new Intent());
            if (NeedVipDialog.step < 3) {
                NeedVipDialog.step++;
            }
        }
        finish();
    }

    @Override
    public String getDescription() {
        return "实时变声领会员";
    }

    @Override
    public String getPositionId() {
        return "3011";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseActivity.isBackground = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        BaseActivity.isBackground = false;
    }

    @Override
    public boolean isNeedReloadAd() {
        reloadCount++;
        // Calls one to three return true, and the fourth and later calls return false.
        if (reloadCount > 3) {
            Log.e("TEST", "超过重试次数 不展示");
            return false;
        }
        Log.e("TEST", "展示");
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }

}
