/*
 * Runs the launch screen. On a launch where the agreement is not yet accepted, it shows the
 * agreement dialog, then a tutorial and, below Android Q, a phone-state permission prompt before
 * it initializes; once accepted, it initializes directly. Initialization stores device identifiers
 * and, when a network is available, requests user info and then runs loadConfig, which handles
 * first-login state, activation and daily-open reports, login refresh, the VIP item request and
 * the remote config fetch. Every path ends in startAdActivity, which picks the splash ad, welcome
 * or main screen and finishes this activity. isFirstLogin is written in loadConfig and read in
 * startAdActivity, so offline paths that skip loadConfig route with it still false.
 */
package com.mivivel.business.splash;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.alibaba.fastjson.JSON;
import com.mivivel.MainApplication;
import com.mivivel.base.BaseActivity;
import com.mivivel.base.BaseItem;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.welcome.WelcomeActivity;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.data.ConfigInfo;
import com.mivivel.data.items.ConfigItem;
import com.mivivel.net.NetWork;
import com.mivivel.utils.PermissionUtil;
import com.mivivel.voice.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.config.ConfigStore;
import app.mine.vip.VipDataManager;
import app.dialog.AgreementDialog;
import app.dialog.PermissionTipDialog;
import app.dialog.TutorialDialog;
import app.service.CacheUtil;
import app.service.DeviceInfo;
import app.service.EventReporter;
import app.service.ToastHelper;
import com.blankj.utilcode.util.LogUtils;

import java.net.UnknownHostException;
import java.util.List;

import lib.core.config.store.AppConfig;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

public class SplashActivity extends BaseActivity implements AgreementDialog.AgreementListener {

    /**
     * Captures whether this launch is the first login before loadConfig clears the stored flag, so
     * startAdActivity can still route a first-time user; it stays false on paths that never reach
     * loadConfig.
     */
    private boolean isFirstLogin = false;

    /**
     * Used only as the error handler passed to PermissionUtil.requestPermission in the tutorial
     * flow.
     */
    private RxErrorHandler mErrorHandler;
    private RxPermissions rxPermissions;
    private static boolean isAgreement;

    /******
     * override
     ******/
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        View decorView = window.getDecorView();
        // Applies the default insets, then replaces them with a copy whose top inset is 0 while
        // left, right and bottom are kept, so content extends under the status bar that is made
        // transparent below; for example a 24px status bar yields a top inset of 0 and leaves the
        // bottom navigation inset as it was.
        decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @TargetApi(20)
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                WindowInsets defaultInsets = v.onApplyWindowInsets(insets);
                return defaultInsets.replaceSystemWindowInsets( defaultInsets.getSystemWindowInsetLeft(), 0, defaultInsets.getSystemWindowInsetRight(), defaultInsets.getSystemWindowInsetBottom());
            }
        });
        // Asks for a new inset pass so the listener above takes effect on the decor view.
        ViewCompat.requestApplyInsets(decorView);
        window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));

        mErrorHandler = RxErrorHandler
                .builder()
                .with(this)
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        if (t instanceof UnknownHostException) {

                        } else {

                        }
                    }
                }).build();
        rxPermissions = new RxPermissions(this);

        // While the agreement is not accepted, init is not called here; the flow continues only
        // through OnAgreenClick on this activity, which is registered as the dialog's listener.
        if (!CacheUtil.isAgreementAccepted()) {
            AgreementDialog dialog = new AgreementDialog(this);
            dialog.show();
            dialog.setListener(this);
        } else {
            init();
        }
    }

    @Override
    public void onStart() {
        // Clears the background flag shared through BaseActivity before the base onStart runs.
        isBackground = false;
        super.onStart();
    }

    //执行加载ad配置后开始初始化用户状态
    private void loadConfig() {
        //判断是否第一次登录
        isFirstLogin = AccountManager.isFirstLogin();
        // The flag is read first and then cleared, so only this launch sees a first login; the
        // captured value is what startAdActivity uses.
        if (isFirstLogin) {
            AccountManager.markFirstLoginDone();
        }

        //归因上报
        if (CacheUtil.isChannelChanged() && (!TextUtils.isEmpty(AppConfig.getInstance().oaid) || DeviceInfo.oaidReported)) {
            // Activation is reported only when the cached channel has changed and either an OAID
            // is already set in AppConfig or one has already been reported.
            DeviceInfo.reportActivation();
        }

        // The same daily-open event code and text go to two reporters, Umeng here and the ad event
        // reporter, which is given a null extra argument.
        EventReporter.reportEventWithUmeng("1001002", "用户每日打开");
        EventReporter.reportAdEvent("1001002", "用户每日打开", null);

        //开始刷新登录状态
        AccountManager.refreshLoginState();

        // The VIP purchase-item request is started with an empty completion callback, so the
        // config request below does not wait for it.
        new VipDataManager().requestPurchaseVipItems(() -> {});

        // Both the success and failure callbacks end in startAdActivity, so the splash moves on
        // whatever the config request returns.
        NetWork.getConfig(new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                // A failed reply (-1: the server could not be reached) carries no config.
                if (item.getError() != 0) {
                    // A non-zero error is turned into an exception whose message is the code as
                    // text, so onFailed can match it; for example error 401 becomes message "401"
                    // and triggers the account reset.
                    onFailed(new Exception(String.valueOf(item.getError())));
                    return;
                }
                // The parsed config is stored through ConfigStore, set on the ConfigInfo
                // singleton, and its ad channel is cached under preference file "ad", key "at",
                // all before the next screen is started.
                ConfigItem configItem = JSON.parseObject(item.getData(), ConfigItem.class);
                ConfigStore.saveConfigItem(configItem);
                ConfigInfo.getInstance().setConfigItem(configItem);
                CacheUtil.putIntPref("ad", "at", configItem.getAdChannel());
                // Logs the after-recharge value at error level.
                LogUtils.e(configItem.getAfterRecharge());
                startAdActivity();
            }

            @Override
            public void onFailed(Exception ex) {
                // Only a 401 code resets the account data; every other failure, including network
                // exceptions, just continues to the next screen.
                if (String.valueOf(401).equals(ex.getMessage()))
                    AccountManager.resetAccountData(null);
                startAdActivity();
            }
        });
    }

    //同意协议按钮
    @Override
    public void OnAgreenClick() {
        // App-wide operations are initialized only after the user accepts the agreement, and then
        // the tutorial dialog drives the rest.
        MainApplication.getInstance().initOperation();
        final TutorialDialog confirmDialog = new TutorialDialog(this);
        confirmDialog.setOnClickListener(new TutorialDialog.TutorialListener() {
            @Override
            public void onConfirm() {
                //网络检查
                if (NetWork.getAPNType() == 0) {
                    ToastHelper.showToastRes(R.string.toast_no_net_show_tips);
                    startAdActivity();
                } else {
                    // From Android Q on, no READ_PHONE_STATE prompt is shown and init runs at
                    // once.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        init();
                        return;
                    }
                    // Every outcome of this dialog leads to init: granted, denied, denied with
                    // never-ask-again, or the dialog cancelled. The permission answer therefore
                    // never stops the launch flow.
                    PermissionTipDialog permissionDialog = new PermissionTipDialog(SplashActivity.this, new PermissionTipDialog.Callback() {
                        @Override
                        public void onConfirm() {
                            String[] permissions = {Manifest.permission.READ_PHONE_STATE};
                            PermissionUtil.RequestPermission callback = new PermissionUtil.RequestPermission() {
                                @Override
                                public void onRequestPermissionFailureWithAskNeverAgain(List<String> permissionNames) {
                                    init();
                                }

                                @Override
                                public void onRequestPermissionSuccess() {
                                    init();
                                }

                                @Override
                                public void onRequestPermissionFailure(List<String> permissionNames) {
                                    init();
                                }
                            };
                            PermissionUtil.requestPermission(callback, rxPermissions, mErrorHandler, permissions);
                        }

                        @Override
                        public void onCancel() {
                            init();
                        }
                    }, 1);
                    permissionDialog.show();
                }
            }
        });
        confirmDialog.show();

    }

    /******
     * private
     ******/

    private void init() {
        //读取设备信息
        AppConfig.getInstance().imei = DeviceInfo.getImei();
        // These identifiers, together with the IMEI above, are stored in the shared AppConfig
        // before the network check, so they are set on both branches.
        AppConfig.getInstance().mac = DeviceInfo.getMacAddress();
        AppConfig.getInstance().androidId = DeviceInfo.getAndroidId();

        //网络检查
        if (NetWork.getAPNType() == 0) {
            ToastHelper.showToastRes(R.string.toast_no_net_show_tips);
            // When offline, a null config item is saved in place of a fetched one, and routing
            // goes ahead without the user-info or config requests.
            ConfigStore.saveConfigItem(null);
            startAdActivity();
        } else {
            initConfig();
        }
    }

    //加载配置开启刷新用户信息
    private void initConfig() {
        EventReporter.reportEventWithUmeng("2001001", "闪屏页");
        // loadConfig runs only after the user-info request calls back, so login refresh and config
        // loading follow the user-info load.
        NetWork.requestUserInfo(() -> loadConfig());
    }

    //进入主UI
    private void startAdActivity() {
        Intent intent;
        // Logged-out users with a network get the splash ad screen, with extra "FIRST" set to true
        // on a first login. Logged-in or offline users get the welcome screen only when it is a
        // first login and AdManager.isFreeAhead() holds; otherwise they get the main screen.
        if (!AccountManager.isLoggedIn() && NetWork.getAPNType() != 0) //未登陆状态显示闪屏广告页面
        {
            intent = new Intent(this, SplashPollAdActivity.class);
            if (isFirstLogin) {
                intent.putExtra("FIRST", true);
            }
        } else {
            if (isFirstLogin && AdManager.getInstance().isFreeAhead()) //第一次登陆显示新手引导页
            {
                intent = new Intent(this, WelcomeActivity.class);
            } else {
                intent = new Intent(this, MainActivity.class);
            }
        }
        startActivity(intent);
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
}
