/*
 * Wraps one MediaPlayer that plays a file path, starts on its own once prepared, and reports start
 * and end through OnAudioPlayerListener. play resets the player, sets the source and prepares it;
 * the prepared callback then sets isReady and starts playback. isReady keeps isPlaying false
 * between a reset and the next prepare, and after release.
 */
package com.mivivel.business.audio;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;

public class AudioPlayer {

    private final String TAG = getClass().getName();
    private MediaPlayer mediaPlayer;
    private OnAudioPlayerListener playerListener;

    private SoundPool soundPool;

    private int soundPoolID;
    private int soundPoolStreamID;

    private boolean isReady = false;

    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * @return 0: 未在播放
     */
    public int getDuration() {
        // Returns the duration only while playing, so a paused or stopped player also yields 0.
        if (mediaPlayer.isPlaying()) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    public int getMediaPlayerId() {
        // The session id is what Android audio effects attach to.
        Log.d(TAG, "audio session id: " + mediaPlayer.getAudioSessionId());
        return mediaPlayer.getAudioSessionId();
    }

    public boolean isPlaying() {
        // Answers without touching the player when it is not prepared or has been released.
        if (!isReady) {
            return false;
        }
        return mediaPlayer.isPlaying();
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void play(String audioPath) {
        try {
            // Cleared before the reset so that isPlaying reads false until the new prepare
            // completes.
            isReady = false;
            // reset returns a used player to the idle state, which setDataSource requires.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(audioPath);
            // Failures are logged and reported as an abnormal completion, and isReady then stays
            // false.
            mediaPlayer.prepare(); //prepare之后自动播放
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            if (playerListener != null) {
                playerListener.onCompleted(false);
            }
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            isReady = false;
            mediaPlayer.release();
        }
    }

    public void seekTo(int audioOffset) {
        mediaPlayer.seekTo(audioOffset);
    }

    public void setDataSource(FileDescriptor mFD) throws IOException {
        mediaPlayer.setDataSource(mFD);
    }

    public void setPlayerListener(OnAudioPlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    public void start() {
        mediaPlayer.start();
    }

    public void stop() {
        try {
            mediaPlayer.stop();
            // Reports an abnormal end. With no listener set, the resulting exception is caught and
            // logged.
            playerListener.onCompleted(false);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    public interface OnAudioPlayerListener {
        /**
         * @param isNormal 播放完毕是否正常结束
         */
        void onCompleted(boolean isNormal);

        void onStart();

    }

    public AudioPlayer() {
        // This is always null in a new instance, so every AudioPlayer creates its own player.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer player) {
                    if (playerListener != null) {
                        // A natural end is reported as normal.
                        playerListener.onCompleted(true);
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer player, int what, int extra) {
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Marks the player ready and starts playback at once.
                    isReady = true;
                    mediaPlayer.start();
                    if (playerListener != null)
                        playerListener.onStart();
                }
            });
        }
    }
}
