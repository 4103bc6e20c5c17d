package com.mivivel.business.floatwindow.RealTimeFloat;

/**
 * One real-time effect: its id (the value written to MMKV voice_id), name and the SoundTouch
 * pitch (semitones), rate and tempo changes applied to the microphone.
 */
public class VoiceDataBean {
    private final int id;
    private final String voiceName;
    private final float pitch;
    private final float rate;
    private final float tempo;

    public VoiceDataBean(int id, String voiceName, float pitch, float rate, float tempo) {
        this.id = id;
        this.voiceName = voiceName;
        this.pitch = pitch;
        this.rate = rate;
        this.tempo = tempo;
    }

    public int getId() {
        return id;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public float getPitch() {
        return pitch;
    }

    public float getRate() {
        return rate;
    }

    public float getTempo() {
        return tempo;
    }
}
