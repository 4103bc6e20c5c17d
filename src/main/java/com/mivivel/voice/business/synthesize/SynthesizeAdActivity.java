/*
 * Shows an ad for the synthesize flow on top of AdPollActivity, always in non-reward mode. The ad
 * unit id is chosen from the ad type that AdController reports. Loading is allowed at most three
 * times. A failure switches the ad type and loads again, and closing the ad also switches the type
 * and finishes the page.
 */
package com.mivivel.voice.business.synthesize;

import android.util.Log;

import c.d.a.a.a0;
import com.voice.common.ad.control.AdController;

import com.mivivel.voice.R;
import com.mivivel.voice.business.ad.AdPollActivity;

public class SynthesizeAdActivity extends AdPollActivity {

    public int retryCount;

    @Override
    public String getCodeId() {
        String codeId = null;
        // Types 1, 3 and 2 each map to their own string resource; any other type returns null.
        switch (AdController.getInstance().getAdType(isRewardMode())) {
            case 1:
                codeId = a0.a(R.string.ttad_reward_synthesize);
                break;
            case 3:
                codeId = a0.a(R.string.gdt_reward_synthesize);
                break;
            case 2:
                codeId = a0.a(R.string.bd_reward_synthesize);
                break;
        }
        return codeId;
    }

    @Override
    public String getStatPrefix() {
        return null;
    }

    @Override
    public String getAdTitle() {
        return null;
    }

    @Override
    public boolean isRewardMode() {
        return false;
    }

    @Override
    public boolean isNetworkAvailable() {
        // The counter never resets, so the fourth and later calls return false for this instance's
        // lifetime.
        retryCount++;
        if (retryCount > 3) {
            Log.e("TEST", "超过重试次数 不展示");
            return false;
        }
        Log.e("TEST", "展示");
        return true;
    }

    @Override
    public void onRewardGranted() {
        AdController.getInstance().onRewardGranted();
    }

    @Override
    public void onAdClosed() {
        AdController.getInstance().switchAdType(isRewardMode());
        finish();
    }

    @Override
    public void onAdFailed2() {
        // The type is switched before loadAd, so getCodeId resolves the id for the new type on
        // reload.
        AdController.getInstance().switchAdType(isRewardMode());
        Log.e("TEST", "AdType： " + AdController.getInstance().getAdType(isRewardMode()));
        loadAd();
    }
}
