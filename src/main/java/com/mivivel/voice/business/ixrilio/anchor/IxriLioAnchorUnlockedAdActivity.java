/*
 * Rewarded-ad screen for unlocking anchors, built on AdPollActivity's hooks. It picks an ad code
 * by platform, allows three load attempts, and on close advances the shared
 * NeedVipDialog.stepIndex and finishes. isPollEnabled returns false, and getAdPlatform and
 * markAdShown both receive that value.
 */
package com.mivivel.voice.business.ixrilio.anchor;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import app.voice.core.business.account.UserManager;
import app.dialog.NeedVipDialog;
import app.voice.core.util.Analytics;
import c.a.a.j.f_2;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.ad.AdPollActivity;

//看激励广告解锁主播语音包
public class IxriLioAnchorUnlockedAdActivity extends AdPollActivity {
    @Override
    public boolean isPollEnabled() {
        return false;
    }

    @Override
    public String getAdCodeId() {
        // Platform codes 1, 2 and 3 each select a string resource; any other code yields null.
        switch (UserManager.getInstance().getAdPlatform(isPollEnabled())) {
            case 1:
                return f_2.b(R.string.ttad_reward_anchor);
            case 2:
                return f_2.b(R.string.bd_reward_anchor);
            case 3:
                return f_2.b(R.string.gdt_reward_anchor);
            default:
                return null;
        }
    }

    @Override
    public String getAdPositionName() {
        return "";
    }

    @Override
    public String getAdPosition() {
        return "3005";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getIntent() != null && getIntent().getExtras() != null){
            getIntent().getExtras().getInt("");
        }
    }

    @Override
    public void onAdClosed() {
        // The ad is recorded as shown before the step is acted on.
        UserManager.getInstance().markAdShown(isPollEnabled());
        Log.e("TEST", "AdType： " + UserManager.getInstance().getAdPlatform(isPollEnabled()));

        // At step 3 no result is set and the index stays at 3. Below 3 the fragment gets result 0
        // and the step moves up by one, so 1 becomes 2.
        if(NeedVipDialog.stepIndex == 3) {
            UserManager.getInstance().runWhenReady(() -> {});
        } else {
            setResult(0, new Intent());
            if (NeedVipDialog.stepIndex < 3) {
                NeedVipDialog.stepIndex ++;
            }
        }
        finish();
    }

    @Override
    public void onAdFailed2() {
        // A failed ad is still recorded and tracked, then a new load starts.
        UserManager.getInstance().markAdShown(isPollEnabled());
        Analytics.track(getAdPosition() + "", getAdPositionName() + "", "");
        loadAd();
    }

    @Override
    public void onRewardEarned() {
    }

    public int retryCount;

    @Override
    public boolean canLoad() {
        // The count goes up before each check. Calls 1 to 3 return true, call 4 and later return
        // false, and nothing here resets the count.
        retryCount++;
        if(retryCount > 3){
            Log.e("TEST", "超过重试次数 不展示");
            return false;
        }
        Log.e("TEST", "");
        return true;
    }

    /**
     * Back press is ignored: super is not called, so back does not close this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseActivity.adShowing = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The shared BaseActivity.adShowing flag is cleared on stop as well as on destroy.
        BaseActivity.adShowing = false;
    }
}
