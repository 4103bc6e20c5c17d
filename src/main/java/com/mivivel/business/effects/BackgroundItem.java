/*
 * Background effect entry titled from a string resource, built with the VIP lock and male flag
 * off.
 */
package com.mivivel.business.effects;

import com.mivivel.helper.ResourceHelper;

public class BackgroundItem extends BaseVoiceEffectItem {

    public BackgroundItem(int resTitleID, int effectsIconId, String defaultEffectFile) {
        super(ResourceHelper.getString(resTitleID), effectsIconId, defaultEffectFile, false, false);
    }
}
