/*
 * Hosts the main screen: a three-button radio bar drives a ViewPager with home, voice package and
 * mine pages, and onCreate runs the startup work. On launch it may show a permission dialog once,
 * and it shows the floating window when permissions are already held and the window is enabled in
 * AppConfig. It also adds default voice effects and backgrounds on the first run, checks for an
 * update, and may show a daily free VIP dialog whose ad flow loops through onActivityResult. A
 * network observer, added in onResume and removed in onStop, refreshes a fragment when
 * connectivity returns, at most once per second.
 */
package com.mivivel.voice.business.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.voice.app.base.netstate.NetStateObserver;
import com.voice.app.business.ad.AdController;
import com.voice.app.business.effect.DefaultSoundEffect;
import com.voice.app.business.home.MainPagerAdapter;
import com.voice.app.business.sound.effect.SoundEffectLoader;
import com.voice.app.dialog.DailyFreeVipDialog;
import com.voice.app.dialog.LoadingDialog;
import com.voice.app.dialog.PermissionDialog;
import com.voice.app.dialog.UpdateDialog;
import com.voice.app.util.AppConfig;
import com.voice.app.util.PermissionUtil;
import com.voice.app.util.StatsReporter;
import com.voice.app.util.ToastUtil;

import com.blankj.utilcode.util.NetworkUtils;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.networkstate.NetStateChangeReceiver;
import com.mivivel.voice.business.floatwindow.FloatService;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;
import com.qq.gdt.action.GDTAction;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

import org.json.JSONException;
import org.json.JSONObject;

//首页
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

    RadioGroup tabBar;
    RadioButton homeButton;
    ViewPager viewPager;
    MainPagerAdapter pagerAdapter;
    SoundEffectLoader effectManager; // 音效管理类
    ArrayList<DefaultSoundEffect> effectList; // 人声默认数据
    ArrayList<DefaultSoundEffect> backgroundList; // 背景默认数据
    /**
     * Gate for refreshes from the network observer: it is false for one second after each refresh,
     * so a burst of state changes triggers only one refresh.
     */
    private boolean networkReady = true;

    /**
     * Runs when the user confirms the permission dialog: permissions are requested through
     * PermissionUtil, and each outcome is reported with a toast.
     */
    private PermissionDialog.Listener permissionListener = new PermissionDialog.Listener() {
        @Override
        public void onConfirm() {
            PermissionUtil.requestPermissions(new PermissionUtil.RequestListener() {
                @Override
                public void onGranted() {
                    // Granting stores the float-window preference, so later launches show the
                    // window directly through the check in onCreate.
                    AppConfig.setFloatWindowEnabled(true);
                    FloatService.getInstance().show(MainActivity.this);
                }

                @Override
                public void onRejected(List<String> permissions) {
                    // When overlay drawing is already allowed, only other permissions can be
                    // missing, so the first toast appears only if some were rejected; otherwise
                    // the float-window message is shown.
                    if (PermissionUtil.canDrawOverlays()){
                        if (permissions.size() > 0){
                            ToastUtil.showRes(R.string.mine_recode_request_permission);
                        }
                    }else {
                        ToastUtil.showRes(R.string.mine_float_window_request_permission);
                    }
                }

                @Override
                public void onDenied(List<String> permissions) {
                    if (PermissionUtil.canDrawOverlays()){
                        // Drops SYSTEM_ALERT_WINDOW entries, since overlay access is already
                        // granted; i-- rechecks the slot the next element shifted into. For
                        // example, in [A, SAW, B], removal at index 1 is followed by a check of
                        // index 1, which now holds B.
                        for (int i = 0;i<permissions.size();i++){
                            if (permissions.get(i).equals(Manifest.permission.SYSTEM_ALERT_WINDOW)){
                                permissions.remove(i);
                                i--;
                            }
                        }
                        if (permissions.size() > 0){
                            ToastUtil.showText("未设置必要权限将无法正常使用");
                        }
                    }else {
                        ToastUtil.showRes(R.string.mine_float_window_request_permission);
                    }
                }
            }, permissionHelper, errorHandler);
        }
    };

    private NetStateObserver networkListener = new NetStateObserver() {
        @Override
        public void onNetworkStateChanged(NetworkUtils.NetworkType networkType) {
            // Only connected network types count; NETWORK_NO and NETWORK_UNKNOWN are ignored.
            if (networkType != NetworkUtils.NetworkType.NETWORK_NO && networkType != NetworkUtils.NetworkType.NETWORK_UNKNOWN) {
                //刷新界面
                if (isNetworkReady()) {
                    // The refresh runs first and then closes the gate, and the posted runnable
                    // reopens it after 1000 ms. Changes at 0 ms and 400 ms therefore refresh once,
                    // and a change at 1200 ms refreshes again.
                    refreshFragments();
                    setNetworkReady(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setNetworkReady(true);
                        }
                    }, 1000);
                }
            }
        }

        @Override
        public void onNetworkDisconnected() {
        }
    };

    /**
     * Refreshes the fragment returned by getIxriLioFragment; called by the network observer and,
     * after a delay, by the 1002 result path.
     */
    public void refreshFragments() {
        pagerAdapter.getIxriLioFragment().refresh();
    }

    /**
     * Passed with permissionHelper into PermissionUtil.requestPermissions; both are built in
     * onCreate, before the permission dialog can be confirmed.
     */
    private RxErrorHandler errorHandler;
    private c.r.a.b permissionHelper;
    private LoadingDialog progressDialog;

    /**
     * pagerAdapter must already exist here because it is set on the ViewPager, which is why
     * onCreate creates it before calling this.
     */
    private void initViews() {
        tabBar = findViewById(R.id.rg_tab_bar);
        homeButton = findViewById(R.id.rb_home);
        RadioButton mineButton = findViewById(R.id.rb_mine);
        RadioButton packageButton = findViewById(R.id.rb_voice_package);
        tabBar.setOnCheckedChangeListener(this);

        viewPager = findViewById(R.id.vp_main);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        initViews();

        // Checking the home button fires onCheckedChanged, which selects page 0, so this must come
        // after initViews installs the listener.
        homeButton.setChecked(true);

        errorHandler = RxErrorHandler
                .builder()
                .with(this)
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        if (t instanceof UnknownHostException) {
                        } else {
                        }
                    }
                })
                .build();
        /**
         * 添加权限
         */
        permissionHelper = new c.r.a.b(this);

        // The shown flag is stored before the dialog opens, so later launches skip the dialog
        // whether or not the user confirms.
        if (!AppConfig.isPermissionDialogShown() && !PermissionUtil.hasPermissions(permissionHelper)) {
            AppConfig.setPermissionDialogShown(true);
            PermissionDialog permissionDialog = new PermissionDialog(this, permissionListener);
            permissionDialog.show();
        }

        // Separate from the dialog above: when permissions are already held and the float window
        // was enabled earlier, the window is shown with the application's base context.
        if (PermissionUtil.hasPermissions(permissionHelper)) {//已经获得权限
            if (AppConfig.isFloatWindowEnabled()) {//需要显示悬浮窗时直接显示
                FloatService.getInstance().show(MainApplication.getInstance().getBaseContext());
            }
        }

        if (!AppConfig.hasLaunched()) {
            AppConfig.setLaunched(true);
        }

        // Adds two voice effects and two backgrounds only while the flag is unset. The flag is
        // stored before saving, so every later launch skips the block.
        if (!AppConfig.isDefaultEffectsAdded()) {//判断是否是第一次添加默认音效
            effectManager = new SoundEffectLoader(this);
            AppConfig.setDefaultEffectsAdded(true);//添加第一次添加默认音效的标志
            effectList = new ArrayList<DefaultSoundEffect>() {
                {
                    add(new DefaultSoundEffect("渣男", R.drawable.voice_effects_icon_4, "def_voice.wav", false, true, 35, 25));
                    add(new DefaultSoundEffect("萝莉", R.drawable.voice_effects_icon_8, "def_voice.wav", false, false, 40, 90));
                }
            };

            backgroundList = new ArrayList<DefaultSoundEffect>() {
                {
                    add(new DefaultSoundEffect("雨天", R.drawable.voice_background_effects_icon_2, "下雨.mp3", false, true, 50, 50));
                    add(new DefaultSoundEffect("打雷", R.drawable.voice_background_effects_icon_3, "打雷.mp3", false, true, 50, 50));
                }
            };

            // 写入默认音效和背景
            if (effectList != null) {
                for (DefaultSoundEffect effect : effectList) {
                    SoundEffectLoader.saveEffect(effect, false);
                }
            }

            if (backgroundList != null) {
                for (DefaultSoundEffect background : backgroundList) {
                    SoundEffectLoader.saveBackground(background);
                }
            }
        }

        // The update check runs on every creation, whatever happened with the dialogs above.
        checkUpdate();

        // The showing is recorded before the dialog opens, whatever the user then chooses.
        if (AdController.getInstance().isEnabled() && AdController.getInstance().shouldShowDailyDialog()) {
            AdController.getInstance().recordDailyDialogShown();
            DailyFreeVipDialog dailyFreeVipDialog = new DailyFreeVipDialog(this, "2002005", "首页点击放弃领取按钮");
            dailyFreeVipDialog.setListener(new DailyFreeVipDialog.Listener() {
                @Override
                public void onReceive(Activity activity) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("count",String.valueOf(DailyFreeVipDialog.receiveCount));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    StatsReporter.reportWithData("2002002", "首页点击免费领会员按钮次数", data);
                    Intent intent = new Intent(activity, DailyFreeAdActivity.class);
                    intent.putExtra("des","首页免费领会员");
                    intent.putExtra("pos","3002");
                    // Request code 1001 makes onActivityResult reopen the dialog when the ad
                    // activity returns.
                    startActivityForResult(intent,1001,new Bundle());
                }
            });
            dailyFreeVipDialog.showWithReport("2002001","主页每日会员弹出");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code and data are not read: every return with 1001 reopens the dialog. When
        // receiveCount is exactly 3 at the click, the ad activity starts with 1002 instead, so its
        // return goes to the other branch and the dialog does not come back.
        if (requestCode == 1001) {
            DailyFreeVipDialog dlg = new DailyFreeVipDialog(this, "2002005", "首页点击放弃领取按钮");
            dlg.setListener(new DailyFreeVipDialog.Listener() {
                @Override
                public void onReceive(Activity activity) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("count",String.valueOf(DailyFreeVipDialog.receiveCount));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    StatsReporter.reportWithData("2002002", "首页点击免费领会员按钮次数", data);
                    Intent intent = new Intent(activity, DailyFreeAdActivity.class);
                    intent.putExtra("des","首页免费领会员");
                    intent.putExtra("pos","3002");
                    if (DailyFreeVipDialog.receiveCount == 3){
                        // The loading dialog is only created here; the 1002 branch shows it when
                        // the ad activity returns.
                        progressDialog = new LoadingDialog(MainActivity.this);
                        startActivityForResult(intent,1002,new Bundle());
                    } else {
                        startActivityForResult(intent,1001,new Bundle());
                    }

                }
            });
            dlg.show();
        }else if (requestCode == 1002){
            // If the home fragment has not finished loading, a fragment refresh is posted after
            // 500 ms. The loading dialog is shown either way, reusing the one created before the
            // 1002 launch or creating one if none exists.
            if (!pagerAdapter.getHomeFragment().isLoaded()){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshFragments();
                    }
                },500);
            }
            if (progressDialog == null) {
                progressDialog = new LoadingDialog(MainActivity.this);
            }
            progressDialog.show();
        }
    }

    /**
     * Maps the checked button to a pager index: home 0, voice package 1, mine 2; the last two also
     * report a stats event with a code and a label.
     */
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        c.f.a.p.a.a(group, checkedId);
        switch (checkedId) {
            case R.id.rb_home:
                viewPager.setCurrentItem(0);
                break;
            case R.id.rb_voice_package:
                StatsReporter.report("2008001", "首页点击语音包模块");
                viewPager.setCurrentItem(1);
                break;
            case R.id.rb_mine:
                StatsReporter.report("2010001", "首页点击我的模块");
                viewPager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Left empty, so swiping the pager does not change the checked button.
     */
    public void onPageSelected(int position) {
    }

    public void onPageScrollStateChanged(int state) {
    }

    /**
     * 检测更新
     */
    private void checkUpdate() {
        JSONObject object = new JSONObject();
        try {
            // The request body sent to NetWork.CHECK_UPDATE is {"type":4}.
            object.put("type", 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        NetWork.request(NetWork.CHECK_UPDATE, data, new TaskCallback<BaseItem>() {

            @Override
            public void onSuccess(BaseItem response) {
                String intro = response.getMessage();
                // An empty data string means no update, and the server message is shown as a
                // toast. Otherwise data is parsed as JSON: download and title go into the update
                // dialog, with the message as its text.
                if (response.getData().isEmpty()) {//不需要更新
                    ToastUtil.showText(intro);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getData());
                        // The value is discarded, but getString throws when version is missing,
                        // which skips the dialog through the catch below.
                        jsonObject.getString("version");
                        String url = jsonObject.getString("download");
                        String forceUpdate = jsonObject.getString("title");
                        UpdateDialog dialog = new UpdateDialog(MainActivity.this, forceUpdate, intro, url);
                        dialog.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(Exception exception) {
                // A failed check only shows a toast; nothing retries it.
                ToastUtil.showText("失败");
            }
        });
    }

    private boolean isNetworkReady() {
        return networkReady;
    }

    private void setNetworkReady(boolean networkReady) {
        this.networkReady = networkReady;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with removal in onStop, so connectivity refreshes happen only between resume and
        // stop.
        NetStateChangeReceiver.addObserver(networkListener);

        // 启动APP
        GDTAction.logAction("START_APP");
    }

    @Override
    public void onStop() {
        super.onStop();
        // While the screen is stopped, network changes cause no refresh; the next onResume adds
        // the observer again.
        NetStateChangeReceiver.removeObserver(networkListener);
    }
}
