/*
 * Holds one tutorial entry as resource ids, a string id for its title and a drawable id for its
 * image, plus a flag for whether its content is shown. setDrawableRes replaces the image id that
 * getContentImageId returns.
 */
package com.mivivel.business.tutorial;

/**
 * 教程页面列表内容
 */
public class TutorialItem {
    public int     titleId;
    public int     contentImageId;
    public boolean isContentShow;

    public TutorialItem() {
    }

    public TutorialItem(int titleId, int contentImageId, boolean isContentShow) {
        this.titleId = titleId;
        this.contentImageId = contentImageId;
        this.isContentShow = isContentShow;
    }

    public int getTitleId() {
        return titleId;
    }

    public int getContentImageId() {
        return contentImageId;
    }

    public void setDrawableRes(int drawableRes) {
        this.contentImageId = drawableRes;
    }

    public boolean isContentShow() {
        return isContentShow;
    }

    public void setContentShow(boolean contentShow) {
        isContentShow = contentShow;
    }
}
