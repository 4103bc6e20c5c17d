package com.mivivel.business.payment;

import app.service.CacheUtil;

/**
 * Notes the plan of the last order Alipay reported paid; VIP itself comes only from the server's
 * user info.
 */
public class PaymentRecorder {

    public static void markPurchased(int planId) {
        CacheUtil.putIntPref("payment", "lastPurchased", planId);
    }
}
