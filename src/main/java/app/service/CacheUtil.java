/*
 * Wraps the app's SharedPreferences in typed read and write helpers and builds named settings on
 * top of them, each in its own preferences file under a short key. Boolean flags are stored as int
 * 1 or 0 and read back as true only for 1, so a flag that was never set reads false. Most writes
 * use apply. The purchase-item and payment-list saves store JSON strings, end with a synchronous
 * commit, and share the class lock with their readers.
 */
package app.service;

import android.content.SharedPreferences;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.PathUtils;
import com.mivivel.base.BaseApplication;
import com.mivivel.business.mine.purchasevip.PurchaseVipItem;

import lib.core.config.store.AppConfig;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class CacheUtil {
    /**
     * Mode 0 is Context.MODE_PRIVATE and the file is opened from the application instance, so no
     * Activity is needed; the default i is returned when str2 is absent, and reading a key stored
     * with another type throws ClassCastException, so each key must keep one type.
     */
    public static int getIntPref(String str, String str2, int i) {
        return BaseApplication.getInstance().getSharedPreferences(str, 0).getInt(str2, i);
    }

    /**
     * apply updates the in-memory copy at once and writes the file in the background, so an
     * immediate getIntPref sees the new value even before it reaches disk.
     */
    public static void putIntPref(String str, String str2, int i) {
        SharedPreferences sharedPreferences = BaseApplication.getInstance().getSharedPreferences(str, 0);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(str2, i);
        edit.apply();
    }

    public static long getLongPref(String str, String str2, long j) {
        return BaseApplication.getInstance().getSharedPreferences(str, 0).getLong(str2, j);
    }

    public static void putLongPref(String str, String str2, long j) {
        SharedPreferences sharedPreferences = BaseApplication.getInstance().getSharedPreferences(str, 0);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong(str2, j);
        edit.apply();
    }

    public static String getStringPref(String str, String str2, String str3) {
        return BaseApplication.getInstance().getSharedPreferences(str, 0).getString(str2, str3);
    }

    public static void putStringPref(String str, String str2, String str3) {
        SharedPreferences sharedPreferences = BaseApplication.getInstance().getSharedPreferences(str, 0);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(str2, str3);
        edit.apply();
    }

    public static boolean getBooleanPref(String str, String str2, boolean z) {
        return BaseApplication.getInstance().getSharedPreferences(str, 0).getBoolean(str2, z);
    }

    public static void putBooleanPref(String str, String str2, boolean z) {
        SharedPreferences sharedPreferences = BaseApplication.getInstance().getSharedPreferences(str, 0);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(str2, z);
        edit.apply();
    }

    public static void setFloatWindowStatus(boolean z) {
        putIntPref("FloatWindowStatus", "fws", z ? 1 : 0);
        PathUtils.getExternalDocumentsPath();
    }

    public static boolean isFloatWindowStatus() {
        return getIntPref("FloatWindowStatus", "fws", 0) == 1;
    }

    public static void setPlayDelayDuration(int i) {
        putIntPref("PlayDelayDuration", "pdd", i);
    }

    public static int getPlayDelayDuration() {
        // Defaults to 2 when no delay has been saved.
        return getIntPref("PlayDelayDuration", "pdd", 2);
    }

    public static void setFloatSettingFirst(boolean z) {
        putIntPref("floatSettingFirst", "fsf", z ? 1 : 0);
    }

    public static boolean isFloatSettingFirst() {
        return getIntPref("floatSettingFirst", "fsf", 0) == 1;
    }

    /**
     * Stores arbitrary key/value pairs in the DeviceInfo file; getDeviceInfo returns an empty
     * string for any key never saved.
     */
    public static void saveDeviceInfo(String str, String str2) {
        SharedPreferences sharedPreferences = BaseApplication.getInstance().getSharedPreferences("DeviceInfo", 0);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(str, str2);
        edit.apply();
    }

    public static String getDeviceInfo(String str) {
        return BaseApplication.getInstance().getSharedPreferences("DeviceInfo", 0).getString(str, "");
    }

    public static void setApplyAuthorization(boolean z) {
        putIntPref("applyAuthorization", "afwa", z ? 1 : 0);
    }

    public static boolean isAuthorizationApplied() {
        return getIntPref("applyAuthorization", "afwa", 0) == 1;
    }

    public static void setFlowTrackCode(String str) {
        putStringPref("flowTrackCode", "ftc", str);
    }

    public static String getFlowTrackCode() {
        // Returns null, not an empty string, when no code was saved, so callers must handle null.
        return getStringPref("flowTrackCode", "ftc", null);
    }

    public static void setAgreement(boolean z) {
        putIntPref("Agreement", "as", z ? 1 : 0);
    }

    public static boolean isAgreementAccepted() {
        return getIntPref("Agreement", "as", 0) == 1;
    }

    public static void setTutorial(boolean z) {
        putIntPref("getTutorial", "gtds", z ? 1 : 0);
    }

    public static boolean isTutorialShown() {
        return getIntPref("getTutorial", "gtds", 0) == 1;
    }

    /**
     * The synchronized modifier and the inner block both lock CacheUtil.class, so this save cannot
     * interleave with getPurchaseItems or the payment-list methods; a null argument returns early
     * and leaves the stored value unchanged.
     */
    public static synchronized void savePurchaseItem(String str) {
        synchronized (CacheUtil.class) {
            if (str == null) {
                return;
            }
            SharedPreferences.Editor edit = BaseApplication.getInstance().getSharedPreferences("savePurchaseItem", 0).edit();
            // Writing null removes spiss and apply queues that removal; the same editor then sets
            // the new string, and commit writes it synchronously, so the value is on disk when the
            // method returns.
            edit.putString("spiss", null);
            edit.apply();
            edit.putString("spiss", str);
            edit.commit();
        }
    }

    /**
     * Takes the same class lock as savePurchaseItem, so it reads either the old or the fully saved
     * string.
     */
    public static synchronized List<PurchaseVipItem> getPurchaseItems() {
        List<PurchaseVipItem> parseList;
        synchronized (CacheUtil.class) {
            new ArrayList<>();
            String string = BaseApplication.getInstance().getSharedPreferences("savePurchaseItem", 0).getString("spiss", null);
            // Returns null when nothing was saved; otherwise the stored string is handed to JSON.parseArray
            // with PurchaseVipItem as the element type.
            parseList = string == null ? null : JSON.parseArray(string, PurchaseVipItem.class);
        }
        return parseList;
    }

    public static boolean isRedPoint() {
        return getIntPref("redPoint", "drpf", 0) == 1;
    }

    public static void setRedPoint(boolean z) {
        putIntPref("redPoint", "drpf", z ? 1 : 0);
    }

    public static boolean isStampsReward() {
        return getIntPref("stampsReward", "srt", 0) == 1;
    }

    public static void setStampsReward(boolean z) {
        putIntPref("stampsReward", "srt", z ? 1 : 0);
    }

    public static boolean isNoLongerNotice() {
        return getIntPref("noLongerNotice", "udnln", 0) == 1;
    }

    public static void setNoLongerNotice(boolean z) {
        putIntPref("noLongerNotice", "udnln", z ? 1 : 0);
    }

    public static boolean isChannelChanged() {
        // Before saveChannel has ever run, the stored default "0" is compared, so any current
        // channel other than "0", including null, counts as changed.
        return !getStringPref("saveChannel", "savechannel", "0").equals(AppConfig.getInstance().channel);
    }

    public static void saveChannel() {
        putStringPref("saveChannel", "savechannel", AppConfig.getInstance().channel);
    }

    /**
     * Stores today's yyyyMMdd stamp; isFreeAheadShowChanged then returns false for the rest of
     * that day and true again once the date rolls over.
     */
    public static void saveFreeAheadDay() {
        putIntPref("freeAheadShow", "dfas", DateUtil.getFormatDate());
    }

    public static boolean isFreeAheadShowChanged() {
        // The default 0 never equals a real day stamp, so this is true before the first save.
        return getIntPref("freeAheadShow", "dfas", 0) != DateUtil.getFormatDate();
    }

    public static void setDailyWeather(String str) {
        putStringPref("dailyWeather", "tfdw", str);
    }

    public static String getDailyWeather() {
        return getStringPref("dailyWeather", "tfdw", "");
    }

    /**
     * Serializes with Gson while getPaymentList parses with fastjson; a plain string array such as
     * ["a","b"] is read back by both, giving a two-entry list.
     */
    public static synchronized void savePaymentList(ArrayList<String> arrayList) {
        synchronized (CacheUtil.class) {
            SharedPreferences sharedPreferences = BaseApplication.getInstance().getSharedPreferences("savePaymentList", 0);
            String json = GsonUtils.toJson(arrayList);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            // Uses the same remove, apply, put, commit sequence as savePurchaseItem, so the new
            // JSON is on disk when the method returns.
            edit.putString("splss", null);
            edit.apply();
            edit.putString("splss", json);
            edit.commit();
        }
    }

    public static synchronized List<String> getPaymentList() {
        List<String> parseList;
        synchronized (CacheUtil.class) {
            new ArrayList<>();
            String string = BaseApplication.getInstance().getSharedPreferences("savePaymentList", 0).getString("splss", null);
            // Null when nothing was saved; otherwise the stored JSON array is parsed into a list
            // of strings.
            parseList = string == null ? null : JSON.parseArray(string, String.class);
        }
        return parseList;
    }
}
