/*
 * Hosts the four-tab main screen: a ViewPager fed by MainViewPagerAdapter, with tab TextViews whose
 * selected state is cleared and set again on every switch. On the first run only, onCreate stores
 * default voice and background items; it also starts the float window when permissions allow,
 * checks for an update and may open the daily free-VIP dialog. That dialog launches
 * DailyFreeAdActivity with request code 1001. onActivityResult reopens the dialog until
 * DailyFreeVipDialog.step reaches 3. The last launch then uses code 1002, which refreshes VIP
 * state and shows a success dialog. A network observer, registered in onResume and removed in
 * onStop, refreshes the voice package page at most once per second.
 */
package com.mivivel.business.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.NetworkUtils;
import com.mivivel.MainApplication;
import com.mivivel.base.BaseActivity;
import com.mivivel.base.BaseItem;
import com.mivivel.base.networkstate.NetStateChangeReceiver;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.effects.VoiceEffectItem;
import com.mivivel.business.floatwindow.FloatService;
import com.mivivel.business.floatwindow.FloatViewSetting.FloatViewPresenter;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.data.ConfigInfo;
import com.mivivel.net.NetWork;
import com.mivivel.utils.PermissionUtil;
import com.mivivel.voice.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import com.mivivel.base.networkstate.NetStateChangeObserver;
import app.dialog.DailyFreeVipDialog;
import app.dialog.FavoriteDialog;
import app.dialog.FloatPermissionDialog;
import app.dialog.TakeVipAdDialog;
import app.common.UiUtils;
import app.service.CacheUtil;
import app.service.EventReporter;
import app.service.ToastHelper;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * These page constants serve as ViewPager positions in onClick and as switch keys in forSkip.
     */
    public static final int PAGE_HOME = 0;
    public static final int PAGE_VOICE_PACKAGE = 1;
    public static final int PAGE_DUB = 2;
    public static final int PAGE_MINE = 3;
    public TextView tvHome;
    public TextView tvIxriLio;
    public TextView tvDub;
    public TextView tvMine;
    private MainViewPagerAdapter adapter;
    private ViewPager vpMain;
    /**
     * Set from outside through setSkipFragmentListener. forSkip does nothing while it is null.
     */
    private SkipFragmentListener listener;
    /**
     * Passed to PermissionUtil by onOpenPermissionListener. Its response error listener only
     * computes a local flag and takes no further action.
     */
    private RxErrorHandler mErrorHandler;
    private RxPermissions rxPermissions;
    private FloatViewPresenter presenter;
    private ArrayList<VoiceEffectItem> defaultSelectedItems;
    private ArrayList<VoiceEffectItem> backgroundSelectedItems;
    private ImageView ivPoint;
    /**
     * Created when a free trial starts at step 3, or on the 1002 result if this instance has
     * none. It is shown on the 1002 result.
     */
    private TakeVipAdDialog successDialog;
    private LinearLayout dubPart;

    private void bindViews() {
        dubPart = findViewById(R.id.dub_part);

        // When AppSession reports dub as hidden, the whole dub part is hidden, and onClick then
        // sends the Mine tab to PAGE_DUB.
        if (ConfigInfo.getInstance().isDubHidden()) {
            dubPart.setVisibility(View.GONE);
        }

        tvHome = findViewById(R.id.tv_home);
        tvMine = findViewById(R.id.tv_mine);
        tvDub = findViewById(R.id.tv_dub);
        tvIxriLio = findViewById(R.id.tv_voice_package);
        ivPoint = findViewById(R.id.iv_red_point);
        // All four tabs share onClick, which chooses the page by view id.
        tvHome.setOnClickListener(this::onClick);
        tvIxriLio.setOnClickListener(this::onClick);
        tvDub.setOnClickListener(this::onClick);
        tvMine.setOnClickListener(this::onClick);
        vpMain = findViewById(R.id.vp_main);
        vpMain.setAdapter(adapter);
        vpMain.setCurrentItem(PAGE_HOME);
        vpMain.addOnPageChangeListener(this);


    }

    private void checkUpdate() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String bodyJson = json.toString();
        // The request body only carries a type field. A JSONException from put is printed, and the
        // request is still sent.
        NetWork.request(NetWork.CHECK_UPDATE, bodyJson, new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                String message = result.getMessage();
                // An empty data string only toasts the server message. Otherwise data must be JSON
                // holding version, download and title; if any key is missing, the catch prints the
                // error and no dialog appears.
                if (result.getData().isEmpty()) {
                    ToastHelper.showToast(message);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result.getData());
                        String version = jsonObject.getString("version");
                        String url = jsonObject.getString("download");
                        String title = jsonObject.getString("title");
                        // The dialog receives the title, the server message and the download URL.
                        FavoriteDialog favoriteDialog = new FavoriteDialog(MainActivity.this, title, message, url);
                        favoriteDialog.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(Exception e) {
                ToastHelper.showToastRes(R.string.toast_error);
            }
        });
    }

    /**
     * The first time the dub tab opens, this stores the red-point flag in CacheUtil and hides the
     * dot. Later calls do nothing because the flag is already set.
     */
    private void operateRedPoint() {
        if (!CacheUtil.isRedPoint()) {
            CacheUtil.setRedPoint(true);
            ivPoint.setVisibility(View.GONE);
        }
    }

    private void setSelectFalse() {
        tvHome.setSelected(false);
        tvIxriLio.setSelected(false);
        tvDub.setSelected(false);
        tvMine.setSelected(false);
    }

    /**
     * Lets outside code switch tabs. Selection is cleared first, and the listener decides how to
     * move the pager and highlight the given tab. An unknown index only clears the selection.
     */
    public void forSkip(int index) {
        if (listener == null) return;
        setSelectFalse();
        switch (index) {
            case PAGE_HOME:
                listener.switchPage(vpMain, tvHome);
                break;
            case PAGE_VOICE_PACKAGE:
                listener.switchPage(vpMain, tvIxriLio);
                break;
            case PAGE_DUB:
                // Opening the dub tab clears the red point, here as in onClick.
                operateRedPoint();
                listener.switchPage(vpMain, tvDub);
                break;
            case PAGE_MINE:
                listener.switchPage(vpMain, tvMine);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1001 means a reward ad closed while step was below 3. resultCode is not checked, because
        // DailyFreeAdActivity returns RESULT_CANCELED on close, so the free-VIP dialog is offered
        // again.
        if (requestCode == 1001) {
            DailyFreeVipDialog dialog = new DailyFreeVipDialog(this, "2002005", "首页点击放弃领取按钮");
            dialog.setListener(new DailyFreeVipDialog.FreeVipListener() {
                @Override
                public void onFreeTrial(Activity activity) {
                    if (null == activity) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("count", String.valueOf(DailyFreeVipDialog.step));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    EventReporter.reportEventWithParams("2002002", "首页点击免费领会员按钮次数", jsonObject);

                    Intent intent = new Intent(activity, DailyFreeAdActivity.class);
                    intent.putExtra("des", "首页免费领会员");
                    intent.putExtra("pos", "3002");
                    // At step 3 this launch is the final one: the success dialog is built now, and
                    // code 1002 sends the result to the refresh branch. Below 3, code 1001 repeats
                    // the dialog loop.
                    if (DailyFreeVipDialog.step == 3) {
                        successDialog = new TakeVipAdDialog(MainActivity.this);
                        startActivityForResult(intent, 1002, new Bundle());
                    } else {
                        startActivityForResult(intent, 1001, new Bundle());
                    }

                }
            });
            dialog.show();
        } else if (requestCode == 1002) {
            // If refreshVip reports failure, the voice package page is refreshed 500 ms later. The
            // success dialog is shown either way.
            boolean isSuccess = adapter.getMineFragment().refreshVip();
            if (!isSuccess) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshIxriLioFragmentData();
                    }
                }, 500);
            }
            if (successDialog == null) {
                successDialog = new TakeVipAdDialog(this);
            }
            successDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // Clearing every tab first leaves exactly one tab selected after a known id. An unknown id
        // leaves none selected.
        setSelectFalse();
        switch (v.getId()) {
            // 主页
            case R.id.tv_home:
                tvHome.setSelected(true);
                vpMain.setCurrentItem(PAGE_HOME);
                break;

            // 语音包
            case R.id.tv_voice_package:
                tvIxriLio.setSelected(true);
                EventReporter.reportEventWithUmeng("2008001", "首页点击语音包模块");
                vpMain.setCurrentItem(PAGE_VOICE_PACKAGE);
                break;

            // 配音
            case R.id.tv_dub:
                operateRedPoint();
                tvDub.setSelected(true);
                EventReporter.reportEventWithUmeng("2012001", "首页点击配音板块");
                vpMain.setCurrentItem(PAGE_DUB);
                break;

            // 我的
            case R.id.tv_mine:
                tvMine.setSelected(true);
                EventReporter.reportEventWithUmeng("2010001", "首页点击我的模块");
                vpMain.setCurrentItem(PAGE_MINE);

                // When the dub tab is hidden, the Mine tab ends on pager position PAGE_DUB instead
                // of PAGE_MINE.
                if (ConfigInfo.getInstance().isDubHidden()) {
                    vpMain.setCurrentItem(PAGE_DUB);
                } else {
                    vpMain.setCurrentItem(PAGE_MINE);

                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The adapter must exist before bindViews, because bindViews attaches it to the pager.
        adapter = new MainViewPagerAdapter(getSupportFragmentManager());
        bindViews();
        tvHome.setSelected(true);
        updateStatusBarWithTransparent();

        mErrorHandler = RxErrorHandler
                .builder()
                .with(this)
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        boolean isUnknownHostException = t instanceof UnknownHostException;
                    }
                })
                .build();
        // The permission checks below use this RxPermissions instance. onOpenPermissionListener
        // reuses it later.
        rxPermissions = new RxPermissions(this);
        // 录音和存储权限未同意
        if (!CacheUtil.isAuthorizationApplied() && !PermissionUtil.isGrantedFloatWindow(rxPermissions)) {
            // Only records that authorization was applied while permissions are missing. No
            // permission request is made here.
            CacheUtil.setApplyAuthorization(true);
        }

        // 录音和存储已同意，则直接启动悬浮窗
        if (PermissionUtil.isGrantedFloatWindow(rxPermissions) && CacheUtil.isFloatWindowStatus()) {
            // The float window starts only when audio, storage and overlay permissions are all
            // held and the saved float-window status is on.
            FloatService.getInstance().attachFloatWindow(MainApplication.getInstance().getBaseContext());
        }

        if (!CacheUtil.isTutorialShown()) {
            CacheUtil.setTutorial(true);
        }

        // 默认不选中设备音色和背景音
        if (!CacheUtil.isFloatSettingFirst()) {
            // Runs once: the flag set next stops this block on later launches. It stores two voice
            // effects and two background sounds, all unselected, through FloatViewPresenter's
            // static save methods.
            presenter = new FloatViewPresenter(this);
            CacheUtil.setFloatSettingFirst(true);
            // 默认不选中设备音色
            defaultSelectedItems = new ArrayList<VoiceEffectItem>() {
                {
                    boolean selected = false;
                    // 剩余男声
                    add(new VoiceEffectItem(R.string.voice_effect_title_remaining_man,
                            R.drawable.voice_effects_icon_4,
                            UiUtils.getStringById(R.string.default_voice),
                            selected,
                            true,
                            35,
                            25));
                    // 萝莉
                    add(new VoiceEffectItem(R.string.voice_effect_title_loli,
                            R.drawable.voice_effects_icon_8,
                            UiUtils.getStringById(R.string.default_voice),
                            selected,
                            false,
                            40,
                            90));
                }
            };
            // 默认不选中背景音
            backgroundSelectedItems = new ArrayList<VoiceEffectItem>() {
                {
                    boolean selected = false;
                    // 下雨
                    add(new VoiceEffectItem(R.string.voice_background_title_rain,
                            R.drawable.voice_background_effects_icon_2,
                            "下雨.mp3",
                            selected,
                            true,
                            50,
                            50));
                    // 打雷
                    add(new VoiceEffectItem(R.string.voice_background_title_thunder,
                            R.drawable.voice_background_effects_icon_3,
                            "打雷.mp3",
                            selected,
                            true,
                            50,
                            50));
                }
            };

            if (defaultSelectedItems != null) {
                for (VoiceEffectItem item : defaultSelectedItems) {
                    FloatViewPresenter.addEffectFloatWindowSet(item, false);
                }
            }

            if (backgroundSelectedItems != null) {
                for (VoiceEffectItem item : backgroundSelectedItems) {
                    FloatViewPresenter.addBackgroundFloatWindowSet(item);
                }
            }
        }

        // The red point stays visible until the dub tab is first opened through onClick or
        // forSkip.
        if (!CacheUtil.isRedPoint()) {
            ivPoint.setVisibility(View.VISIBLE);
        }
        checkUpdate();

        // The daily dialog needs both a remaining chance and a true shouldShowDailyFree.
        // markDailyFreeShown is called before the dialog appears.
        if (AdManager.getInstance().hasDailyFreeChance()) {
            if (AdManager.getInstance().shouldShowDailyFree()) {
                AdManager.getInstance().markDailyFreeShown();
                DailyFreeVipDialog dialog = new DailyFreeVipDialog(this, "2002005", "首页点击放弃领取按钮");
                dialog.setListener(new DailyFreeVipDialog.FreeVipListener() {
                    @Override
                    public void onFreeTrial(Activity activity) {
                        if (null == activity) {
                            return;
                        }
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("count", String.valueOf(DailyFreeVipDialog.step));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        EventReporter.reportEventWithParams("2002002", "首页点击免费领会员按钮次数", jsonObject);

                        Intent intent = new Intent(activity, DailyFreeAdActivity.class);
                        intent.putExtra("des", "首页免费领会员");
                        intent.putExtra("pos", "3002");
                        // This first trial always uses request code 1001, unlike the copy in
                        // onActivityResult, which switches to 1002 at step 3.
                        startActivityForResult(intent, 1001, new Bundle());
                    }
                });

                dialog.showWithLog("2002001", "主页每日会员弹出");
            }
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here pairs with unregistration in onStop, so the observer runs between
        // resume and stop.
        NetStateChangeReceiver.registerObserver(netStateChangeObserver);

        // When a restart is needed, the app's launch intent is started 300 ms later with
        // FLAG_ACTIVITY_CLEAR_TOP.
        if (ConfigInfo.isLanguageChanged()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }, 300);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        NetStateChangeReceiver.unregisterObserver(netStateChangeObserver);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Public so a FloatPermissionDialog can use it. On authorize it asks for the overlay
     * permission and then the other permissions. If granted, it saves the float-window status and
     * attaches the float window to this activity.
     */
    public FloatPermissionDialog.AuthorizeListener onOpenPermissionListener = new FloatPermissionDialog.AuthorizeListener() {
        @Override
        public void onAuthorize() {
            PermissionUtil.requestFloatWindow(new PermissionUtil.RequestPermission() {
                @Override
                public void onRequestPermissionSuccess() {
                    CacheUtil.setFloatWindowStatus(true);
                    FloatService.getInstance().attachFloatWindow(MainActivity.this);
                }

                @Override
                public void onRequestPermissionFailure(List<String> deniedPermissions) {
                    // 检查悬浮窗权限
                    if (PermissionUtil.isGrantedFloatPermission()) {
                        // 只有权限被拒绝才提示
                        if (deniedPermissions.size() > 0) {
                            ToastHelper.showToastRes(R.string.mine_recode_request_permission);
                        }
                    } else {
                        ToastHelper.showToastRes(R.string.mine_float_window_request_permission);
                    }
                }

                @Override
                public void onRequestPermissionFailureWithAskNeverAgain(List<String> permanentDeniedPermissions) {
                    // 检查悬浮窗权限
                    if (PermissionUtil.isGrantedFloatPermission()) {
                        // Removes overlay entries from the list itself; i-- keeps the index on the
                        // element that shifted down. For example, [A, SYSTEM_ALERT_WINDOW, B]
                        // becomes [A, B], and the toast is shown because two entries remain.
                        for (int i = 0; i < permanentDeniedPermissions.size(); i++) {
                            if (permanentDeniedPermissions.get(i).equals("android.permission.SYSTEM_ALERT_WINDOW")) {
                                permanentDeniedPermissions.remove(i);
                                i--;
                            }
                        }

                        if (permanentDeniedPermissions.size() > 0) {
                            ToastHelper.showToastRes(R.string.toast_permission_need_tips);
                        }
                    } else {
                        ToastHelper.showToastRes(R.string.mine_float_window_request_permission);
                    }
                }
            }, rxPermissions, mErrorHandler);
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Throttle flag for netStateChangeObserver. A refresh clears it, and it is set again 1000 ms
     * later.
     */
    private boolean shouldRefresh = true;

    private NetStateChangeObserver netStateChangeObserver = new NetStateChangeObserver() {
        @Override
        public void onNetworkStateChanged(NetworkUtils.NetworkType netState) {
            // Only a network type other than none or unknown triggers a refresh. Two such events
            // 200 ms apart cause one refresh, because the second falls inside the 1000 ms window.
            if (netState != NetworkUtils.NetworkType.NETWORK_NO && netState != NetworkUtils.NetworkType.NETWORK_UNKNOWN) {
                if (shouldRefresh) {
                    refreshIxriLioFragmentData();
                    shouldRefresh = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shouldRefresh = true;
                        }
                    }, 1000);
                }

            }
        }

        @Override
        public void onDisconnected() {

        }
    };

    /**
     * Asks the adapter's voice package fragment to reload its data. Callers are the network
     * observer and the 1002 result path.
     */
    public void refreshIxriLioFragmentData() {
        adapter.getIxriLioFragment().refreshDataSetChanged();
    }

    /**
     * forSkip passes the implementing class the pager and the tab view to highlight.
     */
    public interface SkipFragmentListener {
        void switchPage(ViewPager viewPager, TextView view);
    }

    public void setSkipFragmentListener(SkipFragmentListener listener) {
        this.listener = listener;
    }
}
