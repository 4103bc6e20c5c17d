package com.mivivel.business.floatwindow;

/**
 * One row of the floating window's lists: a single voice (played from url), or an anchor pack or
 * custom order (isAnchor) whose voices open as details.
 */
public class FloatListItem {
    public int id;
    public String title;
    public String url;
    public boolean isAnchor;
    public boolean isOrder;

    public FloatListItem(int id, String title, String url, boolean isAnchor, boolean isOrder) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.isAnchor = isAnchor;
        this.isOrder = isOrder;
    }
}
