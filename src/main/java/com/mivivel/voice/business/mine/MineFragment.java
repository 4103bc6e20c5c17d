/*
 * Builds the "mine" screen: a fixed list of eleven toggle rows held in the static itemAdapter, a
 * header with user name, id and VIP entry, and the handlers for row taps, button clicks, switch
 * taps and activity results. The float window row (index 0) is kept in step with AppConfig and the
 * permission state in onCreate and on every resume: refreshFloatWindowItem sets the switch, then
 * toggleFloatWindow stores the flag and shows or hides FloatService. The free VIP flow runs as a
 * loop of dialog, ad activity and result, using request codes 1003 and 1004 that onActivityResult
 * tells apart. initItems must fill the adapter before any getItem index is read, and the insertion
 * order of the rows defines the positions that onItemClick switches on.
 */
package com.mivivel.voice.business.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import common.voice.core.base.AudioItemAdapter;
import common.voice.core.base.BaseFragment;
import common.voice.core.business.ad.AdController;
import common.voice.core.business.mine.ToggleItem;
import common.voice.core.business.mine.ToggleItemAdapter;
import common.voice.core.business.mine.UserInfoRefreshTask;
import common.voice.core.business.user.UserSession;
import common.voice.core.config.ModeConfig;
import common.voice.core.dialog.DailyFreeVipDialog;
import common.voice.core.dialog.DelayDurationDialog;
import common.voice.core.dialog.UpdateDialog;
import common.voice.core.dialog.VipGiftDialog;
import common.voice.core.helper.DensityUtils;
import common.voice.core.util.AppConfig;
import common.voice.core.util.AppUtils;
import common.voice.core.util.PermissionUtils;
import common.voice.core.util.RomUtils;
import common.voice.core.util.StatsReporter;
import common.voice.core.util.ToastUtil;
import c.r.a.b;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.floatwindow.FloatService;
import com.mivivel.voice.business.main.DailyFreeAdActivity;
import com.mivivel.voice.business.mine.minevoice.MineVoiceActivity;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipActivity;
import com.mivivel.voice.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.widget.button.RoundCornerButton;

import java.net.UnknownHostException;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment is its own row-click, view-click and switch listener. Because itemAdapter is
 * static, each onCreate replaces it, so every method here reads the most recently built adapter.
 */
public class MineFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, ToggleItemAdapter.ItemListener {
    // 错误处理
    public RxErrorHandler mRxErrorHandler;
    // 列表
    public ListView listView;
    // 用户名称
    public TextView userNameText;
    // 用户编号
    public TextView userIdText;
    // 立即充值
    public ImageView purchaseVipExitImage;
    // 会员中心免费领取按钮
    public Button freeVipButton;
    // 退出应用按钮
    public RoundCornerButton exitAppButton;
    // 会员显示布局
    public RelativeLayout vipShowLayout;
    // 会员礼包
    public VipGiftDialog vipGiftDialog;
    // 列表数据源
    public static ToggleItemAdapter itemAdapter;
    // 权限请求
    public b permissionRequester;
    /**
     * The order of steps matters. permissionRequester must exist before initItems and
     * refreshFloatWindowItem, because both pass it to PermissionUtils.hasPermissions. The rows
     * must also be added before getItem(1) and getItem(0) are called.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.fragment_mine);

        // 错误处理器
        mRxErrorHandler = RxErrorHandler.builder()
                .with(getActivity())
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        if (t instanceof UnknownHostException) {
                        }
                    }
                })
                .build();
        // 权限请求
        permissionRequester = new b(this);
        // 创建列表数据源
        itemAdapter = new ToggleItemAdapter(R.layout.item_mine);

        // 初始化items
        initItems();
        // 延时播放项
        itemAdapter.getItem(1).setSelected(true);
        // 延时播放时长
        int delayDuration = AppConfig.getDelayDuration();
        // The delay row (index 1) is marked selected, and its description is the stored delay
        // formatted into the resource template. For example, a stored 3 is placed into that
        // string's placeholder.
        String delay = String.format(getString(R.string.float_view_delay_duration), delayDuration);
        itemAdapter.getItem(1).setDescription(delay);

        // Switch taps on rows reach onSwitchClick through this listener; plain row taps use
        // onItemClick instead.
        itemAdapter.setListListener(this);

        // 刷新悬浮窗item的控制状态
        refreshFloatWindowItem();

        // 会员中心免费领取按钮
        freeVipButton = (Button) findView(R.id.btn_mine_free_vip);
        freeVipButton.setOnClickListener(this);

        // 退出应用按钮
        exitAppButton = (RoundCornerButton) findView(R.id.rcb_exit_app);
        exitAppButton.setOnClickListener(this);

        // 如果是会员，更改button字样
        if (UserSession.isVip()) {
            // Only the label changes for VIP users; the click listener stays attached, so the free
            // VIP flow can still start.
            freeVipButton.setText(R.string.mine_already_vip);
        }

        purchaseVipExitImage = (ImageView) findView(R.id.iv_purchase_vip_exit);
        purchaseVipExitImage.setOnClickListener(this);

        userNameText = (TextView) findView(R.id.tv_mine_user_name);
        vipShowLayout = (RelativeLayout) findView(R.id.rl_mine_vip_show);
        // The VIP header shows only in MODE_FREE. shouldHideVip below can hide it in that mode
        // too, and it also hides the purchase entry image.
        if (ModeConfig.getInstance().getMode() != ModeConfig.ModeType.MODE_FREE) {
            vipShowLayout.setVisibility(View.GONE);
        }
        if (ModeConfig.getInstance().shouldHideVip()) {
            vipShowLayout.setVisibility(View.GONE);
            purchaseVipExitImage.setVisibility(View.GONE);
        }
        // Name and id are formatted into their templates once here; later changes come through
        // refreshUserInfo and UserInfoRefreshTask.
        userNameText.setText(String.format(DensityUtils.getString(R.string.mine_user_info_name), UserSession.getUserName()));
        userIdText = (TextView) findView(R.id.tv_mine_user_id);
        userIdText.setText(String.format(DensityUtils.getString(R.string.mine_user_info_id), UserSession.getUserId()));

        listView = (ListView) findView(R.id.lv_mine);
        // The adapter is attached only after all rows exist, so the list shows the full set of
        // rows from its first layout.
        listView.setAdapter(itemAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The float row is checked again on each resume, so changes to permission or to the stored
        // flag made while away show up here.
        refreshFloatWindowItem();
        refreshUserInfo();
    }

    @Override
    public void onDestroy() {
        if (itemAdapter != null && listView != null && listView.getAdapter() == itemAdapter) {
            itemAdapter.setListListener(null);
        }
        super.onDestroy();
    }

    /**
     * 刷新用户信息
     */
    public boolean refreshUserInfo() {
        // A request is sent only while the fragment is attached, and the return value says whether
        // one was sent. Its callback posts UserInfoRefreshTask after 500 ms on a new Handler,
        // which binds to the looper of whichever thread runs that callback.
        boolean result = isAdded();
        if (result) {
            NetWork.requestUserInfo(() -> new Handler().postDelayed(new UserInfoRefreshTask(this), 500));
        }
        return result;
    }

    /**
     * 刷新悬浮窗Item状态
     */
    public final void refreshFloatWindowItem() {
        // The row follows the stored flag only when permissions are held; otherwise the switch and
        // the service are left alone. toggleFloatWindow then writes the same flag back and also
        // reports a stat event, so every resume with permission reports one.
        if (PermissionUtils.hasPermissions(permissionRequester)) {
            if (AppConfig.isFloatWindowEnabled()) {
                itemAdapter.getItem(0).setSwitchOn(true);
            } else {
                itemAdapter.getItem(0).setSwitchOn(false);
            }
            toggleFloatWindow(itemAdapter.getItem(0));
        }
    }

    /**
     * 初始化列表项
     */
    public final void initItems() {
        // The float row starts on only when both the stored flag and the permissions are present.
        // The order of the rows below fixes positions 0 to 10 as used by onItemClick and by the
        // getItem calls.
        boolean status = AppConfig.isFloatWindowEnabled();
        if (status && PermissionUtils.hasPermissions(permissionRequester)) {
            status = true;
        } else {
            status = false;
        }
        itemAdapter.addItem(new ToggleItem(R.drawable.mine_float_window, R.string.item_mine_title_01, null, status, true, false));
        itemAdapter.addItem(new ToggleItem(R.drawable.mine_delay, R.string.item_mine_title_02, null, false, false, false));
        itemAdapter.addItem(new ToggleItem(R.drawable.mine_share, R.string.item_mine_title_03, null, false, false, false));
        itemAdapter.addItem(new ToggleItem(R.drawable.mine_voice, R.string.item_mine_title_04, null, false, false, false));
        itemAdapter.addItem(new ToggleItem(R.drawable.mine_tutorial, R.string.item_mine_title_05, null, false, false, false));
        itemAdapter.addItem(new ToggleItem(R.drawable.mine_qq_group, R.string.item_mine_title_06, null, false, false, false));
        itemAdapter.addItem(new ToggleItem(R.drawable.mine_feedback, R.string.item_mine_title_07, null, false, false, false));
        itemAdapter.addItem(new ToggleItem(R.drawable.mine_complaint, R.string.item_mine_title_08, null, false, false, false));
        itemAdapter.addItem(new ToggleItem(R.drawable.mine_privacy, R.string.item_mine_title_09, null, false, false, false));
        itemAdapter.addItem(new ToggleItem(R.drawable.mine_user_agreement, R.string.item_mine_title_10, null, false, false, false));

        // The last row (position 10) carries the app version name, formatted into the mine_version
        // template, as its description.
        String feedback = String.format(getString(R.string.mine_version), AppUtils.getVersionName());
        itemAdapter.addItem(new ToggleItem(R.drawable.mine_version, R.string.item_mine_title_11, feedback, false, false, true));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        c.f.a.p.a.a(parent, view, position, id);
        Intent intent = null;
        Activity activity = getActivity();
        // Position 0, the float window, has no case here; it is driven only by its switch through
        // onSwitchClick. Positions 6 to 9 open pages through startWebActivity, using a URL and a
        // title taken from string resources.
        switch (position) {
            case 1:
                StatsReporter.report("2010013", "我的点击延时播放按钮");
                showDelayDurationDialog();
                break;
            case 2:
                ModeConfig.getInstance().shareApp();
                break;
            case 3:
                intent = new Intent(activity, MineVoiceActivity.class);
                startActivity(intent);
                break;
            case 4:
                intent = new Intent(activity, UsingTutorialActivity.class);
                startActivity(intent);
                break;
            case 5:
                intent = new Intent(activity, ConsultActivity.class);
                startActivity(intent);
                break;
            case 6:
                startWebActivity(activity, FeedbackActivity.class, getString(R.string.feedback_url), getString(R.string.item_mine_title_07));
                break;
            case 7:
                startWebActivity(activity, MineComplaintActivity.class, getString(R.string.complaint_url), getString(R.string.item_mine_title_08));
                break;
            case 8:
                startWebActivity(activity, MineProtocalActivity.class, getString(R.string.privacy_protocol_url), getString(R.string.privacy_protocol));
                break;
            case 9:
                startWebActivity(activity, MineProtocalActivity.class, getString(R.string.user_protocol_url), getString(R.string.user_protocol));
                break;
            case 10:
                checkUpdate();
                break;
            default:
                break;
        }
    }

    /**
     * 设置延时播放
     */
    public final void showDelayDurationDialog() {
        // The dialog is handed the shared adapter together with an event id and label, in the same
        // id and label form that StatsReporter.report takes.
        DelayDurationDialog dialog = new DelayDurationDialog(getActivity(), itemAdapter, "2010014", "我的模块点击延时播放数值设置");
        dialog.show();
    }

    /**
     * 跳转到其他页面
     */
    public final void startWebActivity(Activity activity, Class clazz, String url, String title) {
        Intent intent = new Intent(activity, clazz);
        Bundle bundle = new Bundle();
        // The keys "url" and "title" are the ones MineProtocalActivity reads back; if they are
        // renamed here, they must be renamed there too.
        bundle.putString("url",url);
        bundle.putString("title",title);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    public final void checkUpdate() {
        JSONObject obj = new JSONObject();
        try {
            // The request body is {"type":4}. put with an int value declares JSONException, so the
            // catch exists only to satisfy the compiler's checked-exception rule.
            obj.put("type", 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = obj.toString();
        NetWork.request(NetWork.CHECK_UPDATE, body, new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                String feedback = result.getMessage();
                // A null data field means no update is available. Otherwise data is parsed as
                // JSON, and the response message becomes the body text of the update dialog.
                if (result.getData() == null) {
                    // 没有更新
                    ToastUtil.showText("您已是最新版");
                } else {
                    // 有更新
                    try {
                        JSONObject detailObj = new JSONObject(result.getData());
                        // The result is discarded, but getString still throws if "version" is
                        // absent, so such a payload shows no dialog.
                        detailObj.getString("version");
                        String updateURL = detailObj.getString("storeUrl");
                        String title = detailObj.getString("title");
                        UpdateDialog dialog = new UpdateDialog(getActivity(), title, feedback, updateURL);
                        dialog.show();
                    } catch (JSONException e) {
                        // A payload that can't be parsed or lacks a key is only logged; the user
                        // gets no message.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(Exception error) {
                // 失败
                ToastUtil.showText("失败");
            }
        });
    }

    @Override
    public void onClick(View v) {
        c.f.a.p.a.a(v);
        switch (v.getId()) {
            case R.id.btn_mine_free_vip:
                // The free VIP flow starts only when an ad is already loaded; otherwise the tap
                // has no effect.
                if (AdController.getInstance().isAdLoaded()) {
                    StatsReporter.report("2010005", "个人中心免费会员按钮");
                    DailyFreeVipDialog dailyFreeVipDialog = new DailyFreeVipDialog(getActivity(), "2010010", "点击放弃按钮次数");
                    dailyFreeVipDialog.setListener(new DailyFreeVipDialog.ActionListener() {
                        @Override
                        public void onReceiveClick(Activity activity) {
                            JSONObject dataObj = new JSONObject();
                            try {
                                // DailyFreeVipDialog.clickCount is a static counter; it is
                                // reported as a string under "count".
                                dataObj.put("count", String.valueOf(DailyFreeVipDialog.clickCount));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            StatsReporter.report("2010007", "我的模块点击免费领取按钮", dataObj);
                            Intent intent = new Intent(activity, DailyFreeAdActivity.class);
                            intent.putExtra("des", "个人中心免费领会员");
                            intent.putExtra("pos", "3007");
                            // startActivityForResult needs the fragment to be attached. Request
                            // code 1003 brings the result back to onActivityResult, which reopens
                            // the dialog.
                            if (isAdded()) {
                                startActivityForResult(intent, 1003, new Bundle());
                            } else {
                                ToastUtil.showText("请重新打开此弹窗");
                            }
                        }
                    });
                    dailyFreeVipDialog.showWithEvent("2010006", "我的模块点击每日会员弹出");
                }
                break;
            case R.id.iv_purchase_vip_exit:
                Intent intent = new Intent(getActivity(), PurchaseVipActivity.class);
                startActivity(intent);
                StatsReporter.report("2010002", "个人中心会员充值入口");
                break;
            case R.id.rcb_exit_app:
                // Finishes the host activity rather than just this fragment.
                getActivity().finish();
                break;

        }
    }

    /**
     * Code 1003 returns from the ad activity and reopens the dialog. The next "receive" then
     * launches the ad again with 1003, or with 1004 once clickCount is exactly 3. For example, at
     * counts 1 and 2 the loop continues, and at count 3 it ends with code 1004. Code 1004
     * refreshes the user info and shows the gift dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1003: {
                DailyFreeVipDialog dailyFreeVipDialog = new DailyFreeVipDialog(getActivity(), "2010010", "点击放弃按钮次数");
                dailyFreeVipDialog.setListener(new DailyFreeVipDialog.ActionListener() {
                    @Override
                    public void onReceiveClick(Activity activity) {
                        JSONObject dataObj = new JSONObject();
                        try {
                            dataObj.put("count", String.valueOf(DailyFreeVipDialog.clickCount));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        StatsReporter.report("2010007", "我的模块点击免费领取按钮", dataObj);
                        Intent intent = new Intent(activity, DailyFreeAdActivity.class);
                        intent.putExtra("des", "个人中心免费领会员");
                        intent.putExtra("pos", "3007");
                        if (DailyFreeVipDialog.clickCount == 3) {
                            if (isAdded()) {
                                // The gift dialog is created before the launch with 1004, because
                                // the 1004 branch below shows this instance when the ad activity
                                // returns.
                                vipGiftDialog = new VipGiftDialog(getActivity());
                                startActivityForResult(intent, 1004, new Bundle());
                            } else {
                                ToastUtil.showText("请重新打开此弹窗");
                            }
                        } else {
                            if (isAdded()) {
                                startActivityForResult(intent, 1003, new Bundle());
                            } else {
                                ToastUtil.showText("请重新打开此弹窗");
                            }
                        }
                    }
                });
                dailyFreeVipDialog.show();
            }
            break;
            case 1004: {
                // 刷新页面
                refreshUserInfo();
                // This shows the instance stored in the 1003 branch just before it started the
                // request with code 1004, or a new one if this instance was recreated.
                if (vipGiftDialog == null) {
                    vipGiftDialog = new VipGiftDialog(getActivity());
                }
                vipGiftDialog.show();
            }
            break;

            default:
                break;

        }
    }


    /**
     * Only row 0 is handled. On OPPO below API 23 the permission check is skipped. Otherwise, when
     * permission is missing, the switch is forced off and the service is hidden before permissions
     * are requested. The final toggleFloatWindow runs in every path and applies whatever state the
     * item holds at that moment.
     */
    @Override
    public void onSwitchClick(ToggleItem item, int position, AudioItemAdapter.AudioItemHolder holder) {
        if (position == 0) {
            if (RomUtils.isOppo() && Build.VERSION.SDK_INT < 23) {
                Log.d("FloatWindow", "oppo 且低于 23，有权限");
            } else {
                if (!PermissionUtils.hasPermissions(permissionRequester)) {
                    itemAdapter.setSwitchState(holder, item, false);
                    toggleFloatWindow(item);
                    PermissionUtils.requestPermissions(new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            // On grant, the flag is stored and the switch is turned on before the
                            // service is shown, using the application's base context rather than
                            // the fragment's.
                            AppConfig.setFloatWindowEnabled(true);
                            itemAdapter.setSwitchState(holder, item, true);
                            c.k.a.a.d().c();
                            FloatService.getInstance().show(MainApplication.getInstance().getBaseContext());
                        }

                        @Override
                        public void onNeverAskAgain(List<String> denyPermissionList) {
                            // When overlay permission is held, the recording message appears only
                            // if some other permission is listed; a missing overlay permission
                            // takes priority with its own message.
                            if (PermissionUtils.hasFloatWindowPermission()) {
                                if (denyPermissionList.size() > 0) {
                                    ToastUtil.showResText(R.string.mine_recode_request_permission);
                                }
                            } else {
                                ToastUtil.showResText(R.string.mine_float_window_request_permission);
                            }
                        }

                        @Override
                        public void onDenied(List<String> denyPermissionList) {
                            if (PermissionUtils.hasFloatWindowPermission()) {
                                // 不计入悬浮窗权限
                                for (int i = 0; i < denyPermissionList.size(); i++) {
                                    if (denyPermissionList.get(i).equals("android.permission.SYSTEM_ALERT_WINDOW")) {
                                        denyPermissionList.remove(i--);
                                    }
                                }
                                if (denyPermissionList.size() > 0) {
                                    ToastUtil.showText("未设置必要权限将无法正常使用");
                                }
                            } else {
                                ToastUtil.showResText(R.string.mine_float_window_request_permission);
                            }
                        }
                    }, new b(this), mRxErrorHandler);
                }
            }
            toggleFloatWindow(item);
        }
    }

    /**
     * 开启关闭悬浮窗
     */
    public final void toggleFloatWindow(ToggleItem item) {
        // The flag is stored before the service is shown or hidden, so AppConfig matches the
        // service. Every call reports an open or close event, including calls from
        // refreshFloatWindowItem and onSwitchClick, not only direct taps.
        AppConfig.setFloatWindowEnabled(item.isSwitchOn());
        if (item.isSwitchOn()) {
            FloatService.getInstance().show(getContext());
            StatsReporter.report("2010011", "我的点击悬浮窗开启");
        } else {
            FloatService.getInstance().hide();
            StatsReporter.report("2010012", "我的点击悬浮窗关闭");
        }
    }
}
