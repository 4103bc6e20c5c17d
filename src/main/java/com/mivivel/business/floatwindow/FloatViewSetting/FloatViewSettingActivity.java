/*
 * Settings list for the floating window with four fixed rows: the window toggle, playback delay,
 * voice effects and background sounds. initItems, onItemClick and onSwitchButtonClick all rely on
 * these row positions, so reordering the adds in initItems changes which handler a row reaches.
 * Switching row 0 goes through onSwitchButtonClick, which asks for permission when it is missing.
 * toggleFloatWindow then saves the state in CacheUtil and shows or dismisses the FloatService
 * window. The adapter is static and replaced on every onCreate.
 */
package com.mivivel.business.floatwindow.FloatViewSetting;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import app.dialog.DailyFreeVipDialog;
import app.dialog.DelayDurationDialog;
import app.service.CacheUtil;
import app.service.EventReporter;
import app.service.RomUtil;
import app.service.ToastHelper;
import com.blankj.utilcode.util.StringUtils;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.MainApplication;
import com.mivivel.base.BaseActivity;
import com.mivivel.base.SimpleAdapter;
import com.mivivel.business.floatwindow.FloatService;
import com.mivivel.business.mine.MineAdapter;
import com.mivivel.business.mine.MineListItem;
import com.mivivel.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.data.ConfigInfo;
import com.mivivel.net.NetWork;
import com.mivivel.utils.PermissionUtil;
import com.mivivel.voice.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.net.UnknownHostException;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

public class FloatViewSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener, MineAdapter.OnMineListListener{
    /**
     * Static and replaced with a new adapter each time onCreate runs; DelayDurationDialog receives
     * this same instance.
     */
    public static MineAdapter adapter;

    public ListView settingList;

    public RxPermissions permissionHelper;
    public RxErrorHandler errorHandler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_float_setting);
        setLeftButton(R.drawable.nav_back);

        setTopTitle(R.string.float_view_setting_title);
        setRightButton(StringUtils.getString(R.string.item_mine_title_05));

        settingList = findViewById(R.id.lv_float_setting);
        adapter = new MineAdapter(R.layout.item_mine);

        // Must exist before initItems, which checks permission with it.
        permissionHelper = new RxPermissions(this);

        // Built here only so it can be passed to requestPermissions in onSettingItemToggle.
        errorHandler = RxErrorHandler
                .builder()
                .with(this)
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        // 两种错误均不做处理
                        if (t instanceof UnknownHostException) {
                        } else {
                        }
                    }
                })
                .build();

        // Adds the rows in order 0 to 3; the listener is attached after the rows exist.
        initItems();
        adapter.setListListener(this);

        // With permission, row 0 follows the saved flag, and toggleFloatWindow runs at once, so
        // each creation shows or dismisses the window to match the setting. Without permission
        // nothing is shown, and initItems has already added row 0 unchecked.
        if (PermissionUtil.isGrantedFloatWindow(permissionHelper)) {
            if (CacheUtil.isFloatWindowStatus()) {
                adapter.getItem(0).setSwitchOn(true);
            } else {
                adapter.getItem(0).setSwitchOn(false);
            }
            toggleFloatWindow(adapter.getItem(0));
        }
        settingList.setAdapter(adapter);
        settingList.setOnItemClickListener(this);
    }

    public final void initItems() {
        // The row shows on only when the saved flag is set and permission is held; either alone
        // leaves it off.
        boolean isFloatWindowOn = CacheUtil.isFloatWindowStatus() && PermissionUtil.isGrantedFloatWindow(permissionHelper);
        adapter.addItem(new MineListItem(R.drawable.mine_float_window, R.string.item_mine_title_01,
                null, isFloatWindowOn, true, false));

        // A positive delay puts the seconds into the float_view_delay_duration format as the row's
        // summary and passes true as the last argument. Example: 3 seconds is formatted with the
        // number 3. Zero or less gives no summary.
        if (CacheUtil.getPlayDelayDuration() > 0) {
            String playDelayDuration = String.format(getString(R.string.float_view_delay_duration), CacheUtil.getPlayDelayDuration());
            adapter.addItem(new MineListItem(R.drawable.mine_delay, R.string.item_mine_title_02,
                    playDelayDuration, false, false, true));
        } else {
            adapter.addItem(new MineListItem(R.drawable.mine_delay, R.string.item_mine_title_02,
                    null, false, false, false));
        }
        // Rows 2 and 3, matching cases 2 and 3 in onItemClick.
        adapter.addItem(new MineListItem(R.drawable.setting_float_effect, R.string.item_float_setting_title_03, null, false, false, false));
        adapter.addItem(new MineListItem(R.drawable.setting_float_background_voice, R.string.item_float_setting_title_04, null, false, false, false));
    }

    @Override
    public void onRightClick(View view) {
        super.onRightClick(view);
        Intent intent = new Intent(this, UsingTutorialActivity.class);
        startActivity(intent);
    }

    @Override
    public void onLeftClick(View view) {
        super.onLeftClick(view);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Tracker.onItemClick(parent, view, position, id);
        // Row 0 has no case here; its state changes arrive through onSettingItemToggle.
        switch (position) {
            case 1:{
                EventReporter.reportEventWithUmeng("2007003", "点击悬浮窗设置延时播放");
                showDelayDialog();

                break;
            }
            case 2:{
                // When needsVip is true, the effects screen does not open; only the daily free VIP
                // dialog appears, and its listener does nothing.
                if(ConfigInfo.getInstance().shouldVipCaseOtherMode()) {
                    showVipDialog();
                } else{
                    EventReporter.reportEventWithUmeng("2007005", "点击悬浮窗变声音效选择");

                    Intent intent = new Intent(this, FloatViewEffectsActivity.class);
                    startActivity(intent);
                }
                break;
            }
            case 3:{
                EventReporter.reportEventWithUmeng("2007006", "点击悬浮窗变声背景音效选择");
                Intent intent = new Intent(this, FloatViewBackgroundActivity.class);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }


    public final void showDelayDialog() {

        // Gets the shared static adapter, along with a stats id and label.
        DelayDurationDialog delayDurationDialog = new DelayDurationDialog(this, adapter, "2007004", "悬浮窗设置点击延迟播放数值");
        delayDurationDialog.show();

    }

    public final void showVipDialog() {
        DailyFreeVipDialog dailyFreeVipDialog = new DailyFreeVipDialog(this, "2010010", "点击放弃按钮次数");
        dailyFreeVipDialog.setListener(activity -> {

        });
        dailyFreeVipDialog.show();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Asks for user info every time the screen comes back to the front; the callback is empty.
        NetWork.requestUserInfo(()->{});
    }

    @Override
    public void onDestroy() {
        if (settingList.getAdapter() == adapter) {
            adapter.setListListener(null);
        }
        settingList.setAdapter(null);
        super.onDestroy();
    }

    /**
     * The flag is saved first, then the window is shown or dismissed. show gets the application's
     * base context, not this activity.
     */
    public final void toggleFloatWindow(MineListItem item) {
        CacheUtil.setFloatWindowStatus(item.isSwitchOn());
        if (item.isSwitchOn()) {
            FloatService.getInstance().attachFloatWindow(MainApplication.getInstance().getBaseContext());
            EventReporter.reportEventWithUmeng("2007002", "开启悬浮窗按钮");
        } else {
            FloatService.getInstance().dismissWindow();
        }
    }

    @Override
    public void onSwitchButtonClick(MineListItem item, int position, SimpleAdapter.ViewHolder holder) {
        switch (position) {
            case 0:{
                // When RomUtil.isOppoRom is true and the SDK is below 23, the permission request is
                // skipped; only the toggleFloatWindow after this block runs.
                if (RomUtil.isOppoRom() && Build.VERSION.SDK_INT < 23) {
                    Log.d("FloatWindow", "oppo 且低于 23，有权限");
                } else if (!PermissionUtil.isGrantedFloatWindow(permissionHelper)) {
                    // Without permission, the row is first forced off and toggleFloatWindow saves
                    // that state. onGranted later sets the flag, checks the row and shows the
                    // window itself.
                    adapter.updateSwitch(holder, item, false);
                    toggleFloatWindow(item);
                    PermissionUtil.requestFloatWindow(new PermissionUtil.RequestPermission() {
                        @Override
                        public void onRequestPermissionSuccess() {
                            CacheUtil.setFloatWindowStatus(true);
                            adapter.updateSwitch(holder, item, true);

                            FloatService.getInstance().attachFloatWindow(MainApplication.getInstance().getBaseContext());
                            EventReporter.reportEventWithUmeng("2007002", "开启悬浮窗按钮");
                            EventReporter.reportEventWithUmeng("2009001", "显示小悬浮窗次数");
                        }

                        @Override
                        public void onRequestPermissionFailure(List<String> subPermissions) {
                            // With the overlay granted, the toast appears only when the denied
                            // list is not empty. Otherwise the float-window toast always appears.
                            if(PermissionUtil.isGrantedFloatPermission()) {
                                if (subPermissions.size() > 0) {
                                    ToastHelper.showToastRes(R.string.mine_recode_request_permission);
                                }
                            } else {
                                ToastHelper.showToastRes(R.string.mine_float_window_request_permission);
                            }
                        }

                        @Override
                        public void onRequestPermissionFailureWithAskNeverAgain(List<String> subPermissions) {
                            if(PermissionUtil.isGrantedFloatPermission()) {
                                // 需要忽略弹窗权限
                                for (int i=0; i < subPermissions.size(); i++) {
                                    if (subPermissions.get(i).equals("android.permission.SYSTEM_ALERT_WINDOW")) {
                                        subPermissions.remove(i);
                                        i--;
                                    }
                                }
                                if (subPermissions.size() > 0) {
                                    ToastHelper.showToast("未设置必要权限将无法正常使用");
                                }
                            } else {
                                ToastHelper.showToastRes(R.string.mine_float_window_request_permission);
                            }
                        }
                    }, permissionHelper, errorHandler);
                }
                // Runs on every path through case 0, including the skipped-permission branch, and
                // applies the item's current checked state.
                toggleFloatWindow(item);
                break;
            }
            default:
                break;
        }
    }

}
