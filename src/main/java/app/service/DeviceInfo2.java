package app.service;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.LocalServerSocket;
import android.os.BatteryManager;
import android.os.Build;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfo2 {
    public static volatile LocalServerSocket lockSocket;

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

    public static boolean isDeviceRooted() {
        return getRoSecure() == 0 ||
               hasSuBinary();
    }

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

    public static long getQqCacheSize(Context c) {
        if (hasPermission(c, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == false) {
            return -1;
        }
        return getLatestModified(c, "/Android/data/com.tencent.mobileqq/files");
    }

    public static long getWeChatCacheSize(Context c) {
        if (hasPermission(c, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == false) {
            return -1;
        }
        return getLatestModified(c, "/Android/data/com.tencent.mm/MicroMsg");
    }

    public static long getExternalCacheSize(Context c) {
        if (hasPermission(c, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == false) {
            return -1;
        }
        return getLatestModified(c, "/Android/data/com.eg.android.AlipayGphone/cache");
    }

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

    public static boolean isCharging(Context c) {
        Intent batteryStatus = c.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        return plugged != 0;
    }

    public static int getBatteryCapacity(Context c) {
        int ret = -1;
        try {
            BatteryManager bm = (BatteryManager) c.getSystemService(Context.BATTERY_SERVICE);
            ret = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } catch (Exception ex) {

        }
        return ret;
    }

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
