/*
 * Shows a VIP product passed in through the launching intent's extras and lets the user pay for it
 * through Alipay or WeChat, either as a one-off purchase or as an Alipay auto-renew agreement.
 * onCreate reads the product and builds the payment-mode list, which comes from the extras or else
 * from the cached or freshly fetched config. The pay button runs submit, then getPayInfo, which
 * routes to payConsume or subscription based on productionType and, for type 3, on isSubscription.
 * Alipay one-off results come back through mHandler. WeChat results are read from a shared
 * preference in onResume. Auto-renew results come back through onActivityResult.
 */
package com.mivivel.business.payment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.mivivel.base.BaseActivity;
import com.mivivel.base.BaseApplication;
import com.mivivel.base.BaseItem;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.mine.purchasevip.PurchaseVipItem;
import com.mivivel.business.paymentActivity.SignInfoItem;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.common.task.TaskExecutor;
import com.mivivel.common.task.TaskStatus;
import com.mivivel.data.ConfigInfo;
import com.mivivel.data.items.ConfigItem;
import com.mivivel.dialog.PurchaseFailedDialog;
import com.mivivel.net.NetWork;
import com.mivivel.voice.R;
import com.mivivel.widget.button.RoundCornerButton;
import com.tencent.mm.opensdk.modelpay.PayReq;

import app.common.UiUtils;
import app.config.ConfigStore;
import app.core.base.AppreciateCallback;
import app.dialog.TerminateDialog;
import app.service.EventReporter;
import app.service.ToastHelper;
import app.service.WeChatHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends BaseActivity implements AdapterView.OnItemClickListener, PaymentAdapter.PaymentModeListener {

    /**
     * Holds the most recently created instance; each onCreate overwrites it and nothing here
     * clears it.
     */
    public static PaymentActivity activity;

    private TextView priceTextView;

    private PurchaseVipItem payItem;
    private TextView originalPrice;
    private int paymentId;
    /**
     * Left package-private so UnSignDoneListener and UnSignResultCallback can show and hide the
     * spinner while an agreement is being cancelled.
     */
    View loadingView;
    private String nameStr;
    private ArrayList<String> paymentList;
    private String aliOrderInfo;
    private String wxOrderInfo;
    private double price;
    private String unitStr;
    private String unitSymbolStr;
    private int productionType = 1; // 1 单次购买，2 自动续费，3 两者皆可
    /**
     * Chooses the auto-renew route in getPayInfo when productionType is 3; initPaymentList and
     * changeMix set it, but change does not.
     */
    private boolean isSubscription = false;

    /**
     * Built when the class loads, from the application's package name, so BaseApplication must
     * already have an instance by then; the success branch of mHandler broadcasts it locally.
     */
    public static final String VIP_SUCCESS_ACTION = BaseApplication.getInstance().getBaseContext().getPackageName() + ".vipsuccess";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_payment);
        setStatusBarWithColor(R.color.colorPaymentBackground);
        activity = this;
        // Clears any stale WeChat result so that initWepay, which runs on the first onResume right
        // after this, only reacts to a code written after the screen opened.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("wepay_result_code", 0).apply();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // If "price" is absent, price keeps its default of 0 and that is what gets displayed.
            String priceStr = ((String) bundle.get("price"));
            if (priceStr != null) {
                price = Double.parseDouble(priceStr);
            }
            unitStr = ((String) bundle.get("unit"));
            unitSymbolStr = ((String) bundle.get("symbol"));
            // The cast is unboxed straight into an int, so the extras must carry an Integer "id".
            paymentId = (Integer) bundle.get("id");
            nameStr = (String) bundle.get("name");
            if (bundle.get("productionType") != null)
                productionType = (Integer) bundle.get("productionType");
            else
                productionType = 1;
            payItem = new PurchaseVipItem(unitSymbolStr, paymentId, nameStr, priceStr, productionType);
            paymentList = (ArrayList<String>) bundle.getStringArrayList("payment");
            if (bundle.get("renewcost") != null)
                payItem.setRenewCost((String) bundle.get("renewcost"));
            if (bundle.get("instruction") != null)
                payItem.setInstruction((String) bundle.get("instruction"));
            if (bundle.get("days") != null)
                payItem.setDays((Integer) bundle.get("days"));
        }
        TextView tvType = findViewById(R.id.tv_recharge_type);
        tvType.setText(nameStr);
        TextView symbol = findViewById(R.id.tv_symbol);
        symbol.setText(unitSymbolStr);
        priceTextView = findViewById(R.id.tv_price);
        originalPrice = findViewById(R.id.tv_original_price);
        loadingView = findViewById(R.id.loading);
        loadingView.setVisibility(View.GONE);

        ImageButton ibBack = findViewById(R.id.ib_back);
        ibBack.setOnClickListener(v -> onBackClick(v));

        RoundCornerButton rcbPay = findViewById(R.id.rcb_pay);
        rcbPay.setOnClickListener(v -> onPayClick(v));

        initPaymentList();

    }

    /**
     * Walks every installed package and returns true at the first exact package-name match; it
     * returns false if none match or the list is empty.
     */
    private Boolean checkInstall(String packageName) {
        boolean flag = false;
        PackageManager packageManager = getApplicationContext().getPackageManager();
        List<PackageInfo> list1 = packageManager.getInstalledPackages(0);
        for (PackageInfo info : list1) {
            if (info.packageName.equals(packageName)) {
                flag = true;
                return flag;
            }
        }
        return false;
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Time of the last accepted pay click, in milliseconds since the epoch.
     */
    private long lastClick = 0;

    private void onPayClick(View v) {
        // Debounces the pay button. For example, with an accepted click at t=0, a click at t=1000
        // is ignored and one at t=1600 goes through and becomes the new reference point.
        if (System.currentTimeMillis() - lastClick > 1500) {
            lastClick = System.currentTimeMillis();
            submit();
        }
    }

    /**
     * The request body carries the adapter's selected payment type as "ty" and the product id as
     * "id". The spinner is shown before routing, and each branch's network callbacks hide it
     * again.
     */
    private void getPayInfo() {
        Map<String, Object> map = new HashMap<>();
        map.put("ty", adapter.getSelectedType());
        map.put("id", paymentId);
        loadingView.setVisibility(View.VISIBLE);
        switch (productionType) {
            case 1:
                payConsume(map);
                break;
            case 2:
                subscription(map);
                break;
            // For type 3 the route follows whichever mode the user last picked, as recorded in
            // isSubscription.
            case 3:
                if (isSubscription) {
                    subscription(map);
                } else {
                    payConsume(map);
                }
                break;
            default:
                loadingView.setVisibility(View.GONE);
                ToastHelper.showToast("支付错误");
                break;
        }

    }

    /**
     * Turns payment-mode codes into list items. Auto-renew products (productionType 2) never get a
     * type 0 item. The extras list and the config string map their codes in opposite directions:
     * in the extras "1" gives type 1, but in the config "0" gives type 1. For example, config
     * "0,1" with productionType 2 yields only a type 1 item.
     */
    private ArrayList<PaymentItem> getPaymentItems() {
        ArrayList<PaymentItem> tmpItems = new ArrayList<>();
        if (paymentList != null && paymentList.size() > 0) {
            for (String item : paymentList) {
                if (item.equals("1")) {
                    tmpItems.add(new PaymentItem(1));
                } else if (item.equals("0")) {
                    if (productionType != 2) {
                        tmpItems.add(new PaymentItem(0));
                    }
                }
            }
        } else {
            // The config is consulted only when the extras did not supply a list.
            String paymentMode = ConfigInfo.getInstance().getPaymentTypeConfigString();
            if (paymentMode == null || paymentMode.isEmpty()) {

                // When no config is cached, this returns an empty list right away and the rest
                // happens asynchronously. On success the config is stored and initPaymentList runs
                // again. If the fetch fails or the fetched string is still empty, the screen
                // closes.
                loadingView.setVisibility(View.VISIBLE);
                NetWork.getConfig(new TaskCallback<BaseItem>() {
                    @Override
                    public void onSuccess(BaseItem baseItem) {
                        loadingView.setVisibility(View.GONE);
                        ConfigItem configItem = JSON.parseObject(baseItem.getData(), ConfigItem.class);
                        ConfigStore.saveConfigItem(configItem);
                        ConfigInfo.getInstance().setConfigItem(configItem);
                        String fetchedMode = ConfigInfo.getInstance().getPaymentTypeConfigString();
                        if (fetchedMode == null || fetchedMode.isEmpty()) {
                            ToastUtils.showShort(R.string.payment_failed);
                            finish();
                            return;
                        }
                        initPaymentList();
                    }

                    @Override
                    public void onFailed(Exception e) {
                        loadingView.setVisibility(View.GONE);
                        ToastUtils.showShort(R.string.payment_failed);
                        finish();
                    }
                });
            } else {

                // Codes other than "0" and "1" are skipped. A string made only of unknown codes
                // gives an empty list, and the screen then stays without payment options.
                String[] modes = paymentMode.split(",");

                for (String modeItem : modes) {
                    if (modeItem.equals("0")) {
                        tmpItems.add(new PaymentItem(1));
                    } else if (modeItem.equals("1")) {
                        if (productionType != 2) {
                            tmpItems.add(new PaymentItem(0));
                        }
                    }
                }
            }
        }
        return tmpItems;
    }

    /**
     * This one-item starting value is replaced on the first initPaymentList call.
     */
    private ArrayList<PaymentItem> paymentItems = new ArrayList<PaymentItem>() {
        {
            add(new PaymentItem(1));
        }
    };

    /**
     * Does nothing while the list is empty, which is the case while a config fetch is pending. The
     * adapter is created only once. The first item is preselected, and the price display and
     * isSubscription are set from it.
     */
    private void initPaymentList() {

        paymentItems = getPaymentItems();
        int payment = 0;
        if (paymentItems.size() > 0) {
            if (adapter == null) {
                adapter = new PaymentAdapter(paymentItems, R.layout.new_item_payment_list, payItem.getProductionType(), payItem.getInstruction(), payItem.getName(), payItem.getPrice(), unitSymbolStr, this);
            } else {
                adapter.notifyDataSetChanged();
            }
            adapter.setSelectedIndex(payment);
            ListView listView = findViewById(R.id.lv_payment);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            // Only an auto-renew-capable product whose first mode is type 1 shows the renewal
            // price. For example, with price 30 and renewcost "25", 30 is shown struck through and
            // 25 becomes the main price. This needs a parseable renewcost extra.
            if (productionType == 1 || paymentItems.get(payment).getType() != 1) {
                originalPrice.setVisibility(View.INVISIBLE);
                priceTextView.setText(String.format(UiUtils.getStringById(R.string.keep_decimal_2), price));
                isSubscription = false;
            } else {
                originalPrice.setVisibility(View.VISIBLE);
                originalPrice.setText(unitSymbolStr + String.format(UiUtils.getStringById(R.string.keep_decimal_2), price));
                originalPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                priceTextView.setText(String.format(UiUtils.getStringById(R.string.keep_decimal_2), Double.parseDouble(payItem.getRenewCost())));
                isSubscription = true;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Applies the same price rule as initPaymentList, but to the adapter's current selection, and
     * leaves isSubscription unchanged.
     */
    public void change() {
        if (productionType == 1 || adapter.getSelectedItem().getType() != 1) {
            originalPrice.setVisibility(View.INVISIBLE);
            priceTextView.setText(String.format(UiUtils.getStringById(R.string.keep_decimal_2), price));
        } else {
            originalPrice.setVisibility(View.VISIBLE);
            originalPrice.setText(unitSymbolStr + String.format(UiUtils.getStringById(R.string.keep_decimal_2), price));
            originalPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            priceTextView.setText(String.format(UiUtils.getStringById(R.string.keep_decimal_2), Double.parseDouble(payItem.getRenewCost())));
        }
    }

    /**
     * Runs on every resume, so it fires when the user comes back from the WeChat app. Any nonzero
     * stored code is treated as a failed payment. The code is reset to 0 afterwards so the failure
     * dialog appears only once per result.
     */
    private void initWepay() {
        int result = PreferenceManager.getDefaultSharedPreferences(this).getInt("wepay_result_code", 0);
        if (result != 0) {
            // For code -1 the appid and partnerid of the last WeChat order are sent to the pay
            // monitor, and then the order is dropped.
            if (result == -1) {
                try {
                    JSONObject wxOrderObj = new JSONObject(wxOrderInfo);
                    EventReporter.reportPayMonitor(wxOrderObj.getString("appid"), wxOrderObj.getString("partnerid"), "签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                wxOrderInfo = "";
            }
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("wepay_result_code", 0).apply();
            // The retry dialog appears only when the config asks for it. Retrying reruns the whole
            // submit flow.
            if (ConfigInfo.getInstance().needPurchaseFailDialog()) {
                new PurchaseFailedDialog(this, new PurchaseFailedDialog.OnRetryListener() {
                    @Override
                    public void OnRetry() {
                        PaymentActivity.this.submit();
                    }
                }).show();
            }

        }
    }

    /**
     * Set by checkIsSigned. subscription reads it for the existing period, and unSign reads it for
     * the agreement number, so both depend on a successful check having run first.
     */
    private SignInfoItem signInfo;

    /**
     * Reports 1 when the user already has an agreement and 0 when not. On a network failure the
     * callback is never called; only the spinner is hidden, and a 401 message also resets the
     * stored account.
     */
    public void checkIsSigned(AppreciateCallback callback) {
        NetWork.requestWithToken(NetWork.RECHARGE_AGREEMENT_SIGN, "", new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem baseItem) {
                signInfo = JSON.parseObject(baseItem.getData(), SignInfoItem.class);
                if (signInfo.getExist()) {
                    callback.onFinish(1, "exist");
                } else {
                    callback.onFinish(0, "none");
                }
            }

            @Override
            public void onFailed(Exception e) {
                if (String.valueOf(401).equals(e.getMessage())) {
                    AccountManager.resetAccountData(null);
                }
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Package-private so UnSignResultCallback can restart the signing order after an old agreement
     * is cancelled.
     */
    final void paySubscription(Map<String, Object> map) {
        NetWork.requestWithToken(NetWork.ORDER_SIGN, JSON.toJSONString(map), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem baseItem) {
                loadingView.setVisibility(View.GONE);
                try {
                    JSONObject object = new JSONObject(baseItem.getData());
                    aliOrderInfo = object.getString("body");
                    // The order body is URL-encoded and passed as sign_params in an alipays deep
                    // link. The outcome returns through onActivityResult with request code 111.
                    String sign2 = URLEncoder.encode(aliOrderInfo, "UTF-8");
                    String payuri = "alipays://platformapi/startapp?appId=60000157&appClearTop=false&startMultApp=YES&sign_params=" + sign2;
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(payuri));
                    startActivityForResult(intent, 111);
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Exception e) {
                if (String.valueOf(401).equals(e.getMessage())) {
                    AccountManager.resetAccountData(null);
                }
                loadingView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * The selected type is read when the response arrives. Type 1 takes the "body" field as an
     * Alipay order string; any other type treats the whole data payload as a WeChat order.
     */
    private void payConsume(final Map<String, Object> map) {
        NetWork.requestWithToken(NetWork.PAYMENT_INFO, JSON.toJSONString(map), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem baseItem) {
                loadingView.setVisibility(View.GONE);
                try {
                    if (adapter.getSelectedType() == 1) {
                        JSONObject object = new JSONObject(baseItem.getData());
                        aliOrderInfo = object.getString("body");
                        payWithAli();
                    } else {
                        wxOrderInfo = baseItem.getData();
                        payWhitWX();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Exception e) {
                if (String.valueOf(401).equals(e.getMessage())) {
                    AccountManager.resetAccountData(null);
                }
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    private void payConsumeWx(final Map<String, Object> map) {
        NetWork.requestWithToken(NetWork.PAYMENT_INFO, JSON.toJSONString(map), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem baseItem) {
                loadingView.setVisibility(View.GONE);
                wxOrderInfo = baseItem.getData();
                payWhitWX();
            }

            @Override
            public void onFailed(Exception e) {
                if (String.valueOf(401).equals(e.getMessage())) {
                    AccountManager.resetAccountData(null);
                }
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Auto-renew is only offered when the Alipay package is installed. With no agreement, a new
     * one is ordered. With an agreement of the same length as this product, the user is told it
     * was already bought. With a different length, the user is asked to cancel the old agreement
     * first. For example, an existing 30-day agreement with a 90-day product opens the cancel
     * dialog.
     */
    public void subscription(Map<String, Object> map) {
        if (checkInstall("com.eg.android.AlipayGphone")) {
            checkIsSigned(new AppreciateCallback() {
                @Override
                public void onFinish(int responseCode, String responseMessage) {
                    if (responseCode == 0) {
                        paySubscription(map);
                    } else {
                        if (signInfo.getPeriod() != payItem.getDays()) {
                            showUnSignDialog(signInfo.getPeriod(), payItem.getDays(), map);
                        } else {
                            ToastHelper.showToast("你已购买过该套餐！");
                        }
                        loadingView.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            ToastHelper.showToast("如需使用自动续费功能，请先安装支付宝app");
            loadingView.setVisibility(View.GONE);
        }
    }

    public void showUnSignDialog(int oldPeriod, int newPeriod, Map<String, Object> map) {
        // Maps a period in days to a label: 7, 30, 90, 180 and 365 get named periods, and any
        // other value such as 45 becomes "包45天".
        String oldPeriodStr = oldPeriod == 7 ? "包周" : (oldPeriod == 30 ? "包月" : (oldPeriod == 90 ? "包季" : (oldPeriod == 180 ? "半年" : (oldPeriod == 365 ? "包年" : "包" + oldPeriod + "天"))));
        String newPeriodStr = newPeriod == 7 ? "包周" : (newPeriod == 30 ? "包月" : (newPeriod == 90 ? "包季" : (newPeriod == 180 ? "半年" : (newPeriod == 365 ? "包年" : "包" + newPeriod + "天"))));
        //展示验证提示框
        String str = String.format(getResources().getString(R.string.terminate_contract), oldPeriodStr, newPeriodStr);
        // On confirmation, UnSignDoneListener cancels the old agreement and then continues with
        // the same request map.
        new TerminateDialog(this, new UnSignDoneListener(this, map), str).show();
    }

    //解除签约网络请求回调
    public void unSign(AppreciateCallback appreciateCallback) {
        Map<String, Object> map = new HashMap<>();
        map.put("externalAgreementNo", signInfo.getExternalAgreementNo());
        NetWork.requestWithToken(NetWork.AGREEMENT_UNSIGN, JSON.toJSONString(map), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem baseItem) {
                if (baseItem.getError() == 0) {
                    signInfo.setExist(false);
                    appreciateCallback.onFinish(1, "success");
                } else {
                    appreciateCallback.onFinish(0, "fail");
                }

            }

            @Override
            public void onFailed(Exception e) {
                appreciateCallback.onFinish(0, "fail");
            }
        });
    }

    /**
     * Returns silently when WeChat is not installed. The appid from the order overrides the
     * helper's app id before the API is initialised, so the request is sent under the order's app.
     * The product is attached as JSON in extData.
     */
    private void payWhitWX() {
        if (!WeChatHelper.isWeChatInstalled()) {
            return;
        }
        if (wxOrderInfo == null) {
            ToastHelper.showToastRes(R.string.payment_wepay_error);
            return;
        }
        try {
            JSONObject wxOrderObj = new JSONObject(wxOrderInfo);
            WeChatHelper.setAppIdOverride(wxOrderObj.getString("appid"));
            WeChatHelper.initWxApi();
            PayReq req = new PayReq();
            req.appId = WeChatHelper.getAppId();
            req.partnerId = wxOrderObj.getString("partnerid");
            req.prepayId = wxOrderObj.getString("prepayid");
            req.nonceStr = wxOrderObj.getString("noncestr");
            req.timeStamp = wxOrderObj.getString("timestamp");
            req.packageValue = wxOrderObj.getString("package");
            req.sign = wxOrderObj.getString("sign");
            req.extData = JSON.toJSONString(payItem);
            WeChatHelper.getWxApi().sendReq(req);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SDK_PAY_FLAG) {
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String message = payResult.getMemo();
                String resultCode = payResult.getResultStatus();
                // Only "9000" counts as success. Success refreshes the user info, records the
                // purchase, broadcasts VIP_SUCCESS_ACTION and closes the screen. Every other
                // status is reported to the server with channel 2, followed by a toast and, when
                // the config asks for it, a retry dialog.
                if (TextUtils.equals(resultCode, "9000")) {
                    NetWork.requestUserInfo(null);
                    ToastHelper.showToastRes(R.string.payment_success);
                    PaymentRecorder.markPurchased(paymentId);
                    LocalBroadcastManager.getInstance(BaseApplication.getInstance())
                            .sendBroadcast(new Intent(VIP_SUCCESS_ACTION));
                    EventReporter.reportEventWithUmeng("1001004", "用户支付成功");
                    EventReporter.reportAdEvent("1001004", "用户支付成功", null);
                    finish();
                } else {
                    NetWork.reportPayErr(resultCode, message, 2);
                    if (ConfigInfo.getInstance().needPurchaseFailDialog()) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new PurchaseFailedDialog(PaymentActivity.this, new PurchaseFailedDialog.OnRetryListener() {
                                    @Override
                                    public void OnRetry() {
                                        PaymentActivity.this.submit();
                                    }
                                }).show();
                            }
                        });
                    }
                    ToastUtils.showShort(R.string.payment_failed);
                }
            }
        }
    };

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on the task executor and hands its
     * result map back through mHandler with SDK_PAY_FLAG.
     */
    private void payWithAli() {
        TaskStatus task = new TaskStatus() {
            @Override
            public void execute() throws Exception {
                PayTask payTask = new PayTask(PaymentActivity.this);
                Map<String, String> result = payTask.payV2(aliOrderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        TaskExecutor.getInstance().execute(task);
    }

    public static final String APPID = "";
    public static final String RSA_PRIVATE = "123";
    public static final String RSA2_PRIVATE = "123";
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    private PaymentAdapter adapter;

    public static final String PID = "";
    public static final String TARGET_ID = "";

    /**
     * Single entry point for the pay button and all retry dialogs.
     */
    private void submit() {
        getPayInfo();
    }


    @Override
    public void onStart() {
        // Marks the app as foreground before the base class handles onStart.
        BaseActivity.isBackground = false;
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        initWepay();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The auto-renew signing flow comes back here with request code 111. The result code and
        // data are not inspected, so the failure dialog is offered whenever the config enables it.
        if (requestCode == 111) {
            if (ConfigInfo.getInstance().needPurchaseFailDialog()) {
                new PurchaseFailedDialog(this, new PurchaseFailedDialog.OnRetryListener() {
                    @Override
                    public void OnRetry() {
                        PaymentActivity.this.submit();
                    }
                }).show();
            }
        }
    }

    @Override
    public void changeMix(boolean subscription, int type) {
        if (subscription) {
            isSubscription = true;
            originalPrice.setVisibility(View.VISIBLE);
            originalPrice.setText(unitSymbolStr + String.format(UiUtils.getStringById(R.string.keep_decimal_2), price));
            originalPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            priceTextView.setText(String.format(UiUtils.getStringById(R.string.keep_decimal_2), Double.parseDouble(payItem.getRenewCost())));
        } else {
            isSubscription = false;
            originalPrice.setVisibility(View.INVISIBLE);
            priceTextView.setText(String.format(UiUtils.getStringById(R.string.keep_decimal_2), price));
        }
    }
}
