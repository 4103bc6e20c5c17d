package com.mivivel.business.account;

import android.content.SharedPreferences;

import com.mivivel.base.BaseApplication;
import com.mivivel.data.ConfigInfo;
import com.mivivel.net.NetWork;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import app.service.DeviceInfo;
import lib.core.callback.RequestCallback;

/**
 * The account and token store: the device account's token from /User/login, the user info from
 * /User/info (VIP expiry etm in ms), the SMS login flag and the first-login mark, kept in the
 * "account" preferences.
 */
public class AccountManager {

    private static final AccountManager INSTANCE = new AccountManager();
    private static boolean exiting;

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences sp() {
        return BaseApplication.getInstance().getSharedPreferences("account", 0);
    }

    private static String getString(String key) {
        return sp().getString(key, "");
    }

    private static void putString(String key, String value) {
        sp().edit().putString(key, value == null ? "" : value).apply();
    }

    public static String getAccessToken() {
        return getString("accessToken");
    }

    public static void setAccessToken(String token) {
        putString("accessToken", token);
    }

    public static String getToken() {
        return getAccessToken();
    }

    public static String getAuth() {
        return getAccessToken();
    }

    public static String getTokenType() {
        return getString("tokenType");
    }

    public static void setTokenType(String tokenType) {
        putString("tokenType", tokenType);
    }

    public static String getSavedVersion() {
        return getString("savedVersion");
    }

    public static void setSavedVersion(String version) {
        putString("savedVersion", version);
    }

    /**
     * A null key ends the session: the token and its marker are dropped, so the next
     * requestUserInfo logs in again.
     */
    public static void setSessionKey(String key) {
        setAccessToken(key);
        setTokenType(key);
        setSavedVersion(key);
        NetWork.isRefreshToken = true;
    }

    public static String getUserName() {
        return getString("userName");
    }

    public static void setUserName(String name) {
        putString("userName", name);
    }

    public static String getUserId() {
        return getString("userId");
    }

    public static void setUserId(String id) {
        putString("userId", id);
    }

    /**
     * The user id, or null before /User/info has answered.
     */
    public static String getId() {
        String id = getUserId();
        return id.isEmpty() ? null : id;
    }

    public static String getUserCode() {
        return getString("userCode");
    }

    public static void setUserCode(String code) {
        putString("userCode", code);
    }

    public static long getEtm() {
        return sp().getLong("etm", 0);
    }

    public static void setEtm(long etm) {
        sp().edit().putLong("etm", etm).apply();
    }

    public static void setIgb(int v) {
        sp().edit().putInt("igb", v).apply();
    }

    public static void setIgt(int v) {
        sp().edit().putInt("igt", v).apply();
    }

    public static void setIdb(int v) {
        sp().edit().putInt("idb", v).apply();
    }

    public static void setIdt(int v) {
        sp().edit().putInt("idt", v).apply();
    }

    /** The account's own real-time voice change switch ("irt"); nothing in this build stores it yet. */
    public static boolean isRealTimeEnabled() {
        return sp().getInt("irt", 0) == 1;
    }

    /**
     * VIP only while the expiry the server sent lies ahead.
     */
    public static boolean isVip() {
        return getEtm() > System.currentTimeMillis();
    }

    public static long getVipExpireTime() {
        return getEtm();
    }

    public static String getVipExpireDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(getEtm()));
    }

    /**
     * The key of the user's own encrypted data: the first 8 digits of the user id.
     */
    public static String getAesKey() {
        return ConfigInfo.getInstance().getKey();
    }

    public static String getSecretKey() {
        return getAesKey();
    }

    public static String getClientId() {
        return DeviceInfo.getClientId();
    }

    public static void saveSmsLogin(boolean loggedIn) {
        sp().edit().putBoolean("smsLogin", loggedIn).apply();
    }

    public static boolean isLoggedIn() {
        return sp().getBoolean("smsLogin", false);
    }

    public static boolean isLogin() {
        return isLoggedIn();
    }

    /**
     * The SMS login holds only for the user it was made for: with no user info, it is dropped.
     */
    public static void refreshLoginState() {
        if (getUserId().isEmpty()) {
            saveSmsLogin(false);
        }
    }

    public static boolean isFirstLogin() {
        return !sp().getBoolean("firstLoginDone", false);
    }

    public static void markFirstLoginDone() {
        sp().edit().putBoolean("firstLoginDone", true).apply();
    }

    public static void setExiting(boolean isExiting) {
        exiting = isExiting;
    }

    /**
     * On 401: the token, the user info and the SMS login are dropped; a callback, when given, hears
     * when a new device login has fetched the user info again.
     */
    public static void resetAccountData(RequestCallback callback) {
        setSessionKey(null);
        clearUserInfo();
        if (callback != null) {
            NetWork.requestUserInfo(callback);
        }
    }

    public static void logout(RequestCallback callback) {
        resetAccountData(callback);
    }

    public static void logoutOnUnauthorized(RequestCallback callback) {
        resetAccountData(callback);
    }

    public static void onUnauthorized(RequestCallback callback) {
        resetAccountData(callback);
    }

    public static void setUser(RequestCallback callback) {
        resetAccountData(callback);
    }

    public static void setUserInfo(RequestCallback callback) {
        resetAccountData(callback);
    }

    public static void setAccount(RequestCallback callback) {
        resetAccountData(callback);
    }

    public static void clearUserInfo() {
        setUserName(null);
        setUserId(null);
        setUserCode(null);
        setEtm(0);
        saveSmsLogin(false);
    }

    /**
     * Ids of the anchors the user has unlocked.
     */
    public static Set<String> getUnlockedAnchorSet() {
        return new HashSet<>(sp().getStringSet("unlockedAnchors", new HashSet<>()));
    }

    public static Set<String> getUnlockedIds() {
        return getUnlockedAnchorSet();
    }
}
