/*
 * Ad screen opened from the anchor grid. It gives AdPollActivity a placement id for each ad type,
 * a stat prefix and a title, and decides what happens when the ad closes. On close it marks the ad
 * shown. Unless NeedVipDialog.count has reached 3, it returns RESULT_CANCELED and increments that
 * shared count before finishing. IxmeLinAnchorFragment reads the count to choose its next step.
 */
package com.mivivel.voice.business.voicepackage.anchor;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import c.d.a.a.a0;
import com.app.voice.business.ad.AdController;
import com.app.voice.dialog.NeedVipDialog;
import com.app.voice.util.StatsReporter;

import com.mivivel.voice.R;
import com.mivivel.voice.business.ad.AdPollActivity;

public class IxriLioAnchorUnlockedAdActivity extends AdPollActivity {


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().getExtras() != null) {
            getIntent().getExtras().getInt("id");
        }
    }

    @Override
    public String getCodeId() {
        // The ad type from AdController picks the placement string. Any type other than 1, 2 or 3
        // makes this return null.
        int adType = AdController.getInstance().getAdType(isRewardMode());
        String vipCodeId = null;
        switch (adType) {
            case 3:
                vipCodeId = a0.a(R.string.gdt_reward_anchor);
                break;
            case 1:
                vipCodeId = a0.a(R.string.ttad_reward_anchor);
                break;
            case 2:
                vipCodeId = a0.a(R.string.bd_reward_anchor);
                break;
            default:
                break;
        }
        return vipCodeId;
    }

    @Override
    public String getStatPrefix() {
        return "3005";
    }


    @Override
    public String getAdTitle() {
        return "语音包效板块免费领会员";
    }

    @Override
    public boolean isRewardMode() {
        return false;
    }

    @Override
    public void onAdFailed2() {
        AdController.getInstance().markAdShown(isRewardMode());
        // A failed ad is recorded as shown and reported with this screen's prefix, then loading
        // starts again.
        StatsReporter.report(getStatPrefix()+ "005", getAdTitle() + "激励视频广告请求", "");
        loadAd();
    }

    public int retryCount;

    @Override
    public boolean isNetworkAvailable() {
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
    public void onAdClosed() {
        AdController.getInstance().markAdShown(isRewardMode());
        Log.e("TEST","AdType： "+AdController.getInstance().getAdType(isRewardMode()));
       // At count 3 the ad controller plays another ad and no result is set before finish.
       if (NeedVipDialog.count==3){
           AdController.getInstance().playAd(() -> {
           });
       }else {
           Intent intent = new Intent();
           setResult(RESULT_CANCELED, intent);
           // Capped so count stops at 3. For example, from 2 it becomes 3, and the next close
           // takes the playAd branch.
           if (NeedVipDialog.count<3){
               NeedVipDialog.count++;
           }
       }

        finish();
    }

    @Override
    public void onRewardGranted() {
    }

    /**
     * Left empty, so the back key does not leave this screen.
     */
    @Override
    public void onBackPressed() {
    }
}
