package com.mivivel.business.usingtutorial;

/**
 * One row of the usage-tutorial list: the title's string resource.
 */
public class UsingTutorialItem {
    public int titleId;

    public UsingTutorialItem(int titleId) {
        this.titleId = titleId;
    }

    public int getTitleId() {
        return titleId;
    }
}
