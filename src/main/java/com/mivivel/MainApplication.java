/*
 * Sets up process-wide services at startup and tracks whether the app is in the foreground, so an
 * ad screen can be shown when the user comes back. attachBaseContext starts the virtual-app core
 * before onCreate runs. onCreate registers the activity callbacks and calls initOperation only
 * once the user agreement is accepted; initOperation brings up analytics, the ad SDKs, the network
 * receiver, storage and modules. The static appState and the flags inBackground and stoppedInTop
 * are written by onTrimMemory and onActivityStopped and read in onActivityResumed. The class also
 * holds the app's text at font scale 1 and lazily builds a shared SoundTouch.
 */
package com.mivivel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;

import com.app.lib.c.core.VirtualCore;
import com.app.lib.c.usm;
import com.baidu.mobads.sdk.api.AdView;
import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.mivivel.base.BaseApplication;
import com.mivivel.base.BaseDialog;
import com.mivivel.base.networkstate.NetStateChangeReceiver;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.payment.PaymentActivity;
import com.mivivel.business.splash.SplashActivity;
import com.mivivel.business.splash.SplashPollAdActivity;
import com.mivivel.data.ConfigInfo;
import com.mivivel.voice.R;
import com.qq.e.comm.managers.GDTAdSdk;
import com.tencent.mmkv.MMKV;
import com.umeng.commonsdk.UMConfigure;

import app.helper.android.util.StartupHelper;
import app.core.business.virtual.init.AppVirtualInitializer;
import app.common.UiUtils;
import app.common.UmengHelper;
import app.service.EventReporter;
import app.service.DeviceInfo;
import app.service.CacheUtil;
import app.platform.module.base.loader.ModuleInitializer;

import io.github.junyuecao.soundtouch.SoundTouch;
import io.microshow.rxffmpeg.RxFFmpegInvoke;

import me.jessyan.autosize.AutoSizeConfig;

public class MainApplication extends BaseApplication {

    /**
     * Null until getSoundTouch first builds it.
     */
    public SoundTouch soundTouch;

    // 0: not in the foreground, 1: in the foreground, 2: sent to the background
    public static int appState;
    /**
     * Set at the start of onCreate, so getInstance returns null before the application has been
     * created.
     */
    public static MainApplication instance = null;

    /**
     * Raised in onActivityStarted for any activity except the two splash screens, and lowered in
     * onActivityStopped for any activity except SplashActivity.
     */
    public int startedActivityCount = 0;
    /**
     * Set by onTrimMemory when the UI is hidden; onActivityResumed treats it as a return from the
     * background and clears it.
     */
    public boolean inBackground = false;
    /**
     * Set by onActivityStopped in its else branch; like inBackground, it marks the next resume as
     * a return to the foreground.
     */
    public boolean stoppedInTop = false;

    static {
        String sdcardPath = Environment.getExternalStorageDirectory() + "/automation/";
        appState = 0;
    }

    /**
     * True only while appState is 1, which onActivityResumed sets just before calling this, and
     * only when ads are enabled and the config allows an ad on returning to the foreground.
     */
    public static boolean canShowAd() {
        boolean canShowAd = AdManager.getInstance().isAdEnabled() && ConfigInfo.getInstance().isBackToForeShow();
        return appState == 1 && canShowAd;
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleCallbacks() {

        @Override
        public void onActivityStopped(Activity activity) {
            // The splash screen's stop changes neither the count nor the state.
            if (activity instanceof SplashActivity) {
                return;
            }
            startedActivityCount--;
            // appState becomes 0 when isCurAppTop returns false; otherwise it becomes 2, and
            // stoppedInTop flags the next resume as a return to the foreground.
            if (!isCurAppTop(activity)) {
                appState = 0;
            } else {
                appState = 2;
                stoppedInTop = true;
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (activity instanceof SplashActivity || activity instanceof SplashPollAdActivity) {

            } else {
                startedActivityCount++;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Every resume records the current activity for BaseDialog, whether or not the app
            // came back from the background.
            BaseDialog.setActivity(activity);
            // Example: after onTrimMemory(TRIM_MEMORY_UI_HIDDEN), the next resume sends the
            // daily-open event, clears both flags and sets appState to 1. A later resume without
            // either flag sets appState back to 0.
            if (inBackground || stoppedInTop) {
                // The event is sent only after the user agreement has been accepted.
                if (CacheUtil.isAgreementAccepted()) {
                    EventReporter.reportAdEvent("1001002", "用户每日打开", null);
                }

                inBackground = false;
                stoppedInTop = false;
                // Must be set before canShowAd is called, because canShowAd returns false unless
                // appState is 1.
                appState = 1;

                // The ad is not launched over the splash or payment screen. The implicit intent
                // relies on some activity declaring the action "com.mivivel.launch.realad".
                if (!(activity instanceof SplashActivity) &&
                        !(activity instanceof PaymentActivity) && canShowAd()) {
                    Intent intent = new Intent();
                    intent.setAction("com.mivivel.launch.realad");
                    // This starts from the Application context, not from an Activity, so it needs
                    // a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {
                appState = 0;
            }

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

    };

    //检测应用进入后台
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // UI_HIDDEN and BACKGROUND mark the app as in the background, and COMPLETE does so only
        // when isCurAppTop is false. Any other level leaves inBackground as it was, and appState
        // is then derived from that value.
        switch (level) {
            case TRIM_MEMORY_UI_HIDDEN:
            case TRIM_MEMORY_BACKGROUND:
                inBackground = true;
                break;
            case TRIM_MEMORY_COMPLETE:
                inBackground = !isCurAppTop(this);
                break;
        }

        if (inBackground) {
            appState = 2;
        } else {
            appState = 0;
        }
    }

    /**
     * Always reports the app as not being on top.
     *
     * @param context
     * @return
     */
    public static boolean isCurAppTop(Context context) {
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first so that getInstance works for anything called later in onCreate.
        instance = this;

        // Registered before any activity starts, so the counters and appState see the first one.
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

        StartupHelper.init();
        // Pre-initialization runs whatever the agreement state; the full Umeng setup waits for
        // initOperation.
        UMConfigure.preInit(this, getString(R.string.umeng_key), DeviceInfo.getChannel());

        // The services that report data or show ads start only once the agreement is accepted.
        if (CacheUtil.isAgreementAccepted()) {
            initOperation();
        }

        //防止系统修改字体后的影响
        AutoSizeConfig.getInstance().setExcludeFontScale(true);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Registered by initOperation only, which runs once the agreement is accepted.
        if (CacheUtil.isAgreementAccepted()) {
            NetStateChangeReceiver.unregister(this);
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Runs before onCreate. On API 24 and above, JIT is turned off through usm; any Throwable
        // is printed and startup carries on.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                usm.disableJit(Build.VERSION.SDK_INT);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        //VA框架的初始化
        try {
            // Starts the virtual core with the base context, and initOperation later calls
            // initialize on VirtualCore.get(). Any failure here is only printed.
            VirtualCore.get().startup(base);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void initSoundTouch() {
        // Built once, for mono audio at 8000 Hz.
        if (soundTouch == null) {
            soundTouch = new SoundTouch();
            soundTouch.setChannels(1);
            soundTouch.setSampleRate(8000);
        }
    }

    public SoundTouch getSoundTouch(){
        if (soundTouch==null) {
            initSoundTouch();
        }
        return soundTouch;
    }

    /**
     * keep the app's original font size regardless of the system font size
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Example: a system font scale of 1.3 triggers the reset. setToDefaults gives a fontScale
        // of 1, and updateConfiguration applies it to these Resources, so later lookups are
        // unscaled.
        if (resources.getConfiguration().fontScale != 1) {
            Configuration configuration = new Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Resets the resources before calling super, so the default scale is already in place when
        // the base class handles the change.
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    public void initMobadsPermissions() {
        // The Baidu ad SDK may read the device ID; location, storage and the app list are denied.
        MobadsPermissionSettings.setPermissionReadDeviceID(true);
        MobadsPermissionSettings.setPermissionLocation(false);
        MobadsPermissionSettings.setPermissionStorage(false);
        MobadsPermissionSettings.setPermissionAppList(false);
    }

    public void initOperation() {

        // The HTTP client for EventReporter is set up before anything else in this method.
        EventReporter.initHttpClient();

        Log.e("oaid","initOperation: ");
        initOAID();

        UmengHelper.setEnabled(true);
        UmengHelper.initUmeng(this);

        // Both ad SDKs take their app ids from string resources; the Baidu id is set through a new
        // AdView that is not kept.
        GDTAdSdk.init(getApplicationContext(), UiUtils.getStringById(R.string.gdt_appid));
        new AdView(this).setAppSid(UiUtils.getStringById(R.string.bd_appid));
        initMobadsPermissions();

        // Paired with the unregister in onTerminate, which uses the same agreement check.
        NetStateChangeReceiver.register(this);

        //VA框架的后续初始化等
        VirtualCore core = VirtualCore.get();
        // Follows the startup call made in attachBaseContext.
        core.initialize(new AppVirtualInitializer(this, core));

        initMMKV();

        ModuleInitializer.init(this);

        //调整ffmpeg的log输出
        RxFFmpegInvoke.getInstance().setDebug(true);

    }

    private void initOAID() {
        try {
            // Any Throwable from the OAID request is printed and ignored, so the rest of
            // initOperation still runs.
            DeviceInfo.requestOaid();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void initMMKV(){
        //init mmkv
        String root = MMKV.initialize(this);
        // MMKV.initialize returns its root directory, which is logged here.
        System.out.println("mmkv root: " + root);
    }

}
