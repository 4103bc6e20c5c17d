/*
 * Ad screen opened from the VIP dialog of SynthesizeEffectActivity, filling in AdPollActivity's
 * hooks with ad codes, a position id and a description for text-to-speech. Closing an ad raises the
 * shared NeedVipDialog.step, capped at 3, and finishes with RESULT_CANCELED. Once the step is
 * already 3, closing instead waits for the reward and finishes without calling setResult.
 */
package com.mivivel.business.synthesize.seteffect;

import android.content.Intent;
import android.util.Log;

import com.mivivel.business.ad.AdManager;
import com.mivivel.business.ad.AdPollActivity;
import com.mivivel.business.synthesize.SynthesizeAdActivity;
import com.mivivel.dialog.NeedVipDialog;
import com.mivivel.voice.R;

import app.service.EventReporter;
import com.blankj.utilcode.util.StringUtils;

public class SynthesizeEffectAdActivity extends SynthesizeAdActivity {

    public int showCount;

    @Override
    public String getAdID() {
        String adCode = null;
        // Ad types 1, 2 and 3 each map to a string resource; any other type returns null.
        switch (AdManager.getInstance().getAdType(isVipShow())) {
            case 1:
                adCode = StringUtils.getString(R.string.ttad_reward_synthesize);
                break;
            case 2:
                adCode = StringUtils.getString(R.string.bd_reward_synthesize);
                break;
            case 3:
                adCode = StringUtils.getString(R.string.gdt_reward_synthesize);
                break;
        }
        return adCode;
    }

    @Override
    public String getPositionId() {
        return "3004";
    }

    @Override
    public String getDescription() {
        return "文字转语音效板块免费领会员";
    }

    @Override
    public boolean isVipShow() {
        return false;
    }

    /**
     * Counts calls on this screen instance: the first three return true and every later call
     * returns false.
     */
    @Override
    public boolean isNeedReloadAd() {
        showCount++;
        if(showCount>3){
            Log.e("TEST","超过重试次数 不展示");
            return false;
        }
        Log.e("TEST","展示");
        return true;
    }


    @Override
    public void onShowAdClose() {
        // The display is recorded on both the close path and the failure path, before anything
        // else runs.
        AdManager.getInstance().onAdClosed(isVipShow());
        if(NeedVipDialog.step==3){
            AdManager.getInstance().runAfterReceive(() ->{

            });
        }else {
            Intent intent = new Intent();
            setResult(RESULT_CANCELED,intent);
            // count free rewards, at most 3
            if(NeedVipDialog.step<3){
                NeedVipDialog.step++;
            }
        }
        finish();
    }

    @Override
    public void onShowAdFail() {
        AdManager.getInstance().onAdClosed(isVipShow());
        EventReporter.reportEvent(getPositionId() + "005", getDescription() + "激励视频广告请求失败", "");
        // After a failure the event is reported with an empty extra, and showAd is asked for
        // another ad.
        showAd();
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onRewardVerify() {
        // A watched ad reaches the reward waiting from onShowAdClose.
        super.onRewardVerify();
    }
}
