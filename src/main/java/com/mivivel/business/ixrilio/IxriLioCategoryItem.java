package com.mivivel.business.ixrilio;

import com.alibaba.fastjson.annotation.JSONField;
import com.mivivel.base.BaseItem;

/**
 * One voice-package category (a tab): its id, sent as pcid for its anchors, and its title.
 */
public class IxriLioCategoryItem extends BaseItem {
    @JSONField(name = "Id")
    public int id;
    @JSONField(name = "Title")
    public String title;
}
