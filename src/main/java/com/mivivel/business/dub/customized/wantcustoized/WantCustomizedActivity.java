/*
 * Shows the user's customized dubbing orders and handles paying for unpaid ones. The list is
 * loaded through CustomizedOrderRepo into DubOrderAdapter, and listCallback switches between the
 * list and the empty-state views. A tap on a row's pay button stores that row in payOrderItem and
 * payPos and opens a PayDialog. The chosen method then asks the repo for pay info, and payCallback
 * hands it to payAli (Alipay, with the result posted back through mHandler) or payWX (WeChat, with
 * the outcome arriving through the static activity's wxPayCallback). Both success paths end in
 * paySuccess, which marks the stored row paid in place or reloads the list.
 */
package com.mivivel.business.dub.customized.wantcustoized;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.AuthTask;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.dub.DubOrderItem;
import com.mivivel.common.task.TaskStatus;
import com.mivivel.net.NetWork;
import com.mivivel.voice.R;
import com.tencent.mm.opensdk.modelpay.PayReq;

import com.mivivel.base.BasePresenter.OnUpdateDataCallback;
import com.mivivel.dialog.PayDialog;
import com.mivivel.business.dub.DubOrderAdapter;
import dub.order.customized.CustomizedOrderRepo;
import com.mivivel.business.payment.PayResult;
import com.mivivel.business.payment.PaymentItem;
import app.service.ClickUtils;
import app.service.EventReporter;
import app.service.ToastHelper;
import app.service.WeChatHelper;
import com.mivivel.common.task.TaskExecutor;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击发布跳转
 */
public class WantCustomizedActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvPublish; //点击跳转发布需求
    private RecyclerView rvMineCustomized; //列表内容
    private DubOrderAdapter adapter; //adapter
    private CustomizedOrderRepo presenter; //请求接口
    /**
     * Row whose pay button was tapped last, kept so the payment result handlers can update it
     * after the asynchronous payment returns; while it is still null, paySuccess reloads the whole
     * list instead.
     */
    private DubOrderItem payOrderItem;

    private PayDialog payDialog; //选择支付方式弹窗
    /**
     * Adapter position paired with payOrderItem; paySuccess replaces the row at this position
     * without checking that it still holds the same order.
     */
    private int payPos; //记录中未支付对应position
    /**
     * Type of the PaymentItem picked in the dialog; payCallback sends 1 to Alipay and any other
     * value to WeChat.
     */
    private int payType; //支付方式

    /**
     * Raw pay info from presenter.getPayInfo(); payAli passes it unchanged to AuthTask, while
     * payWX parses it as a JSON object.
     */
    private String orderInfo; //拉起支付的数据

    /**
     * This static field holds the latest created instance, so payment code outside this screen can
     * reach wxPayCallback. It is set in onCreate and cleared in onDestroy.
     */
    public static WantCustomizedActivity activity;

    /**
     * Request code for WantCustomizedFormActivity; onActivityResult reloads the list when this
     * code comes back with non-null data, whatever the result code.
     */
    private static final int NOW_CREATE_CUSTOMIZED = 1649;

    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        NetWork.requestUserInfo(null);
                        ToastHelper.showToastRes(R.string.payment_success);
                        paySuccess();
                        // 支付成功统计
                        EventReporter.reportEventWithUmeng("2019003", "\u5b9a\u5236\u9875\u652f\u4ed8\u6210\u529f");
                    } else {
                        // 支付失败统计
                        EventReporter.reportEventWithUmeng("2019004", "\u5b9a\u5236\u9875\u652f\u4ed8\u5931\u8d25");
                        ToastHelper.showToastRes(R.string.payment_failed);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    //获取列表
    private OnUpdateDataCallback listCallback = new OnUpdateDataCallback() {
        @Override
        public void onFinish() {
            // Only a null list selects the empty-state image and text; a non-null but empty list
            // still goes to the adapter and keeps the scroll view visible.
            ArrayList<DubOrderItem> lists = (ArrayList<DubOrderItem>) presenter.getOrderList();
            ImageView ivNew = findViewById(R.id.iv_new_null);
            TextView tvNew = findViewById(R.id.tv_new_null);
            ScrollView scrollView = findViewById(R.id.sv_order_list);
            if (lists != null) {
                adapter.setmList(lists);
                ivNew.setVisibility(View.GONE);
                tvNew.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            } else {
                ivNew.setVisibility(View.VISIBLE);
                tvNew.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
            }
        }
    };

    private DubOrderAdapter.OnAcceptListListener listListener = new DubOrderAdapter.OnAcceptListListener() {
        @Override
        public void onClickList(int vpId) {
            // 点击item接单列表
            EventReporter.reportEventWithUmeng("2019005", "\u70b9\u51fbitem\u63a5\u5355\u5217\u8868");
            // The order id travels under the Bundle key "vpId"; ApplyOrderListActivity has to read
            // it with that same key.
            Intent intent = new Intent(WantCustomizedActivity.this, ApplyOrderListActivity.class);
            Bundle applyId = new Bundle();
            applyId.putInt("vpId", vpId);
            intent.putExtras(applyId);
            startActivity(intent);
        }
    };

    private DubOrderAdapter.OnPayListener payListener = new DubOrderAdapter.OnPayListener() {
        @Override
        public void OnClickPay(DubOrderItem orderItem, int pos) {
            //拉起支付弹窗
            EventReporter.reportEventWithUmeng("2019001", "\u70b9\u51fbitem\u5f85\u652f\u4ed8");
            // Item and position are stored before the dialog opens because the dialog's onClickPay
            // and the later result handlers read them from these fields, not from the arguments.
            payOrderItem = orderItem;
            payPos = pos;
            // Each pay tap builds a new PayDialog and overwrites the field, so paySuccess can
            // dismiss only the most recent one.
            payDialog = new PayDialog(WantCustomizedActivity.this, payOrderItem.orderPrice);
            payDialog.setOnPayListener(new PayDialog.OnPayListener() {
                @Override
                public void onClickClose() {
                    //关闭支付弹窗
                    EventReporter.reportEventWithUmeng("2019002", "\u5b9a\u5236\u9875\u70b9\u51fb\u652f\u4ed8\u5f39\u7a97\u5173\u95ed");
                }

                @Override
                public void onClickPay(PaymentItem item) {
                    payType = item.getType();
                    // Requests pay info for this order with the chosen type; the answer comes back
                    // through payCallback.
                    presenter.payOrder(payOrderItem.vpId, payType, payCallback);
                }
            });
            payDialog.show();
        }
    };

    private OnUpdateDataCallback payCallback = new OnUpdateDataCallback() {
        @Override
        public void onFinish() {
            if (presenter == null) return;
            orderInfo = presenter.getPayInfo();
            // With null pay info nothing happens and no message is shown; the dialog stays open.
            if (orderInfo != null) {
                if (payType == 1) {
                    payAli();
                } else {
                    payWX();
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == NOW_CREATE_CUSTOMIZED && data != null) {
            //点击立即发布发单成功回传
            setData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // Drops taps that ClickUtils treats as too quick, so a double tap cannot open the form
        // twice.
        if (ClickUtils.isRapidClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_want_customized_publish) {
            Intent intent = new Intent(WantCustomizedActivity.this, WantCustomizedFormActivity.class);
            startActivityForResult(intent, NOW_CREATE_CUSTOMIZED);
            // 点击立即创建
            EventReporter.reportEventWithUmeng("2019006", "\u70b9\u51fb\u7acb\u5373\u521b\u5efa");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_want_customized);
        setLeftButton(R.drawable.nav_back);
        setTopBackground(R.color.colorBlack);
        setTopTitle(R.string.want_customized);

        presenter = new CustomizedOrderRepo();

        // The static field is set on every create, so it points at the newest instance; onDestroy
        // clears it only if it still points at this one.
        activity = this;

        tvPublish = findViewById(R.id.tv_want_customized_publish);
        tvPublish.setOnClickListener(this::onClick);

        rvMineCustomized = findViewById(R.id.rv_mine_customized_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvMineCustomized.setLayoutManager(layoutManager);
        adapter = new DubOrderAdapter(this, 3);
        adapter.setAcceptListListener(listListener);
        adapter.setPayListener(payListener);
        rvMineCustomized.setAdapter(adapter);
        // First load; later reloads come from onActivityResult and from paySuccess when no row is
        // stored.
        setData();
    }

    @Override
    public void onDestroy() {
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        finish();
    }

    /**
     * 请求支付宝
     */
    private void payAli() {
        // authV2 blocks until the Alipay flow ends, so it runs as a task on TaskExecutor, and its
        // result map is posted to mHandler under SDK_PAY_FLAG.
        TaskStatus purchaseTask = new TaskStatus() {
            @Override
            public void execute() throws Exception {
                AuthTask authTask = new AuthTask(WantCustomizedActivity.this);
                Map<String, String> result = authTask.authV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        TaskExecutor.getInstance().execute(purchaseTask);
    }


    /**
     * 支付成功
     */
    private void paySuccess() {
        //充值弹窗关闭
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }

        // Local update: a stored row gets status 1 and is swapped in at payPos without another
        // server round trip, and only when no row is stored is the list fetched again.
        if (payOrderItem == null) {
            setData();
        } else {
            //更新数据
            payOrderItem.status = 1;
            adapter.setChangeItem(payPos, payOrderItem);
        }
    }

    private void payWX() {
        // Returns without any message when WeChat is not installed.
        if (!WeChatHelper.isWeChatInstalled()) {
            return;
        }
        if (orderInfo == null) {
            ToastHelper.showToastRes(R.string.payment_wepay_error);
            return;
        }
        // The WeChat API is set up once, then set up again after the app id from orderInfo is
        // applied, and payReq.appId is read back from WeChatHelper rather than taken from the
        // JSON.
        WeChatHelper.initWxApi();
        try {
            // orderInfo must be a JSON object holding appid, partnerid, prepayid, noncestr,
            // timestamp, package and sign; any missing key throws JSONException, which is only
            // logged, so no request is sent and no message appears.
            JSONObject json = new JSONObject(orderInfo);
            String appId = json.getString("appid");
            WeChatHelper.setAppIdOverride(appId);
            WeChatHelper.initWxApi();
            Log.i("=test=", "wx appid: " + WeChatHelper.getAppId());
            PayReq payReq = new PayReq();
            payReq.appId = WeChatHelper.getAppId();
            payReq.partnerId = json.getString("partnerid");
            payReq.prepayId = json.getString("prepayid");
            payReq.nonceStr = json.getString("noncestr");
            payReq.timeStamp = json.getString("timestamp");
            payReq.packageValue = json.getString("package");
            payReq.sign = json.getString("sign");
            JSONObject jsonApi = new JSONObject();
            // extData carries {"wherePay":"wantPublish"}, which WeChat returns with the payment
            // response.
            jsonApi.put("wherePay", "wantPublish");
            payReq.extData = jsonApi.toString();

            WeChatHelper.getWxApi().sendReq(payReq);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void setData() {
        if (presenter == null) {
            return;
        }
        // Results arrive through listCallback, which reads presenter.getOrderList() once loading
        // finishes.
        presenter.loadOrderList(2, listCallback);
    }

    /**
     * 微信支付回调
     */
    public void wxPayCallback(int type) {
        // Only 2 counts as success; any other value just records the failure event, with no toast,
        // unlike the Alipay path.
        if (type == 2) {
            paySuccess();
            // 支付成功统计
            EventReporter.reportEventWithUmeng("2019003", "\u5b9a\u5236\u9875\u652f\u4ed8\u6210\u529f");
        } else {
            // 支付失败统计
            EventReporter.reportEventWithUmeng("2019004", "\u5b9a\u5236\u9875\u652f\u4ed8\u5931\u8d25");
        }
    }

}
