/*
 * Runs the launch screen: it makes the status bar transparent so content reaches the top edge,
 * then holds startup until the user agreement is accepted. After agreement, a tutorial dialog and
 * a permission request lead into initSdkAndStart. That method either jumps straight to the next
 * screen when offline or fetches user info and config first. newUser is the shared state: only the
 * user-info callback sets it, and openNextScreen later reads it to choose between the welcome,
 * main and ad splash screens.
 */
package com.mivivel.voice.business.splash;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import c.f.a.k;
import c.app.core.dialog.AgreementDialog;
import c.app.core.module.ad.AdController;
import c.app.core.module.config.ConfigCallback;
import c.app.core.module.tutorial.dialog.TutorialDialog;
import c.app.core.module.user.UserSession;
import c.app.core.settings.ModeConfig;
import c.app.core.settings.log.ErrorLogger;
import c.app.core.util.AppConfig;
import c.app.core.util.DeviceUtil;
import c.app.core.util.PermissionHelper;
import c.app.core.util.StatsReporter;
import c.app.core.util.ToastUtil;
import c.r.a.b;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.ad.AdSplashPollActivity;
import com.mivivel.voice.business.main.MainActivity;
import com.mivivel.voice.business.welcome.WelcomeActivity;
import com.mivivel.voice.net.NetWork;

import java.net.UnknownHostException;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

public class SplashActivity extends BaseActivity implements AgreementDialog.Listener {
    /**
     * 是否是新用户
     */
    public boolean newUser;
    public RxErrorHandler errorHandler;

    public b splashHelper;

    public SplashActivity() {
        newUser = false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //沉浸式状态栏
        Window window = getWindow();
        View decorView = window.getDecorView();
        // Keeps the system's left, right and bottom insets but zeroes the top one, so content lays
        // out under the transparent status bar instead of below it.
        decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                WindowInsets defaultInsets = v.onApplyWindowInsets(insets);
                return defaultInsets.replaceSystemWindowInsets(
                        defaultInsets.getSystemWindowInsetLeft(),
                        0,
                        defaultInsets.getSystemWindowInsetRight(),
                        // 这里不判断是否虚拟按键，直接处理
                        defaultInsets.getSystemWindowInsetBottom());
            }
        });
        // Asks for insets to be dispatched again so the listener above is applied to the current
        // window.
        ViewCompat.requestApplyInsets(decorView);
        window.setStatusBarColor(ContextCompat.getColor(this,android.R.color.transparent));

        //错误处理工具
        errorHandler = RxErrorHandler.builder().with(this).responseErrorListener(new ResponseErrorListener() {
            @Override
            public void handleResponseError(Context context, Throwable t) {
                if (t instanceof UnknownHostException) {
                    // 无网络时不做处理
                }
            }
        }).build();
        splashHelper = new b(this);

        // On first acceptance the dialog is shown and startup moves on only through onAgreed; once
        // the agreement is recorded, launches go straight to initialisation.
        if (!AppConfig.isAgreementAccepted()) {
            AgreementDialog dialog = new AgreementDialog(this);
            dialog.show();
            dialog.setListener(this);
        } else {
            initSdkAndStart();
        }
    }

    @Override
    public void onAgreed() {
        // 同意协议后显示教程弹窗
        TutorialDialog tutorialDialog = new TutorialDialog(this);
        tutorialDialog.setListener(new TutorialDialog.Listener() {
            @Override
            public void onConfirm() {
                // 教程确认后，进入权限申请流程
                if (NetWork.getAPNType() == 0) {
                    ToastUtil.show("您当前没有网络。为了不影响您的体验，请您打开网络。");
                    // When offline after the tutorial, permissions and initSdkAndStart are
                    // skipped, so newUser stays false and the next screen is chosen as for an
                    // existing user.
                    openNextScreen();
                } else {
                    String[] NEED_PERMISSIONS = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    // Every outcome, whether granted, denied or rationale, continues into
                    // initSdkAndStart, so refusing the permissions never stops the app from
                    // starting.
                    PermissionHelper.request(
                            new PermissionHelper.Callback() {
                                @Override
                                public void onGranted() {
                                    initSdkAndStart();
                                }
                                @Override
                                public void onDenied(List<String> permissions) {
                                    initSdkAndStart();
                                }
                                @Override
                                public void onRationale(List<String> permissions) {
                                    initSdkAndStart();
                                }
                            },
                            splashHelper,
                            errorHandler,
                            NEED_PERMISSIONS);
                }
            }
        });
        tutorialDialog.show();
    }

    public final void requestUserInfoAndConfig() {
        // 上报app启动
        StatsReporter.reportEvent("2001001", "闪屏页");
        // newUser is read from UserSession inside this callback, after the user-info request has
        // answered, so everything below waits on that request.
        NetWork.requestUserInfo(() -> {
            newUser = UserSession.isNewUser();
            if (newUser) {
                // 标记新用户激活
                StatsReporter.reportEvent("1001001","新用户激活");
                StatsReporter.reportEventWithParams("1001001","新用户激活", null);
                // Activation is reported and marked only for a new user, while the daily-open
                // events below fire on every launch that reaches this callback.
                UserSession.markActivated();
            }
            // 记录每日开启
            StatsReporter.reportEvent("1001002","用户每日打开");
            StatsReporter.reportEventWithParams("1001002","用户每日打开", null);
            UserSession.recordDailyOpen();
            // Hands this activity to ConfigCallback; this path calls openNextScreen nowhere
            // itself.
            NetWork.getConfig(new ConfigCallback(this));
        });
    }

    /**
     * The configuration handed to c.f.a.a is built before the network check, so it runs on both
     * the offline and the online branch.
     */
    public final void initSdkAndStart() {
        k config = new k("APPLOG_APP_ID", DeviceUtil.getDeviceId());
        config.a(0);
        config.a(new c.f.a.n.a(MainApplication.getInstance(), config));
        config.a((msg, t) -> Log.d("TeaLog", msg, t));
        config.c(true);
        config.a(true);
        config.b(true);
        c.f.a.a.a(this, config);

        if (NetWork.getAPNType() == 0) {
            ToastUtil.show("您当前没有网络。为了不影响您的体验，请您打开网络。");
            ErrorLogger.report(null);
            // 没有网络，跳过后续请求
            openNextScreen();
        } else {
            requestUserInfoAndConfig();
        }
    }

    public final void openNextScreen() {
        Intent intent;
        // An APN type of 0 is treated as offline, and ads need a network. Example: ads disabled,
        // newUser true and shouldShowWelcome true gives WelcomeActivity, while newUser false
        // always gives MainActivity here.
        if (ModeConfig.getInstance().isAdDisabled() || NetWork.getAPNType() == 0) {
            // 非广告模式或无网络
            boolean needWelcome = newUser && AdController.getInstance().shouldShowWelcome();
            if (needWelcome) {
                intent = new Intent(this, WelcomeActivity.class);
            } else {
                intent = new Intent(this, MainActivity.class);
            }
        } else {
            // With ads on and a network, every launch goes through AdSplashPollActivity, and the
            // FIRST extra is added only when the user-info callback found a new user.
            intent = new Intent(this, AdSplashPollActivity.class);
            if (newUser){
                intent.putExtra("FIRST",true);
            }
        }
        startActivity(intent);
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
}
