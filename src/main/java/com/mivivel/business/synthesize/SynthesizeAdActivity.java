/*
 * Reward-ad screen for synthesis built on AdPollActivity. It picks the ad unit from
 * AccountManager's ad type, caps reloads, and reports rewards and closes back to AccountManager.
 * It finishes once the ad closes, while a failed show reports a close and calls showAd() again.
 */
package com.mivivel.business.synthesize;

import android.util.Log;

import com.mivivel.base.BaseActivity;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.ad.AdPollActivity;
import com.mivivel.voice.R;

import com.blankj.utilcode.util.StringUtils;

public class SynthesizeAdActivity extends AdPollActivity {

    /**
     * Counts isNeedReloadAd calls for this instance and is never reset: calls 1 to 3 return true,
     * the fourth and later return false.
     */
    private int reloadCount = 0;
    
    @Override
    public String getPositionId() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getAdID() {
        // Ad types 1, 3 and 2 map to their reward-unit string resources; any other type returns a
        // null ID.
        int adType = AdManager.getInstance().getAdType(isVipShow());
        String id = null;
        switch (adType){
            case 1:
                id = StringUtils.getString(R.string.ttad_reward_synthesize);
                break;
            case 3:
                id = StringUtils.getString(R.string.gdt_reward_synthesize);
                break;
            case 2:
                id = StringUtils.getString(R.string.bd_reward_synthesize);
                break;
            default:
                break;
        }
        return id;
    }

    @Override
    public boolean isNeedReloadAd() {
        reloadCount++;
        if(reloadCount > 3){
            Log.e("TEST", "超过重试次数 不展示");
            return false;
        }
        Log.e("TEST", "展示");
        return true;
    }

    @Override
    public boolean isVipShow() {
        // Always false, so every AccountManager call here passes false.
        return false;
    }

    @Override
    public void onRewardVerify() {
        AdManager.getInstance().onRewardVerified();
    }

    @Override
    public void onShowAdClose() {
        AdManager accountManager = AdManager.getInstance();
        accountManager.onAdClosed(isVipShow());
        // 关闭要关闭当前页面
        finish();
    }

    @Override
    public void onShowAdFail() {
        AdManager accountManager = AdManager.getInstance();
        accountManager.onAdClosed(isVipShow());
        int handleType = accountManager.getAdType(isVipShow());
        Log.e("TEST", "AdType： " + handleType);
        // 展示失败要尝试获取下一个
        showAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both onStop and onDestroy clear the shared BaseActivity.isBackground flag.
        BaseActivity.isBackground = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        BaseActivity.isBackground = false;
    }
}
