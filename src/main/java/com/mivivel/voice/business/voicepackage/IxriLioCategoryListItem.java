/*
 * Holds one list of voice-package categories, with each field filled from the key named in its b
 * annotation ("lid" and "content").
 */
package com.mivivel.voice.business.voicepackage;

import c.a.a.i.b;
import com.app.voice.business.voicepackage.VoicePackageCategory;

import com.mivivel.voice.base.BaseItem;

import java.util.ArrayList;

public class IxriLioCategoryListItem extends BaseItem {

    @b(name = "lid")
    public int listId;

    @b(name = "content")
    public ArrayList<VoicePackageCategory> categories;
}
