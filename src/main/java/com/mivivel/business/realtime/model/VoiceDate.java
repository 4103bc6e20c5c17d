/*
 * Serializable value holder for three voice-change settings: pitch, rate and tempo. The
 * constructor copies those three doubles into public fields, and the getters return them
 * unchanged.
 */
package com.mivivel.business.realtime.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class VoiceDate implements Serializable{
    public double pitchSemi;
    public double rateChange;
    public double tempoChange;

    public VoiceDate(String name, String language, boolean isSelect, double pitch, double rate, double tempo, int flag, Drawable background, int favBackground) {
        this.pitchSemi = pitch;
        this.rateChange = rate;
        this.tempoChange = tempo;
    }

    public double getPitchSemi(){
        return pitchSemi;
    }
    public double getRateChange(){
        return rateChange;
    }
    public double getTempoChange(){
        return tempoChange;
    }


}
