/*
 * Builds the "mine" page: a header with the user's name and id, entry buttons for buying VIP,
 * earnings, messages, cash-out records and exit, and two list views of MineListItem rows whose
 * click listeners dispatch on each row's integer type code. The first list's float-window row
 * carries a switch; onSwitchButtonClick, initFloatItem and updateFloatWindowStatus keep that
 * switch, the cached status in CacheUtil and the FloatService window in step, asking for overlay
 * permission when it is missing. canShowFreeVip decides whether a daily free VIP row sits at index
 * 0, so every index-based lookup in the first list shifts by one. The free VIP flow chains
 * DailyFreeVipDialog, an ad activity started for result 1003 or 1004, and onActivityResult, while
 * logout returns through request 650 to finish and exit the process. onCreate builds the adapters
 * and views in a fixed order, and onResume resyncs the float switch, user info and delay text.
 */
package com.mivivel.business.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.mivivel.MainApplication;
import com.mivivel.base.BaseApplication;
import com.mivivel.base.BaseFragment;
import com.mivivel.base.SimpleAdapter;
import com.mivivel.base.BaseItem;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.autosend.AutoSendService;
import com.mivivel.business.dub.benefit.CashOutHistoryActivity;
import com.mivivel.business.dub.benefit.DubBenefitActivity;
import com.mivivel.business.floatwindow.FloatService;
import com.mivivel.business.login.LoginActivity;
import com.mivivel.business.main.DailyFreeAdActivity;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.mine.minenews.MineNewsActivity;
import com.mivivel.business.mine.minevoice.MineVoiceActivity;
import com.mivivel.business.mine.purchasevip.PurchaseVipActivity;
import com.mivivel.business.veldeLin.FreeExperienceActivity;
import com.mivivel.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.data.ConfigInfo;
import com.mivivel.dialog.MineShareDialog;
import com.mivivel.net.NetWork;
import com.mivivel.utils.PermissionUtil;
import com.mivivel.voice.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.common.UiUtils;
import app.dialog.DailyFreeVipDialog;
import app.dialog.DelayDurationDialog;
import app.dialog.FavoriteDialog;
import app.dialog.FloatPermissionDialog;
import app.dialog.TakeVipAdDialog;
import app.service.CacheUtil;
import app.service.DeviceInfo;
import app.service.EventReporter;
import app.service.RomUtil;
import app.service.ToastHelper;
import app.widget.floating.FloatViewManager;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：我的里面的项
 */
public class MineFragment extends BaseFragment implements View.OnClickListener,
        MineAdapter.OnMineListListener {
    /**
     * Static, so one adapter is shared by every instance of this fragment and replaced on each
     * onCreate; DelayDurationDialog also receives it, and onDestroy clears the listener only if
     * this instance still owns it.
     */
    public static MineAdapter adapter;
    private Button btnExitApp;
    /**
     * Built in onCreate and handed to PermissionUtil.requestFloatWindow along with rxPermissions
     * when overlay permission is requested.
     */
    RxErrorHandler mErrorHandler;
    RxPermissions rxPermissions;
    /**
     * Set in onCreate to true only when the cached float status is on and overlay permission is
     * granted.
     */
    private boolean isFloatWindowOn;
    private TextView tvUserName;
    private TextView tvUserId;
    private TextView tvBenefit;
    private TextView tvNews;
    private TextView tvRecord;
    private TakeVipAdDialog successDialog;
    private TextView tvVipExit;
    /**
     * Last VIP status text seen; refreshVipText compares the freshly computed text against it to
     * decide whether the VIP state changed.
     */
    private String isVipText;
    private String versionName;
    private ListView lvMine;
    private ListView lvMineTwo;
    private MineAdapter twoAdapter;
    /**
     * Number of quick taps on the title needed to send the joint-debugging report.
     */
    private int COUNTS = 5;//点击次数
    /**
     * Holds the uptime of the last COUNTS title taps, oldest at index 0 and newest at the end.
     */
    private long[] mHits = new long[COUNTS];//记录点击事件
    private ImageView ivPurchaseExit;
    /**
     * Window in milliseconds: all COUNTS taps must fall within it for the report to fire.
     */
    private long DURATION = 2000;//规定有效时间
    /**
     * Declared before oneListItems so its initializer runs first and the list initializer below
     * can clear it; when true the free VIP row occupies index 0 and every other first-list index
     * shifts by one.
     */
    private boolean canShowFreeVip = true;//当前用户是否可见每日免费会员
    /**
     * 第一个列表
     */
    private ArrayList<MineListItem> oneListItems = new ArrayList<MineListItem>() {
        {
            // The free VIP row is added only in the two free app modes and only for non-VIP users;
            // in every other case canShowFreeVip is cleared so the offset logic knows row 0 is the
            // float-window row.
            if (ConfigInfo.getInstance().getAppMode() == ConfigInfo.AppMode.MODE_FREE || ConfigInfo.getInstance().getAppMode() ==
                    ConfigInfo.AppMode.MODE_FREE_VIP_AND_AD) {
                if (!AccountManager.isVip()) {
                    add(new MineListItem(R.drawable.mine_free_vip, R.string.item_mine_title_00, null,
                            false,
                            false, true, 11));
                } else {
                    canShowFreeVip = false;
                }

            } else {
                canShowFreeVip = false;
            }

            // Float-window row, type 0; its index is 0 or 1 depending on canShowFreeVip, and
            // initFloatItem and onSwitchButtonClick compute the same offset to find it.
            add(new MineListItem(R.drawable.mine_float_window, R.string.item_mine_title_01, null,
                    isFloatWindowOn,
                    true, false, 0));
            // Delay-playback row, type 1, at index 1 or 2; updateDelayInfo writes the formatted
            // delay into whichever index matches canShowFreeVip.
            add(new MineListItem(R.drawable.mine_delay, R.string.item_mine_title_02, null, false,
                    false,
                    false, 1));
            add(new MineListItem(R.drawable.mine_share, R.string.item_mine_title_03, null, false,
                    false,
                    false, 2));
            add(new MineListItem(R.drawable.mine_voice, R.string.item_mine_title_04, null, false,
                    false,
                    false, 3));
        }
    };
    /**
     * 第二个列表
     */
    private ArrayList<MineListItem> twoListItems = new ArrayList<MineListItem>() {
        {
            // Second list; types 4 to 13 are dispatched by twoListener, so rows can be added or
            // skipped without changing the click handling.
            add(new MineListItem(R.drawable.mine_tutorial, R.string.item_mine_title_05, null,
                    false, false,
                    false, 4));
            add(new MineListItem(R.drawable.mine_qq_group, R.string.item_mine_title_06, null,
                    false, false,
                    false, 5));
            add(new MineListItem(R.drawable.mine_feedback, R.string.item_mine_title_07, null,
                    false, false,
                    false, 6));
            add(new MineListItem(R.drawable.mine_complaint, R.string.item_mine_title_08, null,
                    false, false,
                    false, 7));
            add(new MineListItem(R.drawable.mine_privacy, R.string.item_mine_title_09, null,
                    false, false,
                    false, 8));
            add(new MineListItem(R.drawable.mine_user_agreement, R.string.item_mine_title_10, null,
                    false, false,
                    false, 9));
            // Version row, type 10, always at index 6 since types 4 to 9 fill indexes 0 to 5; this
            // initializer runs before onCreate sets versionName, so updateData writes the version
            // text into index 6 afterwards.
            add(new MineListItem(R.drawable.mine_version, R.string.item_mine_title_11,
                    versionName, false, false, true, 10));
            // Extra row only for VIP users on one distribution channel; it is added after the
            // version row so index 6 stays the version row either way.
            if (DeviceInfo.getChannel().equals("huawei") && AccountManager.isVip()) {
                add(new MineListItem(R.drawable.mine_free_experience, R.string.free_experience,
                        null, false,
                        false, false, 12));
            }
            // Logout row, type 13, always last; its index is 7 or 8 depending on the row above,
            // which is harmless because dispatch uses the type.
            add(new MineListItem(R.drawable.mine_logout, R.string.logout_title,
                    null, false,
                    false, false, 13));
        }
    };
    /**
     * 第一个列表item点击事件
     */
    private AdapterView.OnItemClickListener oneListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads the row object and switches on its type rather than the position, so the
            // optional free VIP row does not shift which action runs.
            MineListItem benefitItem = (MineListItem) parent.getAdapter().getItem(position);
            FragmentActivity activity = getActivity();
            switch (benefitItem.getType()) {
                case 11:
                    // Type 11 is the free VIP row, only present when canShowFreeVip was true at
                    // construction.
                    clickFreeVip();
                    break;
                case 1:
                    EventReporter.reportEventWithUmeng("2010013", "我的点击延时播放按钮");
                    setDelayTime();
                    break;
                case 2:
                    // The share dialog needs a non-null activity; while the fragment is detached
                    // the tap does nothing.
                    if (activity != null) {
                        new MineShareDialog(activity).show();
                    }
                    break;
                case 3:
                    // Type 0, the float-window row, is not handled here; its switch goes through
                    // onSwitchButtonClick instead.
                    Intent intent = new Intent(activity, MineVoiceActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 第二个列表item点击事件
     */
    private AdapterView.OnItemClickListener twoListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Same type-based dispatch as the first list.
            MineListItem benefitItem = (MineListItem) parent.getAdapter().getItem(position);
            FragmentActivity activity = getActivity();
            switch (benefitItem.getType()) {
                case 4:
                    Intent intent = new Intent(activity, UsingTutorialActivity.class);
                    startActivity(intent);
                    break;
                case 5:
                    intent = new Intent(activity, ConsultActivity.class);
                    startActivity(intent);
                    break;
                case 6:
                    // Types 6 to 9 open web pages through intoWebActivity, each pairing a URL
                    // string resource with a title resource.
                    intoWebActivity(activity, FeedbackActivity.class, getString(R.string
                                    .feedback_url),
                            getString(R.string.item_mine_title_07));
                    break;
                case 7:
                    intoWebActivity(activity, MineComplaintActivity.class, getString(R.string
                                    .complaint_url),
                            getString(R.string.item_mine_title_08));
                    break;
                case 8:
                    intoWebActivity(activity, MineProtocalActivity.class, getString(R.string
                                    .privacy_protocol_url),
                            getString(R.string.privacy_protocol));
                    break;
                case 9:
                    intoWebActivity(activity, MineProtocalActivity.class, getString(R.string
                                    .user_protocol_url),
                            getString(R.string.user_protocol));
                    break;
                case 10:
                    checkUpdate();
                    break;
                case 12:
                    startActivity(new Intent(getActivity(), FreeExperienceActivity.class));
                    break;
                case 13:
                    // Opens the logout screen for result 650; onActivityResult finishes the
                    // activity and exits the process when it returns a data intent.
                    startActivityForResult(new Intent(getActivity(), LogoutActivity.class), 650);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 检测更新
     */
    private void checkUpdate() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The request body is the JSON object with a single field type set to 4.
            jsonObject.put("type", 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObject.toString();
        NetWork.request(NetWork.CHECK_UPDATE, params, new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem baseItem) {
                String message = baseItem.getMessage();
                // An empty data field in the response means no newer version; any non-empty data
                // is parsed as the update description.
                if (TextUtils.isEmpty(baseItem.getData())) {
                    //最新版本
                    ToastHelper.showToastRes(R.string.toast_version_is_new);
                } else {
                    try {
                        // The data must hold version, storeUrl and title; a missing key throws
                        // JSONException, which is caught and only printed, so no dialog appears.
                        JSONObject jsonObject = new JSONObject(baseItem.getData());
                        String updateVersion = jsonObject.getString("version");
                        String storeUrl = jsonObject.getString("storeUrl");
                        String title = jsonObject.getString("title");
                        /*弹出更新弹窗*/
                        FavoriteDialog favoriteDialog = new FavoriteDialog(getActivity(), title,
                                message, storeUrl);
                        favoriteDialog.show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(Exception e) {
                // Any request failure shows a generic error toast.
                ToastHelper.showToastRes(R.string.toast_error);
            }
        });
    }

    /**
     * 领取会员逻辑
     */
    private void clickFreeVip() {
        // When the daily free VIP is still available, the dialog is given a listener built with
        // fromDialog true, so the first trial always starts the ad with request 1003.
        if (AdManager.getInstance().isDailyFreeAvailable()) {
            EventReporter.reportEventWithUmeng("2010005", "个人中心免费会员按钮");
            DailyFreeVipDialog dailyFreeVipDialog = new DailyFreeVipDialog(getActivity(),
                    "2010010", "点击放弃按钮次数");
            dailyFreeVipDialog.setListener(getDailyDialogListener(true));
            dailyFreeVipDialog.showWithLog("2010006", "我的模块点击每日会员弹出");
        } else {
            // Otherwise the user is told it was already claimed today and no dialog is shown.
            ToastHelper.showToast("您已领取过，请明天再试");
        }
    }

    /**
     * 500毫秒后刷新会员状态文字，状态变化时刷新语音包页面
     */
    private void refreshVipText() {
        // Waits 500 ms before reading the VIP state; it is called from the completion callback of
        // NetWork.requestUserInfo.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String temp;
                //当前的会员状态信息
                temp = AccountManager.isVip() ? UiUtils.getStringById(R.string.mine_already_vip) :
                        UiUtils.getStringById(R.string.mine_free_exit);
                // The new text is computed before isVipText is overwritten so the two can be
                // compared; for example switching from the non-VIP text to the VIP text makes this
                // false and triggers the refresh below.
                final boolean vipTextUnchanged = isVipText.equals(temp);
                if (AccountManager.isVip()) {
                    isVipText = UiUtils.getStringById(R.string.mine_already_vip);
                } else {
                    isVipText = UiUtils.getStringById(R.string.mine_free_exit);
                }
                // The cast assumes the host activity is MainActivity; the call is skipped when the
                // state is unchanged or the fragment has no activity.
                if (!vipTextUnchanged && getActivity() != null) {
                    ((MainActivity) getActivity()).refreshIxriLioFragmentData();
                }
            }
        }, 500);
    }

    /**
     * 获取弹窗回调
     * param fromDialog 是否来自弹窗
     */
    private DailyFreeVipDialog.FreeVipListener getDailyDialogListener(boolean fromDialog) {
        // fromDialog is captured by the listener: true for the first dialog opened from the list,
        // false for the dialog reopened after an ad returns with 1003.
        return new DailyFreeVipDialog.FreeVipListener() {
            @Override
            public void onFreeTrial(Activity activityContext) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // Logs which step the dialog reached, as a string, with the trial event.
                    jsonObject.put("count", String.valueOf(DailyFreeVipDialog.step));
                    //第几次点击放弃
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventReporter.reportEventWithParams("2010007", "我的模块点击免费领取按钮", jsonObject);

                Intent intent = new Intent(activityContext, DailyFreeAdActivity.class);
                intent.putExtra("des", "个人中心免费领会员");
                intent.putExtra("pos", "3007");
                // Only a dialog reopened after an ad, at step 3, takes the 1004 path; the success
                // dialog is created before the ad starts so onActivityResult can show it. Every
                // other case uses 1003, which reopens the dialog.
                if (DailyFreeVipDialog.step == 3 && !fromDialog) {
                    // startActivityForResult throws when the fragment is not attached, so a
                    // detached fragment only shows a retry toast.
                    if (isAdded()) {
                        successDialog = new TakeVipAdDialog(getActivity());
                        startActivityForResult(intent, 1004, new Bundle());
                    } else {
                        ToastHelper.showToastRes(R.string.toast_open_win_again);
                    }
                } else {
                    if (isAdded()) {
                        startActivityForResult(intent, 1003, new Bundle());
                    } else {
                        ToastHelper.showToastRes(R.string.toast_open_win_again);
                    }
                }
            }
        };
    }

    /**
     * 初始化悬浮
     */
    private void initFloatItem() {
        // Runs only while overlay permission is granted; without it the row keeps whatever switch
        // state it already has.
        if (PermissionUtil.isGrantedFloatWindow(rxPermissions)) {
            int offset = 0;
            if (canShowFreeVip) {
                // Skips past the free VIP row when it is shown, so the float-window row is found
                // at index 1 instead of 0.
                offset = 1;
            }
            //悬浮窗
            if (CacheUtil.isFloatWindowStatus()) {
                // Copies the cached float status onto the row; updateFloatWindowStatus then writes
                // the same value back and attaches or dismisses the window to match it.
                adapter.getItem(offset).setSwitchOn(true);
            } else {
                adapter.getItem(offset).setSwitchOn(false);
            }
            updateFloatWindowStatus(adapter.getItem(offset));

        }
    }

    /**
     * 前往web页面
     *
     * @param activity      上下文
     * @param classActivity 下一个activity类名
     * @param url           跳转的链接
     * @param title         标题
     */
    private void intoWebActivity(Activity activity, Class classActivity, String url, String
            title) {
        // The target activity receives the page URL and title as extras under the keys url and
        // title.
        Intent intent = new Intent(activity, classActivity);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 延时播放
     */
    private void setDelayTime() {
        // The dialog is given the shared static adapter together with its event id and label.
        DelayDurationDialog delayDurationDialog = new DelayDurationDialog(getActivity(),
                adapter, "2010014", "我的模块点击延时播放数值设置");
        delayDurationDialog.show();
    }

    /**
     * 加群
     */
    private void toQQGroup() {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq" +
                ".com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" +
                "YOUR_QQ_GROUP_KEY"));
        try {
            startActivity(intent);
        } catch (Exception e) {
            ToastHelper.showToastRes(R.string.toast_QQ_error);
        }
    }

    /**
     * 更新列表中的数据
     */
    private void updateData() {
        //更新延时播放的数值
        updateDelayInfo();
        //更新版本号
        twoAdapter.getItem(6).setDescription(versionName);
    }

    /**
     * 更新延时播放时间
     */
    private void updateDelayInfo() {
        //更新延时播放的数值
        int delayTime = CacheUtil.getPlayDelayDuration();
        // Formats the cached delay into the row text using the float_view_delay_duration format
        // string.
        String delayTimeStr = String.format(getString(R.string.float_view_delay_duration),
                delayTime);
        // The delay row is at index 2 when the free VIP row is shown and at index 1 otherwise.
        if (canShowFreeVip) {
            adapter.getItem(2).setShowDescription(true);
            adapter.getItem(2).setDescription(delayTimeStr);
        } else {
            adapter.getItem(1).setShowDescription(true);
            adapter.getItem(1).setDescription(delayTimeStr);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The ad started with 1003 has returned, whatever its result code, so the dialog is shown
        // again with fromDialog false, letting the next trial at step 3 use the 1004 path.
        if (requestCode == 1003) {
            DailyFreeVipDialog dailyFreeVipDialog = new DailyFreeVipDialog(getActivity(),
                    "2010010", "点击放弃按钮次数");
            dailyFreeVipDialog.setListener(getDailyDialogListener(false));
            dailyFreeVipDialog.show();
        } else if (requestCode == 1004) {
            // 1004 refreshes the user info before showing the success dialog created when the ad
            // was started, or a new one if this instance was recreated.
            refreshVip();
            if (successDialog == null) {
                successDialog = new TakeVipAdDialog(getActivity());
            }
            successDialog.show();
        } else if (requestCode == 650) {
            // Only a non-null result intent from the logout screen ends the app: the activity is
            // finished, the auto-send service is stopped, then the process exits. A result with no
            // data leaves everything running.
            if (data != null) {
                //退出登录
                getActivity().finish();
                CancelNotification();
                System.exit(0);
            }
        }
    }

    /**
     * 停止自动发送服务
     */
    private void CancelNotification() {
        // Stops the auto-send service through the application instance, so it still works while
        // the activity is finishing.
        Intent intent = new Intent(getActivity(), AutoSendService.class);
        BaseApplication.getInstance().stopService(intent);
    }

    @Override
    public void onClick(View v) {
        // Handles the header views and buttons registered in onCreate; the list rows use their own
        // item listeners.
        switch (v.getId()) {
            case R.id.btn_exit_app:
                //退出
                AccountManager.setExiting(false);
                getActivity().finish();
                break;
            case R.id.iv_purchase_vip_exit:
                startActivity(new Intent(getActivity(), PurchaseVipActivity.class));
                EventReporter.reportEventWithUmeng("2010002", "个人中心会员充值入口");
                break;
            case R.id.tv_mine_user_name:
                // Tapping the name opens login only when logged out; for a logged-in user the tap
                // does nothing.
                if (!AccountManager.isLoggedIn()) {
                    //如果用户未登录，则跳转到登录界面
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_mine_benefit:
                startActivity(new Intent(getContext(), DubBenefitActivity.class));
                EventReporter.reportEventWithUmeng("2010015", "点击我的收益");
                break;
            case R.id.tv_mine_news:
                startActivity(new Intent(getContext(), MineNewsActivity.class));
                EventReporter.reportEventWithUmeng("2010016", "点击我的消息");
                break;
            case R.id.tv_mine_benefit_record:
                startActivity(new Intent(getContext(), CashOutHistoryActivity.class));
                EventReporter.reportEventWithUmeng("2010017", "点击提现记录");
                break;
            default:
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mine);
        // The response error listener takes no action for any error, including
        // UnknownHostException.
        mErrorHandler = RxErrorHandler
                .builder()
                .with(getActivity())
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        if (t instanceof UnknownHostException) {
                            //域名错误
                        }
                    }
                })
                .build();
        // Must exist before initFloatItem runs below, which checks the float-window permission
        // through it.
        rxPermissions = new RxPermissions(this);
        //版本号
        versionName = String.format(getString(R.string.mine_version), DeviceInfo
                .getAppVersionName());

        boolean isFloatEnabled = CacheUtil.isFloatWindowStatus();
        // The switch counts as on only when the cached status is on and overlay permission is
        // currently granted.
        isFloatWindowOn = isFloatEnabled && PermissionUtil.isGrantedFloatWindow(rxPermissions);
        isVipText = UiUtils
                .getStringById(AccountManager.isVip() ? R.string.mine_already_vip : R.string
                        .mine_free_exit);
        // The first adapter and its items must be set before initFloatItem, which looks up the
        // float-window row through adapter.getItem.
        adapter = new MineAdapter(R.layout.item_mine);
        adapter.setItems(oneListItems);
        //设置item点击方法
        adapter.setListListener(this);
        //初始化浮窗
        initFloatItem();
        //第二个列表对象实例化
        twoAdapter = new MineAdapter(R.layout.item_mine);
        // twoAdapter must be filled before updateData, which writes the version text into its row
        // at index 6.
        twoAdapter.setItems(twoListItems);
        btnExitApp = findViewById(R.id.btn_exit_app);
        btnExitApp.setOnClickListener(this);
        ivPurchaseExit = findViewById(R.id.iv_purchase_vip_exit);
        ivPurchaseExit.setOnClickListener(this);
        tvUserName = findViewById(R.id.tv_mine_user_name);
        tvUserName.setOnClickListener(this);
        tvUserId = findViewById(R.id.tv_mine_user_id);
        //数据的更新
        updateData();
        //个人中心会员充值按钮隐藏
        if (AccountManager.isVip()) {
            // The purchase entry is hidden for VIP users at creation only; refreshVip does not
            // change its visibility.
            ivPurchaseExit.setVisibility(View.GONE);
        }
        //第一个列表
        lvMine = findViewById(R.id.lv_mine_one);
        //将adapter设置为自定义adapter
        lvMine.setAdapter(adapter);
        lvMine.setOnItemClickListener(oneListener);
        //第二个列表
        lvMineTwo = findViewById(R.id.lv_mine_two);
        lvMineTwo.setAdapter(twoAdapter);
        lvMineTwo.setOnItemClickListener(twoListener);

        TextView tvTitle = findViewById(R.id.tv_mine_title);
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //省略掉数组中的第一项，同时将数组整体向前移动一位
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                //当前时间赋值给数组最后一位
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                // Fires when the oldest of the last five taps lies within DURATION of now; for
                // taps at 3500, 3900, 4300, 4700 and 5000 ms, 3500 is at least 3000, so the report
                // is sent.
                if ((mHits[0] >= SystemClock.uptimeMillis() - DURATION)) {
                    EventReporter.reportAdEvent("5001001", "联调测试上报", null);
                    ToastHelper.showToastText("联调信息已添加，请联系联调人员", Toast.LENGTH_LONG);
                    // Clears the tap history so a sixth tap does not fire again straight away.
                    mHits = new long[COUNTS];
                }
            }
        });

        tvBenefit = findViewById(R.id.tv_mine_benefit);
        tvNews = findViewById(R.id.tv_mine_news);
        tvRecord = findViewById(R.id.tv_mine_benefit_record);
        tvBenefit.setOnClickListener(this);
        tvNews.setOnClickListener(this);
        tvRecord.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        // Because adapter is static, a newer instance may already have replaced it; the listener
        // is cleared only when it still points at this fragment.
        if (adapter != null && adapter.listListener == this) {
            adapter.setListListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resyncs the float switch in case permission or the cached status changed while the page
        // was hidden.
        initFloatItem();
        refreshVip();
        //当显示时，更新信息
        updateDelayInfo();
    }

    /**
     * 开关点击事件的跳转
     *
     * @param item
     * @param position
     * @param holder
     */
    @Override
    public void onSwitchButtonClick(final MineListItem item, int position,
                                    final SimpleAdapter.ViewHolder holder) {
        // Same offset rule as initFloatItem: the float-window row is at index 1 when the free VIP
        // row is shown.
        int offset = 0;
        if (canShowFreeVip) {
            offset = 1;
        }

        // 只有悬浮块按钮，可以点击
        if (position == offset) {
            if (!item.isSwitchOn()) { // the adapter has already flipped the item to the state asked for
                // Turning off needs no permission: the state is persisted and the window dismissed
                // at once.
                item.setSwitchOn(false);
                adapter.notifyDataSetChanged();
                updateFloatWindowStatus(item);
            } else {
                // On this specific vendor ROM below API 23 the branch only logs; it changes no
                // state.
                if (RomUtil.isOppoRom() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    //android 6.0以下的默认可以不用
                    Log.d("FloatWindow", "oppo 且低于 23，有权限");
                } else {
                    //如果无权限，请求权限
                    if (!PermissionUtil.isGrantedFloatWindow(rxPermissions)) {
                        //询问弹窗，如果觉得合适就点击开启去权限
                        FloatPermissionDialog floatPermissionDialog = new FloatPermissionDialog
                                (getActivity(), new FloatPermissionDialog.AuthorizeListener() {
                                    @Override
                                    public void onAuthorize() {
                                        // Sets the switch and cached status to off before asking
                                        // for permission, so the window stays closed until the
                                        // success callback turns it on.
                                        adapter.updateSwitch(holder, item, false);
                                        updateFloatWindowStatus(item);
                                        PermissionUtil.requestFloatWindow(new
                                                PermissionUtil
                                                        .RequestPermission() {
                                                    @Override
                                                    public void onRequestPermissionFailureWithAskNeverAgain(List<String>
                                                                                            deniedPermissions) {
                                                        // Uses isGrantedFloatPermission here, while the
                                                        // success callback uses isGrantedFloatWindow with
                                                        // rxPermissions.
                                                        final boolean permissionState =
                                                                PermissionUtil
                                                                .isGrantedFloatPermission();
                                                        if (permissionState) {
                                                            for (int i = 0; i < deniedPermissions
                                                                    .size(); i++) {
                                                                // Removes the overlay permission from the denied
                                                                // list; i-- makes the next element, shifted into
                                                                // slot i, get checked. For [A, SYSTEM_ALERT_WINDOW,
                                                                // B], removal at 1 is followed by checking B at
                                                                // index 1.
                                                                if (deniedPermissions.get(i)
                                                                        .equals(Manifest
                                                                                .permission
                                                                                .SYSTEM_ALERT_WINDOW)) {
                                                                    deniedPermissions.remove(i);
                                                                    i--;
                                                                }
                                                            }
                                                            // Any other permission still denied produces a tip
                                                            // toast.
                                                            if (deniedPermissions.size() > 0) {
                                                                ToastHelper.showToastRes(R.string
                                                                        .toast_permission_need_tips);
                                                            }
                                                        } else {
                                                            ToastHelper.showToastRes(R.string
                                                                    .mine_float_window_request_permission);
                                                        }
                                                    }

                                                    @Override
                                                    public void onRequestPermissionSuccess() {
                                                        final boolean permissionState =
                                                                PermissionUtil
                                                                .isGrantedFloatWindow
                                                                        (rxPermissions);
                                                        // Permission is re-checked before anything is turned
                                                        // on; only then is the status persisted, the switch
                                                        // flipped on and the window attached.
                                                        if (permissionState) {
                                                            CacheUtil.setFloatWindowStatus(true);
                                                            adapter.updateSwitch(holder,
                                                                    item, true);
                                                            FloatViewManager.getInstance().notifyFloatEnabled();
                                                            FloatService.getInstance().attachFloatWindow
                                                                    (MainApplication.getInstance()
                                                                            .getBaseContext());
                                                            EventReporter
                                                                    .reportEventWithUmeng("2007002",
                                                                            "开启悬浮窗按钮");
                                                            EventReporter.reportEventWithUmeng
                                                                    ("2009001", "显示小悬浮窗次数");
                                                        } else {
                                                            // The request reported success but overlay
                                                            // permission is still missing, so only a toast is
                                                            // shown.
                                                            ToastHelper.showToastRes(R.string.mine_recode_request_permission);
                                                        }
                                                    }

                                                    @Override
                                                    public void onRequestPermissionFailure(List<String>
                                                                                 deniedPermissions) {
                                                        final boolean permissionState =
                                                                PermissionUtil
                                                                .isGrantedFloatPermission();
                                                        if (permissionState) {
                                                            // Overlay permission is held but other permissions
                                                            // were denied, so a toast is shown.
                                                            if (deniedPermissions.size() > 0) {
                                                                ToastHelper.showToastRes(R.string
                                                                        .mine_recode_request_permission);
                                                            }
                                                        } else {
                                                            ToastHelper.showToastRes(R.string
                                                                    .mine_float_window_request_permission);
                                                        }
                                                    }
                                                }, rxPermissions, mErrorHandler);
                                        // Writes the row's current switch state to the cache and
                                        // window again once the request has been issued.
                                        updateFloatWindowStatus(item);
                                    }

                                    @Override
                                    public void onCancel() {
                                        //什么都不做
                                    }
                                });
                        floatPermissionDialog.show();
                    } else {
                        // Permission is already held, so the switch is turned on and the window
                        // attached directly.
                        item.setSwitchOn(true);
                        adapter.notifyDataSetChanged();
                        updateFloatWindowStatus(item);
                    }
                }
            }
        }

    }

    /**
     * 更新悬浮窗开关状态
     *
     * @param item
     */
    final void updateFloatWindowStatus(MineListItem item) {
        // Persists the row's state first, then attaches or dismisses the float window to match,
        // then redraws the list so the switch shows the same state.
        CacheUtil.setFloatWindowStatus(item.isSwitchOn());
        if (item.isSwitchOn()) {
            FloatService.getInstance().attachFloatWindow(getContext());
            EventReporter.reportEventWithUmeng("2010011", "我的点击悬浮窗开启");
        } else {
            FloatService.getInstance().dismissWindow();
            EventReporter.reportEventWithUmeng("2010012", "我的点击悬浮窗关闭");

        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 刷新vip
     *
     * @return
     */
    public boolean refreshVip() {
        // A page never built has no views: nothing is set and the caller refreshes later.
        if (!isAdded()) return false;
        // Without login the name shows a placeholder and the id view is hidden but keeps its
        // space.
        if (!AccountManager.isLoggedIn()) {
            tvUserName.setText("未登录");
            tvUserId.setVisibility(View.INVISIBLE);
        } else {
            tvUserId.setVisibility(View.VISIBLE);
            tvUserName.setText(String.format(UiUtils.getStringById(R.string
                    .mine_user_info_name), AccountManager.getUserName()));
            tvUserId.setText(String.format(UiUtils.getStringById(R.string
                    .mine_user_info_id), AccountManager.getUserId()));
        }
        // Always true at this point because of the guard above; the user info request then runs
        // refreshVipText, which updates the VIP text 500 ms later.
        boolean added = isAdded();
        if (added) {
            NetWork.requestUserInfo(() -> {
                refreshVipText();
            });
        }
        // Returns true when the header was filled and the user info request was sent, and false
        // when the fragment was not added.
        return added;
    }

}
