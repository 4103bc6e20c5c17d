package app.service;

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

import androidx.core.content.ContextCompat;

import com.app.lib.helper.utils.MD5Utils;
import com.bytedance.hume.readapk.HumeSDK;
import com.meituan.android.walle.WalleChannelReader;
import com.mivivel.base.BaseApplication;
import com.mivivel.data.ConfigInfo;
import com.mivivel.utils.OaidUtils;

import lib.core.config.store.AppConfig;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Static device identifiers cached for the process lifetime. Only clientId and oaid are also
 * persisted in the cache.
 */
public class DeviceInfo {
    public static String macAddress = "";
    public static String oaid = "";
    public static String imei = "";
    public static String clientId = "";
    public static Boolean oaidReported = false;
    public static Boolean activated = false;

    public static String getAndroidId() {
        String androidId = android.provider.Settings.Secure.getString(BaseApplication.getInstance().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // When the system value is missing or all zeros, the generated client id stands in, so the
        // result is never empty.
        if (androidId == null || androidId.isEmpty() || androidId.equals("0000000000000000")) {
            androidId = getClientId();
        }
        return androidId;
    }

    public static String getPackageInfoName() {
        String pName = "";
        try {
            // Any failure yields an empty string instead of an exception.
            PackageInfo pi = BaseApplication.getInstance().getPackageManager().getPackageInfo(BaseApplication.getInstance().getPackageName(), 0);
            pName = pi.packageName;
            if (pName != null && pName.length() > 0) {
                return pName;
            }
            return "";
        } catch (Exception e) {
        }
        return pName;
    }

    public static String getPackageName2() {
        return BaseApplication.getInstance().getBaseContext().getPackageName();
    }

    public static String getChannel() {
        String channel = WalleChannelReader.getChannel(BaseApplication.getInstance());
        // With no channel in the APK, "ceshi" is used. A "toutiao" channel is replaced by its
        // sub-channel when one is found.
        if (channel == null) {
            channel = "ceshi";
        }
        Log.i("CHANNEL", "CHANNEL: " + channel);

        if (channel.equals("toutiao")) {
            String cna = HumeSDK.getChannel(BaseApplication.getInstance().getBaseContext());
            if (cna != null)
                channel = cna;

            Log.i("CHANNEL", "头条分包 CHANNEL: " + channel);
        }
        return channel;
    }

    /**
     * Created once as the MD5 of a random UUID and stored, so it stays stable until the app's
     * storage is cleared.
     */
    public static String getClientId() {
        clientId = CacheUtil.getDeviceInfo("sp_key_ci");
        if (TextUtils.isEmpty(clientId)) {
            String deviceId = UUID.randomUUID().toString();
            clientId = MD5Utils.md5(deviceId);
            CacheUtil.saveDeviceInfo("sp_key_ci", clientId);
        }
        return clientId;
    }

    public static String getImei() {
        // A null device id is cached as "empty", so later calls skip the lookup. Exceptions and a
        // missing permission return "" without caching.
        if (!imei.isEmpty()) {
            return imei;
        } else if (ContextCompat.checkSelfPermission(BaseApplication.getInstance(), "android.permission.READ_PHONE_STATE") == 0) {
            try {
                Log.e("TAG", "getIMEI: 1");
                TelephonyManager tm = (TelephonyManager) BaseApplication.getInstance().getSystemService("phone");
                String result = tm.getDeviceId();
                if (null == result) {
                    result = "empty";
                }
                imei = result;
                Log.e("TAG", "result: " + result);
                return imei;
            } catch (Throwable e) {
                return "";
            }
        } else {
            return "";
        }
    }

    public static String getMacAddress() {
        if (!TextUtils.isEmpty(macAddress)) {
            return macAddress;
        }
        // From API 23 the address is read from the wlan0 interface rather than WifiManager.
        if (Build.VERSION.SDK_INT >= 23) {
            // Build.VERSION_CODES.M
            macAddress = getWlanMacAddress();
        } else {
            try {
                WifiManager wifi = (WifiManager) BaseApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifi == null) {
                    return "";
                }
                WifiInfo winfo = wifi.getConnectionInfo();
                macAddress = winfo != null ? winfo.getMacAddress() : "";
            } catch (Throwable e) {
                return "";
            }
        }
        return macAddress;
    }

    public static String getWlanMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                String name = intf.getName();

                if (!name.equalsIgnoreCase("wlan0")) {
                    continue;
                }

                byte[] byte_mac = intf.getHardwareAddress();
                if (byte_mac == null) {
                    // Returns null here, while the other failure paths return "". Callers must
                    // handle both.
                    return null;
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : byte_mac) {
                    // Formats each byte as two uppercase hex digits followed by a colon. The
                    // trailing colon is removed below, giving for example "AA:BB:CC:DD:EE:FF".
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Throwable e) {
            return "";
        }
        return "";
    }

    public static String getOaid() {
        if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        }
        // Falls back to the value persisted by onOaidReceived. Until that has happened, this
        // returns whatever the cache holds for the key.
        oaid = CacheUtil.getDeviceInfo("sp_key_oaid");
        return oaid;
    }

    public static String getMobileOperatorCode() {

        TelephonyManager telephonyManager = (TelephonyManager) BaseApplication.getInstance().getSystemService("phone");
        String operaterCode = telephonyManager.getSimOperator();
        if (operaterCode != null) {
            // Unknown or missing operator codes map to "4".
            if (operaterCode.equals("46000") || operaterCode.equals("46002") || operaterCode.equals("46007")) {
                //移动
                return "1";
            } else if (operaterCode.equals("46001")) {
                //联通
                return "2";
            } else if (operaterCode.equals("46003")) {
                //电信
                return "3";
            }
        }
        return "4";
    }

    public static String getPlatformCode() {
        return "1";
    }

    public static String getOsVersionName() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static String getSecretKey() {
        return "YOUR_SECRET_KEY";
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public static String getUserAgent() {
        String userAgent = System.getProperty("http.agent");

        return userAgent;
    }

    public static String getAppVersionName() {
        String versionName = "";
        try {
            PackageManager packageManager = BaseApplication.getInstance().getBaseContext().getPackageManager();
            // The second argument is the numeric flag 16 passed to getPackageInfo. Only
            // versionName is read from the result.
            PackageInfo packageInfo = packageManager.getPackageInfo(BaseApplication.getInstance().getBaseContext().getPackageName(), 16);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Synchronized so that concurrent callers, such as the OAID callback and startup, cannot
     * report activation twice. The activated flag and the stored first-launch mark both guard
     * repeats.
     */
    public synchronized static void reportActivation() {
        // Activation waits until the session app key is set, because reportAdEvent encrypts with
        // that key.
        if (!activated && !ConfigInfo.getInstance().getAppKey().isEmpty()) {

            Boolean isFirst = CacheUtil.isChannelChanged();
            //新用户激活
            if (isFirst) {
                Log.e("OaidUtils", "上报激活，oaid：" + oaid);
                EventReporter.reportEventWithUmeng("1001001", "新用户激活");

                EventReporter.reportAdEvent("1001001", "新用户激活", null);
                CacheUtil.saveChannel();
                activated = true;
            }
        }
    }

    public static void requestOaid() {
        OaidUtils.instantGetOaid();
    }
    /**
     * The oaid field must already be set when this runs. It is pushed to ClientInfo and persisted
     * before activation is attempted.
     */
    public static void onOaidReceived() {
        AppConfig.getInstance().oaid = oaid;
        CacheUtil.saveDeviceInfo("sp_key_oaid", oaid);

        oaidReported = true;
        reportActivation();
    }
}
