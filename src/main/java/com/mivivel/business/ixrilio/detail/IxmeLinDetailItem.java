/*
 * Holds one clip of a voice pack: id, title, source URL and play time carry annotated key names,
 * while the serial number and the favourite, playing and expanded flags are set locally. clone()
 * copies every field as it is, so a copy shares the same strings.
 */
package com.mivivel.business.ixrilio.detail;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;

import com.mivivel.base.BaseItem;

/**
 * 说明：语音包的具体内容条目
 */
public class IxmeLinDetailItem extends BaseItem implements Cloneable {

    // 序号
    public int serial;
    // 内容ID
    @JSONField(name = "Id")
    public int id;
    // 内容标题
    @JSONField(name = "Title")
    public String title;
    // 链接
    @JSONField(name = "SourceUrl")
    public String url;
    // 是否收藏
    public boolean isFavorite;
    // 播放时长
    @JSONField(name = "PlayTime")
    public int playTime;
    // 是否正在播放
    public boolean isPlay;
    // 是否展开
    public boolean isExpandable;


    public int getSerial() {
        return serial;
    }

    public IxmeLinDetailItem() {
    }

    public IxmeLinDetailItem(int serial, int id, String title, String url, boolean isFavorite, int playTime) {
        this.serial = serial;
        this.id = id;
        this.title = title;
        this.url = url;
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
