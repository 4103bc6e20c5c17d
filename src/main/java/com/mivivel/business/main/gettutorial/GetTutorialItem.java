package com.mivivel.business.main.gettutorial;

/**
 * One step of the get-tutorial sheet: icon, title and text.
 */
public class GetTutorialItem {
    public int iconId;
    public String title;
    public String content;

    public GetTutorialItem(int iconId, String title, String content) {
        this.iconId = iconId;
        this.title = title;
        this.content = content;
    }
}
