/*
 * Plays the rewarded video for the stamps page, started by StampsActivity for a result. It picks
 * the stamps ad unit for the reported channel and retries failed loads until the reload limit. It
 * reports a reward only through the result code set in onRewardVerify. Back presses do nothing, so
 * the screen leaves only when the ad closes.
 */
package com.mivivel.business.stamps;

import android.util.Log;

import com.mivivel.base.BaseActivity;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.ad.AdPollActivity;
import com.mivivel.voice.R;

import app.service.EventReporter;
import com.blankj.utilcode.util.StringUtils;

public class StampsAdActivity extends AdPollActivity {

    private int reloadCount;

    @Override
    public String getPositionId() {
        return "3010";
    }

    @Override
    public String getDescription() {
        return "点券板块抽奖";
    }

    @Override
    public boolean isVipShow() {
        return true;
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean isNeedReloadAd() {

        // Calls 1 to 3 allow a reload; from the fourth call on it returns false.
        reloadCount++;
        if (reloadCount > 3) {
            Log.e("TEST", "超过重试次数 不展示");
            return false;
        }
        Log.e("TEST", "展示");

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared BaseActivity background flag is cleared on destroy and again on stop.
        BaseActivity.isBackground = false;
    }

    @Override
    public void onRewardVerify() {
        // Only the result code is set; without a verified reward, StampsActivity receives the
        // default canceled result and runs no check.
        setResult(StampsActivity.AD_REWARD_RESULT_CODE);
    }

    @Override
    public void onShowAdClose() {
        // Closing the ad is recorded as a failure with AdManager, the same as a failed load,
        // before the screen finishes.
        AdManager.getInstance().recordAdFailure(isVipShow());
        finish();
    }

    @Override
    public void onShowAdFail() {
        AdManager.getInstance().recordAdFailure(isVipShow());
        // The event code is the position ID followed by "005", giving "3010005".
        EventReporter.reportEvent(getPositionId() + "005", getDescription() + "激励视频广告请求失败", "");
        showAd();
    }

    @Override
    public void onStop() {
        super.onStop();
        BaseActivity.isBackground = false;
    }

    @Override
    public String getAdID() {
        // Channels 1, 2 and 3 select the three stamps reward strings; any other value returns
        // null.
        int adChannel = AdManager.getInstance().getAdChannel(isVipShow());

        String adID = null;
        switch (adChannel){
            case 1:
                adID = StringUtils.getString(R.string.ttad_reward_stamps);
                break;
            case 2:
                adID = StringUtils.getString(R.string.bd_reward_stamps);
                break;
            case 3:
                adID = StringUtils.getString(R.string.gdt_reward_stamps);
                break;
        }
        return adID;
    }
}
