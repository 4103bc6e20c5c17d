/*
 * Ad screen opened from the anchor grid. It gives AdPollActivity a placement id for each ad type,
 * a stat prefix and a title, and decides what happens when the ad closes. On close it marks the ad
 * shown. Unless NeedVipDialog.step has reached 3, it returns RESULT_CANCELED and increments that
 * shared count before finishing. IxmeLinAnchorFragment reads the count to choose its next step.
 */
package com.mivivel.business.ixrilio.anchor;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import com.mivivel.business.ad.AdManager;
import com.mivivel.business.ad.AdPollActivity;
import com.mivivel.dialog.NeedVipDialog;
import com.mivivel.voice.R;

import app.service.EventReporter;
import com.blankj.utilcode.util.StringUtils;

public class IxriLioAnchorUnlockedAdActivity extends AdPollActivity {


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().getExtras() != null) {
            getIntent().getExtras().getInt("id");
        }
    }

    @Override
    public String getAdID() {
        // The ad type from AdManager picks the placement string. Any type other than 1, 2 or 3
        // makes this return null.
        int adType = AdManager.getInstance().getAdType(isVipShow());
        String vipCodeId = null;
        switch (adType) {
            case 3:
                vipCodeId = StringUtils.getString(R.string.gdt_reward_anchor);
                break;
            case 1:
                vipCodeId = StringUtils.getString(R.string.ttad_reward_anchor);
                break;
            case 2:
                vipCodeId = StringUtils.getString(R.string.bd_reward_anchor);
                break;
            default:
                break;
        }
        return vipCodeId;
    }

    @Override
    public String getPositionId() {
        return "3005";
    }


    @Override
    public String getDescription() {
        return "语音包效板块免费领会员";
    }

    @Override
    public boolean isVipShow() {
        return false;
    }

    @Override
    public void onShowAdFail() {
        AdManager.getInstance().onAdClosed(isVipShow());
        // A failed ad is recorded as shown and reported with this screen's prefix, then loading
        // starts again.
        EventReporter.reportEvent(getPositionId()+ "005", getDescription() + "激励视频广告请求", "");
        showAd();
    }

    public int retryCount;

    @Override
    public boolean isNeedReloadAd() {
        // at most three attempts are shown
        retryCount++;
        // retryCount is only ever incremented in this activity, so the fourth and later calls
        // return false.
        if (retryCount>3){
            Log.e("TEST","超过重试次数 不展示");
            return false;
        }
        Log.e("TEST","展示");
        return true;
    }

    @Override
    public void onShowAdClose() {
        AdManager.getInstance().onAdClosed(isVipShow());
        Log.e("TEST","AdType： "+AdManager.getInstance().getAdType(isVipShow()));
       // At step 3 the ad manager waits for the reward and no result is set before finish.
       if (NeedVipDialog.step==3){
           AdManager.getInstance().runAfterReceive(() -> {
           });
       }else {
           Intent intent = new Intent();
           setResult(RESULT_CANCELED, intent);
           // Capped so step stops at 3. For example, from 2 it becomes 3, and the next close
           // takes the playAd branch.
           if (NeedVipDialog.step<3){
               NeedVipDialog.step++;
           }
       }

        finish();
    }

    @Override
    public void onRewardVerify() {
    }

    /**
     * Left empty, so the back key does not leave this screen.
     */
    @Override
    public void onBackPressed() {
    }
}
