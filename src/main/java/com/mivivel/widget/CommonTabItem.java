/*
 * Plain holder for one tab's appearance: the title, plus normal and selected values for icon,
 * color, size and background, along with the bottom line and equal-width flags. All fields are
 * public. Accessors return them as stored, with no checks.
 */
package com.mivivel.widget;

/**
 * 通用选项卡Item
 */
public class CommonTabItem {
    /**选项卡按钮标题*/
    public String title;
    /**
     * 选项卡按钮图片ID与颜色ID
     * 分别对应普通状态与选择状态
     */
    public int normalIconId, selectIconId, normalColorId, selectColorId;
    /**是否显示底部线条、选中时是否加粗*/
    public boolean isShowBottomLine, isSelectBold;
    /**是否使用向量图片*/
    public boolean isUseSvg;
    /**底部线条的宽度*/
    public int bottomWidth;
    /**
     * Normal and selected counterparts, in the same way as the icon and color ids above. Like
     * every field, they default to 0 until set.
     */
    public int normalSize, selectSize, selectBackgroundRes, normalBackgroundRes;
    /**Whether the tab takes an equal share of the width rather than its own width.*/
    public boolean isTabSpaceEqual;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * normalIconId and selectIconId have getters but no setters, so callers assign the public
     * fields directly.
     */
    public int getNormalIconId() {
        return normalIconId;
    }

    public int getSelectIconId() {
        return selectIconId;
    }

    public void setNormalColorId(int normalColorId) {
        this.normalColorId = normalColorId;
    }

    public int getNormalColorId() {
        return this.normalColorId;
    }

    public void setSelectColorId(int selectColorId) {
        this.selectColorId = selectColorId;
    }

    public int getSelectColorId() {
        return this.selectColorId;
    }

    /**
     * isUseSvg has only this getter, so it is set through the field.
     */
    public boolean getIsUseSvg() {
        return this.isUseSvg;
    }

    public boolean isShowBottomLine() {
        return isShowBottomLine;
    }

    public void setShowBottomLine(boolean showBottomLine) {
        isShowBottomLine = showBottomLine;
    }

    public boolean isSelectBold() {
        return isSelectBold;
    }

    public void setSelectBold(boolean selectBold) {
        isSelectBold = selectBold;
    }

    public int getNormalSize() {
        return normalSize;
    }

    public void setNormalSize(int normalSize) {
        this.normalSize = normalSize;
    }

    public int getSelectSize() {
        return selectSize;
    }

    public void setSelectSize(int selectSize) {
        this.selectSize = selectSize;
    }

    public int getSelectBackgroundRes() {
        return selectBackgroundRes;
    }

    public void setSelectBackgroundRes(int selectBackgroundRes) {
        this.selectBackgroundRes = selectBackgroundRes;
    }

    public int getNormalBackgroundRes() {
        return normalBackgroundRes;
    }

    public void setNormalBackgroundRes(int normalBackgroundRes) {
        this.normalBackgroundRes = normalBackgroundRes;
    }

    public boolean isTabSpaceEqual() {
        return isTabSpaceEqual;
    }

    public void setTabSpaceEqual(boolean tabSpaceEqual) {
        isTabSpaceEqual = tabSpaceEqual;
    }

    /**
     * bottomWidth has no setter and is assigned on the field. It is returned as stored.
     */
    public int getBottomWidth() {
        return this.bottomWidth;
    }
}
