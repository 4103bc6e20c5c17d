/*
 * Voice effect tied to a professional ID, with an isAdd flag that only the widest constructor
 * sets; the other constructors leave it false. Its clone rebuilds the item from getters and copies
 * the record name.
 */
package com.mivivel.business.effects;

import androidx.annotation.NonNull;

import com.mivivel.helper.ResourceHelper;

public class ProfessionVoiceEffectItem extends BaseVoiceEffectItem {

    public boolean isAdd = false;

    public ProfessionVoiceEffectItem(String title, int iconId, String defaultEffectsFile, boolean needVipUnlocked, boolean isMale, int professionalId) {
        super(title, iconId, defaultEffectsFile, needVipUnlocked, isMale, professionalId);
    }

    public ProfessionVoiceEffectItem(int resTitleId, int iconId, String defaultEffectsFile, boolean needVipUnlocked, boolean isMale, int professionalId) {
        super(ResourceHelper.getString(resTitleId), iconId, defaultEffectsFile, needVipUnlocked, isMale, professionalId);
    }

    public ProfessionVoiceEffectItem(String title, int iconId, String defaultEffectsFile, boolean needVipUnlocked, boolean isMale, int professionalId, int tempo, int pitch, boolean isAdd) {
        super(title, iconId, defaultEffectsFile, needVipUnlocked, isMale, professionalId, tempo, pitch);
        this.isAdd = isAdd;
    }

    public boolean isAdd() {
        return isAdd;
    }

    @NonNull
    @Override
    public ProfessionVoiceEffectItem clone() throws CloneNotSupportedException {
        // The VIP value passed is the getter result, so the clone stores the flag already combined
        // with AdManager's state at clone time; isProfessional, effectsAudioFile, serial and
        // isFloatSelected are not carried over.
        ProfessionVoiceEffectItem item = new ProfessionVoiceEffectItem(this.getTitle(), this.getEffectsIconId(), this.getDefaultEffectsFile(), this.isNeedVipUnlocked(), this.isMale(), this.getProfessionalId(), this.tempo, this.pitch, this.isAdd);
        item.setRecodeName(this.getRecodeName());
        return item;
    }
}
