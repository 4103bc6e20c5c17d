/*
 * Holds one row of the settings list. The title is resolved from a string resource id at
 * construction, while the icon, description, switch state and display flags are plain fields. The
 * constructors differ in how much they set, and any field a constructor skips keeps its Java
 * default. The two-argument form therefore gives a row with no description, the switch off, both
 * flags false and type 0.
 */
package com.mivivel.business.mine;

import com.mivivel.helper.ResourceHelper;

public class MineListItem {
    public int iconId;
    public String title;
    public String description;
    public boolean switchOn;
    public boolean isShowSwitchButton;
    public boolean isShowDescription;
    public int type;

    public MineListItem(int iconId, int titleId, String description, boolean switchOn, boolean isShowSwitchButton, boolean isShowDescription, int type) {
        this.iconId = iconId;
        this.title = ResourceHelper.getString(titleId);
        this.switchOn = switchOn;
        this.isShowSwitchButton = isShowSwitchButton;
        this.isShowDescription = isShowDescription;
        // A null description leaves the field at its default null, and MineAdapter shows the
        // description only when isShowDescription is true.
        if (description != null) {
            this.description = description;
        }
        this.type = type;
    }

    /**
     * Same as the seven-argument form, except that type stays 0.
     */
    public MineListItem(int iconId, int titleId, String description, boolean switchOn, boolean isShowSwitchButton, boolean isShowDescription) {
        this.iconId = iconId;
        this.title = ResourceHelper.getString(titleId);
        this.switchOn = switchOn;
        this.isShowSwitchButton = isShowSwitchButton;
        this.isShowDescription = isShowDescription;
        if (description != null) {
            this.description = description;
        }
    }

    public MineListItem(int titleId, int iconId) {
        this.title = ResourceHelper.getString(titleId);
        this.iconId = iconId;
    }

    public int getIconId() {
        return iconId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isSwitchOn() {
        return switchOn;
    }

    public void setSwitchOn(boolean switchOn) {
        this.switchOn = switchOn;
    }

    public boolean isShowSwitchButton() {
        return isShowSwitchButton;
    }

    public int getType() {
        return type;
    }

    public boolean isShowDescription() {
        return isShowDescription;
    }

    public void setShowDescription(boolean showDescription) {
        isShowDescription = showDescription;
    }
}
