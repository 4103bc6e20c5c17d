/*
 * Holds a list id and a list of anchor items, and can number those items in list order.
 */
package com.mivivel.voice.business.ixrilio.anchor;

import c.a.a.i.b;

import com.mivivel.voice.base.BaseItem;

import java.util.ArrayList;

public class IxmeLinAnchorListItem extends BaseItem {

    @b(name = "content")
    public ArrayList<IxmeLinAnchorItem> items;

    @b(name = "lid")
    public int listId;

    /**
     * Numbering starts at 1, so three items get positions 1, 2 and 3. items must be non-null, or
     * the size call throws NullPointerException.
     */
    public void assignPositions() {
        for (int i = 0; i < items.size(); i++) {
            IxmeLinAnchorItem item = items.get(i);
            item.position = i + 1;
        }
    }
}
