/*
 * Holds one list of voice-package categories, with each field filled from the key named in its b
 * annotation ("lid" and "content").
 */
package com.mivivel.business.ixrilio;

import com.alibaba.fastjson.annotation.JSONField;

import com.mivivel.base.BaseItem;

import java.util.ArrayList;

public class IxriLioCategoryListItem extends BaseItem {

    @JSONField(name = "lid")
    public int lid;

    @JSONField(name = "content")
    public ArrayList<IxriLioCategoryItem> list;
}
