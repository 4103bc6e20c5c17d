/*
 * Runs a rewarded ad for the daily free offer. getAdCodeId loads the intent extras into the fields
 * and picks an ad code from the user's reward type. The close and failure callbacks record the
 * claim. Closing also advances DailyFreeVipDialog.step up to 3, then opens MainActivity or returns
 * a result. Failures track an event and reload the ad.
 */
package com.mivivel.voice.business.main;

import android.content.Intent;
import android.util.Log;

import common.app.core.business.reward.UserManager;
import app.dialog.DailyFreeVipDialog;
import common.app.core.util.Analytics;
import common.resources.text.util.LanguageUtil;
import common.strings.builder.helper.StringBuilderFactory;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.ad.AdPollActivity;

public class DailyFreeAdActivity extends AdPollActivity {

    public boolean isFree = false;
    public String description;
    public String position;

    @Override
    public String getAdCodeId() {
        // The position name and position getters return these fields, so they stay null until this
        // method has run.
        description = getIntent().getStringExtra("des");
        position = getIntent().getStringExtra("pos");
        try {
            isFree = getIntent().getBooleanExtra("free", false);
        } catch (Exception e) {
        }

        // Reward types 1, 3 and 2 map to three ad code strings; any other type yields null.
        int type = UserManager.getInstance().getRewardType(isPollEnabled());
        switch (type) {
            case 1:
                return LanguageUtil.getText(R.string.ttad_reward_vip);
            case 3:
                return LanguageUtil.getText(R.string.gdt_reward_vip);
            case 2:
                return LanguageUtil.getText(R.string.bd_reward_vip);
            default:
                break;
        }
        return null;
    }

    @Override
    public String getAdPositionName() {
        return description;
    }

    @Override
    public String getAdPosition() {
        return position;
    }

    @Override
    public void onRewardEarned() {
    }

    public int retryCount;

    @Override
    public void onAdClosed() {
        UserManager.getInstance().setRewardClaimed(isPollEnabled());

        // This check runs before the increment, so user info is refreshed only on a close that
        // finds the step already at 3, where it then stays.
        if (DailyFreeVipDialog.step == 3) {
            UserManager.getInstance().refreshUserInfo(() -> {
            });
        }

        if (DailyFreeVipDialog.step < 3) {
            DailyFreeVipDialog.step++;
        }

        if (isFree) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        } else {
            setResult(0, new Intent());
        }
        finish();
    }

    @Override
    public void onAdFailed2() {
        UserManager.getInstance().setRewardClaimed(isPollEnabled());

        Analytics.trackEvent(StringBuilderFactory.concat(new StringBuilder(), position, ""), description + "", "");

        loadAd();
    }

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
        BaseActivity.adShowing = false;
    }

    @Override
    public boolean isPollEnabled() {
        return false;
    }

    @Override
    public boolean canLoad() {
        // Counts every call: the first three return true, and the fourth and later return false.
        retryCount++;
        if (retryCount > 3) {
            Log.e("TEST", "超过重试次数 不展示");
            return false;
        }
        Log.e("TEST", "");
        return true;
    }
}
