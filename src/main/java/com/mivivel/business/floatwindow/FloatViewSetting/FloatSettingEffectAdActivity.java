/*
 * Ad page for the effect settings. It gives AdPollActivity a non-reward ad slot, a title, a stats
 * prefix and a retry limit, and decides what happens when the ad fails or closes. isRewardMode
 * returns false, so every AdController call here uses the non-reward type. On close, the static
 * VipDialog.adStep counter decides between showing another ad and returning RESULT_CANCELED.
 * FloatViewEffectsActivity reads the same counter when the result arrives.
 */
package com.mivivel.voice.business.floatwindow.FloatViewSetting;

import android.content.Intent;
import android.util.Log;

import app.voice.core.dialog.VipDialog;
import app.voice.core.module.ad.AdController;
import app.voice.core.util.StatsReporter;
import c.d.a.a.a0;

import com.mivivel.voice.R;
import com.mivivel.voice.business.ad.AdPollActivity;

/**
 * 悬浮窗添加音效的激励广告页
 */
public class FloatSettingEffectAdActivity extends AdPollActivity {

    @Override
    public boolean isRewardMode() {
        return false;
    }

    @Override
    public String getAdTitle() {
        return "悬浮窗添加音效板块免费领会员";
    }

    @Override
    public String getCodeId() {
        // Stays null when getAdType returns anything other than 1, 2 or 3.
        String codeId = null;
        int adType = AdController.getInstance().getAdType(isRewardMode());
        switch (adType) {
            case 1: {
                codeId = a0.a(R.string.ttad_reward_float_effect_set);
                break;
            }
            case 2: {
                codeId = a0.a(R.string.bd_reward_float_effect_set);
                break;
            }
            case 3: {
                codeId = a0.a(R.string.gdt_reward_float_effect_set);
                break;
            }
        }
        return codeId;
    }

    @Override
    public String getStatPrefix() {
        return "3006";
    }


    /**
     * Counts calls to isNetworkAvailable for this activity instance. Calls 1 to 3 return true;
     * call 4 and every later call return false.
     */
    public int adRetryCount;

    @Override
    public boolean isNetworkAvailable() {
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
    public void onRewardGranted() {
    }

    @Override
    public void onBackPressed() {
    }


    @Override
    public void onAdFailed2() {
        AdController.getInstance().markAdConsumed(isRewardMode());
        // The event id is the prefix plus "005", which gives "3006005". The ad is marked consumed
        // before loadAd requests again.
        StatsReporter.report(getStatPrefix() + "005", getAdTitle() + "激励视频广告请求", "");
        loadAd();
    }

    @Override
    public void onAdClosed() {
        AdController.getInstance().markAdConsumed(isRewardMode());
        // At step 3 another ad is shown through AdController. Below 3 the step rises by one and
        // RESULT_CANCELED is set, so the counter climbs to 3 and stays there, because nothing here
        // lowers it. The activity finishes in every case.
        if (VipDialog.adStep == 3) {
            AdController.getInstance().showAd(() -> {});
        } else {
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            if (VipDialog.adStep < 3) {
                VipDialog.adStep++;
            }
        }
        finish();
    }


}
