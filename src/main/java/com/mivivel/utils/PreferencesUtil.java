/*
 * Reads and writes app settings in SharedPreferences; each setting lives in its own private
 * preferences file named by the first argument and is read back with a default when absent. The
 * typed getPreferences and setPreferences overloads do the storage, and the named accessors below
 * wrap them with fixed file and key names, storing booleans as int 1 or 0. The simple setters
 * write with apply, so they return before the write reaches disk. The purchase item and payment
 * list methods store JSON strings, are synchronized on the class, and return null when nothing has
 * been saved.
 */
package com.mivivel.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.PathUtils;
import com.mivivel.base.BaseApplication;
import com.mivivel.business.mine.purchasevip.PurchaseVipItem;

import java.util.ArrayList;
import java.util.List;

import app.service.DateUtil;

public class PreferencesUtil {

    /**
     * Reading a key with a different type than it was stored with makes SharedPreferences throw
     * ClassCastException, so each key must be read with the overload used to write it.
     */
    public static int getPreferences(String pre, String key, int valueDefault) {
        SharedPreferences preferences = BaseApplication.getInstance().getSharedPreferences(pre, Context.MODE_PRIVATE);
        return preferences.getInt(key, valueDefault);
    }

    public static long getPreferences(String pre, String key, long valueDefault) {
        SharedPreferences preferences = BaseApplication.getInstance().getSharedPreferences(pre, Context.MODE_PRIVATE);
        return preferences.getLong(key, valueDefault);
    }

    public static String getPreferences(String pre, String key, String valueDefault) {
        SharedPreferences preferences = BaseApplication.getInstance().getSharedPreferences(pre, Context.MODE_PRIVATE);
        return preferences.getString(key, valueDefault);
    }

    public static boolean getPreferences(String pre, String key, boolean valueDefault) {
        SharedPreferences preferences = BaseApplication.getInstance().getSharedPreferences(pre, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, valueDefault);
    }

    public static void setPreferences(String pre, String key, int value) {
        SharedPreferences.Editor edit = BaseApplication.getInstance().getSharedPreferences(pre, Context.MODE_PRIVATE).edit();
        edit.putInt(key, value);
        // apply persists in the background, but the in-memory value is visible to the next read
        // right away.
        edit.apply();
    }

    public static void setPreferences(String pre, String key, long value) {
        SharedPreferences.Editor edit = BaseApplication.getInstance().getSharedPreferences(pre, Context.MODE_PRIVATE).edit();
        edit.putLong(key, value);
        edit.apply();
    }

    public static void setPreferences(String pre, String key, String value) {
        SharedPreferences.Editor edit = BaseApplication.getInstance().getSharedPreferences(pre, Context.MODE_PRIVATE).edit();
        edit.putString(key, value);
        edit.apply();
    }

    public static void setPreferences(String pre, String key, boolean value) {
        SharedPreferences.Editor edit = BaseApplication.getInstance().getSharedPreferences(pre, Context.MODE_PRIVATE).edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    public static String getDeviceInfo(String key) {
        // Device info uses a fixed DeviceInfo file, and a missing key reads as an empty string.
        SharedPreferences preferences = BaseApplication.getInstance().getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    public static void setDeviceInfo(String key, String value) {
        SharedPreferences.Editor edit = BaseApplication.getInstance().getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE).edit();
        edit.putString(key, value);
        edit.apply();
    }

    public static void setFloatWindowStatus(boolean value) {
        // Stored as 1 for true and 0 for false; the getter treats only 1 as true, so an unset key
        // reads as false.
        setPreferences("FloatWindowStatus", "fws", value ? 1 : 0);
        PathUtils.getExternalDocumentsPath();
    }

    public static boolean getFloatWindowStatus() {
        return (getPreferences("FloatWindowStatus", "fws", 0) == 1) ? true : false;
    }

    public static void setPlayDelayDuration(int value) {
        setPreferences("PlayDelayDuration", "pdd", value);
    }

    public static int getPlayDelayDuration() {
        // Defaults to 2 when no duration has been saved.
        return getPreferences("PlayDelayDuration", "pdd", 2);
    }

    public static void setFlowTrackCode(String value) {
        setPreferences("flowTrackCode", "ftc", value);
    }

    public static String getFlowTrackCode() {
        // Returns null when no code has been stored.
        return getPreferences("flowTrackCode", "ftc", (String) null);
    }

    public static void setAgreementSetting(boolean value) {
        setPreferences("Agreement", "as", value ? 1 : 0);
    }

    public static boolean getAgreementSetting() {
        return (getPreferences("Agreement", "as", 0) == 1) ? true : false;
    }

    public static void setApplyAuthorization(boolean value) {
        setPreferences("applyAuthorization", "afwa", value ? 1 : 0);
    }

    public static boolean getApplyAuthorization() {
        return (getPreferences("applyAuthorization", "afwa", 0) == 1) ? true : false;
    }

    public static void setUsingDialogSelectedStatus(boolean value) {
        setPreferences("noLongerNotice", "udnln", value ? 1 : 0);
    }

    public static boolean getUsingDialogSelectedStatus() {
        return (getPreferences("noLongerNotice", "udnln", 0) == 1) ? true : false;
    }

    public static void setGetTutorialDialogShow(boolean value) {
        setPreferences("getTutorial", "gtds", value ? 1 : 0);
    }

    public static boolean getGetTutorialDialogShow() {
        return (getPreferences("getTutorial", "gtds", 0) == 1) ? true : false;
    }

    public static void setFirstJoinFloatViewSetting(boolean value) {
        setPreferences("floatSettingFirst", "fsf", value ? 1 : 0);
    }

    public static boolean getFirstJoinFloatViewSetting() {
        return (getPreferences("floatSettingFirst", "fsf", 0) == 1) ? true : false;
    }

    public static boolean getStampsReward() {
        return (getPreferences("stampsReward", "srt", 0) == 1) ? true : false;
    }

    public static void setStampsReward(boolean value) {
        setPreferences("stampsReward", "srt", value ? 1 : 0);
    }

    public static boolean getRedPoint() {
        return (getPreferences("redPoint", "drpf", 0) == 1) ? true : false;
    }

    public static void setRedPoint(boolean value) {
        setPreferences("redPoint", "drpf", value ? 1 : 0);
    }

    public static void updateDailyWeatherData(String value) {
        setPreferences("dailyWeather", "tfdw", value);
    }

    public static String getDailyWeatherData() {
        // An unset value reads as an empty string.
        return getPreferences("dailyWeather", "tfdw", "");
    }

    public static boolean isDailyFreeAheadShow() {
        // True whenever the stored value differs from DateUtil.getFormatDate(), so it is true on
        // first use and again each time that value changes, until updateDailyFreeAheadShow stores
        // the current one.
        return (getPreferences("freeAheadShow", "dfas", 0) != DateUtil.getFormatDate()) ? true : false;
    }

    public static void updateDailyFreeAheadShow() {
        setPreferences("freeAheadShow", "dfas", DateUtil.getFormatDate());
    }

    public static synchronized void savePurchaseVipItems(String vipItems) {

        // A null argument leaves the previously saved items untouched.
        if (vipItems == null) {
            return;
        }

        SharedPreferences sharedPreferences;
        SharedPreferences.Editor editor;

        sharedPreferences = BaseApplication.getInstance().getSharedPreferences("savePurchaseItem", Context.MODE_PRIVATE);

        editor = sharedPreferences.edit();
        // The key is first cleared with apply, then the same editor stores the new string and
        // commit writes it synchronously, so the new value is written when the method returns.
        editor.putString("spiss", null);
        editor.apply();

        editor.putString("spiss", vipItems);
        editor.commit();
    }

    public static synchronized void savePaymentList(ArrayList<String> paymentList) {

        SharedPreferences sharedPreferences;
        SharedPreferences.Editor editor;

        sharedPreferences = BaseApplication.getInstance().getSharedPreferences("savePaymentList", Context.MODE_PRIVATE);

        // The list is serialized with Gson here and parsed back with fastjson in getPaymentList,
        // so the stored form is a plain JSON array of strings.
        String jsonList = GsonUtils.toJson(paymentList);

        editor = sharedPreferences.edit();
        editor.putString("splss", null);
        editor.apply();

        editor.putString("splss", jsonList);
        editor.commit();
    }

    /**
     * synchronized shares the class lock with the save methods, so a read never overlaps a save
     * made through this class.
     */
    public static synchronized List<PurchaseVipItem> getPurchaseItems() {

        List<PurchaseVipItem> vipItems = new ArrayList<>();
        SharedPreferences sharedPreferences;
        sharedPreferences = BaseApplication.getInstance().getSharedPreferences("savePurchaseItem", Context.MODE_PRIVATE);

        String jsonList = sharedPreferences.getString("spiss", null);

        // Returns null, not an empty list, when nothing has been saved; callers must check for
        // null.
        if (jsonList == null) {
            return null;
        }

        // The stored string must be a JSON array whose objects map onto PurchaseVipItem; the list
        // created above is replaced by the parsed one.
        vipItems = JSON.parseArray(jsonList, PurchaseVipItem.class);
        return vipItems;
    }

    public static synchronized List<String> getPaymentList() {
        List<String> paymentList = new ArrayList<>();
        SharedPreferences sharedPreferences;
        sharedPreferences = BaseApplication.getInstance().getSharedPreferences("savePaymentList", Context.MODE_PRIVATE);

        String jsonList = sharedPreferences.getString("splss", null);

        // As in getPurchaseItems, a missing key yields null rather than an empty list.
        if (jsonList == null) {
            return null;
        }

        paymentList = JSON.parseArray(jsonList, String.class);
        return paymentList;
    }
}
