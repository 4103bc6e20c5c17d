package com.mivivel.business.dub.customized.wantcustoized;

import com.alibaba.fastjson.annotation.JSONField;
import com.mivivel.base.BaseItem;
import com.mivivel.business.dub.MadeVoiceItem;

import java.util.List;

/**
 * One applicant of an order, with the lines they recorded; agreed ones are kept for the float
 * window.
 */
public class ApplyOrderItem extends BaseItem {
    public int id;
    public int userId;
    /** 0 waiting, 1 agreed, 2 rejected. */
    public int status;
    public int serial;
    @JSONField(name = "expired")
    public boolean isExpired;
    public String expiredTime;
    @JSONField(name = "Title")
    public String orderVpName;
    @JSONField(name = "voices")
    public List<MadeVoiceItem> voiceItems;

    public ApplyOrderItem() {
    }

    public ApplyOrderItem(int id, int userId, String orderVpName, List<MadeVoiceItem> voiceItems) {
        this.id = id;
        this.userId = userId;
        this.orderVpName = orderVpName;
        this.voiceItems = voiceItems;
    }
}
