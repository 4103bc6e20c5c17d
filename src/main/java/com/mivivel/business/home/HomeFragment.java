/*
 * Runs the app's home screen: a grid of feature tiles, a banner, a clock and weather header, and a
 * four-column launcher of apps held by VirtualCore. onCreate inflates the layout and wires every
 * view, and onResume reloads the launcher list each time the screen returns. Tapping a launcher
 * app passes, in order, a float-window permission check, a membership check and an install-state
 * check, then a network blacklist lookup before LoadingActivity starts the app. The reward dialogs
 * and onActivityResult are linked by request codes and the shared successDialog, so the dialog
 * flows continue across the ad activities they open.
 */
package com.mivivel.business.home;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.app.lib.c.core.VirtualCore;
import com.app.remote.InstalledAppInfo;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.mivivel.base.BaseItem;
import com.mivivel.business.effects.VoiceEffectsActivity;
import com.mivivel.business.favorite.FavoriteActivity;
import com.mivivel.business.floatwindow.FloatService;
import com.mivivel.business.floatwindow.FloatViewSetting.FloatViewSettingActivity;
import com.mivivel.business.home.intimetutorial.ChangeVoiceTutorialActivity;
import com.mivivel.business.home.intimetutorial.VideoTutorialActivity;
import com.mivivel.business.main.DailyFreeAdActivity;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.realtime.activity.ListAppActivity;
import com.mivivel.business.realtime.activity.LoadingActivity;
import com.mivivel.business.realtime.model.AppData;
import com.mivivel.business.realtime.model.AppInfoLite;
import com.mivivel.business.realtime.model.PackageAppData;
import com.mivivel.business.realtime.view.AddAppButton;
import com.mivivel.business.stamps.StampsActivity;
import com.mivivel.business.synthesize.SynthesizeActivity;
import com.mivivel.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.home.banner.BannerAdapter;
import com.mivivel.business.home.banner.BannerItem;
import com.mivivel.business.weather.WeatherTask;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.data.ConfigInfo;
import com.mivivel.dialog.NeedVipDialog;
import com.mivivel.base.BaseFragment;
import com.mivivel.net.NetWork;
import com.mivivel.utils.PermissionUtil;
import com.mivivel.voice.R;
import com.mivivel.widget.ScrollLayout;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.youth.banner.Banner;
import com.youth.banner.indicator.RoundLinesIndicator;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.util.BannerUtils;

import com.blankj.utilcode.util.StringUtils;
import app.core.business.launcher.adapter.LaunchpadAdapter;
import app.core.business.launcher.adapter.HeaderWrapperAdapter;
import app.core.business.launcher.model.AppUpdater;
import app.core.business.launcher.util.ApkFileUtils;
import app.dialog.TakeVipAdDialog;
import app.dialog.FavoriteDialog;
import app.dialog.FloatPermissionDialog;
import app.dialog.DailyFreeVipDialog;
import app.common.UiUtils;
import app.service.ToastHelper;
import app.service.EventReporter;
import app.service.CacheUtil;
import app.service.DensityUtils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the two tutorial buttons, the feature grid adapter and the
 * banner, so clickItem, onClick and OnBannerClick all land here.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, HomeTabGridAdapter.OnTabClickListener, OnBannerListener {

    /**
     * Request codes come in two pairs, one per reward flow. The first code of each pair makes
     * onActivityResult reopen that flow's dialog; the other (FINAL or LAST) makes it refresh
     * MainActivity and show successDialog.
     */
    private static final int REQUEST_CODE_UNINSTALL_REDUCE_VIP = 888;
    private static final int REQUEST_CODE_UNINSTALL_REDUCE_VIP_FINAL = 889;
    private static final int REQUEST_CODE_VIP_DAILY_DIALOG = 2023;
    private static final int REQUEST_CODE_VIP_DAILY_DIALOG_LAST = 2024;
    private RxErrorHandler mErrorHandler;
    private RecyclerView rvTab;
    private Button btnVideoShow;
    private Button btnUseTutorial;
    private ImageView backToHomeImg;
    private ImageView upTop;
    private Banner banner;
    private AppBarLayout mAppBarLayout;
    private TabLayout tabLayout;
    private ViewPager adViewPager;
    private LinearLayout weatherLayout;
    private ImageView weatherIcon;
    private TextView weatherText;
    private TextClock tvTime;
    private TextClock tvDate;
    private TextClock tvWeek;
    private ImageView ivAdHandle;
    private ScrollLayout scrollLayout;
    private HomeTabGridAdapter adapter;
    /**
     * These items fill a 4-column grid in this order. The dub item is added only when
     * isDubHidden() is false, giving 5 or 6 items, which is two rows.
     */
    private ArrayList<HomeTabGridItem> tabGridItems = new ArrayList<HomeTabGridItem>() {
        {
            add(new HomeTabGridItem(0, R.drawable.home_effects,
                    R.drawable.bg_251d46_5_radius, StringUtils.getString(R.string.home_tab_title_01)));
            add(new HomeTabGridItem(1, R.drawable.home_voice_package,
                    R.drawable.bg_112447_5_radius, StringUtils.getString(R.string.home_tab_title_02)));
            add(new HomeTabGridItem(3, R.drawable.home_favorite,
                    R.drawable.bg_251d46_5_radius, StringUtils.getString(R.string.home_tab_title_04)));
            add(new HomeTabGridItem(5, R.drawable.home_setting_float,
                    R.drawable.bg_132e41_5_radius, StringUtils.getString(R.string.home_tab_title_06)));
            add(new HomeTabGridItem(4, R.drawable.home_synthesize,
                    R.drawable.bg_251e3f_5_radius, StringUtils.getString(R.string.home_tab_title_05)));
            if (!ConfigInfo.getInstance().isDubHidden()) {
                add(new HomeTabGridItem(6, R.drawable.home_dub,
                        R.drawable.bg_112447_5_radius, StringUtils.getString(R.string.home_tab_title_07)));
            }
        }
    };
    /**
     * Holds the same ids in the same order as tabGridItems and differs only in the background
     * drawables of items 5 and 4; initView picks this list for free users.
     */
    private ArrayList<HomeTabGridItem> noVipHomeTabGridItems = new ArrayList<HomeTabGridItem>() {
        {
            add(new HomeTabGridItem(0, R.drawable.home_effects,
                    R.drawable.bg_251d46_5_radius, StringUtils.getString(R.string.home_tab_title_01)));
            add(new HomeTabGridItem(1, R.drawable.home_voice_package,
                    R.drawable.bg_112447_5_radius, StringUtils.getString(R.string.home_tab_title_02)));
            add(new HomeTabGridItem(3, R.drawable.home_favorite,
                    R.drawable.bg_251d46_5_radius, StringUtils.getString(R.string.home_tab_title_04)));
            add(new HomeTabGridItem(5, R.drawable.home_setting_float,
                    R.drawable.bg_251e3f_5_radius, StringUtils.getString(R.string.home_tab_title_06)));
            add(new HomeTabGridItem(4, R.drawable.home_synthesize,
                    R.drawable.bg_221d55_5_radius, StringUtils.getString(R.string.home_tab_title_05)));
            if (!ConfigInfo.getInstance().isDubHidden()) {
                add(new HomeTabGridItem(6, R.drawable.home_dub,
                        R.drawable.bg_112447_5_radius, StringUtils.getString(R.string.home_tab_title_07)));
            }
        }
    };

    /**
     * Holds only the tutorial entry, so BANNER_TUTORIAL is the only banner type a user can click.
     */
    private ArrayList<BannerItem> bannerItems = new ArrayList<BannerItem>() {
        {
            add(new BannerItem(BANNER_TUTORIAL, R.drawable.home_banner_tutorial));
        }
    };

    /**
     * Banner type ids that OnBannerClick switches on; a type with no matching case does nothing.
     */
    private static final int BANNER_TUTORIAL = 0;
    private static final int BANNER_PERMISSION = 1;
    private static final int BANNER_STAMPS = 2;

    private RxPermissions rxPermissions;
    /**
     * Shared between the listener that starts the final ad request and onActivityResult, which
     * shows it and creates it if this instance has none.
     */
    private TakeVipAdDialog successDialog;
    private RecyclerView mLauncherView;
    private LaunchpadAdapter mLaunchpadAdapter;
    private FloatPermissionDialog permissionDialog;

    /**
     * Runs when the user agrees in the float-permission dialog. On success it stores the enabled
     * flag and attaches the floating window to this fragment's context.
     */
    public FloatPermissionDialog.AuthorizeListener onOpenPermissionListener = new FloatPermissionDialog.AuthorizeListener() {
        @Override
        public void onAuthorize() {
            PermissionUtil.requestFloatWindow(new PermissionUtil.RequestPermission() {
                @Override
                public void onRequestPermissionSuccess() {
                    CacheUtil.setFloatWindowStatus(true);
                    FloatService.getInstance().attachFloatWindow(getContext());
                }

                @Override
                public void onRequestPermissionFailure(List<String> deniedPermissions) {
                    // When the float permission is already granted, the failure came from some
                    // other permission, so the message shown depends on which permission was
                    // refused.
                    if (PermissionUtil.isGrantedFloatPermission()) {
                        if (deniedPermissions.size() > 0) {
                            ToastHelper.showToastRes(R.string.mine_recode_request_permission);
                        }
                    } else {
                        ToastHelper.showToastRes(R.string.mine_float_window_request_permission);
                    }
                }

                @Override
                public void onRequestPermissionFailureWithAskNeverAgain(List<String> deniedPermissions) {
                    if (PermissionUtil.isGrantedFloatPermission()) {
                        // 过滤悬浮窗权限
                        for (int index = 0; index < deniedPermissions.size(); index++) {
                            if (deniedPermissions.get(index).equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                                deniedPermissions.remove(index);
                                index -= 1;
                            }
                        }
                        // Shows the tip only when a permission other than the float window remains
                        // in the list.
                        if (deniedPermissions.size() > 0) {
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

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, because every findViewById in initView reads from this layout.
        setContentView(R.layout.fragment_home);
        initView();
        // mErrorHandler and rxPermissions are built after initView, which works because the
        // listeners set up there read them only later, when a click happens.
        mErrorHandler = RxErrorHandler
                .builder() // 构建一个RxErrorHandler
                .with(getActivity())
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        if (t instanceof UnknownHostException) {
                        }
                    }
                })
                .build();
        rxPermissions = new RxPermissions(getActivity());
    }

    /**
     * Free users get the alternate tile list and lose both tutorial buttons. The banner, launcher
     * and weather header are set up the same way for every user.
     */
    private void initView() {
        rvTab = findViewById(R.id.rv_home_tab);
        // Uses a four-column grid, so the five or six tiles lay out as two rows.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        rvTab.setLayoutManager(layoutManager);
        adapter = new HomeTabGridAdapter(getContext());
        btnVideoShow = findViewById(R.id.btn_video_show);
        btnVideoShow.setOnClickListener(this);
        btnUseTutorial = findViewById(R.id.btn_use_tutorial);
        btnUseTutorial.setOnClickListener(this);
        if (!ConfigInfo.getInstance().isFreeUser()) {
            adapter.setItems(tabGridItems);
        } else {
            adapter.setItems(noVipHomeTabGridItems);
            btnVideoShow.setVisibility(View.GONE);
            btnUseTutorial.setVisibility(View.GONE);
        }
        adapter.setListener(this);
        rvTab.setAdapter(adapter);
        banner = findViewById(R.id.home_banner);
        BannerAdapter bannerAdapter = new BannerAdapter(bannerItems);
        // Registers the banner with this fragment's lifecycle so its autoplay can follow the
        // fragment's lifecycle events.
        banner.setAdapter(bannerAdapter).addBannerLifecycleObserver(this).setIndicator(new RoundLinesIndicator(getContext()));
        banner.setIndicatorSelectedWidth((int) BannerUtils.dp2px(15));
        banner.setOnBannerListener(this);

        mLauncherView = findViewById(R.id.rl_launcher);
        initLauncher();
        initWeatherLayout();
    }

    /**
     * Removes the tile first so it vanishes at once, then uninstalls the package and rebuilds the
     * list from ApkFileUtils. Any Throwable along the way is printed and swallowed, so a failed
     * uninstall leaves the list as loadAppData last built it.
     */
    private void uninstallApp(AppData item, DialogInterface dialog, int which) {
        try {
            mLaunchpadAdapter.removeItem(item);
            VirtualCore.get().uninstallPackage(((PackageAppData)item).packageName);
            loadAppData();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the item by position from the adapter's own list and asks for confirmation; only the
     * positive button uninstalls, and the negative button just closes the dialog.
     */
    private void deleteApp(int position) {
        AppData item = (AppData) mLaunchpadAdapter.getItems().get(position);
        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.uninstall_title))
                .setMessage(getString(R.string.uninstall_content, item.getName()))
                .setPositiveButton(R.string.yes, (dialog, which) -> uninstallApp(item, dialog, which))
                .setNegativeButton(R.string.no, null)
                .show();
    }


    /**
     * 实时变声是否付费的监听器
     */
    private NeedVipDialog.OnNeedVipDialogListener getNeedVipDialogListener(final boolean fromBack) {
        // fromBack separates the first open of the dialog (true, from a launcher tap) from
        // reopening after an ad returns (false, from onActivityResult). Only a reopened dialog can
        // take the final request code.
        return new NeedVipDialog.OnNeedVipDialogListener() {

            @Override
            public void onClickClose() {
                EventReporter.reportEventWithUmeng("2002011", "实时变声领会员弹窗关闭按钮");
            }

            @Override
            public void onClickCancel(Activity activity) {

            }

            @Override
            public void onClickAd(Activity activity) {
                //跳转页面
                JSONObject params = new JSONObject();
                try {
                    params.put("count", String.valueOf(NeedVipDialog.step));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventReporter.reportEventWithParams("2002009", "实时变声点击领会员按钮次数", params);
                Intent intent = new Intent(activity, RealTimeAdActivity.class);
                // Example: a reopened dialog with NeedVipDialog.step equal to 3 starts the ad with
                // the FINAL code, and onActivityResult then shows successDialog. Any other step,
                // or a first open, uses the plain code, and the dialog is reopened when the ad
                // returns.
                if (NeedVipDialog.step == 3 && !fromBack) {
                    // isAdded guards startActivityForResult, which needs the fragment to be
                    // attached to its activity; otherwise the user is asked by toast to open the
                    // window again.
                    if (isAdded()) {
                        // successDialog is created before this request is started.
                        // onActivityResult shows it for the FINAL and LAST codes, and creates it
                        // there if this instance has none.
                        successDialog = new TakeVipAdDialog(getActivity());
                        startActivityForResult(intent, REQUEST_CODE_UNINSTALL_REDUCE_VIP_FINAL, new Bundle());
                    } else {
                        ToastHelper.showToastRes(R.string.toast_open_win_again);
                    }
                } else {
                    if (isAdded()) {
                        startActivityForResult(intent, REQUEST_CODE_UNINSTALL_REDUCE_VIP, new Bundle());
                    } else {
                        ToastHelper.showToastRes(R.string.toast_open_win_again);
                    }
                }
            }
        };
    }

    /**
     * 每日免费领会员的弹窗监听器
     */
    private DailyFreeVipDialog.FreeVipListener getDailyDialogListener(boolean fromBack) {
        // Follows the same two-code pattern as getNeedVipDialogListener, using
        // DailyFreeVipDialog.step and the daily request codes. The des and pos extras tell
        // DailyFreeAdActivity where the request came from.
        return new DailyFreeVipDialog.FreeVipListener() {

            @Override
            public void onFreeTrial(Activity activity) {
                //跳转页面
                JSONObject params = new JSONObject();
                try {
                    params.put("count", String.valueOf(DailyFreeVipDialog.step));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventReporter.reportEventWithParams("2010007", "我的模块点击免费领取按钮", params);
                Intent intent = new Intent(activity, DailyFreeAdActivity.class);
                intent.putExtra("des", "个人中心免费领会员");
                intent.putExtra("pos", "3007");
                // Example: showToVipDialog passes fromBack true, so the first tap always uses
                // REQUEST_CODE_VIP_DAILY_DIALOG. onActivityResult reopens the dialog with fromBack
                // false, and a tap made while step equals 3 then takes the LAST code and the
                // success dialog.
                if (DailyFreeVipDialog.step == 3 && !fromBack) {
                    if (isAdded()) {
                        successDialog = new TakeVipAdDialog(getActivity());
                        startActivityForResult(intent, REQUEST_CODE_VIP_DAILY_DIALOG_LAST, new Bundle());
                    } else {
                        ToastHelper.showToastRes(R.string.toast_open_win_again);
                    }
                } else {
                    if (isAdded()) {
                        startActivityForResult(intent, REQUEST_CODE_VIP_DAILY_DIALOG, new Bundle());
                    } else {
                        ToastHelper.showToastRes(R.string.toast_open_win_again);
                    }
                }
            }
        };
    }

    /**
     * The host must be a MainActivity, or the cast throws. The listener is set before forSkip so
     * that MainActivity has it when it performs the switch to that page index.
     */
    private void gotoFragment(final int index) {
        MainActivity activity = (MainActivity) getActivity();
        activity.setSkipFragmentListener((viewPager, itemView) -> {
            viewPager.setCurrentItem(index);
            itemView.setSelected(true);
        });
        activity.forSkip(index);
    }

    /**
     * Opens the store page through a market URI. If no activity can handle it, startActivity
     * throws and the catch shows a download-failure toast.
     */
    private void gotoMarket(String pkgName, DialogInterface dialog, int which) {
        try {
            String market = "market://details?id=" + pkgName;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(market));
            startActivity(intent);
        } catch (Exception e) {
            ToastHelper.showToastRes(R.string.download_fail_tip);
        }
    }

    private void initLauncher() {
        // Four-column vertical staggered grid; the header view is a 10dp spacer placed above the
        // app tiles by HeaderWrapperAdapter.
        mLauncherView.setHasFixedSize(true);
        mLauncherView.setLayoutManager(
                new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));

        mLaunchpadAdapter = new LaunchpadAdapter(getContext());
        HeaderWrapperAdapter headerWrapperAdapter = new HeaderWrapperAdapter(mLaunchpadAdapter);
        View paddingView = new View(getContext());
        paddingView.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(getContext(), 10)));
        headerWrapperAdapter.addHeaderView(paddingView);
        mLauncherView.setAdapter(headerWrapperAdapter);
        // The order of checks matters. Without float-window permission the tutorial dialog opens
        // and nothing else runs. When AdManager reports isVipUser, the membership dialog opens and
        // the tap stops there. Fixed items are ignored, and only then is the tap sent on by item
        // type.
        mLaunchpadAdapter.setAppClickListener(new LaunchpadAdapter.AppClickListener() {
            @Override
            public void onItemClick(int position, AppData item) {
                if (!PermissionUtil.isGrantedFloatWindow(HomeFragment.this.rxPermissions)) {
                    showTutorialDialog();
                    return;
                }
                EventReporter.reportEventWithUmeng("2002012", "实时变声点击app次数");

                if (AdManager.getInstance().isVipUser()) {
                    EventReporter.reportEventWithUmeng("2002008", "实时变声领会员弹窗展示次数");
                    NeedVipDialog needVipDialog = new NeedVipDialog(getActivity(), "2002010", "实时变声点击半价领取按钮");
                    needVipDialog.setListener(getNeedVipDialogListener(true));
                    needVipDialog.show();
                    return;
                }

                if (item.isFixed()) {
                    return;
                }

                if (item instanceof AddAppButton) {
                    onAddAppButtonClick();
                } else if (item instanceof PackageAppData) {
                    PackageAppData appItem = (PackageAppData) item;
                    String apkPath = VirtualCore.get().getOutSideApkPath(appItem.packageName);
                    // For an app already installed for user 0, the outside APK must still be
                    // valid. The app is then updated when VirtualCore says it can be, and launched
                    // otherwise.
                    if (VirtualCore.get().isAppInstalledAsUser(0, appItem.packageName)) {
                        if (!ApkFileUtils.isApkValid(apkPath)) {
                            ToastHelper.showToastRes(R.string.installer_32_tip);
                            return;
                        }
                        if (VirtualCore.get().canUpdate(appItem.packageName)) {
                            updateApp(appItem);
                        } else {
                            launchApp(appItem);
                        }
                    } else {
                        // For an app not yet installed, the outside path is stored on the item.
                        // The user is sent to the store if the app is missing outside, gets a
                        // toast if the APK is invalid, and otherwise it is installed through
                        // updateApp.
                        appItem.path = VirtualCore.get().getOutSideApkPath(appItem.packageName);
                        if (!VirtualCore.get().isOutsideInstalled(appItem.packageName)) {
                            showNotInstallDialog(getContext(), appItem.name, appItem.packageName);
                        } else if (!ApkFileUtils.isApkValid(appItem.path)) {
                            ToastHelper.showToastRes(R.string.installer_32_tip);
                        } else {
                            updateApp(appItem);
                        }
                    }
                }
            }

            @Override
            public void onItemLongPress(int position, AppData item) {
                // Long press and delete request behave the same: fixed items and the add button
                // are never offered for uninstall.
                if (item.isFixed()) {
                    return;
                }

                if (!(item instanceof AddAppButton)) {
                    deleteApp(position);
                }
            }

            @Override
            public void onItemDeleteRequest(int position, AppData item) {
                if (item.isFixed()) {
                    return;
                }

                if (!(item instanceof AddAppButton)) {
                    deleteApp(position);
                }
            }
        });
    }

    /**
     * The three TextClocks show time, a localized date pattern and the weekday name. The weather
     * result fills the icon and text, and a failure hides the whole weather row.
     */
    private void initWeatherLayout() {
        weatherLayout = findViewById(R.id.ll_weather_layout);
        weatherIcon = findViewById(R.id.iv_weather_icon);
        weatherText = findViewById(R.id.tv_weather);

        tvTime = findViewById(R.id.tc_ad_time);
        setFormatHour(tvTime, "HH:mm");
        tvDate = findViewById(R.id.tc_ad_date);
        setFormatHour(tvDate, UiUtils.getStringById(R.string.date_format_string));
        tvWeek = findViewById(R.id.tc_ad_detail_date);
        setFormatHour(tvWeek, "EEEE");

        new WeatherTask(new WeatherTask.OnWeatherListener() {
            @Override
            public void onGetWeatherSuccess(final String url, final String text) {
                // The callbacks post to weatherText so the views are touched on the UI thread. The
                // activity check stops Glide from starting a load for a destroyed or finishing
                // activity, which Glide rejects.
                weatherText.post(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = getActivity();
                        if (activity == null
                                || (activity != null && (activity.isDestroyed()
                                || activity.isFinishing()))) {
                            return;
                        }

                        Glide.with(getActivity()).load(url).into(weatherIcon);
                        weatherText.setText(text);
                    }
                });
            }

            @Override
            public void onGetWeatherFailed(Exception e) {
                weatherText.post(new Runnable() {
                    @Override
                    public void run() {
                        weatherLayout.setVisibility(View.GONE);
                    }
                });
            }
        }).startWeather();
    }

    /**
     * Sets the pattern only for the clock mode currently active. Example: on a 24-hour device
     * "HH:mm" becomes the 24-hour format and the 12-hour format keeps its default, so switching
     * the device's mode later would change what is shown.
     */
    private void setFormatHour(TextClock clock, String format) {
        if (clock.is24HourModeEnabled()) {
            clock.setFormat24Hour(format);
        } else {
            clock.setFormat12Hour(format);
        }
    }

    /**
     * The add button is appended after the installed apps, so it is the last tile each time the
     * list is rebuilt.
     */
    private void loadAppData() {
        List<AppData> items = ApkFileUtils.getInstalledApps();
        items.add(new AddAppButton(getContext()));
        mLaunchpadAdapter.setItems(items);
    }

    /**
     * Launching goes through getBackList rather than straight to LoadingActivity, so every launch
     * first waits for the blacklist response. A Throwable thrown while the request is being
     * started is printed and swallowed.
     */
    private void launchApp(AppData item) {
        try {

            if (item instanceof PackageAppData) {
                getBackList((PackageAppData) item);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void onAddAppButtonClick() {
        ListAppActivity.gotoListApp(getActivity());
    }

    /**
     * Reads the outside APK path again and stops with a toast when it is empty. Otherwise it hands
     * a single-entry list to AppUpdater, and any Throwable from that path shows the same toast.
     */
    private void updateApp(PackageAppData item) {
        try {
            String apkPath = VirtualCore.get().getOutSideApkPath(item.packageName);
            if (TextUtils.isEmpty(apkPath)) {
                ToastHelper.showToastRes(R.string.update_fail_tip);
                return;
            }
            ArrayList<AppInfoLite> rec = new ArrayList<>(1);
            rec.add(new AppInfoLite(item.packageName, apkPath, true, false));
            AppUpdater.startUpdate(getActivity(), rec);
        } catch (Throwable e) {
            ToastHelper.showToastRes(R.string.update_fail_tip);
        }
    }

    private void showNotInstallDialog(Context context, String appName, String packageName) {
        new AlertDialog.Builder(context)
                .setMessage(getString(R.string.download_tip, appName))
                .setPositiveButton(context.getString(R.string.download_goto), (dialog, which) -> gotoMarket(packageName, dialog, which))
                .setNegativeButton(StringUtils.getString(R.string.dialog_permission_tutorial_cancel), null)
                .show();
    }

    private void moveToTop() {
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams)mAppBarLayout.getLayoutParams()).getBehavior();
        if (behavior instanceof AppBarLayout.Behavior) {
            AppBarLayout.Behavior b = (AppBarLayout.Behavior)behavior;
            if(b.getTopAndBottomOffset() != 0) {
                b.setTopAndBottomOffset(0);
            }
        }
        scrollLayout.smoothScrollToTop();
    }

    /**
     * Sends the package name and its installed versionName to the blacklist endpoint as JSON. Only
     * the response decides whether the app starts.
     */
    public void getBackList(PackageAppData item) {
        InstalledAppInfo installedAppInfo = VirtualCore.get().getInstalledAppInfo(item.packageName, 0);
        Map<String, String> params = new HashMap<>();
        params.put("apppackagename", item.packageName);
        params.put("appversionname", installedAppInfo.getPackageInfo(0).versionName);
        NetWork.request(NetWork.BLACKLIST, JSON.toJSONString(params), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem response) {
                String msg = response.getMessage();
                // A null data field only shows the up-to-date toast and never starts the app.
                // Non-null data is read for store URL and title fields for FavoriteDialog; a
                // JSONException there is printed, and the blacklist check below still runs.
                if (response.getData() == null) {
                    ToastHelper.showToastRes(R.string.toast_version_is_new);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getData());
                        jsonObject.getString("version");
                        String urlCode = jsonObject.getString("storeUrl");
                        String popTitle = jsonObject.getString("title");
                        FavoriteDialog favoriteDialog = new FavoriteDialog(getActivity(), popTitle, msg, urlCode);
                        favoriteDialog.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The app starts only when data is non-empty. Level 0 starts it at once, and any
                // other level shows the warning dialog first. An empty string throws in the
                // JSONObject constructor above, is caught, and then skips this block, so nothing
                // starts.
                if (!TextUtils.isEmpty(response.getData())) {
                    String data = response.getData();
                    BlackListBean blackListBean = JSON.parseObject(data, BlackListBean.class);
                    if (blackListBean.getLevel() != 0) {
                        showWarning(blackListBean.getContent(), blackListBean.getLevel(), item);
                    } else {
                        noWarnStartApp(item);
                    }
                }
            }

            @Override
            public void onFailed(Exception e) {
                // Shows the exception's own message when it has one, and a generic blacklist-error
                // toast otherwise.
                if (!TextUtils.isEmpty(e.getMessage())) {
                    ToastHelper.showToast(e.getMessage());
                } else {
                    ToastHelper.showToastRes(R.string.toast_black_list_error);
                }
            }
        });
    }

    /**
     * The dialog's confirm button continues the launch only for level 2; for any other nonzero
     * level it just closes the dialog, so the app stays blocked.
     */
    private void showWarning(String msg, int level, PackageAppData appItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_black_warning, null);
        TextView text = view.findViewById(R.id.protect_text);
        text.setText(msg);
        builder.setView(view);
        AlertDialog dialog = builder.show();
        view.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (level == 2) {
                    noWarnStartApp(appItem);
                }
                dialog.dismiss();
            }
        });
    }

    private void show64Alert(String packageName) {
        if ("com.tencent.mm".equals(packageName)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_warn_wechat, null);
            TextView text = view.findViewById(R.id.warn_text);
            text.setText(R.string.installer_64_tip);
            builder.setView(view);
            AlertDialog dialog = builder.show();
            view.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), WechatNotifyActivity.class);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            view.findViewById(R.id.no).setOnClickListener(v -> dialog.dismiss());
        } else {
            ToastHelper.showToastRes(R.string.installer_64_tip);
        }
    }

    /**
     * Clears the item's warning flag before handing the package to LoadingActivity with the fixed
     * arguments 0 and 1.
     */
    private void noWarnStartApp(PackageAppData item) {
        item.needWarning = false;
        LoadingActivity.launch(getContext(), item.packageName, 0, 1);
    }

    @Override
    public void clickItem(int position) {
        // Cases match the first constructor argument of the grid items (0, 1, 3, 4, 5, 6). Ids 1
        // and 6 switch MainActivity pages 1 and 2 instead of opening an activity. Case 2 has no
        // tile in either list.
        switch (position){
            case 1:
                gotoFragment(1);
                break;
            case 0:
                // In MODE_FREE_VIP_AND_AD, a user without membership gets the daily
                // free-membership dialog instead of the effects screen.
                if (ConfigInfo.getInstance().getAppMode() == ConfigInfo.AppMode.MODE_FREE_VIP_AND_AD && !AccountManager.isVip()){
                    showToVipDialog();
                    return;
                }
                EventReporter.reportEventWithUmeng("2004001", "首页点击变声器模块");
                startActivity(new Intent(getActivity(), VoiceEffectsActivity.class));
                break;
            case 3:
                EventReporter.reportEventWithUmeng("2006001", "首页点击我的收藏板块");
                startActivity(new Intent(getActivity(),FavoriteActivity.class));
                break;
            case 4:
                EventReporter.reportEventWithUmeng("2005001", "首页点击文字转语音板块");
                startActivity(new Intent(getActivity(), SynthesizeActivity.class));
                break;
            case 5:
                EventReporter.reportEventWithUmeng("2007001", "首页点击悬浮窗设置模块");
                startActivity(new Intent(getActivity(), FloatViewSettingActivity.class));
                break;
            case 2:
                EventReporter.reportEventWithUmeng("2011001","首页点击点券板块");
                startActivity(new Intent(getActivity(), StampsActivity.class));
                break;
            case 6:
                gotoFragment(2);
                EventReporter.reportEventWithUmeng("2012001","首页点击配音板块");
                break;
            default:
                break;
        }
    }



    @Override
    public void OnBannerClick(Object data, int position) {
        BannerItem item = (BannerItem) data;
        switch (item.getType()){
            case BANNER_TUTORIAL:
                EventReporter.reportEventWithUmeng("2003001", "首页点击banner使用教程");
                startActivity(new Intent(getActivity(), UsingTutorialActivity.class));
                break;
            case BANNER_PERMISSION:
                // Opens the permission tutorial only when the float window is not yet granted;
                // otherwise a toast says permission is already on.
                if (!PermissionUtil.isGrantedFloatWindow(rxPermissions)){
                    showTutorialDialog();
                }else {
                    ToastHelper.showToastRes(R.string.toast_already_open_permission);
                }
                break;
            case BANNER_STAMPS:
                EventReporter.reportEventWithUmeng("2011001", "首页点击点券板块");
                startActivity(new Intent(getActivity(), StampsActivity.class));
                break;
        }
    }

    private void toQQGroup() {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DYOUR_QQ_GROUP_KEY"));
        try {
            startActivity(intent);
        } catch (Exception e) {
            ToastHelper.showToastRes(R.string.toast_QQ_error);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the user info with an empty callback. loadAppData runs on each resume, so apps
        // added or removed while away appear when the user comes back.
        NetWork.requestUserInfo(() -> {});
        loadAppData();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so returning from an ad activity by any means advances its
        // flow. The plain codes reopen their dialog with fromBack false.
        if (requestCode == REQUEST_CODE_UNINSTALL_REDUCE_VIP) {
            NeedVipDialog needVipDialog = new NeedVipDialog(getActivity(), "2002010", "实时变声点击半价领取按钮");
            needVipDialog.setListener(getNeedVipDialogListener(false));
            needVipDialog.show();
        }else if (requestCode == REQUEST_CODE_VIP_DAILY_DIALOG){
            DailyFreeVipDialog dailyDialog = new DailyFreeVipDialog(getActivity(), "2010010", "点击放弃按钮次数");
            dailyDialog.setListener(getDailyDialogListener(false));
            dailyDialog.show();
        } else if (requestCode == REQUEST_CODE_VIP_DAILY_DIALOG_LAST || requestCode == REQUEST_CODE_UNINSTALL_REDUCE_VIP_FINAL) {
            ((MainActivity)getActivity()).refreshIxriLioFragmentData();
            if (successDialog == null) {
                successDialog = new TakeVipAdDialog(getActivity());
            }
            successDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_use_tutorial:
                startActivity(new Intent(getActivity(), ChangeVoiceTutorialActivity.class));
                EventReporter.reportEventWithUmeng("2002014", "首页点击实时变声使用教程");
                break;
            case R.id.btn_video_show:
                Intent intent = new Intent(getActivity(), VideoTutorialActivity.class);
                Bundle bundle = new Bundle();
                // Passes the configured video tutorial URL to VideoTutorialActivity under the url
                // key.
                bundle.putString("url", ConfigInfo.getInstance().getVideoTutorialUrl());
                intent.putExtras(bundle);
                startActivity(intent);
                EventReporter.reportEventWithUmeng("2002015", "首页点击实时变声视频演示");
                break;
            default:
                break;
        }
    }

    /**
     * Opens the daily dialog with fromBack true, so its first ad request always uses the plain
     * daily code.
     */
    private void showToVipDialog(){
        DailyFreeVipDialog dailyDialog = new DailyFreeVipDialog(getActivity(), "2010010", "点击放弃按钮次数");
        dailyDialog.setListener(getDailyDialogListener(true));
        dailyDialog.show();
    }

    /**
     * Creates a new dialog on each call and keeps only the latest one in permissionDialog;
     * agreeing in it runs onOpenPermissionListener.
     */
    private void showTutorialDialog() {
        permissionDialog = new FloatPermissionDialog(getActivity(), onOpenPermissionListener);
        permissionDialog.show();
    }
}
