/*
 * Small helpers over the system AudioManager that read the music stream's maximum volume and set
 * its volume, fetching the manager anew on each call.
 */
package com.mivivel.utils;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.mivivel.base.BaseApplication;

public class AudioUtil {
    public static AudioManager getAudioManager() {
        return (AudioManager) BaseApplication.getInstance().getBaseContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static int getMaxVolume() {
        return getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * index is a step between 0 and getMaxVolume(), and flags pass straight through to
     * AudioManager, for example 0 for no volume UI.
     */
    public static void setVolume(int index, int flags) {
        Log.d("AudioUtils", "set volume " + index);
        getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, index, flags);
    }
}
