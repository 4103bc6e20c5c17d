/*
 * A checkout screen for one product, whose price, symbol, id and name come in as intent extras.
 * setupList builds the list of payment methods from the comma-separated pay config, fetching the
 * config first if none is cached. Tapping pay posts the selected type and product id to the
 * server. The reply then goes either to Alipay's AuthTask, run on TaskExecutor with its result map
 * passed back through payHandler, or to a WeChat PayReq built from the reply JSON. Only an Alipay
 * status of 9000 is treated as success here: it refreshes user info, logs purchase events and
 * closes the page.
 */
package com.mivivel.voice.business.payment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import c.d.a.a.a0;
import c.d.a.a.j;
import c.f.a.p.a;
import app.voice.core.business.payment.PaymentListAdapter;
import app.voice.core.business.payment.PaymentMethodItem;
import app.voice.core.business.payment.PayResult;
import app.voice.core.config.ModeConfig;
import app.voice.core.config.cache.ConfigCache;
import app.voice.core.task.TaskExecutor;
import app.voice.core.business.user.UserSession;
import app.voice.core.callback.UserCallback;
import app.voice.core.util.AppConfig;
import app.voice.core.util.StatsReporter;
import app.voice.core.util.ToastUtil;
import app.voice.core.util.WechatUtils;

import com.alipay.sdk.app.AuthTask;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipItem;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.common.task.TaskStatus;
import com.mivivel.voice.data.items.ConfigItem;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.widget.button.RoundCornerButton;
import com.qq.gdt.action.GDTAction;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Parsed from the "price" string extra, and stays 0.0 when that extra is absent.
     */
    public double price;
    public String productName;
    public String symbol;
    public int productId;
    /**
     * Built from the extras and sent with WeChat payments as extData.
     */
    public PurchaseVipItem purchaseItem;

    // 类型 1 为支付宝，0 为微信
    public ArrayList<PaymentMethodItem> payItems = new ArrayList<PaymentMethodItem>(){
        {
            add(new PaymentMethodItem(1));
        }
    };

    public PaymentListAdapter adapter;
    public String orderInfo;
    public View loadingView;
    /**
     * The raw data string from the payment-info reply, read as JSON by payWithWechat.
     */
    public String wechatParams;

    @SuppressLint("HandlerLeak")
    public Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // msg.obj is the map returned by authV2 in payWithAlipay.
                PayResult result = new PayResult((Map<String, String>)msg.obj);
                result.getResult();

                String resultStatus = result.getResultStatus();
                // Any status other than 9000, including cancel, only shows the failure toast and
                // leaves the page open.
                if (TextUtils.equals(resultStatus, "9000")) {
                    NetWork.requestUserInfo(null);
                    ToastUtil.show(R.string.payment_success);
                    StatsReporter.onEvent("1001004", "用户支付成功");
                    StatsReporter.onEventWithParams("1001004", "用户支付成功", null);
                    GDTAction.logAction("PURCHASE");
                    finish();
                } else {
                    ToastUtil.show(R.string.payment_failed);
                }
            }
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        setStatusBarColor(R.color.colorPaymentBackground);

        Bundle data = getIntent().getExtras();
        if (data != null) {
            String priceStr = (String)data.get("price");
            if (priceStr != null) {
                price = Double.parseDouble(priceStr);
            }
            String unit = (String)data.get("unit");
            symbol = (String)data.get("symbol");
            // The "id" extra must be present and an Integer, or this cast throws.
            productId = (int)data.get("id");
            productName = (String)data.get("name");
            // priceStr goes in as received, and may be null.
            purchaseItem = new PurchaseVipItem(symbol, productId, productName, priceStr);
        }

        TextView tvRechargeType = findViewById(R.id.tv_recharge_type);
        tvRechargeType.setText(productName);
        TextView tvSymbol = findViewById(R.id.tv_symbol);
        tvSymbol.setText(symbol);
        TextView tvPrice = findViewById(R.id.tv_price);
        tvPrice.setText(String.format(a0.a(R.string.keep_decimal_2), price));

        loadingView = findViewById(R.id.loading);
        loadingView.setVisibility(View.GONE);

        ImageButton backButton = findViewById(R.id.ib_back);
        backButton.setOnClickListener(view -> {
            a.a(view);
            finish();
        });
        RoundCornerButton payButton = findViewById(R.id.rcb_pay);
        payButton.setOnClickListener(view -> {
            a.a(view);
            onPayClicked();
        });

        setupList();
    }

    public final void onPayClicked() {
        requestPayInfo();
    }

    public final void requestPayInfo() {
        Map<String, Object> p = new HashMap<>();
        // The selected type decides both the request and which branch handles the reply: 1 for
        // Alipay, 0 for WeChat.
        p.put("ty", adapter.getSelectedType());
        p.put("id", productId);
        loadingView.setVisibility(View.VISIBLE);
        NetWork.requestWithToken(NetWork.PAYMENT_INFO, j.a(p), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                loadingView.setVisibility(View.GONE);

                try {
                    // Type 1 expects the data to be JSON with a "body" string holding the order
                    // info. Any other type passes the raw data on to WeChat.
                    if (adapter.getSelectedType() == 1) {
                        JSONObject rootObj = new JSONObject(item.getData());
                        orderInfo = rootObj.getString("body");
                        payWithAlipay();
                    } else {
                        wechatParams = item.getData();
                        payWithWechat();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Exception error) {
                // A message of "401" triggers a fresh login. The loading view is hidden in every
                // case.
                if (String.valueOf(401).equals(error.getMessage())) {
                    UserSession.login((UserCallback) null);
                }
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    public final void payWithAlipay() {
        
        // authV2 runs on TaskExecutor rather than the UI thread, and its result comes back as
        // message 1.
        TaskExecutor.getInstance().execute(new TaskStatus() {
            @Override
            public void execute() throws Exception {
                AuthTask authTask = new AuthTask(PaymentActivity.this);

                Map<String, String> result = authTask.authV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;

                payHandler.sendMessage(msg);
            }
        });
    }

    public final void payWithWechat() {
        // Returns without any message when WeChat is unavailable.
        if (WechatUtils.isAvailable() == false) {
            return;
        }
        if (wechatParams == null) {
            ToastUtil.showError("微信支付参数错误");
            return;
        }

        WechatUtils.prepare();
        
        try {
            JSONObject rootObj = new JSONObject(wechatParams);

            PayReq request = new PayReq();
            request.appId = WechatUtils.getAppId();
            request.partnerId = rootObj.getString("partnerid");
            request.prepayId = rootObj.getString("prepayid");
            request.nonceStr = rootObj.getString("noncestr");
            request.timeStamp = rootObj.getString("timestamp");
            request.packageValue = rootObj.getString("package");
            // All six fields must be present in the reply, or getString throws and the request is
            // never sent.
            request.sign = rootObj.getString("sign");

            // purchaseItem, turned into a string by c.a.a.a.a, goes along with the request in
            // extData.
            String json = c.a.a.a.a(purchaseItem);
            request.extData = json;

            WechatUtils.getApi().sendReq(request);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void setupList() {
        // An empty result means a config fetch is under way, and its success callback calls
        // setupList again once a pay config is present.
        payItems = loadPayItems();
        if (payItems.size() > 0) {
            if (adapter == null) {
                adapter = new PaymentListAdapter(payItems, R.layout.item_payment_list);
            } else {
                adapter.notifyDataSetChanged();
            }
            // The first method is preselected, so pay works without a tap.
            adapter.setSelectedIndex(0);
            ListView listView = findViewById(R.id.lv_payment);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }
    }

    public final ArrayList<PaymentMethodItem> loadPayItems() {
        ArrayList<PaymentMethodItem> result = new ArrayList<>();
        
        String payConfig = ModeConfig.getInstance().getPayConfig();
        // With no cached config, this returns an empty list right away while the fetch runs. A
        // failed fetch closes the page.
        if (payConfig == null || payConfig.isEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
            // 向服务器重新请求一次
            NetWork.getConfig(new TaskCallback<BaseItem>() {
                @Override
                public void onSuccess(BaseItem value) {
                    loadingView.setVisibility(View.GONE);
                    ConfigItem item = c.a.a.a.a(value.getData(), ConfigItem.class);
                    // 正确获取数据配置
                    ConfigCache.save(item);
                    ModeConfig.getInstance().setConfig(item);
                    // 把广告渠道保存到用户数据中
                    AppConfig.putString("ad", "at", item.getAdChannel());
                    String fetchedPayConfig = ModeConfig.getInstance().getPayConfig();
                    if (fetchedPayConfig == null || fetchedPayConfig.isEmpty()) {
                        ToastUtil.showError("支付失败，请稍后重试");
                        finish();
                        return;
                    }
                    // 读取数据
                    setupList();
                }

                @Override
                public void onFailed(Exception error) {
                    loadingView.setVisibility(View.GONE);
                    ToastUtil.showError("支付失败，请稍后重试");
                    finish();
                }
            });
        } else {
            // Config entries map in reverse: "0,1" yields items of type 1 then 0. Other values are
            // ignored, and repeated values add repeated items.
            String[] configs = payConfig.split(",");
            for (String config : configs) {
                if (config.equals("0")) {
                    result.add(new PaymentMethodItem(1));
                }
                if (config.equals("1")) {
                    result.add(new PaymentMethodItem(0));
                }
            }
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        a.a(adapterView, view, i, l);
        // The adapter holds the selection that requestPayInfo reads.
        adapter.setSelectedIndex(i);
    }
}
