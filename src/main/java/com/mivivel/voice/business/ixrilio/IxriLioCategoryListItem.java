/*
 * Plain data holder for a category list: an integer list id and an ArrayList of IxriLioCategory,
 * with no behaviour of its own.
 */
package com.mivivel.voice.business.ixrilio;

import c.a.a.i.b;

import app.voice.ixrilio.IxriLioCategory;

import com.mivivel.voice.base.BaseItem;

import java.util.ArrayList;

public class IxriLioCategoryListItem extends BaseItem {

    @b(name = "lid")
    public int listId;

    @b(name = "content")
    public ArrayList<IxriLioCategory> categories;

}
