/*
 * Shows the VIP purchase screen: the signed-in user's name, ID and VIP expiry, a four-column grid
 * of benefits, a list of testimonials and a horizontal list of purchase options. onCreate builds
 * the views and a VipDataManager, binds whatever options it holds at once, then asks it for fresh
 * options and user info; the options callback rebinds the list and may open a discount dialog.
 * Tapping an option updates the selection and the pay button text. The pay button and the dialog's
 * purchase action send the user to login if needed, otherwise to PaymentActivity with the chosen
 * option in the intent extras.
 */
package com.mivivel.business.mine.purchasevip;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.mivivel.base.BaseActivity;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.login.LoginActivity;
import com.mivivel.business.payment.PaymentActivity;
import com.mivivel.data.ConfigInfo;
import com.mivivel.utils.TimeUtil;
import com.mivivel.voice.R;
import com.mivivel.widget.RecycleViewDecoration;

import app.mine.vip.VipDataManager;
import app.mine.vip.VipIntroduceAdapter;
import app.mine.vip.VipIntroduceItem;
import app.mine.vip.VipRechargeAdapter;
import app.mine.vip.VipSayAdapter;
import app.mine.vip.VipSayItem;
import app.dialog.VipDiscountDialog;
import app.common.UiUtils;
import app.service.CacheUtil;
import app.service.DateUtil;
import app.service.EventReporter;
import app.service.QqChatHelper;
import app.service.ToastHelper;
import com.blankj.utilcode.util.StringUtils;

import java.util.ArrayList;

/**
 * Acts as click listener both for its own buttons and for taps on items in the purchase-option
 * list.
 */
public class PurchaseVipActivity extends BaseActivity implements View.OnClickListener, VipRechargeAdapter.ItemClickListener {
    /**
     * Fixed benefit entries filled by the instance initializer below, so they exist before
     * onCreate hands them to introduceAdapter.
     */
    public ArrayList<VipIntroduceItem> introduceItems = new ArrayList<VipIntroduceItem>();

    {
        introduceItems.add(new VipIntroduceItem(R.drawable.purchase_no_ad, StringUtils.getString(R.string.item_introduce_title_0)));
        introduceItems.add(new VipIntroduceItem(R.drawable.purchase_vip_game, StringUtils.getString(R.string.item_introduce_title_5)));
        introduceItems.add(new VipIntroduceItem(R.drawable.purchase_voice_package, StringUtils.getString(R.string.item_introduce_title_1)));
        introduceItems.add(new VipIntroduceItem(R.drawable.purchase_lot_effect, StringUtils.getString(R.string.item_introduce_title_6)));
    }

    /**
     * Fixed testimonial entries, filled the same way and handed to sayAdapter in initView.
     */
    public ArrayList<VipSayItem> sayItems = new ArrayList<VipSayItem>();

    {
        sayItems.add(new VipSayItem(R.drawable.ic_vip_say_avatar_01, StringUtils.getString(R.string.item_say_content_0)));
        sayItems.add(new VipSayItem(R.drawable.ic_vip_say_avatar_02, StringUtils.getString(R.string.item_say_content_1)));
        sayItems.add(new VipSayItem(R.drawable.ic_vip_say_avatar_03, StringUtils.getString(R.string.item_say_content_2)));
    }
    public VipSayAdapter sayAdapter;
    public RecyclerView rvSay;
    public VipIntroduceAdapter introduceAdapter;
    public RecyclerView rvIntroduce;
    private TextView tvUserName, tvUserID, tvExpireDate, tvPayNow, tvVipPrice, tvDiscountDesc;
    private RecyclerView rvRecharge;
    private RelativeLayout rlTop;
    private VipRechargeAdapter adapter;
    private RelativeLayout rlPurchase;
    private VipDataManager presenter;
    private ImageView lvLeftBack;
    private ArrayList<PurchaseVipItem> items;
    private ImageView ivVipIcon;
    public VipDiscountDialog vipDiscountDialog;

    /**
     * Handles the discount dialog's actions: contact opens a chat with the configured service ID,
     * and purchase goes to login or pays for the presenter's lifetime item.
     */
    private VipDiscountDialog.VipDiscountListener discountListener = new VipDiscountDialog.VipDiscountListener() {
        @Override
        public void onFreeVip() {
            QqChatHelper.openQqChat(PurchaseVipActivity.this, ConfigInfo.getInstance().getDiscountQQ());
        }

        @Override
        public void onBuyNow() {
            if (!AccountManager.isLogin()) {
                Intent intent = new Intent(PurchaseVipActivity.this, LoginActivity.class);
                startActivity(intent);
                return;
            }
            // A null adapter or presenter means options were never bound, so a network toast is
            // shown instead of paying.
            if (adapter != null && presenter != null) {
                gotoPay(presenter.getLifetimeItem());
            } else {
                ToastHelper.showToastRes(R.string.toast_net_not_good);
            }
        }
    };

    /**
     * Creates the option adapter only on its first call and reuses it afterwards, so onCreate can
     * attach it to the RecyclerView once and later calls only swap its items. Each call resets the
     * selection to the first option.
     */
    private void dataBind() {
        items = presenter.getNonEmptyVipItems();
        if (adapter == null) {
            adapter = new VipRechargeAdapter(this, this);
        }
        if (items == null) {
            return;
        }
        adapter.setItems(items);
        adapter.setSelectedPosition(0);
        // getNonEmptyVipItems gives null (handled above) or at least one option; the button shows
        // the symbol followed by the price of the first one.
        setPurchaseButtonText(items.get(0).getUnitSymbol() + items.get(0).getPrice(), items.get(0).getDiscountDesc());
    }

    /**
     * Opens the discount dialog only if four checks all pass: the config flag is on, the stored
     * expiry date allows it, the account may see discounts, and the bound options include the
     * lifetime option.
     */
    private void discountDialogShow() {
        String nowDate = TimeUtil.getNowTimeString();
        // "0" is the fallback when nothing is stored, and isExpire treats it as allowing the
        // dialog.
        String expireTime = CacheUtil.getStringPref("expireTime", "expireTimeKey", "0");
        if (ConfigInfo.getInstance().getVipDisVisible() && isExpire(nowDate, expireTime) && !AccountManager.isVip() && isForeverVipExit()) {
            vipDiscountDialog = new VipDiscountDialog(this);
            vipDiscountDialog.setListener(discountListener);
            vipDiscountDialog.show();
        }
    }

    /**
     * Called when the option request finishes; dataBind must come first because isForeverVipExit
     * scans the adapter's items.
     */
    private void initData() {
        dataBind();
        discountDialogShow();
    }


    /**
     * A null item is ignored. Otherwise the option's name, price, unit, symbol, id, production
     * type, renewal cost, instruction and days are passed under the keys PaymentActivity reads,
     * together with the payment types the presenter reports.
     */
    private void gotoPay(PurchaseVipItem item) {
        if (item == null) {
            return;
        }
        Intent intent = new Intent(this, PaymentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("name", item.getName());
        bundle.putString("price", item.getPrice());
        bundle.putString("unit", item.getUnit());
        bundle.putString("symbol", item.getUnitSymbol());
        bundle.putInt("id", item.getId());
        bundle.putInt("productionType", item.getProductionType());
        bundle.putString("renewcost", item.getRenewCost());
        bundle.putString("instruction", item.getInstruction());
        bundle.putInt("days", item.getDays());
        bundle.putStringArrayList("payment", presenter.findPaymentTypes());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Returns true when no date was stored ("0"); otherwise returns what DateUtil.isBefore reports
     * for today against the stored date.
     */
    private boolean isExpire(String nowDate, String expireTime) {
        if (expireTime.equals(("0"))) {
            return true;
        } else {
            return DateUtil.isBefore(nowDate, expireTime);
        }
    }

    // 36500 days marks the lifetime membership option
    private boolean isForeverVipExit() {
        // An empty or missing adapter gives false, so the discount dialog stays closed until
        // options are bound.
        if (adapter != null && adapter.getItemCount() > 0) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (adapter.getItem(i).getDays() == 36500) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null until both the adapter and the presenter exist; otherwise returns the
     * presenter's item at the adapter's selected position.
     */
    public PurchaseVipItem getPurchaseVipItem() {
        if (adapter == null) return null;
        if (presenter == null) return null;
        return presenter.getItem(adapter.getSelectedPosition());
    }
    /**
     * Runs before the presenter exists, so it only sets up views and layout managers; the option
     * adapter is attached later in onCreate.
     */
    public void initView() {
        tvUserID = findViewById(R.id.tv_vip_Id);
        tvUserName = findViewById(R.id.tv_vip_name);
        tvExpireDate = findViewById(R.id.tv_vip_expire_date);
        tvPayNow = findViewById(R.id.tv_purchase_now);
        tvDiscountDesc = findViewById(R.id.tv_discount_description);
        tvPayNow.setOnClickListener(this);
        tvUserID.setText(String.format(UiUtils.getStringById(R.string.mine_user_info_id), AccountManager.getUserId()));
        tvUserName.setText(String.format(StringUtils.getString(R.string.mine_user_info_name), AccountManager.getUserName()));
        rvIntroduce = findViewById(R.id.rv_introduce);
        StaggeredGridLayoutManager introduceLayoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        rvIntroduce.setLayoutManager(introduceLayoutManager);
        introduceAdapter = new VipIntroduceAdapter(this);
        introduceAdapter.setItems(introduceItems);
        rvIntroduce.setAdapter(introduceAdapter);
        rvIntroduce.setNestedScrollingEnabled(false);
        // The column count matches the benefit grid's span count of 4, with a spacing value of 20.
        rvIntroduce.addItemDecoration(new RecycleViewDecoration(4, (10 + 10)));
        rvSay = findViewById(R.id.rv_say);
        LinearLayoutManager sayLayoutManager = new LinearLayoutManager(this);
        rvSay.setLayoutManager(sayLayoutManager);
        sayAdapter = new VipSayAdapter(this);
        sayAdapter.setItems(sayItems);
        rvSay.setAdapter(sayAdapter);
        rvRecharge = findViewById(R.id.rv_vip_option);
        LinearLayoutManager rechargeLayoutManager = new LinearLayoutManager(this);
        rechargeLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvRecharge.setLayoutManager(rechargeLayoutManager);
        // Replaces the ID and name set above with the logged-out state when no one is signed in.
        updateUserInfo();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_purchase_now:
                // A null adapter means dataBind never ran, so the tap only shows a network toast.
                if (adapter == null) {
                    ToastHelper.showToastRes(R.string.toast_net_not_good);
                    break;
                }
                if (!AccountManager.isLogin()) {
                    startActivity(new Intent(PurchaseVipActivity.this, LoginActivity.class));
                    break;
                }
                // The price comes from the presenter's list at the adapter's selected index, so
                // both must hold the same order of options.
                gotoPay(presenter.getItem(adapter.getSelectedPosition()));
                EventReporter.reportEventWithUmeng("2010004", "会员页点击立即购买");
                break;
            case R.id.iv_back:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClickItem(int position) {
        // The tap is always reported, but when the tapped item's isChecked flag is set, the
        // selection and button text stay as they are.
        PurchaseVipItem pre = adapter.getItem(position);
        EventReporter.reportEventWithUmeng("2010003", "点击套餐次数");
        if (!pre.isChecked) {
            adapter.setSelectedPosition(position);
            setPurchaseButtonText(pre.getUnitSymbol() + pre.getPrice(), pre.getDiscountDesc());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_vip);

        // initView has to run first because dataBind and setPurchaseButtonText write into tvPayNow
        // and tvDiscountDesc.
        initView();
        lvLeftBack = findViewById(R.id.iv_back);
        lvLeftBack.setOnClickListener(this);
        presenter = new VipDataManager();
        // Binds the options the new manager already holds, which also creates the adapter so it
        // can be attached on the next line.
        dataBind();
        rvRecharge.setAdapter(adapter);
        // Both requests finish through callbacks: options through initData, account state through
        // updateUserInfo.
        presenter.requestPurchaseVipItems(this::initData);
        presenter.requestUserInfo(this::updateUserInfo);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes account state each time the screen comes back, for example after returning
        // from LoginActivity or PaymentActivity.
        presenter.requestUserInfo(this::updateUserInfo);
    }


    public void setPurchaseButtonText(String text, String discountText) {
        String payNow = String.format(StringUtils.getString(R.string.purchase_pay_now_format), text);
        SpannableString spannableString = new SpannableString(payNow);
        // Shrinks the character at index 7 to 66% size; the formatted text must be at least 8
        // characters long or setSpan throws.
        spannableString.setSpan(new RelativeSizeSpan(0.66f), 7, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPayNow.setText(spannableString);
        // An empty discount text hides the description line instead of showing a blank one.
        if (TextUtils.isEmpty(discountText)) {
            tvDiscountDesc.setVisibility(View.GONE);
        } else {
            tvDiscountDesc.setText(discountText);
            tvDiscountDesc.setVisibility(View.VISIBLE);

        }
    }

    public void updateUserInfo() {
        if (!AccountManager.isLogin()) {
            tvUserName.setText("未登录");
            tvUserID.setVisibility(View.INVISIBLE);
        } else {
            tvUserID.setText(String.format(UiUtils.getStringById(R.string.mine_user_info_id), AccountManager.getUserId()));
            tvUserName.setText(String.format(StringUtils.getString(R.string.mine_user_info_name), AccountManager.getUserName()));
            tvUserID.setVisibility(View.VISIBLE);
        }
        ivVipIcon = findViewById(R.id.iv_no_vip_icon);
        // VIP state counts only when the user is also signed in.
        boolean isVip = AccountManager.isVip() && AccountManager.isLogin();
        if (isVip) {
            tvExpireDate.setVisibility(View.VISIBLE);
            long finalTime = AccountManager.getVipExpireTime() / 1000;
            // Compares whole seconds: an expiry more than 1576800000 seconds ahead shows a fixed
            // label instead of a date. For example, expiry 1600000000 s from now gives the label,
            // and 1000000 s from now gives the formatted expiry date.
            if (finalTime - System.currentTimeMillis() / 1000 > 1576800000) {
                tvExpireDate.setText(String.format(StringUtils.getString(R.string.vip_expiration_recharged), "永久会员"));
            } else {
                tvExpireDate.setText(String.format(StringUtils.getString(R.string.vip_expiration_recharged), AccountManager.getVipExpireDate()));
            }
            ivVipIcon.setVisibility(View.VISIBLE);
            // A user who turns out to be VIP no longer gets the discount dialog, so an open one is
            // closed.
            if (vipDiscountDialog != null && vipDiscountDialog.isShowing()) {
                vipDiscountDialog.dismiss();
            }
        } else {
            tvExpireDate.setText(StringUtils.getString(R.string.purchase_not_vip));
        }
    }
}
