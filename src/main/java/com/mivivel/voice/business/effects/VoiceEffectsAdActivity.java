/*
 * Runs a non-reward-mode ad inside the AdPollActivity flow and supplies the code id, stat prefix
 * and title that the base class asks for. getCodeId also reads title, positionId and description
 * from the intent extras, so getStatPrefix and getAdTitle return null until it has run. Closing
 * the ad switches the ad platform and ends the page with RESULT_CANCELED, either at once or after
 * waitForReward calls back. A failed load switches the platform, reports a stat and loads again.
 */
package com.mivivel.voice.business.effects;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import c.d.a.a.a0;
import core.voice.app.business.ad.AdController;
import core.voice.app.reward.AdRewardState;
import core.voice.app.util.StatsReporter;
import core.voice.app.util.ToastUtil;

import com.mivivel.voice.R;
import com.mivivel.voice.business.ad.AdPollActivity;

/**
 * 广告激励页面
 */
public class VoiceEffectsAdActivity extends AdPollActivity {

    /**
     * Counts calls to isNetworkAvailable and is never reset here. The first three calls return
     * true; every later call returns false for the life of the activity.
     */
    public int retryCount;
    public String title;
    public String positionId;
    public String description;

    @Override
    public String getCodeId() {
        String codeId = null;
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null) {
            title = bundle.getString("title");
            positionId = bundle.getString("positionId");
            description = bundle.getString("description");
        }
        // Ad types 1, 3 and 2 each pick their matching string resource. Any other type leaves
        // codeId null.
        switch (AdController.getInstance().getAdType(isRewardMode())) {
            case 1:
                codeId = a0.a(R.string.ttad_reward_effect);
                break;
            case 3:
                codeId = a0.a(R.string.gdt_reward_effect);
                break;
            case 2:
                codeId = a0.a(R.string.bd_reward_effect);
                break;
        }
        return codeId;
    }

    @Override
    public String getStatPrefix() {
        return positionId;
    }

    @Override
    public String getAdTitle() {
        return description;
    }

    @Override
    public boolean isRewardMode() {
        return false;
    }

    @Override
    public boolean isNetworkAvailable() {
        retryCount++;
        if (retryCount > 3) {
            Log.e("TEST", "超过重试次数 不展示");
            return false;
        } else {
            Log.e("TEST", "展示");
            return true;
        }
    }

    @Override
    public void onAdClosed() {
        AdController.getInstance().switchAdPlatform(isRewardMode());

        // With the shared count at 3 and no title extra, finishing waits for waitForReward's
        // callback. Otherwise the count rises, capped at 3, and the page closes at once. For
        // example, a count of 2 becomes 3 and the page closes; the next close with a null title
        // then waits.
        if (AdRewardState.rewardCount == 3 && title == null) {
            ToastUtil.showText("领取中");
            AdController.getInstance().waitForReward(() -> {
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            });
        } else {
            if(AdRewardState.rewardCount < 3) {
                AdRewardState.rewardCount++;
            }
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    @Override
    public void onAdFailed2() {
        AdController.getInstance().switchAdPlatform(isRewardMode());
        // The stat id is positionId followed by "005"; for example, positionId "p1" gives "p1005".
        StatsReporter.report(getStatPrefix() + "005", getAdTitle() + "激励视频广告请求", "");
        loadAd();
    }

    @Override
    public void onRewardGranted() {
        AdController.getInstance().grantReward(title, true);
    }

    /**
     * The empty body means the back key cannot leave this page.
     */
    @Override
    public void onBackPressed() {

    }
}
