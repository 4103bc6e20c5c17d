/*
 * Plays a reward video ad for the daily free-VIP offer. A description, a position id and a
 * free-mode flag come from the launching Intent. getAdID reads those extras, so it must run before
 * getDescription, getPositionId or onShowAdFail use them. Each failure marks the ad source failed,
 * reports an event keyed by the position id and calls showAd again, while isNeedReloadAd allows
 * only three reloads. When the ad closes, DailyFreeVipDialog.step moves up, capped at 3. The
 * screen then either opens MainActivity or returns RESULT_CANCELED to its caller.
 */
package com.mivivel.business.main;

import android.content.Intent;
import android.util.Log;

import com.mivivel.business.ad.AdManager;
import com.mivivel.business.ad.AdPollActivity;
import com.mivivel.voice.R;

import app.common.UiUtils;
import app.dialog.DailyFreeVipDialog;
import app.service.EventReporter;

/**
 * Comment: 激励页
 */
public class DailyFreeAdActivity extends AdPollActivity {

    private String freeAdPositionId;
    private String positionDescription;
    private int reloadCount;
    private boolean isFromFreeMode = false;


    @Override
    public boolean isVipShow() {
        return false;
    }

    @Override
    public String getAdID() {
        // The extras are read here rather than in onCreate. Either may be null when the Intent
        // lacks it, and getDescription or getPositionId then return null.
        positionDescription = getIntent().getStringExtra("des");
        freeAdPositionId = getIntent().getStringExtra("pos");
        try {
            isFromFreeMode = getIntent().getBooleanExtra("free", false);
        } catch (Exception ignored) {
        }
        String result = null;
        int index = AdManager.getInstance().getAdIndex(isVipShow());
        // This switch has no -1 case, so any index other than 1, 2 or 3 leaves result null.
        switch (index) {
            case 1:
                result = UiUtils.getStringById(R.string.ttad_reward_vip);
                break;

            case 3:
                result = UiUtils.getStringById(R.string.gdt_reward_vip);
                break;
            case 2:
                result = UiUtils.getStringById(R.string.bd_reward_vip);

                break;
        }

        return result;
    }

    @Override
    public boolean isNeedReloadAd() {
        // Calls 1 to 3 answer true; from the fourth call on, the answer is false.
        reloadCount++;
        if (reloadCount > 3) {
            Log.e("TEST", "超过重试次数 不展示");
            return false;
        }
        Log.e("TEST", "展示");
        return true;
    }

    @Override
    public String getDescription() {
        return positionDescription;
    }

    @Override
    public String getPositionId() {
        return freeAdPositionId;
    }

    /**
     * Left empty, so the back key cannot leave the ad screen.
     */
    @Override
    public void onBackPressed() {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        isBackground = false;
    }

    @Override
    public void onRewardVerify() {

    }

    @Override
    public void onShowAdClose() {
        // Closing the ad calls the same markAdFailed that a display failure calls.
        AdManager.getInstance().markAdFailed(isVipShow());

        // At step 3 an empty reward callback is registered in AdManager before the step update.
        if (DailyFreeVipDialog.step == 3) {
            AdManager.getInstance().setRewardCallback(() -> {

            });
        }

        // step never goes above 3. From 2 it becomes 3, and from 3 it stays 3. MainActivity reads
        // it to choose request code 1002.
        if (DailyFreeVipDialog.step < 3) {
            DailyFreeVipDialog.step++;
        }

        // In free mode MainActivity is opened directly with a fade. Otherwise the caller gets
        // RESULT_CANCELED, and MainActivity handles the result by request code alone.
        if (isFromFreeMode) {
            Intent intent = new Intent(DailyFreeAdActivity.this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            finish();
        } else {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
    }

    @Override
    public void onShowAdFail() {
        AdManager.getInstance().markAdFailed(isVipShow());
        // The event id is the position id plus "005". For example, "3002" gives "3002005". A null
        // position id would give "null005".
        EventReporter.reportEvent(freeAdPositionId + "005", positionDescription + "激励视频广告展示失败", "");
        showAd();
    }

    @Override
    public void onStop() {
        super.onStop();
        isBackground = false;
    }

}
