package com.mivivel.business.home;

/**
 * The answer of /config/AppBlackList for a guest app: level 0 starts it, 2 warns and then starts
 * it, any other level only warns; content is the warning text.
 */
public class BlackListBean {
    public int level;
    public String content;

    public int getLevel() {
        return level;
    }

    public String getContent() {
        return content;
    }
}
