package com.mivivel.business.ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.mivivel.business.account.AccountManager;
import com.mivivel.data.ConfigInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import app.service.CacheUtil;

/**
 * Which ad source serves the next ad (1 Pangle, 2 Baidu, 3 GDT, -1 none), rotated on each failure
 * until every source has failed once; whether a user sees ads (every non-VIP user does); the
 * reward hand-off and the daily free-VIP offer.
 */
public class AdManager {

    private static final int SOURCE_COUNT = 3;

    private static final AdManager INSTANCE = new AdManager();

    /** Failures since the last shown ad, for normal [0] and reward [1] ads. */
    private final int[] failures = new int[2];
    private final Set<String> unlockedEffects = new HashSet<>();
    private Runnable rewardCallback;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public static AdManager get() {
        return INSTANCE;
    }

    public boolean isNeedShowAD() {
        return !AccountManager.isVip();
    }

    public boolean isAdEnabled() {
        return isNeedShowAD();
    }

    /**
     * True when the user must pay for a VIP feature: a paid mode, not VIP and not in audit.
     */
    public boolean isVipUser() {
        return ConfigInfo.getInstance().shouldVipCaseOtherMode();
    }

    /**
     * The first source to try, from the config's adConfig (kept across starts).
     */
    public void setAdType(int adType) {
        CacheUtil.putIntPref("ad", "at", adType);
        failures[0] = 0;
        failures[1] = 0;
    }

    public int getAdType(boolean isVipShow) {
        int kind = isVipShow ? 1 : 0;
        if (failures[kind] >= SOURCE_COUNT) {
            return -1;
        }
        int first = CacheUtil.getIntPref("ad", "at", 1);
        if (first < 1 || first > SOURCE_COUNT) {
            first = 1;
        }
        return (first - 1 + failures[kind]) % SOURCE_COUNT + 1;
    }

    public int getAdChannel(boolean isVipShow) {
        return getAdType(isVipShow);
    }

    public int getAdIndex(boolean isVipShow) {
        return getAdType(isVipShow);
    }

    public int getInsertAd(boolean isVipShow) {
        return getAdType(isVipShow);
    }

    /** The current source failed: the next call gives the next source. */
    public void recordAdFailure(boolean isVipShow) {
        failures[isVipShow ? 1 : 0]++;
    }

    public void markAdFailed(boolean isVipShow) {
        recordAdFailure(isVipShow);
    }

    public void onAdFinished(boolean isVipShow) {
        recordAdFailure(isVipShow);
    }

    /** An ad was shown: the rotation starts again from the first source. */
    public void onAdLoaded() {
        failures[0] = 0;
        failures[1] = 0;
    }

    public void onAdClosed() {
        onAdLoaded();
    }

    public void onAdClosed(boolean isVipShow) {
        failures[isVipShow ? 1 : 0] = 0;
    }

    public void onFullScreenAdClose() {
        onAdLoaded();
    }

    public TTAdNative createAdNative(Context context) {
        return TTAdSdk.getAdManager().createAdNative(context);
    }

    /** Work to run once the reward of the ad being shown is verified. */
    public void setRewardCallback(Runnable callback) {
        rewardCallback = callback;
    }

    public void runOnReward(Runnable callback) {
        setRewardCallback(callback);
    }

    public void runAfterReceive(Runnable callback) {
        setRewardCallback(callback);
    }

    public void onRewardVerified() {
        Runnable callback = rewardCallback;
        rewardCallback = null;
        if (callback != null) {
            callback.run();
        }
    }

    /** A rewarded ad for an effect was watched to the end: the effect is unlocked. */
    public void reportReward(String effectTitle, boolean verified) {
        if (verified) {
            unlockedEffects.add(effectTitle);
            onRewardVerified();
        }
    }

    public boolean isEffectUnlocked(String effectTitle) {
        return unlockedEffects.contains(effectTitle);
    }

    /** The first-run guide shows in the free-VIP mode. */
    public boolean isFreeAhead() {
        return ConfigInfo.getInstance().getAppMode() == ConfigInfo.AppMode.MODE_FREE_VIP_AND_AD;
    }

    /** The daily free VIP is offered to non-VIP users in the free-VIP mode. */
    public boolean hasDailyFreeChance() {
        return isFreeAhead() && !AccountManager.isVip();
    }

    public boolean isDailyFreeAvailable() {
        return !AccountManager.isVip();
    }

    public boolean shouldShowDailyFree() {
        return !today().equals(CacheUtil.getStringPref("dailyFree", "shown", ""));
    }

    public void markDailyFreeShown() {
        CacheUtil.putStringPref("dailyFree", "shown", today());
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
