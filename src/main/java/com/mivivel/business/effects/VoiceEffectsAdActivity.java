/*
 * Runs a rewarded ad inside the AdPollActivity flow and supplies the hooks that flow calls.
 * getAdID picks a placement ID from the ad type, and as a side effect stores the intent's title,
 * position ID and description. The close handler either waits for a reward to be received or
 * advances NeedVipDialog.step before finishing. The fail handler reports an event and shows the ad
 * again.
 */
package com.mivivel.business.effects;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.mivivel.base.BaseActivity;
import com.mivivel.business.ad.AdPollActivity;
import com.mivivel.voice.R;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.business.ad.AdManager;
import com.mivivel.dialog.NeedVipDialog;
import app.service.ToastHelper;
import app.service.EventReporter;

public class VoiceEffectsAdActivity extends AdPollActivity {
    private String description;
    private String positionId;
    private int reloadCount;
    private String title;

    private void closeWithResult() {
        setResult(0, new Intent());
        finish();
    }

    /**
     * Copies the extras into fields here, so getTitle-style reads such as getPositionId and
     * getDescription return null until this has run. Ad types 1 to 3 map to three string
     * resources, and any other type returns null.
     */
    public String getAdID() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("title");
            positionId = extras.getString("positionId");
            description = extras.getString("description");
        }
        String pid = null;
        switch (AdManager.getInstance().getAdType(isVipShow())) {
            case 1:
                pid = StringUtils.getString(R.string.ttad_reward_effect);
                break;
            case 2:
                pid = StringUtils.getString(R.string.bd_reward_effect);
                break;
            case 3:
                pid = StringUtils.getString(R.string.gdt_reward_effect);
                break;
        }
        return pid;
    }

    public String getDescription() {
        return this.description;
    }

    public String getPositionId() {
        return this.positionId;
    }

    /**
     * Counts each call. Calls 1, 2 and 3 return true, and call 4 and later return false, because
     * the counter is never reset.
     */
    public boolean isNeedReloadAd() {
        this.reloadCount++;
        if (this.reloadCount <= 3) {
            Log.e("TEST", "展示");
            return true;
        }
        Log.e("TEST", "超过重试次数 不展示");
        return false;
    }

    /**
     * Left empty and without a super call, so the back key cannot leave the screen while the ad
     * runs.
     */
    public void onBackPressed() {
    }

    public void onDestroy() {
        super.onDestroy();
        BaseActivity.isBackground = false;
    }

    /**
     * Reports the reward against the title from the extras, which may be null.
     */
    public void onRewardVerify() {
        AdManager.getInstance().reportReward(this.title, true);
    }

    public void onShowAdClose() {
        AdManager.getInstance().onAdClosed(isVipShow());
        // With step at 3 and no title, the finish is deferred: closeWithResult runs only when
        // AdManager invokes the runnable.
        if (NeedVipDialog.step == 3 && this.title == null) {
            ToastHelper.showToastRes(R.string.toast_receiving);
            AdManager.getInstance().runAfterReceive(new Runnable() {
                public void run() {
                    VoiceEffectsAdActivity.this.closeWithResult();
                }
            });
            return;
        }
        // The step is capped at 3. For example, 1 becomes 2, and 3 stays 3.
        if (NeedVipDialog.step < 3) {
            NeedVipDialog.step++;
        }
        // Result code 0 equals Activity.RESULT_CANCELED.
        setResult(0, new Intent());
        finish();
    }

    public void onShowAdFail() {
        AdManager.getInstance().onAdClosed(isVipShow());
        // The event key is the position ID with "005" appended, so "12" gives "12005".
        EventReporter.reportEvent(getPositionId() + "005", getDescription() + "激励视频广告请求", "");
        showAd();
    }

    public void onStop() {
        super.onStop();
        BaseActivity.isBackground = false;
    }

    /**
     * Fixed to false, so getAdType and onAdClosed always receive false from this class.
     */
    public boolean isVipShow() {
        return false;
    }
}
