/*
 * One page of anchor items read from the "lid" and "content" keys, with a helper that numbers the
 * items in list order.
 */
package com.mivivel.voice.business.voicepackage.anchor;

import c.a.a.i.b;

import com.mivivel.voice.base.BaseItem;

import java.util.ArrayList;

public class IxmeLinAnchorListItem extends BaseItem {

    @b(name = "lid")
    public int listId;

    @b(name = "content")
    public ArrayList<IxmeLinAnchorItem> items;

    // gives each item its 1-based position in the list
    public void numberItems() {
        // Expects items to be non-null. For example, three items get positions 1, 2 and 3, so
        // position is not the 0-based list index.
        for (int index = 0; index < items.size(); index++) {
            IxmeLinAnchorItem item = items.get(index);
            item.position = index + 1;
        }
    }
}
