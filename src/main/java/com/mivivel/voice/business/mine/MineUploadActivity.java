package com.mivivel.voice.business.mine;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.toolkit.base.common.utils.AppResources;
import com.voiceapp.core.util.ToastUtil;
import c.u.a.c_2;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.net.NetWork;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MineUploadActivity extends BaseActivity {

    public String url;

    public WebView webView;
    public ValueCallback<Uri> fileCallback;
    public ValueCallback<Uri[]> filePathsCallback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (fileCallback == null && filePathsCallback == null) {
            return;
        }

        Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
        if (filePathsCallback != null) {
            if (requestCode == 1 && filePathsCallback != null) {
                Uri[] results = null;
                // Check that the response is a good one
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        String dataString = data.getDataString();
                        ClipData clipData = data.getClipData();

                        if (clipData != null) {
                            results = new Uri[clipData.getItemCount()];
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                results[i] = item.getUri();
                            }
                        }

                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }
                filePathsCallback.onReceiveValue(results);
                filePathsCallback = null;
            }
        } else if (fileCallback != null) {

            fileCallback.onReceiveValue(result);
            fileCallback = null;

        }

        if (requestCode == 1) {

            if (data == null) {
                ToastUtil.show(R.string.toast_upload_none);
            } else {
                ToastUtil.show(R.string.toast_upload_success);

                closeActivity();
            }

        }
    }

    public class FileChooserChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> paths, FileChooserParams params) {
            filePathsCallback = paths;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent, "File Browser"), 1);
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            fileCallback = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent, "File Chooser"), 1);
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            fileCallback = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent, "File Browser"), 1);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            fileCallback = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent, "File Browser"), 1);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);

        setBackIcon(R.drawable.payment_back);
        setTitleColor(R.color.black);
        setTopBarColor(R.color.white);

        initTopBar();


        if (!AppResources.isNetworkAvailable()) {
            ToastUtil.show(R.string.voice_effects_toast_net_error);
            return;
        }

        url = NetWork.getLastUrl(getString(R.string.upload_url));
        setTopBarTitleText(getString(R.string.mine_upload));

        webView = findViewById(R.id.wv_content);
        webView.setWebChromeClient(new FileChooserChromeClient());
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setDomStorageEnabled(true);
        webView.loadUrl(url);

        c_2 options = (c_2) c.u.a.b.a(this);
        c.u.a.l.g_2 runtime = new c.u.a.l.g_2(options.a);
        String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE"};
        // Read the permissions declared in the manifest once
        if (c.u.a.l.g_2.c == null) {
            Context context = runtime.a.b();
            List<String> list;
            try {
                String[] requestedPermissions = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 4096).requestedPermissions;
                if (requestedPermissions == null || requestedPermissions.length == 0) {
                    throw new IllegalStateException("You did not register any permissions in the manifest.xml.");
                }
                list = Arrays.asList(requestedPermissions);
            } catch (PackageManager.NameNotFoundException e) {
                throw new AssertionError("Package name cannot be found.");
            }
            c.u.a.l.g_2.c = new ArrayList<>(list);
            if (c.u.a.l.g_2.c.contains("android.permission.ADD_VOICEMAIL")) {
                c.u.a.l.g_2.c.add("com.android.voicemail.permission.ADD_VOICEMAIL");
            }
        }
        if (permissions.length == 0) {
            throw new IllegalArgumentException("Please enter at least one permission.");
        }
        for (String permission : permissions) {
            if (!c.u.a.l.g_2.c.contains(permission)) {
                String message = String.format("The permission %1$s is not registered in manifest.xml", permission);
                throw new IllegalStateException(message);
            }
        }
        c.u.a.l.g_2.b.a(runtime.a).a(permissions).start();
    }

    @Override
    public void onBackClick(View view) {

        finishPage();
    }

    public void closeActivity() {
        finish();
    }
}
