/*
 * Holds one clip of a voice pack: id, title, source URL and play time carry annotated key names,
 * while the serial number and the favourite, selection and lock flags are set locally. clone()
 * copies every field as it is, so a copy shares the same strings.
 */
package com.mivivel.voice.business.ixrilio.detail;

import androidx.annotation.NonNull;

import c.a.a.i.b;

import com.mivivel.voice.base.BaseItem;

/**
 * 说明：语音包的具体内容条目
 */
public class IxmeLinDetailItem extends BaseItem implements Cloneable {

    // 序号
    public int serialNumber;
    // 内容ID
    @b(name = "Id")
    public int packageId;
    // 内容标题
    @b(name = "Title")
    public String title;
    // 链接
    @b(name = "SourceUrl")
    public String sourceUrl;
    // 是否收藏
    public boolean isFavorite;
    // 播放时长
    @b(name = "PlayTime")
    public int playTime;
    // 是否处于选中状态
    public boolean isSelected;
    // 是否上锁
    public boolean isLocked;


    public int getSerialNumber() {
        return serialNumber;
    }

    public IxmeLinDetailItem() {
    }

    public IxmeLinDetailItem(int serialNumber, int packageId, String title, String sourceUrl, boolean isFavorite, int playTime) {
        this.serialNumber = serialNumber;
        this.packageId = packageId;
        this.title = title;
        this.sourceUrl = sourceUrl;
        this.isFavorite = isFavorite;
        this.playTime = playTime;
    }


    @NonNull
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Works because the class implements Cloneable; fields are copied shallowly.
        return (IxmeLinDetailItem) super.clone();
    }
}
