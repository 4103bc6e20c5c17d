package com.mivivel.business.mine.minenews;

/**
 * One notice of /voice/notice: status 1 is opened, tips the text, imgUrl the icon.
 */
public class MineNewsItem {
    public int status;
    public String tips;
    public String imgUrl;
}
