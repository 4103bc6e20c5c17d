/*
 * Backs a list of payment rows and tracks two pieces of shared state: the selected row and whether
 * the choice is a subscription. getView binds each row and wires the row, once and renew taps into
 * select. select stores both values, redraws every row and reports them to the listener.
 * setSelectedIndex sets the same state from code, deriving the mode itself and not calling the
 * listener.
 */
package com.mivivel.business.payment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivel.voice.R;

import java.util.List;

/**
 * The ways to pay, one row each, with one selected. A row tap selects it; for a plan that can be
 * bought once or renewed (production type 3) the Alipay row also offers both, and a renewable
 * plan paid by Alipay is a subscription. Each change goes to the PaymentModeListener, if any.
 */
public class PaymentAdapter extends BaseAdapter {

    public interface PaymentModeListener {
        void changeMix(boolean subscription, int payType);
    }

    private final List<PaymentItem> items;
    private final int layoutId;
    private final int productionType;
    private final String instruction;
    private final String name;
    private final String price;
    private final String symbol;
    private final PaymentModeListener listener;
    /**
     * Starts at 0, so the first row counts as selected until changed; getSelectedItem and
     * getSelectedType fail on an empty list.
     */
    private int selectedIndex;
    private boolean subscription;

    /** One-off payment: just the ways to pay. */
    public PaymentAdapter(List<PaymentItem> items, int layoutId) {
        // Type 1 marks a one-off plan, so subscription stays false and the once/renew views stay
        // hidden.
        this(items, layoutId, 1, null, null, null, null, null);
    }

    public PaymentAdapter(List<PaymentItem> items, int layoutId, int productionType, String instruction,
                              String name, String price, String symbol, PaymentModeListener listener) {
        this.items = items;
        this.layoutId = layoutId;
        this.productionType = productionType;
        this.instruction = instruction;
        this.name = name;
        this.price = price;
        this.symbol = symbol;
        this.listener = listener;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        // For example, productionType 2 with an Alipay row (type 1) gives true; a WeChat row, or
        // productionType 1, gives false.
        subscription = productionType != 1 && getSelectedType() == 1;
        notifyDataSetChanged();
    }

    public void updateCheckedItem(int index) {
        setSelectedIndex(index);
    }

    public PaymentItem getSelectedItem() {
        return items.get(selectedIndex);
    }

    public int getSelectedType() {
        return getSelectedItem().getType();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PaymentItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view state and click listener below must be set on each
        // bind, or a reused row would keep an old position.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        int type = getItem(position).getType();
        boolean selected = position == selectedIndex;
        ((ImageView) view.findViewById(R.id.iv_payment_icon)).setImageResource(
                type == 1 ? R.drawable.ic_payment_alipay : R.drawable.ic_payment_wechat);
        ((TextView) view.findViewById(R.id.tv_payment_name)).setText(
                type == 1 ? R.string.payment_alipay : R.string.payment_wechat);
        view.findViewById(R.id.iv_payment_checked).setSelected(selected);
        // A plain row tap on Alipay under any non-one-off plan chooses subscription, so on a type
        // 3 plan it overrides an earlier "once" choice.
        view.setOnClickListener(v -> select(position, productionType != 1 && type == 1));

        View modes = view.findViewById(R.id.ll_payment_mode);
        // Layouts without the mode block stop after the basic row binding.
        if (modes == null) {
            return view;
        }
        // Shown only on the selected Alipay row of a type 3 plan.
        modes.setVisibility(productionType == 3 && type == 1 && selected ? View.VISIBLE : View.GONE);
        TextView once = view.findViewById(R.id.tv_payment_once);
        TextView renew = view.findViewById(R.id.tv_payment_renew);
        once.setText(name + " " + symbol + price);
        renew.setText(instruction);
        // Both highlights come from the adapter-wide flag, not from this row.
        once.setSelected(!subscription);
        renew.setSelected(subscription);
        once.setOnClickListener(v -> select(position, false));
        renew.setOnClickListener(v -> select(position, true));
        return view;
    }

    private void select(int position, boolean asSubscription) {
        // State is set before notifyDataSetChanged so the redraw binds the new selection, and the
        // listener then gets the newly selected row's type.
        selectedIndex = position;
        subscription = asSubscription;
        notifyDataSetChanged();
        if (listener != null) {
            listener.changeMix(subscription, getSelectedType());
        }
    }
}
