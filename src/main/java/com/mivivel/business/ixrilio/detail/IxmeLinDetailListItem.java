/*
 * Holds a list id and its clip items; assignSerialNumbers numbers the clips 1, 2, 3 in list order.
 */
package com.mivivel.business.ixrilio.detail;

import com.alibaba.fastjson.annotation.JSONField;

import com.mivivel.base.BaseItem;

import java.util.ArrayList;

/**
 * 说明：语音包详情列表
 */
public class IxmeLinDetailListItem extends BaseItem {

    // 列表ID
    @JSONField(name = "lid")
    public int lid;
    @JSONField(name = "content")
    public ArrayList<IxmeLinDetailItem> list;

    /**
     * list must be non-null; an empty list is left unchanged.
     */
    public void updateSerial() {
        for (int i = 0; i < list.size(); i++) {
            IxmeLinDetailItem item = list.get(i);
            item.serial = i + 1;
        }
    }

}
