package com.mivivel.business.home.banner;

/**
 * One home banner page: what it opens (type) and its picture.
 */
public class BannerItem {
    public int type;
    public int drawable;

    public BannerItem(int type, int drawable) {
        this.type = type;
        this.drawable = drawable;
    }

    public int getType() {
        return type;
    }
}
