/*
 * Voice effect that keeps tempo and pitch in its own fields, copies them into the base fields at
 * construction, and returns them from the overridden getters. The setters change only these own
 * fields, so after a set the base tempo and pitch keep their constructor values. The no-argument
 * constructor leaves every field at its default.
 */
package com.mivivel.business.effects;

import androidx.annotation.NonNull;

import com.mivivel.helper.ResourceHelper;

public class VoiceEffectItem extends BaseVoiceEffectItem {

    public int effectsTempo;
    public int effectsPitch;

    public VoiceEffectItem() {
    }

    public VoiceEffectItem(String title, int effectsIconId, String defaultEffectFile,  boolean needVipUnlocked, boolean isMale, int effectsTempo, int effectsPitch) {
        super(title, effectsIconId, defaultEffectFile, needVipUnlocked, isMale, effectsTempo, effectsPitch);
        this.effectsTempo = effectsTempo;
        this.effectsPitch = effectsPitch;
    }

    public VoiceEffectItem(int resTitleID, int effectsIconId, String defaultEffectFile,  boolean needVipUnlocked, boolean isMale, int effectsTempo, int effectsPitch) {
        super(ResourceHelper.getString(resTitleID), effectsIconId, defaultEffectFile, needVipUnlocked, isMale, effectsTempo, effectsPitch);
        this.effectsTempo = effectsTempo;
        this.effectsPitch = effectsPitch;
    }

    @Override
    public int getEffectsPitch() {
        return effectsPitch;
    }

    public void setEffectsPitch(int effectsPitch) {
        this.effectsPitch = effectsPitch;
    }

    @Override
    public int getEffectsTempo() {
        return effectsTempo;
    }

    public void setEffectsTempo(int effectsTempo) {
        this.effectsTempo = effectsTempo;
    }

    @NonNull
    @Override
    public VoiceEffectItem clone() throws CloneNotSupportedException {
        // Copies the title, icon, default file, tempo, pitch and record name; the VIP value is the
        // getter result, combined with AdManager's state at clone time.
        VoiceEffectItem item = new VoiceEffectItem(this.getTitle(), this.getEffectsIconId(), this.getDefaultEffectsFile(), this.isNeedVipUnlocked(), this.isMale(), this.effectsTempo, this.effectsPitch);
        item.setRecodeName(this.getRecodeName());
        return item;
    }
}
