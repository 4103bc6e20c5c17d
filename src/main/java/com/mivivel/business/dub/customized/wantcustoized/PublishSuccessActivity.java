/*
 * Shows the outcome of a customized-order payment and lets the user pay again when it did not go
 * through. onCreate reads type, vpId, price and url from the extras; type 0 switches the layout to
 * the unpaid state, and any other value keeps the paid title. The bottom button either reopens the
 * payment dialog while type is 0 or closes the screen; a retry goes through payOrder, then
 * payCallback, then Alipay or WeChat Pay. Success from either route goes through paySuccess, which
 * redraws the paid state and sets type to 1 so the same button now finishes the screen.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alipay.sdk.app.AuthTask;
import com.mivivel.base.BaseActivity;
import com.mivivel.common.task.TaskStatus;
import com.mivivel.net.NetWork;
import com.mivivel.voice.R;
import com.tencent.mm.opensdk.modelpay.PayReq;

import com.mivivel.business.payment.PayResult;
import com.mivivel.business.payment.PaymentItem;
import com.mivivel.base.BasePresenter.OnUpdateDataCallback;
import com.mivivel.dialog.PayDialog;
import app.service.ClickUtils;
import app.service.EventReporter;
import app.service.ToastHelper;
import app.service.WeChatHelper;
import com.mivivel.common.task.TaskExecutor;
import dub.order.customized.CustomizedOrderRepo;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishSuccessActivity extends BaseActivity {

    private TextView tvStatus;

    private ImageView ivStatus;

    private TextView tvGoInfo;

    private View vBottom;

    /**
     * 0 while unpaid and 1 once paid; it decides what the bottom button does.
     */
    private int type;

    /**
     * Resource id passed to payOrder on each retry.
     */
    private int vpId;

    /**
     * Pay type chosen in the dialog, read later by payCallback: 1 means Alipay, anything else
     * means WeChat Pay.
     */
    private int payType;

    private String price;

    private String picUrl;

    /**
     * Kept in a field so paySuccess can dismiss it if it is still showing.
     */
    private PayDialog payDialog;

    public static PublishSuccessActivity activity;

    private static final int SDK_PAY_FLAG = 1;

    /**
     * Handles Alipay results that payAli's background task posts. Only "9000" counts as success;
     * on failure the page only toasts and reports, staying unpaid so the user can try again.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                        NetWork.requestUserInfo(null);
                        ToastHelper.showToastRes(R.string.payment_success);
                        paySuccess();
                        EventReporter.reportEventWithUmeng("2023005", "支付提示页支付成功");
                    } else {
                        EventReporter.reportEventWithUmeng("2023004", "支付提示页支付失败");
                        ToastHelper.showToastRes(R.string.payment_failed);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private CustomizedOrderRepo presenter;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ClickUtils.isRapidClick()) {
                return;
            }
            if (type == 0) { // 继续支付
                continuePay();
                EventReporter.reportEventWithUmeng("2023002", "点击继续支付");
            } else { // 完成
                finishThis();
            }
        }
    };

    private String orderInfo;

    private OnUpdateDataCallback payCallback = new OnUpdateDataCallback() {
        @Override
        public void onFinish() {
            if (presenter == null) {
                return;
            }
            orderInfo = presenter.getPayInfo();
            if (orderInfo == null) {
                return;
            }
            if (payType == 1) { // ali pay
                payAli();
            } else {
                payWX();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_success);
        setLeftButton(R.drawable.nav_back);
        setTopBackground(R.color.colorBlack);
        activity = this;

        tvStatus = findViewById(R.id.tv_pay_status);
        ivStatus = findViewById(R.id.iv_pay_status);
        tvGoInfo = findViewById(R.id.tv_go_info);
        vBottom = findViewById(R.id.view_bottom);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // These extras come from toPublishStatus in PublishCustomizedActivity; a missing type
        // reads as 0 and gives the unpaid state.
        type = bundle.getInt("type");
        vpId = bundle.getInt("vpId");
        price = bundle.getString("price");
        picUrl = bundle.getString("url");
        if (type == 0) {
            setNoPayStatus();
        } else {
            setTopTitle(R.string.publish_success_title);
        }

        presenter = new CustomizedOrderRepo();

        tvGoInfo.setOnClickListener(clickListener);
    }

    /**
     * continue pay
     */
    private void continuePay() {
        // The dialog is built with the price string received in the extras. Choosing a method
        // stores its pay type and then asks the repository to pay for vpId, which continues in
        // payCallback.
        payDialog = new PayDialog(this, price);
        payDialog.setOnPayListener(new PayDialog.OnPayListener() {
            @Override
            public void onClickPay(PaymentItem item) {
                payType = item.getType();
                presenter.payOrder(vpId, payType, payCallback);
            }

            @Override
            public void onClickClose() {
                EventReporter.reportEventWithUmeng("2023003", "支付提示页支付弹窗点击关闭");
            }
        });
        payDialog.show();
    }

    /**
     * finish this page
     */
    private void finishThis() {
        // Result code 0 with an empty intent; PublishCustomizedActivity treats any non-null data
        // as the signal to close itself too.
        Intent intent = new Intent();
        setResult(0, intent);
        finish();
        EventReporter.reportEventWithUmeng("2023001", "点击返回");
    }

    /**
     * ali payment
     */
    private void payAli() {
        TaskStatus status = new TaskStatus() {
            @Override
            public void execute() throws Exception {
                AuthTask authTask = new AuthTask(PublishSuccessActivity.this);
                Map<String, String> authResult = authTask.authV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = authResult;
                mHandler.sendMessage(msg);
            }
        };
        TaskExecutor.getInstance().submit(status);
    }

    /**
     * wx payment
     */
    private void payWX() {
        // If WeChat is not installed, the method returns without any message.
        if (!WeChatHelper.isWeChatInstalled()) {
            return;
        }
        if (orderInfo == null) {
            ToastHelper.showToastRes(R.string.payment_wepay_error);
            return;
        }
        WeChatHelper.initWxApi();
        try {
            // A missing key in the pay info throws JSONException, which is only printed, so no
            // request is sent.
            JSONObject json = new JSONObject(orderInfo);
            WeChatHelper.setAppIdOverride(json.getString("appid"));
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
            JSONObject extParam = new JSONObject();
            // Tags this request as the continue-pay origin, unlike wantFormPublish on the form
            // screen.
            extParam.put("wherePay", "wantContinuePay");
            payReq.extData = extParam.toString();
            WeChatHelper.getWxApi().sendReq(payReq);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置未支付状态
     */
    private void setNoPayStatus() {
        setTopTitle(R.string.publish_error_title);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vBottom.getLayoutParams();
        // The bottom view width is SizeUtils.dp2px(50.0F) in the unpaid state and SizeUtils.dp2px(133.0F) in the paid
        // state.
        params.width = SizeUtils.dp2px(50.0F);
        vBottom.setLayoutParams(params);
        tvStatus.setText(StringUtils.getString(R.string.publish_pay_canceled));
        tvStatus.setTextColor(getResources().getColor(R.color.fontPayError));
        ivStatus.setImageResource(R.drawable.ic_publish_error);
        tvGoInfo.setText(StringUtils.getString(R.string.publish_error_info));
    }

    /**
     * 从失败到成功
     */
    private void setPayStatus() {
        setTopTitle(R.string.publish_success_title);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vBottom.getLayoutParams();
        params.width = SizeUtils.dp2px(133.0F);
        vBottom.setLayoutParams(params);
        tvStatus.setText(StringUtils.getString(R.string.publish_success));
        tvStatus.setTextColor(getResources().getColor(R.color.fontPaySuccess));
        ivStatus.setImageResource(R.drawable.ic_publish_success);
        tvGoInfo.setText(StringUtils.getString(R.string.publish_success_info));
    }

    /**
     * 回调返回的支付结果
     * type = 2 是支付成功，其他为支付失败
     */
    public void wxPayCallback(int type) {
        // Returns early while the views are not yet bound by onCreate. Only 2 counts as success;
        // any other value leaves the unpaid state in place for another retry.
        if (ivStatus == null || tvStatus == null) {
            return;
        }
        if (type == 2) { // pay success
            paySuccess();
            EventReporter.reportEventWithUmeng("2023005", "支付提示页支付成功");
        } else { // pay failed
            EventReporter.reportEventWithUmeng("2023004", "支付提示页支付失败");
        }
    }

    /**
     * 支付成功的界面
     */
    private void paySuccess() {
        // Closes the payment dialog if it is still open and redraws the paid state. type becomes
        // 1, so the next button press finishes the screen instead of paying again.
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }
        setPayStatus();
        type = 1;
    }

    @Override
    public void onLeftClick(View btn) {
        finishThis();
    }

    /**
     * The back key and the top-left button both go through finishThis, so both return a result to
     * the caller.
     */
    @Override
    public void onBackPressed() {
        finishThis();
    }

    @Override
    protected void onDestroy() {
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }
}
