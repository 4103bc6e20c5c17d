/*
 * Plain data record of configuration values, each exposed through a simple getter. Most fields
 * carry a JSONField annotation with a name, while amount and remark have none.
 */
package com.mivivel.data.items;

import com.alibaba.fastjson.annotation.JSONField;

import com.mivivel.base.BaseItem;

public class ConfigItem extends BaseItem
{
    @JSONField(name = "ShareUrl")
    public String shareUrl;

    @JSONField(name = "bdyy")
    public String ttsEngine;

    @JSONField(name = "AuditMode")
    public int auditMode;  // 审核模式

    @JSONField(name = "adChannel")
    public int adChannel; // 广告渠道

    @JSONField(name = "Stamps")
    public int stamps;

    @JSONField(name = "RechargeType")
    public int rechargeType; // 充值类型

    public int amount;
    public String remark;

    @JSONField(name = "paymentType")
    public String paymentType; // 支付方式

    public int getStamps()
    {
        return stamps;
    }

    public String getShareUrl()
    {
        return shareUrl;
    }

    public int getAuditMode()
    {
        return auditMode;
    }

    public int getAdChannel()
    {
        return adChannel;
    }

    public String getBdyyStr()
    {
        return ttsEngine;
    }

    public int getAmount()
    {
        return amount;
    }

    /**
     * Only remark is guarded against null. The other String getters (share URL, engine, payment
     * type) can return null, so callers must check them.
     */
    public String getRemark()
    {
        return remark == null ? "" : remark;
    }

    public int getRechargeType()
    {
        return rechargeType;
    }

    public String getPaymentType()
    {
        return paymentType;
    }

    @JSONField(name = "adConfig")
    public int adConfig; // 广告类型 (0: keep the current source)

    @JSONField(name = "afterRecharge")
    public int afterRecharge;

    @JSONField(name = "backToForeAd")
    public int backToForeAd; // 1: splash ad on return to the foreground

    @JSONField(name = "cashOutQQ")
    public String cashOutQQ;

    @JSONField(name = "purchaseFailDialog")
    public int purchaseFailDialog;

    @JSONField(name = "smsLogin")
    public int smsLogin; // 1: SMS login required

    @JSONField(name = "videoTutorialUrl")
    public String videoTutorialUrl;

    @JSONField(name = "vipDiscountQQ")
    public String vipDiscountQQ;

    @JSONField(name = "vipDisVisible")
    public boolean vipDisVisible;

    @JSONField(name = "vipDisFreeVisible")
    public boolean vipDisFreeVisible;

    @JSONField(name = "vipDisShowTime")
    public int vipDisShowTime;

    @JSONField(name = "wxAppId")
    public String wxAppId;

    @JSONField(name = "wxDownloadUrl")
    public String wxDownloadUrl;

    @JSONField(name = "realTime")
    public int realTime; // 1: the floating panel offers real-time voice change

    public int getAdConfig() { return adConfig; }

    public int getAfterRecharge() { return afterRecharge; }

    public int getBackToForeAd() { return backToForeAd; }

    public String getCashOutQQ() { return cashOutQQ; }

    public int getPurchaseFailDialog() { return purchaseFailDialog; }

    public int getSmsLogin() { return smsLogin; }

    public String getVideoTutorialUrl() { return videoTutorialUrl; }

    public String getVipDiscountQQ() { return vipDiscountQQ; }

    public boolean isVipDisVisible() { return vipDisVisible; }

    public boolean isVipDisFreeVisible() { return vipDisFreeVisible; }

    public int getVipDisShowTime() { return vipDisShowTime; }

    public String getWxAppId() { return wxAppId; }

    public String getWxDownloadUrl() { return wxDownloadUrl; }
}
