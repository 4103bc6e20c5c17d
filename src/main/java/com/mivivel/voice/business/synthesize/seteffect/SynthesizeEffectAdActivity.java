/*
 * Ad screen opened from the VIP dialog of SynthesizeEffectActivity, filling in AdPollActivity's
 * hooks with ad codes, a stat prefix and a title for text-to-speech. Closing an ad raises the
 * shared VipDialog.freeCount, capped at 3, and finishes with RESULT_CANCELED. Once the count is
 * already 3, closing instead preloads another ad and finishes without calling setResult.
 */
package com.mivivel.voice.business.synthesize.seteffect;

import android.content.Intent;
import android.util.Log;

import c.d.a.a.a0;
import com.voiceapp.core.business.ad.AdController;
import com.voiceapp.core.dialog.VipDialog;
import com.voiceapp.core.util.StatsReporter;

import com.mivivel.voice.R;
import com.mivivel.voice.business.ad.AdPollActivity;

public class SynthesizeEffectAdActivity extends AdPollActivity {

    public int showCount;

    @Override
    public String getCodeId() {
        String adCode = null;
        // Ad types 1, 2 and 3 each map to a string resource; any other type returns null.
        switch (AdController.getInstance().getAdType(isRewardMode())) {
            case 1:
                adCode = a0.a(R.string.ttad_reward_synthesize);
                break;
            case 2:
                adCode = a0.a(R.string.bd_reward_synthesize);
                break;
            case 3:
                adCode = a0.a(R.string.gdt_reward_synthesize);
                break;
        }
        return adCode;
    }

    @Override
    public String getStatPrefix() {
        return "3004";
    }

    @Override
    public String getAdTitle() {
        return "文字转语音效板块免费领会员";
    }

    @Override
    public boolean isRewardMode() {
        return false;
    }

    /**
     * Counts calls on this screen instance: the first three return true and every later call
     * returns false.
     */
    @Override
    public boolean isNetworkAvailable() {
        showCount++;
        if(showCount>3){
            Log.e("TEST","超过重试次数 不展示");
            return false;
        }
        Log.e("TEST","展示");
        return true;
    }


    @Override
    public void onAdClosed() {
        // The display is recorded on both the close path and the failure path, before anything
        // else runs.
        AdController.getInstance().recordAdShown(isRewardMode());
        if(VipDialog.freeCount==3){
            AdController.getInstance().preloadAd(() ->{

            });
        }else {
            Intent intent = new Intent();
            setResult(RESULT_CANCELED,intent);
            // count free rewards, at most 3
            if(VipDialog.freeCount<3){
                VipDialog.freeCount++;
            }
        }
        finish();
    }

    @Override
    public void onAdFailed2() {
        AdController.getInstance().recordAdShown(isRewardMode());
        StatsReporter.report(getStatPrefix() + "005", getAdTitle() + "激励视频广告请求失败", "");
        // After a failure the stat is reported with an empty extra, and loadAd is asked for
        // another ad.
        loadAd();
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onRewardGranted() {

    }
}
