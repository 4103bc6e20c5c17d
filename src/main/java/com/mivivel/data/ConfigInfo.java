/*
 * Lazily created singleton that wraps the server-sent ConfigItem and answers app-wide questions
 * from it. Accessors reading configItem fall back to defaults while it is null: SMS login and
 * audit mode report true, strings "" or null, flags false and the mode MODE_FREE. setConfigItem
 * stores the item and decrypts its bdyy string with a key derived from the account ID to fill
 * appId, apiKey and secretKey. It also forwards a nonzero ad config to AdManager, so the account
 * ID should be set first. Static helpers compare and record the system language.
 */
package com.mivivel.data;

import com.blankj.utilcode.util.LanguageUtils;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.ad.AdManager;
import com.mivivel.data.items.ConfigItem;

import java.util.Locale;

import app.service.CacheUtil;
import app.service.DesCipher;

import org.json.JSONObject;

public class ConfigInfo {
    public static ConfigInfo sInstance;
    public String appId;
    public String apiKey;
    public String secretKey;

    /**
     * The instance is created on the first call, under a class-level lock.
     */
    public static ConfigInfo getInstance() {
        if (sInstance == null) {
            synchronized (ConfigInfo.class) {
                if (sInstance == null) {
                    sInstance = new ConfigInfo();
                }
            }
        }
        return sInstance;
    }

    /**
     * With no config yet, SMS login is treated as needed.
     */
    public boolean isNeedSMSLogin(){
        if (configItem == null) {
            return true;
        }
        return configItem.getSmsLogin() == 1;
    }

    public String getCashOutQQ(){
        if (configItem == null) {
            return "";
        }
        return configItem.getCashOutQQ();
    }


    public ConfigItem configItem;

    public void setConfigItem(ConfigItem configItem) {
        this.configItem = configItem;
        // A null item clears the config but skips decryption and ad setup, so earlier appId,
        // apiKey and secretKey values stay.
        if (configItem == null) {
            return;
        }
        setBD();
        // An ad config of 0 leaves AdManager's current type untouched.
        if (configItem.getAdConfig()!=0) {
            AdManager.getInstance().setAdType(configItem.getAdConfig());
        }
    }

    public boolean isValidConfigItem() {
        return configItem != null;
    }

    public String getDiscountQQ(){
        if (configItem == null) {
            return "";
        }
        return configItem.getVipDiscountQQ();
    }

    public boolean getVipDisVisible() {
        if (configItem == null) {
            return false;
        }
        return configItem.isVipDisVisible();
    }

    public boolean getVipDisFreeVisible(){
        if (configItem == null) {
            return false;
        }
        return configItem.isVipDisFreeVisible();
    }

    public int getVipDisShowTime(){
        if (configItem == null) {
            return 0;
        }
        return configItem.getVipDisShowTime();
    }

    public String getVideoTutorialUrl(){
        if (configItem == null) {
            return "";
        }
        return configItem.getVideoTutorialUrl();
    }

    /**
     * With no config yet, the app behaves as if in audit mode.
     */
    public boolean isAuditMode(){
        if (configItem == null){
            return true;
        }
        return configItem.getAuditMode() == 1;
    }

    public boolean isBackToForeShow(){
        return configItem != null ? configItem.getBackToForeAd() != 0 : false;
    }

    /**
     * Needs a non-null configItem. The decrypted text must be JSON holding AppId, ApiKey and
     * SecretKey. Any failure (empty key, bad cipher text, a missing field) is only logged and can
     * leave the fields partly updated. The encrypted string is returned unchanged.
     */
    public String setBD() {
        String bdyyStr = configItem.getBdyyStr();
        try {
            String decrypt = DesCipher.decrypt(bdyyStr, getKey());
            JSONObject jsonObject = new JSONObject(decrypt);

            this.appId = jsonObject.getString("AppId");
            this.apiKey = jsonObject.getString("ApiKey");
            this.secretKey = jsonObject.getString("SecretKey");
        }catch (Exception e){
            e.printStackTrace();
        }
        return bdyyStr;
    }

    public String getAppId() {
        return appId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    /**
     * Builds an 8-character key from the account ID. IDs of up to 8 characters are parsed as a
     * long and zero-padded, so "123" gives "00000123"; longer IDs are cut, so "1234567890" gives
     * "12345678". A short non-numeric ID throws NumberFormatException, and a null ID gives "".
     */
    public String getKey(){
        if (AccountManager.getId() != null) {
            if (AccountManager.getId().length()<=8){
                return String.format("%08d",Long.parseLong(AccountManager.getId()));
            }else {
                return AccountManager.getId().substring(0, 8);
            }
        }
        return "";
    }


    public String getPaymentTypeConfigString(){
        return configItem == null ? null : configItem.getPaymentType();
    }

    /**
     * rechargeType 1, 2 and 3 map to the paid modes. Any other value, like a missing config, means
     * MODE_FREE.
     */
    public AppMode getAppMode(){
        if (configItem == null){
            return AppMode.MODE_FREE;
        }
        switch (configItem.getRechargeType()){
            case 1:
                return AppMode.MODE_VIP_AND_AD;
            case 2:
                return AppMode.MODE_ONLY_VIP;
            case 3:
                return AppMode.MODE_FREE_VIP_AND_AD;
        }
        return AppMode.MODE_FREE;
    }

    public String getWxDownloadUrl(){
        return configItem == null ? null : configItem.getWxDownloadUrl();
    }

    /**
     * True only when the mode is not free, the user is not VIP and audit mode is off. With no
     * config the mode is free, so this is false.
     */
    public boolean shouldVipCaseOtherMode(){
        return getAppMode() != AppMode.MODE_FREE && AccountManager.isVip() == false && !isAuditMode();
    }

    /**
     * Dub orders are hidden while the app is in audit mode.
     */
    public boolean isDubHidden() {
        return isAuditMode();
    }

    /** The server's config switch for real-time voice change in the floating panel. */
    public boolean isRealTimeOpen() {
        return configItem != null && configItem.realTime == 1;
    }

    public boolean isFreeUser() {
        return getAppMode() == AppMode.MODE_FREE;
    }

    /**
     * The key that ad events are encrypted with: the user's key, "" before the user info arrives.
     */
    public String getAppKey() {
        return getKey();
    }

    public String getWxAppId(){
        return configItem == null ? null : configItem.getWxAppId();
    }

    public boolean needPurchaseFailDialog(){
        return configItem == null ? false : configItem.getPurchaseFailDialog() == 1;
    }

    public enum AppMode{
        MODE_FREE,
        MODE_VIP_AND_AD,
        MODE_ONLY_VIP,
        MODE_FREE_VIP_AND_AD
    }

    public static boolean isEnglishLanguage(){
        // Compares the "en" tag with the language code of the system locale.
        return Locale.ENGLISH.toLanguageTag().equals(LanguageUtils.getSystemLanguage().getLanguage());
    }

    public static boolean isLanguageChanged() {
        boolean res = false;
        // The stored language is overwritten on every call, so it always tracks the current one.
        // The result is true only when a non-empty stored value differs from the current language.
        // On first run the stored value is "", so the call records the language and returns false.
        if (!CacheUtil.getDeviceInfo("lan").equals("") && !CacheUtil.getDeviceInfo("lan").equals(LanguageUtils.getSystemLanguage().getLanguage())) {
            CacheUtil.saveDeviceInfo("lan", LanguageUtils.getSystemLanguage().getLanguage());
            res = true;
        } else {
            CacheUtil.saveDeviceInfo("lan", LanguageUtils.getSystemLanguage().getLanguage());
        }
        return res;
    }
}
