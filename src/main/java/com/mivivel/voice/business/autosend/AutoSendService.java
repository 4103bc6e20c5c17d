/*
 * Plays a chosen sound file once another app starts recording from the microphone, and then stops
 * listening. onStartCommand takes the path from the "filepath" extra and calls startMonitoring. On
 * API 24 and later, that method registers a recording-configuration callback. On older releases it
 * requests audio focus and treats any focus change as the trigger. Both triggers lead to playFile,
 * which creates one AudioPlayer on first use and plays filePath unless markStopped has cleared the
 * static running flag. A Handler-posted runnable counts runs; past 180 it shows a toast and
 * unregisters whichever listener fits the platform branch.
 */
package com.mivivel.voice.business.autosend;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import core.voice.app.util.ToastUtil;

import com.mivivel.voice.base.BaseApplication;
import com.mivivel.voice.business.audio.AudioPlayer;

import java.util.List;

/**
 * 自动发送服务：检测到麦克风开始录音（或音频焦点变化）后播放音效
 */
public class AutoSendService extends Service {

    /**
     * Static, so it is shared across instances. onStartCommand sets it true and markStopped sets
     * it false; while it is false, playFile returns without playing, even if a callback fires
     * later.
     */
    public static boolean running = true;

    /**
     * Set only from the "filepath" extra, so it stays null if the service is started with extras
     * that lack that key.
     */
    public String filePath;
    public AudioManager audioManager;
    /**
     * Only one of these two listeners is used on a device, chosen by the same SDK check
     * everywhere. Each is created once and reused on later starts.
     */
    public AudioManager.AudioRecordingCallback recordingCallback;
    public AudioManager.OnAudioFocusChangeListener focusListener;
    public Handler handler;
    public Runnable timeoutRunnable;
    /**
     * Each timeout run adds one. It resets to 0 on timeout or when playback completes.
     */
    public int elapsedSeconds = 0;
    public AudioPlayer player;

    @Override
    public void onCreate() {
        super.onCreate();

        audioManager = (AudioManager) BaseApplication.getInstance().getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        recordingCallback = null;
        focusListener = null;
        handler = new Handler();

        // The count is compared after the increment, so the run that takes it from 180 to 181 is
        // the one that gives up. It then unregisters the listener from the same SDK branch that
        // startMonitoring used.
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                elapsedSeconds++;
                if(elapsedSeconds > 180) {
                    Log.d("AutoSendService", "超时");
                    handler.removeCallbacks(this);
                    elapsedSeconds = 0;
                    ToastUtil.show("发送音效超时", 0);

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        audioManager.unregisterAudioRecordingCallback(recordingCallback);
                    } else {
                        audioManager.abandonAudioFocus(focusListener);
                    }
                } else {
                    handler.postDelayed(this, 1000);
                }
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = true;

        // A null intent gets only a toast. An intent without extras does nothing, so monitoring
        // starts only when extras are present.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                filePath = (String) bundle.get("filepath");
                startMonitoring();
            }
        } else {
            ToastUtil.showText("服务启动遇到问题，请稍后重试");
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A stopped service waits no more: the microphone watch, its timeout and the player end
        // with it.
        handler.removeCallbacks(timeoutRunnable);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (recordingCallback != null) {
                audioManager.unregisterAudioRecordingCallback(recordingCallback);
            }
        } else {
            audioManager.abandonAudioFocus(focusListener);
        }
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 开始监听录音状态（低版本监听音频焦点变化）
     */
    public final void startMonitoring() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Built once and reused, so a later start registers the same callback object again.
            if(recordingCallback == null) {
                recordingCallback = new AudioManager.AudioRecordingCallback() {
                    @Override
                    public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
                        super.onRecordingConfigChanged(configs);
                        int size = configs.size();
                        if(size != 0) {
                            for(int i = 0; i < size; i ++) {
                                AudioRecordingConfiguration configuration = configs.get(i);
                                int audioSource = configuration.getClientAudioSource();
                                // Only a client recording from the MIC source triggers playback.
                                // The callback unregisters itself before playing, so later
                                // configuration changes no longer reach it.
                                if(audioSource == MediaRecorder.AudioSource.MIC) {
                                    audioManager.unregisterAudioRecordingCallback(this);
                                    playFile();
                                    break;
                                }
                            }
                        }
                    }
                };
            }
            audioManager.registerAudioRecordingCallback(recordingCallback, null);
        } else {
            if (focusListener == null) {
                focusListener = new AudioManager.OnAudioFocusChangeListener() {
                    @Override
                    public void onAudioFocusChange(int focusChange) {
                        // Any focus change, whatever its value, plays the file and then gives the
                        // focus back.
                        playFile();
                        audioManager.abandonAudioFocus(this);
                    }
                };
            }
            audioManager.requestAudioFocus(focusListener, -2, AudioManager.AUDIOFOCUS_GAIN);

            // Timeout counting is started only on this pre-N branch.
            handler.removeCallbacks(timeoutRunnable);
            handler.postDelayed(timeoutRunnable, 1000);
        }
    }

    /**
     * 播放音频
     */
    public final void playFile() {
        if(!running) return;

        // The player and its listener are made once. When playback completes, the listener resets
        // the counter and removes the pending timeout runnable.
        if (player == null) {
            player = new AudioPlayer();
            player.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onCompleted(boolean isCompleted) {
                    elapsedSeconds = 0;
                    handler.removeCallbacks(timeoutRunnable);
                }
            });
        }
        player.play(filePath);
    }

    public static void markStopped() {
        running = false;
    }
}
