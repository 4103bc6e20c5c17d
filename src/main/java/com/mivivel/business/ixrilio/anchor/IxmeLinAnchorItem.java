/*
 * Data for one anchor tile. The annotated fields are filled from the keys named in each b
 * annotation, while serial, isUnlocked and isChecked are set by app code; serial is set by
 * IxmeLinAnchorListItem.updateSerial.
 */
package com.mivivel.business.ixrilio.anchor;

import com.alibaba.fastjson.annotation.JSONField;

import com.mivivel.base.BaseItem;

public class IxmeLinAnchorItem extends BaseItem {

    @JSONField(name = "Id")
    public int id;

    @JSONField(name = "Title")
    public String title;

    @JSONField(name = "Author")
    public String author;

    @JSONField(name = "ImgUrl")
    public String iconURL;

    @JSONField(name = "PackageCount")
    public int packageCount;

    @JSONField(name = "UsageCount")
    public String playCount;

    public int serial;

    public boolean isUnlocked;

    public boolean isChecked;
}
