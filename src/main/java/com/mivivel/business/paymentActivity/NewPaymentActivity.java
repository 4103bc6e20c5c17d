package com.mivivel.business.paymentActivity;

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
import android.util.Log;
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
import com.mivivel.business.payment.PayResult;
import com.mivivel.business.payment.PaymentItem;
import com.mivivel.business.payment.PaymentAdapter;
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
import app.service.ToastHelper;
import app.service.WeChatHelper;
import app.service.EventReporter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值界面
 */
public class NewPaymentActivity extends BaseActivity implements AdapterView.OnItemClickListener, PaymentAdapter.PaymentModeListener {

    public static final String APPID = "";
    public static final String RSA2_PRIVATE = "123";
    public static final String RSA_PRIVATE = "123";

    public static final String PID = "";
    public static final String TARGET_ID = "";

    /**
     * Action of the local broadcast sent after a successful Alipay payment, built once at class
     * load from the package name; for example, package x.y gives x.y.vipsuccess.
     */
    public static final String VIP_SUCCESS_ACTION = BaseApplication.getInstance().getBaseContext().getPackageName() + ".vipsuccess";

    /**
     * payWithAli puts this what-code on its result message, and mHandler matches on it.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;


    private String unitStr;
    private String unitSymbolStr;
    /**
     * getPayInfo dispatches on this value: 1 is one-off, 2 is subscription, and 3 lets
     * isSubscription decide. Any other value only shows an error toast.
     */
    private int productionType = 1;
    /**
     * Read only when productionType is 3. initPaymentList sets it from the first item, and
     * changeMix sets it from the adapter.
     */
    private boolean isSubscription =false;
    /**
     * Mode codes from the "payment" extra. When this is null or empty, getPaymentItems falls back
     * to the session's mode string.
     */
    private ArrayList<String> paymentList;
    private ArrayList<PaymentItem> paymentItems = new ArrayList<PaymentItem>() {{
        add(new PaymentItem(1));
    }};

    private int paymentId;
    private String nameStr;
    /**
     * Parsed from the "price" extra string, so "19.9" gives 19.9, and it stays 0 without that
     * extra. For subscriptions it is shown as the struck-through original price.
     */
    private double price;

    private PaymentAdapter adapter;
    private TextView priceTextView;
    private TextView originalPrice;
    /**
     * Package-visible so the unsign listeners can toggle it; every request callback hides it
     * again.
     */
    View loadingView;

    private String wxOrderInfo;
    /**
     * Holds the "body" field of an Alipay reply. payWithAli hands it to AuthTask, and
     * paySubscription URL-encodes it into the signing link.
     */
    private String aliOrderInfo;

    /**
     * Supplies the adapter texts, the renew cost and the days, and is serialized into the WeChat
     * request's extData.
     */
    private PurchaseVipItem payItem;
    public static NewPaymentActivity activity;

    /**
     * Set by checkIsSigned. subscription reads its period, and unSign reads its agreement number
     * and clears its exist flag.
     */
    private SignInfoItem signInfo;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // On success it refreshes the user info, shows the toast, notifies
                        // listeners, reports the event and closes the screen.
                        NetWork.requestUserInfo(null);
                        ToastHelper.showToastRes(R.string.payment_success);
                        //将支付成功广播出去
                        LocalBroadcastManager.getInstance(BaseApplication.getInstance()).sendBroadcast(new Intent(VIP_SUCCESS_ACTION));
                        EventReporter.reportEventWithUmeng("1001004", "用户支付成功");
                        EventReporter.reportAdEvent("1001004", "用户支付成功", null);
                        finish();
                    } else {
                        // On failure it reports the status and info to the server and offers a
                        // resubmit dialog if the session asks for confirmation. The failure toast
                        // is shown in every case.
                        NetWork.reportPayErr(resultStatus, resultInfo, 2);
                        if (ConfigInfo.getInstance().needPurchaseFailDialog()) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PurchaseFailedDialog dialog = new PurchaseFailedDialog(NewPaymentActivity.this, new PurchaseFailedDialog.OnRetryListener() {
                                        @Override
                                        public void OnRetry() {
                                            NewPaymentActivity.this.submit();
                                        }
                                    });
                                    dialog.show();
                                }
                            });
                        }
                        ToastUtils.showShort(R.string.payment_failed);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_activity_payment);
        setStatusBarWithColor(R.color.colorPaymentBackground);
        activity = this;
        // id, productionType and days are unboxed from Integer, so they must be present whenever
        // extras exist. price arrives as a string.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String priceStr = (String) bundle.get("price");
            if (priceStr!=null){
                price = Double.parseDouble(priceStr);
            }
            unitStr = (String) bundle.get("unit");
            unitSymbolStr = (String) bundle.get("symbol");
            paymentId = (Integer) bundle.get("id");
            nameStr = (String) bundle.get("name");
            productionType = (Integer) bundle.get("productionType");

            payItem=new PurchaseVipItem(unitSymbolStr,paymentId,nameStr,priceStr,productionType);
            paymentList = bundle.getStringArrayList("payment");
            payItem.setRenewCost((String) bundle.get("renewcost"));
            payItem.setInstruction((String) bundle.get("instruction"));
            payItem.setDays((Integer) bundle.get("days"));


        }
        Log.e("TAG","onCreate: "+String.valueOf(paymentList));
        ((TextView) findViewById(R.id.tv_recharge_type)).setText(nameStr);
        ((TextView) findViewById(R.id.tv_symbol)).setText(unitSymbolStr);
        priceTextView = findViewById(R.id.tv_price);
        originalPrice = findViewById(R.id.tv_original_price);
        loadingView= findViewById(R.id.loading);
        loadingView.setVisibility(View.GONE);
        ((ImageButton) findViewById(R.id.ib_back)).setOnClickListener(this::onBackClick);
        ((RoundCornerButton) findViewById(R.id.rcb_pay)).setOnClickListener(this::onPayClick);

        // May send a config request and call itself again from that callback.
        initPaymentList();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a stored wepay_result_code of -1 is picked up whenever the
        // screen comes back.
        initWepay();
    }

    @Override
    public void onStart() {
        isBackground = false;
        super.onStart();
    }

    /**
     * 点击返回按钮
     *
     * @param view
     */
    private void onBackClick(View view) {
        finish();
    }

    /**
     * 点击付款
     *
     * @param view
     */
    private void onPayClick(View view) {
        submit();
    }

    /**
     * Sends ty (the adapter's pay type) and id, and shows the loading view, which the chosen path
     * hides when its request ends. For example, productionType 3 with isSubscription true goes to
     * subscription, and with it false goes to payConsume.
     */
    private void getPayInfo() {
        Map<String, Object> param = new HashMap<>();
        param.put("ty", adapter.getSelectedType());
        param.put("id", paymentId);
        loadingView.setVisibility(View.VISIBLE);
        Log.e("TAG","getPayInfo: "+productionType);
        switch (productionType){
            case 1:
                payConsume(param);
                break;
            case 2:
                subscription(param);
                break;
            case 3:
                if(isSubscription){
                    subscription(param);
                }else{
                    payConsume(param);
                }
                break;
            default:
                loadingView.setVisibility(View.GONE);
                ToastHelper.showToast("支付错误");
                break;

        }

    }

    /**
     * The two sources use opposite codes. In the extras list, "1" gives a type-1 item and "0" a
     * type-0 item; in the session string, "0" gives type 1 and "1" gives type 0. Type 0 is never
     * added for productionType 2, and unknown codes are skipped, so ["1","0","5"] gives types 1
     * and 0.
     */
    private ArrayList<PaymentItem> getPaymentItems() {
        ArrayList<PaymentItem> items = new ArrayList<>();

        if (paymentList != null && paymentList.size() > 0) {
            for (String paymentMode : paymentList) {
                if (paymentMode.equals("1")) {
                    items.add(new PaymentItem(1));
                } else if (paymentMode.equals("0") && productionType != 2) {
                    items.add(new PaymentItem(0));
                }
            }
        } else {

            String modeStr = ConfigInfo.getInstance().getPaymentTypeConfigString();
            if (modeStr != null && !modeStr.isEmpty()) {
                for (String paymentModeStr : modeStr.split(",")) {

                    if (paymentModeStr.equals("0")) {
                        items.add(new PaymentItem(1));
                    } else if (paymentModeStr.equals("1") && productionType != 2) {
                        items.add(new PaymentItem(0));
                    }
                }
            } else {
                // With no modes anywhere, this returns an empty list now and fetches the config.
                // It stores the config in ConfigStore and the session, then reruns
                // initPaymentList. A failed fetch, or a config without modes, closes the screen.
                loadingView.setVisibility(View.VISIBLE);
                NetWork.getConfig(new TaskCallback<BaseItem>() {
                    @Override
                    public void onSuccess(BaseItem item) {
                        loadingView.setVisibility(View.GONE);
                        ConfigItem configItem = JSON.parseObject(item.getData(), ConfigItem.class);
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
                    public void onFailed(Exception t) {
                        loadingView.setVisibility(View.GONE);
                        ToastUtils.showShort(R.string.payment_failed);
                        finish();
                    }
                });
            }
        }
        return items;
    }

    /**
     * Does nothing while the list is empty. On later calls it only notifies the existing adapter.
     * It always selects the first item.
     */
    private void initPaymentList() {
        paymentItems = getPaymentItems();

        if (paymentItems.size() > 0) {
            if (adapter == null) {
                adapter = new PaymentAdapter(paymentItems, R.layout.new_item_payment_list, payItem.getProductionType(),payItem.getInstruction(),payItem.getName(),payItem.getPrice(),unitSymbolStr, this);
            } else {
                adapter.notifyDataSetChanged();
            }
            adapter.setSelectedIndex(0);
            ListView listView = findViewById(R.id.lv_payment);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            // If the product is not one-off and the first item is type 1, the full price is struck
            // through and renewCost is shown instead, so renewCost must parse as a number. For
            // example, price 30 with renewCost "25" shows 30 crossed out and 25 as the price, both
            // formatted with keep_decimal_2.
            if(productionType!=1&&paymentItems.get(0).getType()==1){
                originalPrice.setVisibility(View.VISIBLE);
                originalPrice.setText(unitSymbolStr+String.format(UiUtils.getStringById(R.string.keep_decimal_2),price));
                originalPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                priceTextView.setText(String.format(UiUtils.getStringById(R.string.keep_decimal_2),Double.parseDouble(payItem.getRenewCost())));
                isSubscription=true;
            }else {
                originalPrice.setVisibility(View.INVISIBLE);
                priceTextView.setText(String.format(UiUtils.getStringById(R.string.keep_decimal_2),price));
                isSubscription=false;
            }
        }
    }

    private void initWepay() {
        int wepay_result_code;
        wepay_result_code = PreferenceManager.getDefaultSharedPreferences(this).getInt("wepay_result_code", 0);

        // The flag is reset to 0 before the dialog, so each stored -1 prompts only once. Any other
        // value does nothing.
        if (wepay_result_code == -1) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("wepay_result_code", 0).apply();
            if (ConfigInfo.getInstance().needPurchaseFailDialog()) {
                PurchaseFailedDialog dialog = new PurchaseFailedDialog(this, new PurchaseFailedDialog.OnRetryListener() {
                    @Override
                    public void OnRetry() {
                        NewPaymentActivity.this.submit();
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * The adapter's pay type decides how the reply is read: 1 takes the JSON "body" field for
     * Alipay, and anything else keeps the whole reply for WeChat. A JSON error is only logged. A
     * failure message of "401" goes to AccountManager.resetAccountData.
     */
    private void payConsume(Map<String, Object> param) {
        NetWork.requestWithToken(NetWork.PAYMENT_INFO, JSON.toJSONString(param), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem t) {
                loadingView.setVisibility(View.GONE);
                try {
                    if (adapter.getSelectedType() == 1) {
                        Log.e("TAG","onSuccess: ali");
                        JSONObject jsonObj = new JSONObject(t.getData());
                        aliOrderInfo = jsonObj.getString("body");
                        payWithAli();
                    } else {
                        Log.e("TAG","onSuccess: wx");
                        wxOrderInfo = t.getData();
                        payWhitWX();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Exception t) {
                if (String.valueOf(401).equals(t.getMessage())) {
                    AccountManager.resetAccountData(null);
                }
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same request as payConsume, but it always treats the reply as a WeChat order.
     */
    private void payConsumeWx(Map<String, Object> param) {
        NetWork.requestWithToken(NetWork.PAYMENT_INFO, JSON.toJSONString(param), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem t) {
                loadingView.setVisibility(View.GONE);
                wxOrderInfo = t.getData();
                payWhitWX();
            }

            @Override
            public void onFailed(Exception t) {
                if (String.valueOf(401).equals(t.getMessage())) {
                    AccountManager.resetAccountData(null);
                }
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    final void paySubscription(Map<String, Object> param) {

        NetWork.requestWithToken(NetWork.ORDER_SIGN, JSON.toJSONString(param), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem t) {
                loadingView.setVisibility(View.GONE);
                try {
                    JSONObject jsonObj = new JSONObject(t.getData());
                    aliOrderInfo = jsonObj.getString("body");
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("alipays://platformapi/startapp?appId=60000157&appClearTop=false&startMultApp=YES&sign_params="+ URLEncoder.encode(aliOrderInfo, "UTF-8")));
                    startActivityForResult(intent, 111);
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Exception t) {
                if (String.valueOf(401).equals(t.getMessage())) {
                    AccountManager.resetAccountData(null);
                }
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns silently when WeChat is missing and toasts when no order is stored. A missing reply
     * field throws JSONException, which is only logged. Only whether the request was sent is
     * logged; the payment outcome is not handled here.
     */
    private void payWhitWX() {
        if (!WeChatHelper.isWeChatInstalled()) {

            return;
        }
        if (wxOrderInfo == null) {
            ToastHelper.showToastRes(R.string.payment_wepay_error);
            return;
        }
        WeChatHelper.initWxApi();
        try {
            JSONObject jsonObj = new JSONObject(wxOrderInfo);
            PayReq request = new PayReq();
            request.appId = WeChatHelper.getAppId();
            request.partnerId = jsonObj.getString("partnerid");
            request.prepayId = jsonObj.getString("prepayid");
            request.nonceStr = jsonObj.getString("noncestr");
            request.timeStamp = jsonObj.getString("timestamp");
            request.packageValue = jsonObj.getString("package");
            request.sign = jsonObj.getString("sign");
            request.extData = JSON.toJSONString(payItem);
            boolean isSuccess = WeChatHelper.getWxApi().sendReq(request);
            Log.e("TAG","getPayInfo: "+isSuccess);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs authV2 as a TaskExecutor task and posts the result map to mHandler under SDK_PAY_FLAG.
     */
    private void payWithAli() {

        TaskStatus payRunnable = new TaskStatus() {
            @Override
            public void execute() throws Exception {
                Map<String, String> result = new PayTask(NewPaymentActivity.this).payV2(aliOrderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        TaskExecutor.getInstance().execute(payRunnable);
    }

    private void submit() {
        getPayInfo();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Applies the same price rule as initPaymentList, based on the selected item, but leaves
     * isSubscription unchanged.
     */
    public void change(){
        Log.e("TAG","onItemClick: 2/"+adapter.getSelectedItem().getType());
        if (productionType != 1&&adapter.getSelectedItem().getType()==1) {
            originalPrice.setVisibility(View.VISIBLE);
            originalPrice.setText(unitSymbolStr+String.format(UiUtils.getStringById(R.string.keep_decimal_2),price));
            originalPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            priceTextView.setText(String.format(UiUtils.getStringById(R.string.keep_decimal_2),Double.parseDouble(payItem.getRenewCost())));
        } else {
            originalPrice.setVisibility(View.INVISIBLE);
            priceTextView.setText(String.format(UiUtils.getStringById(R.string.keep_decimal_2),price));
        }
    }

    /**
     * Adapter callback whose stored flag decides, for productionType 3, whether getPayInfo goes to
     * subscription or payConsume.
     */
    @Override
    public void changeMix(boolean subscription, int pay_type) {
        Log.e("TAG","onItemClick: 2/"+adapter.getSelectedItem().getType());

        isSubscription=subscription;
        if (subscription) {
            originalPrice.setVisibility(View.VISIBLE);
            originalPrice.setText(unitSymbolStr+String.format(UiUtils.getStringById(R.string.keep_decimal_2),price));
            originalPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            priceTextView.setText(String.format(UiUtils.getStringById(R.string.keep_decimal_2),Double.parseDouble(payItem.getRenewCost())));
        } else {
            originalPrice.setVisibility(View.INVISIBLE);
            priceTextView.setText(String.format(UiUtils.getStringById(R.string.keep_decimal_2),price));
        }
    }

    /**
     * Only runs when the package com.eg.android.AlipayGphone is installed, otherwise it just
     * toasts. With no agreement it calls paySubscription. With an agreement of a different period
     * it offers to cancel, so period 30 against days 365 opens the dialog; the same period only
     * toasts.
     */
    public void subscription(Map<String, Object> param) {
        if (checkInstall("com.eg.android.AlipayGphone")) {
            checkIsSigned(new AppreciateCallback() {
                @Override
                public void onFinish(int resultCode, String resultMsg) {
                    if (resultCode == 0) {
                        //没签过约
                        paySubscription(param);
                    } else {
                        Log.e("TAG123","getPayInfo: "+payItem.getDays());

                        if (signInfo.getPeriod()!=payItem.getDays()){
                            showUnSignDialog(signInfo.getPeriod(),payItem.getDays(),param);
                        }else {
                            ToastHelper.showToast("你已购买过该套餐！");
                        }

                        loadingView.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            ToastHelper.showToast("如需使用自动续费功能，请先安装支付宝app");
        }
    }

    /**
     * Reports 1 when an agreement exists and 0 otherwise. On failure the callback is not called.
     */
    public void checkIsSigned(AppreciateCallback callback) {
        NetWork.requestWithToken(NetWork.RECHARGE_AGREEMENT_SIGN, "", new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem t) {
                signInfo = JSON.parseObject(t.getData(), SignInfoItem.class);
                if (signInfo.getExist()) {
//                        已经签约
                    callback.onFinish(1, "exist");
                } else {
                    callback.onFinish(0, "none");
                }
            }

            @Override
            public void onFailed(Exception t) {
                if (String.valueOf(401).equals(t.getMessage())) {
                    AccountManager.resetAccountData(null);
                }
            }
        });
    }

    /**
     * Days 7, 30, 90, 180 and 365 get fixed labels, and any other n becomes "包" + n + "天", so 60
     * gives "包60天". The current period fills the first slot of terminate_contract and the new
     * period the second.
     */
    public void showUnSignDialog(int show, int hide, Map<String, Object> param) {
        String showStr = "包月";
        String hideStr = "包年";
        switch (show) {
            case 7:
                showStr = "包周";
                break;
            case 30:
                showStr = "包月";
                break;
            case 90:
                showStr = "包季";
                break;
            case 180:
                showStr = "半年";
                break;
            case 365:
                showStr = "包年";
                break;
            default:
                showStr = "包" + show + "天";
                break;
        }
        switch (hide) {
            case 7:
                hideStr = "包周";
                break;
            case 30:
                hideStr = "包月";
                break;
            case 90:
                hideStr = "包季";
                break;
            case 180:
                hideStr = "半年";
                break;
            case 365:
                hideStr = "包年";
                break;
            default:
                hideStr = "包" + hide + "天";
                break;
        }
        String arg0 = getResources().getString(R.string.terminate_contract);
        String result = String.format(arg0, showStr, hideStr);
        TerminateDialog dialog = new TerminateDialog(this, new UnsignConfirmListener(this, param), result);
        dialog.show();
    }

    /**
     * Needs signInfo from checkIsSigned. It reports 1 and clears exist only when the reply's error
     * code is 0; any other error or a failed request reports 0.
     */
    public void unSign(AppreciateCallback callback) {
        Map<String, String> unSignMap = new HashMap<>();
        unSignMap.put("externalAgreementNo", signInfo.getExternalAgreementNo());

        NetWork.requestWithToken(NetWork.AGREEMENT_UNSIGN, JSON.toJSONString(unSignMap), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem t) {
                if (t.getError() == 0) {
                    signInfo.setExist(false);
                    callback.onFinish(1, "success");
                } else {
                    callback.onFinish(0, "fail");
                }
            }

            @Override
            public void onFailed(Exception t) {
                callback.onFinish(0, "fail");
            }
        });
    }

    /**
     * Scans the installed packages for an exact name match and returns FALSE when none matches.
     */
    private Boolean checkInstall(String packageName) {
        Boolean hasInstalled = Boolean.FALSE;
        PackageManager manager = getApplicationContext().getPackageManager();

        List<PackageInfo> distPackages = manager.getInstalledPackages(0);

        for (PackageInfo info : distPackages) {
            if (info.packageName.equals(packageName)) {
                hasInstalled = Boolean.TRUE;
                break;
            }
        }
        return hasInstalled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 111 is the signing page from paySubscription. Whatever the result code, a resubmit
        // dialog is offered when the session asks for confirmation.
        switch (requestCode) {
            case 111: {
                if (ConfigInfo.getInstance().needPurchaseFailDialog()) {
                    PurchaseFailedDialog dialog = new PurchaseFailedDialog(NewPaymentActivity.this, new PurchaseFailedDialog.OnRetryListener() {
                        @Override
                        public void OnRetry() {
                            NewPaymentActivity.this.submit();
                        }
                    });
                    dialog.show();
                }
            }
            break;
        }
    }
}
