/*
 * Holds one voice effect: its title, icon, default effect file, tempo, pitch, professional ID and
 * several flags, with getters and setters used by the effect screens. Each constructor fills a
 * different subset, and fields it skips stay at the Java defaults of null, 0 or false. clone
 * builds a fresh object through the widest constructor and copies the remaining fields with
 * setters. Whether an item shows as VIP-locked depends on AdManager as well as on the stored flag.
 */
package com.mivivel.business.effects;

import androidx.annotation.NonNull;

import com.mivivel.business.ad.AdManager;

public class BaseVoiceEffectItem {

    public String title;
    public int iconId;
    /**
     * Raw flag; it is read through isNeedVipUnlocked(), which also checks AdManager.
     */
    public boolean isNeedVipUnlocked = false;
    /**
     * Not copied by clone, so a clone starts unselected.
     */
    public boolean isFloatSelected = false;
    public boolean isMale = false;
    public String defaultEffectsFile;
    public String effectsAudioFile;
    public String recodeName;
    /**
     * VoiceEffectItem keeps its own tempo and pitch and overrides the getters, so for that
     * subclass these base fields hold only the constructor values.
     */
    public int tempo;
    public int pitch;
    public boolean isProfessional = false;
    public int professionalId;
    public int serial;

    public BaseVoiceEffectItem() {
    }

    public BaseVoiceEffectItem(String title, int iconId, String defaultEffectsFile, boolean needVipUnlocked, boolean isMale) {
        this.title = title;
        this.iconId = iconId;
        this.defaultEffectsFile = defaultEffectsFile;
        this.isNeedVipUnlocked = needVipUnlocked;
        this.isMale = isMale;
    }

    /**
     * For professional effects; tempo and pitch stay at 0.
     */
    public BaseVoiceEffectItem(String title, int iconId, String defaultEffectsFile, boolean needVipUnlocked, boolean isMale, int professionalId) {
        this.title = title;
        this.iconId = iconId;
        this.defaultEffectsFile = defaultEffectsFile;
        this.isNeedVipUnlocked = needVipUnlocked;
        this.isMale = isMale;
        this.professionalId = professionalId;
    }

    public BaseVoiceEffectItem(String title, int iconId, String defaultEffectsFile, boolean needVipUnlocked, boolean isMale, int tempo, int pitch) {
        this.title = title;
        this.iconId = iconId;
        this.defaultEffectsFile = defaultEffectsFile;
        this.isNeedVipUnlocked = needVipUnlocked;
        this.isMale = isMale;
        this.tempo = tempo;
        this.pitch = pitch;
    }

    public BaseVoiceEffectItem(String title, int iconId, String defaultEffectsFile, boolean needVipUnlocked, boolean isMale, int professionalId, int tempo, int pitch) {
        this.title = title;
        this.iconId = iconId;
        this.defaultEffectsFile = defaultEffectsFile;
        this.isNeedVipUnlocked = needVipUnlocked;
        this.isMale = isMale;
        this.professionalId = professionalId;
        this.tempo = tempo;
        this.pitch = pitch;
    }

    /**
     * Does not call Object.clone, so it never throws despite its declaration. It passes the raw
     * VIP flag, so the AdManager check still runs when the clone is asked later; every field
     * except isFloatSelected is copied.
     */
    @NonNull
    @Override
    public BaseVoiceEffectItem clone() throws CloneNotSupportedException {
        BaseVoiceEffectItem item = new BaseVoiceEffectItem(this.title, this.iconId, this.defaultEffectsFile, this.isNeedVipUnlocked, this.isMale, this.professionalId, this.tempo, this.pitch);
        item.setRecodeName(this.recodeName);
        item.setProfessional(this.isProfessional);
        item.setEffectsAudioFile(this.effectsAudioFile);
        item.setSerial(this.serial);
        return item;
    }

    public int getProfessionalId() {
        return professionalId;
    }

    public boolean isProfessional() {
        return isProfessional;
    }

    public void setProfessional(boolean professional) {
        isProfessional = professional;
    }

    public String getEffectsAudioFile() {
        return effectsAudioFile;
    }

    public void setEffectsAudioFile(String effectsAudioFile) {
        this.effectsAudioFile = effectsAudioFile;
    }

    public int getEffectsTempo() {
        return tempo;
    }

    public int getEffectsPitch() {
        return pitch;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSerial() {
        return serial;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    public int getEffectsIconId() {
        return iconId;
    }

    public void setEffectsIconId(int effectsIconId) {
        this.iconId = effectsIconId;
    }

    /**
     * True only when the item is flagged and AdManager reports that ads should show; a flagged
     * item reads false while ads are off.
     */
    public boolean isNeedVipUnlocked() {
        return isNeedVipUnlocked && AdManager.getInstance().isNeedShowAD();
    }

    public boolean isMale() {
        return isMale;
    }

    public void setMale(boolean male) {
        isMale = male;
    }

    public boolean isFloatSelected() {
        return isFloatSelected;
    }

    public void setFloatSelected(boolean floatSelected) {
        isFloatSelected = floatSelected;
    }

    public String getDefaultEffectsFile() {
        return defaultEffectsFile;
    }

    public void setDefaultEffectsFile(String defaultEffectsFile) {
        this.defaultEffectsFile = defaultEffectsFile;
    }

    public void setEffectsVolume(int volume) {
    }

    public String getRecodeName() {
        return recodeName;
    }

    public void setRecodeName(String recodeName) {
        this.recodeName = recodeName;
    }
}
