/*
 * Collects the requirement text and price for a customized dub order passed in as an extra, checks
 * them, and then runs a chained publish-and-pay flow. After the user picks a payment method, the
 * order is uploaded. createOrderCallback then either uploads the resource file or hands the form
 * values back to the caller, uploadFileCallback asks for payment, and payCallback passes the
 * returned pay info to Alipay or WeChat Pay. The callbacks share presenter, paymentItem,
 * orderItem, resourceItem and orderInfo, so each step relies on fields set by the step before it.
 * The payment outcome, from mHandler or from wxPayCallback, opens PublishSuccessActivity with type
 * 1 or 0, and a result from that screen closes this one.
 */
package com.mivivel.business.dub.customized.wantcustoized;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alipay.sdk.app.AuthTask;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.dub.DubOrderItem;
import com.mivivel.business.dub.DubResourceItem;
import com.mivivel.common.task.TaskStatus;
import com.mivivel.net.NetWork;
import com.mivivel.voice.R;
import com.tencent.mm.opensdk.modelpay.PayReq;

import com.mivivel.business.payment.PayResult;
import com.mivivel.business.payment.PaymentItem;
import com.mivivel.base.BasePresenter.OnUpdateDataCallback;
import com.mivivel.dialog.InfoTipsDialog;
import app.dialog.LoadingDialog;
import com.mivivel.dialog.PayDialog;
import app.service.ClickUtils;
import app.service.EventReporter;
import app.service.ToastHelper;
import app.service.WeChatHelper;
import com.mivivel.common.task.TaskExecutor;
import dub.order.customized.CustomizedOrderRepo;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.GsonUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishCustomizedActivity extends BaseActivity implements View.OnClickListener {

    private CustomizedOrderRepo presenter;

    private EditText etRequire;

    private EditText etPrice;

    private TextView tvLimit;

    private TextView tvConfirmPublish;

    private TextView tvName;

    private PaymentItem paymentItem;

    private DubOrderItem orderItem;

    private DubResourceItem resourceItem;

    private LoadingDialog loadingDialog;

    /**
     * Static reference to the most recently created instance, set in onCreate and cleared in
     * onDestroy, so code outside it can reach methods such as wxPayCallback.
     */
    public static PublishCustomizedActivity activity;

    /**
     * Tags Alipay results posted to mHandler; it is the only message value the handler acts on.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Request code for PublishSuccessActivity, matched in onActivityResult.
     */
    private static final int CONFIRM_PUBLISH_CUSTOMIZED = 1702;

    /**
     * Created during field initialisation on the main thread, so it receives on the main looper
     * the Alipay result that payAli's background task posts, and toasts and activity starts happen
     * on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // Only a result status equal to "9000" is treated as success; any other status
                    // goes to the failure branch and opens the status page with type 0.
                    if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                        NetWork.requestUserInfo(null);
                        ToastHelper.showToastRes(R.string.payment_success);
                        toPublishStatus(1);
                        EventReporter.reportEventWithUmeng("2022010", "填写表单页支付成功");
                    } else {
                        EventReporter.reportEventWithUmeng("2022009", "填写表单页支付失败");
                        toPublishStatus(0);
                        ToastHelper.showToastRes(R.string.payment_failed);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Runs when uploadCustomizedOrder finishes, and returns early unless a payment method was
     * chosen and the order exists.
     */
    private OnUpdateDataCallback createOrderCallback = new OnUpdateDataCallback() {
        @Override
        public void onFinish() {
            if (paymentItem == null || presenter == null || orderItem == null) {
                return;
            }
            // A non-null resource means the order was created: its id is passed as both the first
            // and second argument to uploadResourceFile, together with the order image URL, and
            // payment continues in uploadFileCallback.
            resourceItem = presenter.getResource();
            if (resourceItem != null) {
                presenter.uploadResourceFile(resourceItem.id, resourceItem.id, 1,
                        orderItem.orderImgUrl, uploadFileCallback);
            } else if (presenter.isSameNameFound()) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Intent resultIntent = new Intent();
                Bundle dbundle = new Bundle();
                dbundle.putString("require", etRequire.getText().toString());
                dbundle.putString("price", etPrice.getText().toString());
                resultIntent.putExtras(dbundle);
                setResult(0, resultIntent);
                finish();
            } else {
                // Otherwise a non-empty error message from the repository is shown after the
                // loading dialog is closed.
                if (!presenter.errorMessage.isEmpty()) {
                    loadingDialog.dismiss();
                    ToastHelper.showToastMessage(presenter.errorMessage);
                }
            }
        }
    };

    /**
     * Runs after the resource file upload and requests payment for the new resource id with the
     * chosen pay type. resourceItem and paymentItem were set earlier by the create-order step and
     * the payment dialog.
     */
    private OnUpdateDataCallback uploadFileCallback = new OnUpdateDataCallback() {
        @Override
        public void onFinish() {
            presenter.payOrder(resourceItem.id,paymentItem.getType(), payCallback);
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    };

    /**
     * Pay info string from the repository, shared by payCallback and the payment methods; Alipay
     * receives it as is, while WeChat parses it as JSON.
     */
    private String orderInfo;

    private OnUpdateDataCallback payCallback = new OnUpdateDataCallback() {
        @Override
        public void onFinish() {
            if (paymentItem == null || presenter == null) {
                return;
            }
            orderInfo = presenter.getPayInfo();
            if (orderInfo == null) {
                return;
            }
            // Pay type 1 routes to Alipay; every other value goes to WeChat Pay.
            if (paymentItem.getType() == 1) {
                payAli();
            } else {
                payWX();
            }
        }
    };

    /**
     * Caps the price field at 100000. Typing 150000 replaces the text with "100000" and puts the
     * cursor after its six characters; setting the text fires this watcher again, which then sees
     * 100000 and changes nothing.
     */
    private TextWatcher priceWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = s.length();
            double price;
            if (length > 0) {
                String p = s.toString();
                try {
                    price = Double.parseDouble(p);
                } catch (NumberFormatException e) {
                    return;
                }
                if (price > 100000) {
                    etPrice.setText("100000");
                    etPrice.setSelection(6);
                }
            }
        }
    };

    private TextWatcher requireWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                // Above 1000 characters, the range from one character before the cursor up to the
                // selection end is deleted, so a 1001st character typed at the cursor is removed
                // again.
                if (s.length() > 1000) {
                    s.delete(etRequire.getSelectionStart() - 1, etRequire.getSelectionEnd());
                }
            }
            // The counter is refreshed on every change; with 12 characters the limit format string
            // is filled with 12.
            tvLimit.setText(String.format(StringUtils.getString(R.string.publish_require_limit_count), s.length()));
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_customized);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        activity = this;
        setLeftButton(R.drawable.nav_back);
        setTopBackground(R.color.colorBlack);
        setTopTitle(R.string.publish_customized_title);

        presenter = new CustomizedOrderRepo();

        etRequire = findViewById(R.id.et_publish_require);
        etPrice = findViewById(R.id.et_publish_price);
        tvLimit = findViewById(R.id.tv_publish_require_limit);
        tvLimit.setText(String.format(StringUtils.getString(R.string.publish_require_limit_count), 0));
        etPrice.addTextChangedListener(priceWatcher);
        etRequire.addTextChangedListener(requireWatcher);
        tvConfirmPublish = findViewById(R.id.tv_confirm_publish);
        tvName = findViewById(R.id.tv_package_name);

        // The caller must supply an "item" extra. It is passed with DubOrderItem.class to GsonUtils.fromJson to
        // produce orderItem, whose requirement, price and voice package name fill the form.
        String itemStr = bundle.getString("item");
        orderItem = GsonUtils.fromJson(itemStr, DubOrderItem.class);
        etRequire.setText(orderItem.orderRequire);
        // The watchers are attached before these setText calls, so the incoming text updates the
        // counter and an incoming price above 100000 is capped at once.
        etPrice.setText(orderItem.orderPrice);

        // The voice package name is put into a format string and rendered as HTML.
        tvName.setText(Html.fromHtml(String.format(StringUtils.getString( R.string.format_publish_ixrilio_name), orderItem.orderIxriLio)));

        tvConfirmPublish.setOnClickListener(this::onClick);
    }

    @Override
    public void onLeftClick(View btn) {
        finish();
    }

    @Override
    public void onDestroy() {
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    /**
     * confirm form
     */
    private void confirmForm() {
        // Checks run in order: both fields are filled, the price lies in 1..100000, and the order
        // has voice title items. Each failure shows a warning dialog or a toast and stops before
        // the payment dialog appears.
        InfoTipsDialog dialog = new InfoTipsDialog(this);
        if (etRequire.getText().length() <= 0 || etPrice.getText().length() <= 0) {
            dialog.picResourceId = R.drawable.ic_info_tips_warning;
            dialog.strBtn = StringUtils.getString(R.string.tip_dialog_know);
            dialog.strContent = StringUtils.getString(R.string.publish_info_null);
            dialog.show();
            return;
        }
        int price = (int) Double.parseDouble(etPrice.getText().toString());
        if (price <= 0 || price > 100000) {
            dialog.picResourceId = R.drawable.ic_info_tips_warning;
            dialog.strBtn = StringUtils.getString(R.string.tip_dialog_know);
            dialog.strContent = StringUtils.getString(R.string.price_not_in_area);
            dialog.show();
            return;
        }
        if (orderItem == null || orderItem.voiceTitleItems == null) {
            ToastHelper.showToast("未检查到有需配音的内容，请稍后再试");
            return;
        }

        // The payment choice dialog is built with the typed price; choosing a method starts the
        // publish chain.
        PayDialog prefsDialog = new PayDialog(this, etPrice.getText().toString());
        prefsDialog.setOnPayListener(new PayDialog.OnPayListener() {
            @Override
            public void onClickPay(PaymentItem item) {
                paymentItem = item;
                // The current form values are copied into orderItem just before upload, so any
                // edits made on this screen are what gets published.
                orderItem.orderPrice = etPrice.getText().toString();
                orderItem.orderRequire = etRequire.getText().toString();
                loadingDialog = new LoadingDialog(PublishCustomizedActivity.this);
                presenter.uploadCustomizedOrder(orderItem, createOrderCallback);
                loadingDialog.show();
            }

            @Override
            public void onClickClose() {
                EventReporter.reportEventWithUmeng("2022008", "填写表单页支付弹窗点击关闭");
            }
        });
        prefsDialog.show();
    }

    /**
     * ali payment
     */
    private void payAli() {
        // The Alipay call runs off the main thread through TaskExecutor, and its result map is
        // posted to mHandler with SDK_PAY_FLAG so it is handled on the main thread.
        TaskStatus status = new TaskStatus() {
            @Override
            public void execute() throws Exception {
                AuthTask authTask = new AuthTask(PublishCustomizedActivity.this);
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
        // WeChatHelper is initialised, then initialised again after the app id from the pay info
        // overrides the default, so the request is sent with the server-supplied app id.
        WeChatHelper.initWxApi();
        try {
            // The pay info must be a JSON object with appid, partnerid, prepayid, noncestr,
            // timestamp, package and sign. A missing key throws JSONException, which is only
            // printed, so no request is sent.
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
            // This extData tag differs from the wantContinuePay tag that PublishSuccessActivity
            // uses, which tells the two payment origins apart.
            extParam.put("wherePay", "wantFormPublish");
            payReq.extData = extParam.toString();
            WeChatHelper.getWxApi().sendReq(payReq);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * go to publish status page
     */
    private void toPublishStatus(int type) {
        // Needs both the created resource and the order, otherwise nothing opens. Type 1 means
        // paid and 0 means unpaid; the status page reads type, vpId, price and url from these
        // extras.
        if (resourceItem == null || orderItem == null) {
            return;
        }
        Intent intent = new Intent(this, PublishSuccessActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("vpId", resourceItem.id);
        bundle.putString("price", orderItem.orderPrice);
        bundle.putString("url", orderItem.orderImgUrl);
        intent.putExtras(bundle);
        startActivityForResult(intent, CONFIRM_PUBLISH_CUSTOMIZED);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
        switch (requestCode) {
            case CONFIRM_PUBLISH_CUSTOMIZED:
                // Any result that carries data from the status page closes this screen with result
                // code 0; the result code itself is not checked.
                if (data != null) {
                    Intent resultIntent = new Intent();
                    setResult(0, resultIntent);
                    finish();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives the WeChat Pay outcome from outside this class. A value of 2 opens the status page
     * as paid, 3 opens it as unpaid, and other values do nothing.
     */
    public void wxPayCallback(int type) {
        switch (type) {
            case 2 : { //支付成功
                toPublishStatus(1);
                EventReporter.reportEventWithUmeng("2022010", "填写表单页支付成功");
                break;
            }
            case 3 : { //支付失败
                toPublishStatus(0);
                EventReporter.reportEventWithUmeng("2022009", "填写表单页支付失败");
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // Ignores taps that ClickUtils reports as too rapid, so one burst of taps does not open
        // several payment dialogs.
        if (ClickUtils.isRapidClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_confirm_publish: {
                confirmForm();
                EventReporter.reportEventWithUmeng("2022007", "点击确认发布");
                break;
            }
            default:
                break;
        }
    }
}
