/*
 * Reads and sets the music stream volume through an AudioManager fetched from the application
 * context on every call.
 */
package app.service;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.mivivel.base.BaseApplication;

public class VolumeUtils {
    public static AudioManager getAudioManager() {
        AudioManager audioManager = (AudioManager) BaseApplication.getInstance().getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        return audioManager;
    }

    public static int getMaxVolume() {
        return getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * The volume is measured in steps of the music stream, up to getMaxVolume; flags are
     * AudioManager flags.
     */
    public static void setVolume(int volume, int flags) {
        Log.d("AudioUtils", "set volume " + volume);
        getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, volume, flags);
    }
}
