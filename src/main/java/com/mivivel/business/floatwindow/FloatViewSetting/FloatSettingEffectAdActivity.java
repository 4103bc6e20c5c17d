/*
 * Ad page for the effect settings. It gives AdPollActivity a non-reward ad slot, a title, a stats
 * prefix and a retry limit, and decides what happens when the ad fails or closes. isVipShow
 * returns false, so every AdManager call here uses the non-reward type. On close, the static
 * DailyFreeVipDialog.step counter decides between showing another ad and returning RESULT_CANCELED.
 * FloatViewEffectsActivity reads the same counter when the result arrives.
 */
package com.mivivel.business.floatwindow.FloatViewSetting;

import android.content.Intent;
import android.util.Log;

import app.dialog.DailyFreeVipDialog;
import app.service.EventReporter;
import com.blankj.utilcode.util.StringUtils;

import com.mivivel.business.ad.AdManager;
import com.mivivel.business.ad.AdPollActivity;
import com.mivivel.voice.R;

/**
 * 悬浮窗添加音效的激励广告页
 */
public class FloatSettingEffectAdActivity extends AdPollActivity {

    @Override
    public boolean isVipShow() {
        return false;
    }

    @Override
    public String getDescription() {
        return "悬浮窗添加音效板块免费领会员";
    }

    @Override
    public String getAdID() {
        // Stays null when getAdType returns anything other than 1, 2 or 3.
        String codeId = null;
        int adType = AdManager.getInstance().getAdType(isVipShow());
        switch (adType) {
            case 1: {
                codeId = StringUtils.getString(R.string.ttad_reward_float_effect_set);
                break;
            }
            case 2: {
                codeId = StringUtils.getString(R.string.bd_reward_float_effect_set);
                break;
            }
            case 3: {
                codeId = StringUtils.getString(R.string.gdt_reward_float_effect_set);
                break;
            }
        }
        return codeId;
    }

    @Override
    public String getPositionId() {
        return "3006";
    }


    /**
     * Counts calls to isNeedReloadAd for this activity instance. Calls 1 to 3 return true;
     * call 4 and every later call return false.
     */
    public int adRetryCount;

    @Override
    public boolean isNeedReloadAd() {
        adRetryCount++;
        if (adRetryCount > 3) {
            Log.e("TEST", "超过重试次数 不展示");
            return false;
        } else {
            Log.e("TEST", "展示");
            return true;
        }
    }


    @Override
    public void onRewardVerify() {
    }

    @Override
    public void onBackPressed() {
    }


    @Override
    public void onShowAdFail() {
        AdManager.getInstance().onAdClosed(isVipShow());
        // The event id is the prefix plus "005", which gives "3006005". The ad is marked consumed
        // before showAd requests again.
        EventReporter.reportEvent(getPositionId() + "005", getDescription() + "激励视频广告请求", "");
        showAd();
    }

    @Override
    public void onShowAdClose() {
        AdManager.getInstance().onAdClosed(isVipShow());
        // At step 3 the page waits for the reward through AdManager. Below 3 the step rises by one and
        // RESULT_CANCELED is set, so the counter climbs to 3 and stays there, because nothing here
        // lowers it. The activity finishes in every case.
        if (DailyFreeVipDialog.step == 3) {
            AdManager.getInstance().runAfterReceive(() -> {});
        } else {
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            if (DailyFreeVipDialog.step < 3) {
                DailyFreeVipDialog.step++;
            }
        }
        finish();
    }


}
