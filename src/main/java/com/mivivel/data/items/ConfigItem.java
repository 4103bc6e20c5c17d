/*
 * Plain data record of configuration values, each exposed through a simple getter. Most fields
 * carry a JSONField annotation with a name, while amount and remark have none.
 */
package com.mivivel.voice.data.items;

import com.alibaba.fastjson.annotation.JSONField;

import com.mivivel.voice.base.BaseItem;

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

    public String getTtsEngine()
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
}
