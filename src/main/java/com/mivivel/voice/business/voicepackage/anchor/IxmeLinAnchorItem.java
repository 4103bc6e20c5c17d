/*
 * Data for one anchor tile. The annotated fields are filled from the keys named in each b
 * annotation, while position, unlocked and checked are set by app code; position is set by
 * IxmeLinAnchorListItem.numberItems.
 */
package com.mivivel.voice.business.voicepackage.anchor;

import c.a.a.i.b;

import com.mivivel.voice.base.BaseItem;

public class IxmeLinAnchorItem extends BaseItem {

    @b(name = "Id")
    public int itemId;

    @b(name = "Title")
    public String title;

    @b(name = "Author")
    public String author;

    @b(name = "ImgUrl")
    public String imageUrl;

    @b(name = "PackageCount")
    public int packageCount;

    @b(name = "UsageCount")
    public String usageCount;

    public int position;

    public boolean unlocked;

    public boolean checked;
}
