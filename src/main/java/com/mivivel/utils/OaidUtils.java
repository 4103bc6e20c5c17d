/*
 * Obtains the device's OAID through the identifier SDK loaded from a native library and passes the
 * result string to an OaidCallback. getOaid first tries to register a PEM certificate bundled in
 * assets. getCertInfo checks that certificate for parsing and dates. If the asset certificate
 * fails, getOaid downloads one into the directory from getCertBasePath and registers that instead.
 * getDeviceIds then starts the SDK, and its outcome reaches onSupport either from the SDK listener
 * or directly on an error code. The isCertInit and reason fields carry state between these steps,
 * and errors reach the callback as texts beginning with "ERROR:" through the same argument as the
 * OAID.
 */
package com.mivivel.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.mivivel.base.BaseApplication;

import app.service.DeviceInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

public class OaidUtils implements IIdentifierListener {

    public final static String TAG = "OaidUtils";

    /**
     * 获取证书url前缀
     */
    public final static String DOWN_CERT_URL = "https://cdn.example/oaid_cert/";

    /**
     * Compared with the SDK's own version code in the constructor; a mismatch only logs a warning
     * and does not stop initialisation.
     */
    public final static int HELPER_VERSION_CODE = 20211214;

    // 证书文件名，维护在assets路径
    public final static String ASSET_FILE_NAME_CERT = BaseApplication.getInstance().getApplicationContext().getPackageName() + ".cert.pem";

    /**
     * Set only from the result of InitCert; once true, getOaid skips certificate loading on this
     * instance and goes straight to getDeviceIds.
     */
    private boolean isCertInit = false;
    /**
     * Text that onSupport sends when the supplier is not supported; getDeviceIds overwrites it
     * with the specific message for the error code it receives.
     */
    private String reason = "ERROR:supplier not support";
    public boolean isSDKLogOn = true;

    /**
     * onSupport checks this for null and then only logs instead of reporting a result.
     */
    private final OaidCallback appIdsUpdater;

    /**
     * 初始化获取oaid setting
     */
    public OaidUtils(OaidCallback updater) {
        try {
            // Loads the native part of the identifier SDK before any MdidSdkHelper call is made.
            System.loadLibrary("msaoaidsec");
            if (MdidSdkHelper.SDK_VERSION_CODE != HELPER_VERSION_CODE) {
                Log.w(TAG, "SDK version not match.");
            }
        } catch (Exception e) {
        }
        appIdsUpdater = updater;
    }

    /**
     * Starts the SDK with this object as its listener and branches on the returned code. For error
     * codes it records a reason and calls onSupport itself with a fresh IdSupplierImpl. For the
     * delayed code it returns and waits for the SDK to call onSupport. For the OK code or an
     * unknown code it only logs.
     */
    public void getDeviceIds(Context context) {
        try {
            // Catching Error here covers linkage failures of the native SDK, which are printed
            // instead of crashing the caller.
            MdidSdkHelper.setGlobalTimeout(5000L);
        } catch (Error e) {
            e.printStackTrace();
        }
        // Stays 0 if InitSdk throws, which falls into the unknown-code branch, where only a
        // warning is logged and no result is reported.
        int code = 0;
        try {
            code = MdidSdkHelper.InitSdk(context, isSDKLogOn, this);
        } catch (Error e) {
            e.printStackTrace();
        }
        // Handed to onSupport on each error branch, so the callback gets the recorded reason
        // whenever this supplier reports itself unsupported.
        IdSupplierImpl _supplier = new IdSupplierImpl();
        if (code == 1008616) {
            Log.w(TAG, "cert not init or check not pass");
            reason = "ERROR:cert not init or check not pass";
            onSupport(_supplier);
            return;
        }
        else if (code == 1008612) {
            Log.w(TAG, "device not supported");
            reason = "ERROR:device not supported";
            onSupport(_supplier);
            return;
        } else if (code == 1008613) {
            Log.w(TAG, "failed to load config file");
            reason = "ERROR:failed to load config file";
            onSupport(_supplier);
            return;
        } else if (code == 1008611) {
            Log.w(TAG, "manufacturer not supported");
            reason = "ERROR:manufacturer not supported";
            onSupport(_supplier);
            return;
        } else if (code == 1008614) {
            // The SDK delivers the result later through onSupport, so no reason is set on this
            // branch.
            Log.i(TAG, "result delay (async)");
            return;
        }
        else if (code == 1008615) {
            Log.w(TAG, "sdk call error");
            reason = "ERROR:sdk call error";
            onSupport(_supplier);
            return;
        } else if (code == 1008610) {
            Log.i(TAG, "result ok (sync)");
        } else {
            Log.w(TAG, "getDeviceIds: unknown code: " + code);
        }
    }

    /**
     * Builds a one-off instance whose callback stores the result in DeviceInfo.oaid, replaces an
     * empty result with a fixed error text and then notifies DeviceInfo.
     */
    public static void instantGetOaid() {
        OaidUtils oaidGetter = new OaidUtils(oaid -> {
            DeviceInfo.oaid = oaid;
            Log.e(TAG, "getOaid: " + oaid );
            if(TextUtils.isEmpty(DeviceInfo.oaid)){
                DeviceInfo.oaid = "ERROR:get oaid empty";
            }
            DeviceInfo.onOaidReceived();
        });
        oaidGetter.getOaid(BaseApplication.getInstance().getApplicationContext());
    }

    /**
     * 优先使用assets中的证书，证书无效或初始化失败时下载证书，再获取设备标识。
     */
    public void getOaid(final Context context) {
        // Certificate setup runs only while InitCert has not yet succeeded on this instance; later
        // calls go straight to getDeviceIds.
        if(!isCertInit){
            // Used only when the asset certificate is unusable: the downloaded file is checked for
            // validity, registered with InitCert, and getDeviceIds runs afterwards whatever
            // InitCert returned.
            final DownloadCallback callback = new DownloadCallback() {
                @Override
                public void onError() {
                    appIdsUpdater.onOaidResult("ERROR:download cert error");
                }

                @Override
                public void onSuccess(String path) {
                    String certStr =  loadPemFromLocalFile(context, path);
                    if(!getCertInfo(certStr)){
                        appIdsUpdater.onOaidResult("ERROR:net cert invalid");
                    }
                    else {
                        try {
                            Log.e(TAG, "初始化SDK: ");
                            isCertInit = MdidSdkHelper.InitCert(context, loadPemFromLocalFile(context, path));
                        } catch (Error e) {
                            e.printStackTrace();
                        }
                        getDeviceIds(context);
                    }
                }
            };

            // Example: an asset certificate that parses but has expired makes getCertInfo return
            // false, so the else branch starts a download and returns, and the download callback
            // continues the flow asynchronously.
            if(getCertInfo(loadPemFromAssetFile(context, ASSET_FILE_NAME_CERT))){
                try {
                    isCertInit = MdidSdkHelper.InitCert(context, loadPemFromAssetFile(context, ASSET_FILE_NAME_CERT));
                } catch (Error e) {
                    e.printStackTrace();
                }
                // A certificate can pass the date check yet still be rejected by InitCert, which
                // also leads to the download.
                if(!isCertInit){
                    downloadFile(context, getCertUrl(), callback);
                    return;
                }
            }
            else {
                downloadFile(context, getCertUrl(), callback);
                return;
            }
        }
        getDeviceIds(context);
    }

    /**
     * The downloaded certificate therefore has the same file name as the bundled asset.
     */
    public String getCertUrl(){
        return DOWN_CERT_URL + ASSET_FILE_NAME_CERT;
    }

    /**
     * 下载文件
     */
    public static void downloadFile(Context context, String requestUrl, DownloadCallback callback) {
        // An empty URL is reported as a download error without sending a request.
        if(TextUtils.isEmpty(requestUrl)){
            callback.onError();
            return;
        }
        // The substring starts at the last slash, so for a URL ending in "/app.cert.pem" filename
        // is "/app.cert.pem", slash included.
        String filename = requestUrl.substring(requestUrl.lastIndexOf("/"));
        String basePath = getCertBasePath(context);
        File file = new File(basePath + filename);
        // An older copy is removed before the download writes the file again.
        if(file.exists())
            file.delete();
        // The download runs asynchronously and is tagged with the context. FileCallback saves the
        // body under basePath and filename, then onSuccess passes its absolute path on.
        OkGo.<File>get(requestUrl)
                .tag(context)
                .execute(new com.lzy.okgo.callback.FileCallback(basePath, filename) {
                    @Override
                    public void onSuccess(Response<File> response) {
                        String downPath = response.body().getAbsolutePath();
                        callback.onSuccess(downPath);
                    }

                    @Override
                    public void onStart(Request<File, ? extends Request> request) {
                        super.onStart(request);
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        float f = progress.fraction;
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        callback.onError();
                    }
                });
    }

    /**
     * 获取存储证书的路径
     */
    public static String getCertBasePath(Context context) {
        String basePath;
        // Uses the app-specific external files directory when storage is mounted and
        // getExternalFilesDir returns a directory, otherwise internal files; a "cert/"
        // subdirectory is created on demand and the returned path ends with a slash.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = context.getExternalFilesDir(null);
            if (file != null) {
                basePath = file.getAbsolutePath();
            } else {
                basePath = context.getFilesDir().getAbsolutePath();
            }
        } else {
            basePath = context.getFilesDir().getAbsolutePath();
        }
        basePath += "/cert/";
        File dir = new File(basePath);
        if(!dir.exists())
            dir.mkdirs();
        return basePath;
    }

    /**
     * 判断证书内容是否有效，不在有效期内或者解析错误返回false。
     */
    public static boolean getCertInfo(String certStr) {
        // Only the first certificate in the text is parsed, and checkValidity compares its dates
        // with the device clock, so a wrong clock can reject a certificate.
        ByteArrayInputStream inStream = new ByteArrayInputStream(certStr.getBytes());
        boolean isValid = false;
        CertificateFactory cf;
        try {
            cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(inStream);
            cert.checkValidity();
            isValid = true;
        } catch (CertificateExpiredException e){
        }catch (CertificateNotYetValidException e) {
        } catch (CertificateException e) {
        }

        return isValid;
    }

    /**
     * Reads the asset line by line and appends '\n' after every line, including the last; an
     * IOException such as a missing asset is logged and an empty string is returned.
     */
    public static String loadPemFromAssetFile(Context context, String assFilename) {
        try (InputStream in = context.getAssets().open(assFilename)) {
            BufferedReader bf = new BufferedReader(new InputStreamReader(in));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = bf.readLine()) != null) {
                builder.append(line).append('\n');
            }
            return builder.toString();
        } catch (IOException e) {
            Log.e(TAG, "loadPemFromAssetFile failed");
            return "";
        }
    }

    /**
     * Reads the same way as loadPemFromAssetFile, but from a file path; the context argument is
     * not used.
     */
    public static String loadPemFromLocalFile(Context context, String filePath) {
        File file = new File(filePath);
        try (FileInputStream inputStream = new FileInputStream(file)) {

            BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = bf.readLine()) != null) {
                builder.append(line).append('\n');
            }
            return builder.toString();
        } catch (IOException e) {
            Log.e(TAG, "loadPemFromAssetFile failed");
            return "";
        }
    }

    @Override
    public void onSupport(IdSupplier _supplier) {
        if (appIdsUpdater == null) {
            Log.w(TAG, "onSupport: callbackListener is null");
            return;
        }
        if (_supplier == null) {
            appIdsUpdater.onOaidResult("ERROR:supplier is null");
            return;
        }
        if (_supplier.isSupported()) {
            String oaid = _supplier.getOAID();
            appIdsUpdater.onOaidResult(oaid);
        } else {
            appIdsUpdater.onOaidResult(reason);
            return;
        }
    }

    /**
     * Result of downloadFile: onSuccess receives the absolute path of the saved file.
     */
    public interface DownloadCallback {
        void onError();

        void onSuccess(String path);
    }

    /**
     * Receives either the OAID or an error text starting with "ERROR:" through the same argument.
     */
    public interface OaidCallback {
        void onOaidResult(String oaid);
    }
}
