/*
 * Data for one anchor entry: six annotated fields plus unannotated pinned, position and locked.
 * Position is filled by IxmeLinAnchorListItem.assignPositions, and locked is read by the anchor
 * fragment's click handler.
 */
package com.mivivel.voice.business.ixrilio.anchor;

import c.a.a.i.b;

import com.mivivel.voice.base.BaseItem;

public class IxmeLinAnchorItem extends BaseItem {

    @b(name = "Id")
    public int id;
    @b(name = "Title")
    public String title;
    @b(name = "ImgUrl")
    public String imgUrl;
    @b(name = "UsageCount")
    public String usageCount;
    @b(name = "PackageCount")
    public int packageCount;
    @b(name = "Author")
    public String author;

    public boolean pinned;

    public int position;

    public boolean locked;
}
