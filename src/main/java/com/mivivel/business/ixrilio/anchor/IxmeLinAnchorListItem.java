/*
 * One page of anchor items read from the "lid" and "content" keys, with a helper that numbers the
 * items in list order.
 */
package com.mivivel.business.ixrilio.anchor;

import com.alibaba.fastjson.annotation.JSONField;

import com.mivivel.base.BaseItem;

import java.util.ArrayList;

public class IxmeLinAnchorListItem extends BaseItem {

    @JSONField(name = "lid")
    public int lid;

    @JSONField(name = "content")
    public ArrayList<IxmeLinAnchorItem> list;

    // gives each item its 1-based position in the list
    public void updateSerial() {
        // Expects list to be non-null. For example, three items get positions 1, 2 and 3, so
        // serial is not the 0-based list index.
        for (int index = 0; index < list.size(); index++) {
            IxmeLinAnchorItem item = list.get(index);
            item.serial = index + 1;
        }
    }
}
