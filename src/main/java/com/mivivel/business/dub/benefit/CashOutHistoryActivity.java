package com.mivivel.business.dub.benefit;

/**
 * My cash-out records (gold or diamond, amount and balance after it).
 */
public class CashOutHistoryActivity extends DubBenefitActivity {

    @Override
    protected boolean isCashOut() {
        return true;
    }
}
