/*
 * A lazily created singleton, synchronized on the class. Its private constructor reads the fixed
 * app and device values once. Each getInstance() call overwrites imei, oaid and networkType on the
 * shared object before returning it. getSign() is a separate static helper that hashes the first
 * signing certificate.
 */
package lib.core.config.store;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.mivivel.base.BaseApplication;
import com.mivivel.net.NetWork;

import java.security.MessageDigest;

import app.service.DeviceInfo;

/**
 * The device parameters sent with every request (the "query" map) and every event, read from
 * DeviceInfo; the ids that can appear later (IMEI after the permission, OAID) and the network
 * type are read again on each getInstance().
 */
public class AppConfig {

    private static AppConfig instance;

    public String appVersion;
    public String bundleId;
    public String imei;
    public String oaid;
    public String mac;
    public String androidId;
    public String cellId;
    public String sysVersion;
    public String model;
    public String productId;
    public int networkType;
    public String channel;
    public String sngId;

    /**
     * The refresh changes the one shared instance in place. A caller holding an earlier reference
     * sees the new ids only after some later getInstance() call.
     */
    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        instance.imei = DeviceInfo.getImei();
        instance.oaid = DeviceInfo.getOaid();
        instance.networkType = NetWork.getAPNType();
        return instance;
    }

    private AppConfig() {
        appVersion = DeviceInfo.getAppVersionName();
        bundleId = DeviceInfo.getPackageName2();
        mac = DeviceInfo.getMacAddress();
        androidId = DeviceInfo.getAndroidId();
        DeviceInfo.CellInfo cell = DeviceInfo.getCellInfo(BaseApplication.getInstance());
        // cellId is empty when getCellInfo returns null. Otherwise it holds the base-station id as
        // decimal text.
        cellId = cell == null ? "" : String.valueOf(cell.baseStationId);
        sysVersion = DeviceInfo.getOsVersionName();
        model = DeviceInfo.getDeviceModel();
        productId = DeviceInfo.getPlatformCode();
        channel = DeviceInfo.getChannel();
        sngId = DeviceInfo.getClientId();
    }

    /**
     * SHA1 of the app's signing certificate, as colon-separated hex; "" when there is none.
     */
    public static String getSign() {
        try {
            BaseApplication app = BaseApplication.getInstance();
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            // Only the first certificate is hashed when several are present.
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two upper-case hex digits, with a colon before every byte but
                // the first. For example, bytes 0x0A and 0xFF give 0A:FF.
                sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, such as the package lookup or the digest, also gives the empty string.
            return "";
        }
    }
}
