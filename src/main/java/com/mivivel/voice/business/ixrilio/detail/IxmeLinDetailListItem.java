/*
 * Holds a list id and its clip items; assignSerialNumbers numbers the clips 1, 2, 3 in list order.
 */
package com.mivivel.voice.business.ixrilio.detail;

import c.a.a.i.b;

import com.mivivel.voice.base.BaseItem;

import java.util.ArrayList;

/**
 * 说明：语音包详情列表
 */
public class IxmeLinDetailListItem extends BaseItem {

    // 列表ID
    @b(name = "lid")
    public int listId;
    @b(name = "content")
    public ArrayList<IxmeLinDetailItem> items;

    /**
     * items must be non-null; an empty list is left unchanged.
     */
    public void assignSerialNumbers() {
        for (int i = 0; i < items.size(); i++) {
            IxmeLinDetailItem item = items.get(i);
            item.serialNumber = i + 1;
        }
    }

}
