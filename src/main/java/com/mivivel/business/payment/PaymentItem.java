package com.mivivel.business.payment;

/**
 * One way to pay: type 1 Alipay, 0 WeChat.
 */
public class PaymentItem {
    private final int type;

    public PaymentItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
