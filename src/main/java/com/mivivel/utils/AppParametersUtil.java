/*
 * Supplies device and app identifiers for the reports: version, package, channel, OAID, MAC, a
 * persisted client UUID, an operator code and more. Three static fields cache values: MAC once a
 * non-empty value is found, OAID from the asynchronous SDK callback or from preferences, and
 * LOCAL_UUID, which is reloaded on each getUUID call. saveOAID should run early, since its result
 * arrives only in a callback and getOAID otherwise falls back to the stored value. Several getters
 * catch failures and return an empty string instead of throwing.
 */
package com.mivivel.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.app.lib.helper.utils.MD5Utils;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bytedance.hume.readapk.HumeSDK;
import com.meituan.android.walle.WalleChannelReader;
import com.mivivel.base.BaseApplication;
import lib.core.config.store.AppConfig;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class AppParametersUtil {
    /**
     * Overwritten from preferences on every getUUID call, so reading it directly may return a
     * value that getUUID has not yet loaded.
     */
    public static String LOCAL_UUID = "";
    public static String MAC = "";
    /**
     * Empty until saveOAID's callback or getOAID's preference read fills it.
     */
    public static String OAID = "";

    /**
     * 获取App版本号，如1.0.1
     */
    public static String getVersionName() {
        String versionName = "";
        try {
            PackageManager pm = BaseApplication.getInstance().getBaseContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(BaseApplication.getInstance().getBaseContext().getPackageName(), 16);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns "" when the package is not found; pi.versionName itself may also be null.
        return versionName;
    }

    /**
     * 获取IMEI
     */
    public static String getIMEI() {
        String IMEI = "";
        try {
            TelephonyManager tm = (TelephonyManager) BaseApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            // Any Throwable, such as a missing phone-state permission, is swallowed, and the
            // method returns "".
            String s = tm.getDeviceId();
            if (s != null) {
                IMEI = s;
            }
        } catch (Throwable ignored) {

        }
        return IMEI;
    }

    /**
     * 获取应用ID值，如com.example.app
     */
    public static String getBundleID() {
        String packageName = BaseApplication.getInstance().getBaseContext().getPackageName();
        return packageName;
    }

    /**
     * 获取系统版本，如3.6.3
     */
    public static String getSDKIncremental() {
        // Returns the release string, such as "9", not a numeric API level.
        String incremental = android.os.Build.VERSION.RELEASE;
        return incremental;
    }

    /**
     * 获取系统版本号，如19
     */
    public static int getSDKVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * 获取设备型号，如xxx
     */
    public static String getSystemModel() {
        String model = Build.MODEL;
        return model;
    }

    /**
     * 获取渠道
     */
    public static String getChannel() {
        // A null channel becomes "test", so later code can call equals without a null check.
        String channel = WalleChannelReader.getChannel(BaseApplication.getInstance());
        if (channel == null) {
            channel = "test";
        }
        Log.i("CHANNEL", "CHANNEL: " + channel);
        // Only this one channel value is refined through HumeSDK. If HumeSDK returns null, the
        // original channel is kept.
        if (channel.equals("toutiao")) {
            String ttpath = HumeSDK.getChannel(BaseApplication.getInstance().getBaseContext());
            if (ttpath != null) {
                channel = ttpath;
            }
            Log.i("CHANNEL", "头条分包 CHANNEL: " + channel);
        }
        return channel;
    }

    /**
     * 获取唯一标识，如xxx
     */
    public static String getAndroidId() {
        // The value is read through Settings.System using the ANDROID_ID key and may be null.
        String androidID = Settings.System.getString(BaseApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidID;
    }

    /**
     * 获取OAID
     */
    public static void saveOAID() {
        // Asynchronous: the OAID is stored only when the callback delivers a non-null supplier.
        // Until then, getOAID returns whatever an earlier run persisted.
        MdidSdkHelper.InitSdk(BaseApplication.getInstance(), true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier _supplier) {
                if (_supplier != null) {
                    AppParametersUtil.OAID = _supplier.getOAID();
                    Log.i("OAID", String.valueOf(OAID));
                    // Persisting the value lets later launches report an OAID before the SDK
                    // answers.
                    PreferencesUtil.setDeviceInfo("sp_key_oaid", OAID);
                }
            }
        });
    }

    public static String getOAID() {
        if (!TextUtils.isEmpty(OAID)) {
            return OAID;
        }

        // An empty preference value is not treated as cached, so each call reads preferences again
        // until a non-empty OAID exists.
        OAID = PreferencesUtil.getDeviceInfo("sp_key_oaid");
        return OAID;
    }

    /**
     * 获取mac地址
     */
    public static String getMacAddress() {
        // A non-empty MAC is cached for the rest of the process. An empty or null value is looked
        // up again on the next call.
        if (!TextUtils.isEmpty(MAC)) {
            return MAC;
        }

        // From API 23 on, the address comes from enumerating network interfaces instead of
        // WifiInfo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MAC = getMacAddressNew();
            return MAC;
        }

        String mac = "";
        try {
            WifiManager wifi = (WifiManager) BaseApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) return "";
            WifiInfo info = wifi.getConnectionInfo();
            MAC = info != null ? info.getMacAddress() : "";
            mac = MAC;
        } catch (Throwable ignored) {

        }
        // Returns "" without touching MAC when no WifiManager is available or the lookup throws.
        return mac;
    }

    /**
     * Scans for an interface named wlan0, ignoring case. It returns null if wlan0 has no hardware
     * address, and "" if wlan0 is absent or enumeration throws.
     */
    public static String getMacAddressNew() {
        String macSerial = "";
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : all) {
                if (!networkInterface.getName().equalsIgnoreCase("wlan0"))
                    continue;

                byte[] macBytes = networkInterface.getHardwareAddress();
                if (macBytes == null) {
                    return null;
                } else {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two uppercase hex digits plus a colon. The trailing
                        // colon is then removed, so six bytes give "AA:BB:CC:DD:EE:FF".
                        sb.append(String.format("%02X:", b));
                    }
                    if (sb.length() > 0) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    macSerial = sb.toString();
                    break;
                }
            }
        } catch (Throwable ignored) {
        }
        return macSerial;
    }

    /**
     * 获取设备UUID（基于androidID生成，为空时随机生成）
     **/
    public static String getUUID() {
        // Preferences win. A new ID is generated only when none has been stored.
        LOCAL_UUID = PreferencesUtil.getDeviceInfo("sp_key_udid");
        if (TextUtils.isEmpty(LOCAL_UUID)) {
            String ID = AppConfig.getInstance().androidId;
            // With an androidId the ID is its MD5, so it is the same whenever that androidId is
            // the same. Without one, the MD5 of a random UUID is stored and reused afterwards.
            if (ID == null || ID.isEmpty()) {
                LOCAL_UUID = MD5Utils.md5(UUID.randomUUID().toString());
            } else {
                String androidID = MD5Utils.md5(ID);
                LOCAL_UUID = androidID;
            }
            PreferencesUtil.setDeviceInfo("sp_key_udid", LOCAL_UUID);
        }
        return LOCAL_UUID;
    }

    /**
     * 应用外部包名
     **/
    public static String getAppPackageName() {
        String packageName = "";

        try {
            // Any exception or empty name yields "".
            packageName = BaseApplication.getInstance().getPackageManager().getPackageInfo(BaseApplication.getInstance().getPackageName(), 0).packageName;

            if (packageName == null || packageName.length() <= 0) {
                packageName = "";
            }
        } catch (Exception ignored) {
        }

        return packageName;
    }

    public static String getUserAgent() {
        // Returns the http.agent system property, which may be null.
        return System.getProperty("http.agent");
    }

    /**
     * 服务供应商
     */
    public static String getOperator() {
        TelephonyManager tel = (TelephonyManager) BaseApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator returns the MCC+MNC string. Only the listed codes map to "1", "2" or "3";
        // anything else, including an empty string with no SIM, gives "4".
        String IMSI = tel.getSimOperator();
        if (IMSI != null) {
            if (IMSI.equals("46000") || IMSI.equals("46002") || IMSI.equals("46007")) {
                //中国移动
                return "1";
            } else if (IMSI.equals("46001")) {
                //中国联通
                return "2";
            } else if (IMSI.equals("46003")) {
                //中国电信
                return "3";
            }
        }

        return "4";
    }

    public static String getPId() {
        return "1";
    }

    public static String getSng() {
        return "SIGN_KEY_PLACEHOLDER";
    }
}
