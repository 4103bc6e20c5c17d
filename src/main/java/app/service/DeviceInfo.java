/*
 * Gathers device, app and environment facts for event reporting, mostly through static methods
 * that use the application instance. Identifiers are cached in public static fields; the client id
 * and OAID are also saved through CacheUtil under "sp_key_ci" and "sp_key_oaid". The OAID flow is
 * requestOaid, then onOaidReceived, which reads the oaid field, stores it and calls
 * reportActivation. reportActivation sends a one-time activation event. Other methods check for
 * root, emulator, hook frameworks, storage volumes, battery, brightness and cell location; many
 * catch exceptions and return fallback values.
 */
package app.service;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.LocalServerSocket;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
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

import java.io.File;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class DeviceInfo {
    /**
     * Holds the formatted MAC once it is found. Empty or null means it has not been looked up or
     * was unavailable, and getMacAddress tries again.
     */
    public static String macAddress = "";
    public static String oaid = "";
    /**
     * Starts as "" because getImei calls isEmpty on it, so it must never become null. getImei
     * stores "empty" when the system returns no id.
     */
    public static String imei = "";
    public static String clientId = "";
    public static Boolean oaidReported = false;
    /**
     * Kept only in memory, so it resets at each process start. Within a process it stops
     * reportActivation from sending twice.
     */
    public static Boolean activated = false;

    /**
     * Falls back to the generated client id when the system value is null, empty or sixteen zeros.
     * The result is therefore non-empty whenever getClientId's is.
     */
    public static String getAndroidId() {
        String androidId = android.provider.Settings.Secure.getString(BaseApplication.getInstance().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.isEmpty() || androidId.equals("0000000000000000")) {
            androidId = getClientId();
        }
        return androidId;
    }

    /**
     * Reads the package name through PackageManager. It returns "" when the lookup throws or the
     * name is null or empty.
     */
    public static String getPackageInfoName() {
        String pName = "";
        try {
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

    /**
     * Reads the channel that Walle wrote into the APK and defaults to "ceshi" when there is none.
     * For "toutiao" it asks HumeSDK for a sub-channel and keeps "toutiao" if HumeSDK returns null.
     * Nothing is cached, so each call reads again; buildEventJson calls this for every event.
     */
    public static String getChannel() {
        String channel = WalleChannelReader.getChannel(BaseApplication.getInstance());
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
     * Reads the stored id on every call and also overwrites the static field. On first use, or
     * when the stored value is empty, it makes a random UUID, hashes it with MD5 and stores the
     * hash. The id then stays the same for as long as the stored value survives.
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

    /**
     * Returns the cached value when set. Otherwise it reads the device id only if READ_PHONE_STATE
     * is granted (0 equals PackageManager.PERMISSION_GRANTED). A null id is cached as "empty", so
     * later calls return it without asking again. A thrown exception or missing permission returns
     * "" and leaves the cache empty, so the next call retries.
     */
    public static String getImei() {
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

    /**
     * From API 23 it reads the wlan0 interface through getWlanMacAddress; below that it asks
     * WifiManager. A null from either source is returned as null and stored, and the next call
     * looks it up again.
     */
    public static String getMacAddress() {
        if (!TextUtils.isEmpty(macAddress)) {
            return macAddress;
        }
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

    /**
     * Scans network interfaces and stops at the first one named wlan0, ignoring case. It returns
     * that interface's hardware address as hex pairs joined by colons. It returns null when that
     * interface has no hardware address, and "" when no interface matches or the scan throws.
     */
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
                    return null;
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : byte_mac) {
                    // %02X prints a byte as two upper-case hex digits, treating it as unsigned, so
                    // (byte)0xAB prints "AB", not a negative value.
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    // Removes the trailing colon. Six bytes give 6 × 3 − 1 = 17 characters.
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Throwable e) {
            return "";
        }
        return "";
    }

    /**
     * Returns the in-memory value or loads the stored one into the field. If the stored value is
     * also empty or null, the next call reads storage again.
     */
    public static String getOaid() {
        if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        }
        oaid = CacheUtil.getDeviceInfo("sp_key_oaid");
        return oaid;
    }

    /**
     * Maps the SIM's operator code to a short code. The three listed values give "1", "46001"
     * gives "2", "46003" gives "3", and anything else, including null, gives "4". buildEventJson
     * adds this after the APN type in the network field.
     */
    public static String getMobileOperatorCode() {

        TelephonyManager telephonyManager = (TelephonyManager) BaseApplication.getInstance().getSystemService("phone");
        String operaterCode = telephonyManager.getSimOperator();
        if (operaterCode != null) {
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

    /**
     * Returns the JVM's http.agent property, which can be null.
     */
    public static String getUserAgent() {
        String userAgent = System.getProperty("http.agent");

        return userAgent;
    }

    /**
     * Returns "" when the package lookup throws NameNotFoundException.
     */
    public static String getAppVersionName() {
        String versionName = "";
        try {
            PackageManager packageManager = BaseApplication.getInstance().getBaseContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(BaseApplication.getInstance().getBaseContext().getPackageName(), 16);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Synchronized so that two concurrent callers cannot both pass the activated check and send
     * twice. It needs a non-empty app key. It sends event 1001001 to both the event log with Umeng
     * and the ad endpoint, but only when CacheUtil.isChannelChanged is true; it then saves the
     * channel and sets activated. If that check is false, activated stays false and a later call
     * checks again.
     */
    public synchronized static void reportActivation() {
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
     * The oaid field must already hold the new value when this runs. This copies it into
     * AppConfig, stores it, and then tries activation.
     */
    public static void onOaidReceived() {
        AppConfig.getInstance().oaid = oaid;
        CacheUtil.saveDeviceInfo("sp_key_oaid", oaid);

        oaidReported = true;
        reportActivation();
    }

    /**
     * Holds the socket bound by tryBindSocket for the rest of the process. It is volatile so other
     * threads see it once it is set.
     */
    public static volatile LocalServerSocket lockSocket;

    /**
     * Describes one volume found by getStorageVolumes. isMounted compares state with "mounted", so
     * a null state counts as not mounted.
     */
    public static class StorageInfo {
        public StorageInfo(String path) {
            this.path = path;
        }

        public String path;
        public String state;
        public boolean removable;

        public boolean isMounted() {
            return "mounted".equals(state);
        }

        @Override
        public String toString() {
            return "StorageInfo [path=" + path + ", state=" + state + ", isRemoveable="
                    + removable + "]";
        }
    }

    /**
     * networkId holds the LAC or the CDMA network id, and baseStationId holds the cell id or the
     * CDMA base station id. Both stay 0 when no location was read.
     */
    public static class CellInfo {
        public int networkId;
        public int baseStationId;

        public CellInfo() {

        }

        public CellInfo(String mcc, String mnc, int networkId, int baseStationId) {
            this.networkId = networkId;
            this.baseStationId = baseStationId;
        }
    }


    /**
     * Reads the hidden ro.kernel.qemu property through reflection and reports false only when the
     * value is not "1". The flag starts as true, so any reflection failure gives true.
     */
    public static boolean isEmulator() {
        boolean isEmulator = true;
        try {
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            Method method = SystemProperties.getMethod("get", String.class);
            isEmulator = "1".equals(method.invoke(null, "ro.kernel.qemu").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isEmulator;
    }

    /**
     * Checks a fixed list of su locations and returns true at the first one that exists.
     */
    public static boolean hasSuBinary() {
        final String[] paths = { "/sbin/su",
                "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su",
                "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su" };
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 only when ro.secure reads exactly "0". A reflection failure, a null or any other
     * value gives 1.
     */
    public static int getRoSecure() {
        String secure = null;
        try {
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            Method method = SystemProperties.getMethod("get", String.class);
            Object obj = method.invoke(null, "ro.secure");
            if (obj != null) {
                secure = (String) obj;
            }
        } catch (Exception e) {
        }

        if (secure != null && "0".equals(secure)) {
            return 0;
        }

        return 1;
    }

    /**
     * The property check runs first; when it returns 0 the file checks are skipped.
     */
    public static boolean isDeviceRooted() {
        return getRoSecure() == 0 ||
               hasSuBinary();
    }

    /**
     * Below API 23 permissions are granted at install time, so it returns true without checking.
     */
    public static boolean hasPermission(Context context, String permission) {

        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }

        if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Throws and catches an exception only to capture the current call stack. It then returns true
     * if any frame's class name contains XposedBridge, which happens when that layer sits on the
     * call chain.
     */
    public static boolean isXposedInstalled() {
        try {
            throw new Exception("gg");
        } catch (Exception e) {
            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                if (stackTraceElement.getClassName().contains("de.robv.android.xposed.XposedBridge")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keeps volumes whose path exists, is a writable directory and is mounted, in their input
     * order. An empty input gives an empty list.
     */
    public static List<StorageInfo> filterWritableMounted(List<StorageInfo> lsStorageInfos) {
        ArrayList<StorageInfo> ret = new ArrayList<>();
        for (StorageInfo storageInfo : lsStorageInfos) {
            File dir = new File(storageInfo.path);
            if (!dir.exists() || !dir.isDirectory() || !dir.canWrite() || !storageInfo.isMounted()) {
                continue;
            }
            ret.add(storageInfo);
        }
        return ret;
    }

    /**
     * Calls hidden StorageManager and StorageVolume methods through reflection. The first failure
     * ends the loop, so the list holds the volumes read before it, possibly none.
     */
    public static List<StorageInfo> getStorageVolumes(Context context) {
        ArrayList<StorageInfo> ret = new ArrayList<StorageInfo>();
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            Method getList = StorageManager.class.getMethod("getVolumeList");
            Object[] lsStorageVolume = (Object[]) getList.invoke(sm);
            if (lsStorageVolume != null) {
                for (Object storageVolume : lsStorageVolume) {
                    Class<?> StorageVolume = storageVolume.getClass();
                    Method getPath = StorageVolume.getMethod("getPath");
                    StorageInfo info = new StorageInfo((String) getPath.invoke(storageVolume));
                    Method getState = StorageManager.class.getMethod("getVolumeState", String.class);
                    String state = (String) getState.invoke(sm, info.path);
                    info.state = state;
                    Method isRemoveable = StorageVolume.getMethod("isRemovable");
                    boolean removable = (boolean) isRemoveable.invoke(storageVolume);
                    info.removable = removable;
                    ret.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ret.trimToSize();

        return ret;
    }


    /**
     * Returns the newest lastModified time in milliseconds of path + suffix across the writable
     * mounted volumes, or 0 when none exists. For example, times 100 and 250 on two volumes give
     * 250.
     */
    public static long getLatestModified(Context context, String suffix) {
        long latest = 0;
        List<StorageInfo> lsStorageInfo = getStorageVolumes(context);
        List<StorageInfo> filtered = filterWritableMounted(lsStorageInfo);

        for (StorageInfo storageInfo : filtered) {
            File weChat = new File(storageInfo.path + suffix);
            if (weChat.exists() &&
                    latest < weChat.lastModified()) {
                latest = weChat.lastModified();
            }
        }
        return latest;
    }

    /**
     * Returns -1 without storage permission. Otherwise it returns a modification time in
     * milliseconds from getLatestModified, not a byte count.
     */
    public static long getQqCacheSize(Context c) {
        if (hasPermission(c, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == false) {
            return -1;
        }
        return getLatestModified(c, "/Android/data/com.tencent.mobileqq/files");
    }

    /**
     * Same rules as getQqCacheSize, with a different suffix: -1 without permission, else the
     * latest modification time or 0.
     */
    public static long getWeChatCacheSize(Context c) {
        if (hasPermission(c, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == false) {
            return -1;
        }
        return getLatestModified(c, "/Android/data/com.tencent.mm/MicroMsg");
    }

    /**
     * Same rules again, with its own suffix.
     */
    public static long getExternalCacheSize(Context c) {
        if (hasPermission(c, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == false) {
            return -1;
        }
        return getLatestModified(c, "/Android/data/com.eg.android.AlipayGphone/cache");
    }

    /**
     * Binds a LocalServerSocket under the given name and keeps it in lockSocket. It returns false
     * when a socket is already held or the bind succeeds. It returns true only when the bind
     * throws, for example because the name is already bound. After a failed bind lockSocket stays
     * null, so each later call tries again.
     */
    public static boolean tryBindSocket(String name) {
        if (lockSocket != null) {
            return false;
        }
        try {
            lockSocket = new LocalServerSocket(name);
            return false;
        } catch (Exception ex) {
        }

        return true;
    }

    /**
     * Registering a null receiver returns the sticky battery broadcast without leaving a receiver
     * registered. Any non-zero plugged value counts as charging, including -1 when the extra is
     * missing.
     */
    public static boolean isCharging(Context c) {
        Intent batteryStatus = c.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        return plugged != 0;
    }

    /**
     * Returns the battery capacity property from BatteryManager, or -1 if the service call throws.
     */
    public static int getBatteryCapacity(Context c) {
        int ret = -1;
        try {
            BatteryManager bm = (BatteryManager) c.getSystemService(Context.BATTERY_SERVICE);
            ret = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } catch (Exception ex) {

        }
        return ret;
    }

    /**
     * Returns the system brightness setting, or -1 when the setting is not found.
     */
    public static int getScreenBrightness(Context c) {
        int ret = -1;
        try {
            ret = Settings.System.getInt(c.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException ex) {

        }
        return ret;
    }

    public static boolean hasStoragePermission(Context ctx) {
        return hasPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean hasLocationPermission(Context ctx) {
        return hasPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Treats any SIM state other than absent or unknown as present, locked states included.
     */
    public static boolean hasSimCard(Context ctx) {
        TelephonyManager telephonyManager = (TelephonyManager)
                ctx.getSystemService(Context.TELEPHONY_SERVICE);

        int simState = telephonyManager.getSimState();
        boolean ret = true;
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
            case TelephonyManager.SIM_STATE_UNKNOWN:
                ret = false;
                break;
        }
        return ret;
    }

    /**
     * Returns an all-zero CellInfo unless location permission is granted, a SIM is present and a
     * cell location is available. The operator string splits into the first three characters and
     * the rest; for example, "12345" gives "123" and "45".
     */
    public static CellInfo getCellInfo(Context ctx) {
        CellInfo ret = new CellInfo();

        if (hasLocationPermission(ctx) == false)
            return ret;
        if (hasSimCard(ctx) == false)
            return ret;

        try {
            TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            CellLocation cellLocation = telephonyManager.getCellLocation();
            if (cellLocation != null) {
                String networkOperator = telephonyManager.getNetworkOperator();
                String mcc = "";
                String mnc = "";
                if (networkOperator.length() >= 3) {
                    mcc = networkOperator.substring(0, 3);
                }
                if (networkOperator.length() > 3) {
                    mnc = networkOperator.substring(3);
                }

                int baseStationId = 0;
                int networkId = 0;

                // CDMA phones read the CDMA ids. Every other phone type is cast to
                // GsmCellLocation, and if that cast fails the exception is caught and the zero
                // result is returned.
                if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                    CdmaCellLocation location = (CdmaCellLocation)cellLocation;
                    baseStationId = location.getBaseStationId();
                    networkId = location.getNetworkId();

                } else {
                    GsmCellLocation location = (GsmCellLocation)cellLocation;
                    networkId = location.getLac();
                    baseStationId = location.getCid();
                }

                ret = new CellInfo(mcc, mnc, networkId, baseStationId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
}
