package com.mivivel.business.paymentActivity;

/**
 * The user's Alipay renewal agreement: whether one exists, its period in days and its number.
 */
public class SignInfoItem {
    private boolean exist;
    private int period;
    private String externalAgreementNo;

    public boolean getExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public String getExternalAgreementNo() {
        return externalAgreementNo;
    }

    public void setExternalAgreementNo(String externalAgreementNo) {
        this.externalAgreementNo = externalAgreementNo;
    }
}
