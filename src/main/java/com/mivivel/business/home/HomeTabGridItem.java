/*
 * Holds one home tab: a type code that is passed back on click, icon and background resource ids,
 * and a title.
 */
package com.mivivel.business.home;

public class HomeTabGridItem {
    /**
     * icon
     */
    public int iconId;
    /**
     * title
     */
    public String title;
    /**
     * type
     */
    public int type;
    /**
     * bg
     */
    public int bgId;

    /**
     * Arguments arrive as type, iconId, bgId, title, which is not the order the fields are
     * declared in.
     */
    public HomeTabGridItem(int type, int iconId, int bgId, String title) {
        this.type = type;
        this.iconId = iconId;
        this.title = title;
        this.bgId = bgId;
    }

    public int getType() {
        return type;
    }

    public int getIconId() {
        return iconId;
    }

    public String getTitle() {
        return title;
    }

    public int getBgId() {
        return bgId;
    }
}
