/*
 * Shows a full-width sheet at the bottom of the screen that lists payment channels under a price,
 * and reports the user's choice through OnPayListener. onCreate builds the adapter over
 * paymentItems and checks position 0. Taps on list rows move the checked item through the adapter.
 * The pay button asks the adapter for the selected item before handing it to the listener. Call
 * setOnPayListener before showing, since onClick ignores every click while the listener is null.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.StringUtils;
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.base.BaseDialog;
import com.mivivel.business.payment.PaymentAdapter;
import com.mivivel.business.payment.PaymentItem;
import com.mivivel.utils.ToastUtil;
import com.mivivel.voice.R;

import java.util.ArrayList;

/**
 * @Description 选择支付渠道弹窗
 */
public class PayDialog extends BaseDialog implements View.OnClickListener {
    public String price;
    /**
     * Seeded with an item built from 1 and then one built from 0; order matters because onCreate
     * checks position 0, so the PaymentItem(1) entry starts selected.
     */
    public ArrayList<PaymentItem> paymentItems = new ArrayList<PaymentItem>() {{
        add(new PaymentItem(1));
        add(new PaymentItem(0));
    }};
    public OnPayListener listener;
    public ImageView ivClose;
    public ListView lvPayList;
    public TextView tvPay;
    public TextView tvPrice;
    public PaymentAdapter adapter;

    /**
     * price is only stored here and rendered once in onCreate, so changing the field after the
     * dialog is created has no visible effect.
     */
    public PayDialog(@NonNull Activity context, String price) {
        super(context);
        this.price = price;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_pay, null));
        // Back presses and outside taps cannot dismiss, leaving iv_close as the only way out.
        setCancelable(false);
        Window window = getWindow();
        // Zero decor padding together with MATCH_PARENT width lets the sheet reach both screen
        // edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.windowAnimations = R.style.BottomInAndOutStyle;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
        ivClose = findViewById(R.id.iv_close);
        lvPayList = findViewById(R.id.lv_paylist);
        tvPay = findViewById(R.id.tv_pay);
        tvPrice = findViewById(R.id.tv_price);
        adapter = new PaymentAdapter(paymentItems, R.layout.item_dialog_pay_list);
        adapter.updateCheckedItem(0);
        // Plain string concatenation, so a null price shows as "￥null".
        tvPrice.setText("￥" + price);
        lvPayList.setAdapter(adapter);
        lvPayList.setOnItemClickListener(listListener);
        ivClose.setOnClickListener(this);
        tvPay.setOnClickListener(this);
    }

    /**
     * Field initializers run in the constructor, so this listener exists before onCreate registers
     * it; it reads adapter at tap time, after onCreate has assigned it.
     */
    public AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener()  {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Tracker.onItemClick(parent, view, position, id);
            adapter.updateCheckedItem(position);
        }
    };

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        if (view == null) {
            return;
        }
        if (listener == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_close:
                // Dismisses first, then notifies, so the listener sees an already closed dialog.
                dismiss();
                listener.onClickClose();
                break;
            case R.id.tv_pay:
                if (adapter == null) {
                    return;
                }
                // The dialog is not dismissed on pay; only the close path calls dismiss.
                PaymentItem item = adapter.getSelectedItem();
                if (item != null) {
                    listener.onClickPay(item);
                } else {
                    ToastUtil.show(StringUtils.getString(R.string.toast_pay_item_no_select));
                }
                break;
            default:
                break;
        }
    }

    public void setOnPayListener(OnPayListener listener) {
        this.listener = listener;
    }

    public interface OnPayListener {
        void onClickClose();
        void onClickPay(PaymentItem item);
    }

}
