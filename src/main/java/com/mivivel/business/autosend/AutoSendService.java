/*
 * Service that, when started with a voice file path and id, waits for a trigger and then plays
 * that file. From API 24 the trigger is another client starting a microphone recording, seen
 * through an AudioManager recording callback; on older versions it is any audio focus change after
 * a focus request. The first trigger also reports the voice once per start command while
 * pendingSend is set. A handler tick counts seconds in parallel, and after 180 ticks it stops
 * waiting and shows a toast. The static flags pendingSend and canPlay are shared with any caller
 * and are reset by each start command.
 */
package com.mivivel.business.autosend;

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
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.mivivel.base.BaseApplication;
import com.mivivel.business.audio.AudioPlayer;
import com.mivivel.voice.R;

import app.common.UiUtils;
import app.dub.selfmade.SelfMadePackageManager;
import app.service.ToastHelper;

import java.util.List;

public class AutoSendService extends Service {

    /**
     * Created lazily by the first playAudio() call, reused afterwards, and released in
     * onDestroy().
     */
    public AudioPlayer audioPlayer;

    //是否待上报本次语音使用
    public static boolean pendingSend = true;

    /**
     * Set back to true by every start command; while false, playAudio() returns without playing.
     */
    public static boolean canPlay = true;

    /**
     * Filled from the "filepath" and "voiceId" extras; a missing id reads as 0, which turns off
     * the usage report.
     */
    public String filePath;
    public int voiceId;
    //用于统计计时
    public int time = 0;

    /**
     * Taken from the application context when the service object is built, so it is available
     * before onCreate().
     */
    public final AudioManager audioManager = (AudioManager)BaseApplication.getInstance().getBaseContext().getSystemService(Context.AUDIO_SERVICE);
    public AudioManager.AudioRecordingCallback audioRecordingCallback = null;
    public AudioManager.OnAudioFocusChangeListener OnAudioFocusChange = null;


    public AutoSendService() {
    }
    /**
     * Created during construction, which happens on the main thread for a service, so the timeout
     * ticks run on the main looper.
     */
    public final Handler handler = new Handler();
    /**超时检测发送*/
    public Runnable timeout=new Runnable() {
        @Override
        public void run() {
            // The counter starts at 0 and the first tick comes 1 s after registration; the 181st
            // tick makes it 181 > 180, so the wait ends after about 181 s.
            time++;
            if(time>180){
                Log.d("AutoSendService","超时");
                handler.removeCallbacks(this);
                time=0;
                ToastHelper.showToastText(UiUtils.getStringById(R.string.toast_service_send_time_out), Toast.LENGTH_SHORT);
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                    audioManager.unregisterAudioRecordingCallback(audioRecordingCallback);
                }else{
                    audioManager.abandonAudioFocus(OnAudioFocusChange);
                }
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };


    /**
     * 是否待上报本次语音使用
     */
    public static boolean isPendingSend() {
        return pendingSend;
    }

    /**
     * Returns the value just stored.
     */
    public static boolean setPendingSend(boolean bl) {
        pendingSend = bl;
        return pendingSend;

    }

    public static void disablePlayback(){
        canPlay=false;
    }

    /**
     * Each callback object is created only once and reused; every call registers it again and
     * restarts the tick chain.
     */
    public final void registerAudioCallbacks() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (audioRecordingCallback == null) {
                audioRecordingCallback = new AudioManager.AudioRecordingCallback() {
                    @Override
                    public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
                        super.onRecordingConfigChanged(configs);
                        // An empty list means no client is recording, which does not count as a
                        // trigger.
                        int size = configs.size();
                        if (size == 0) {
                            return;
                        }
                        for (int i = 0; i < size; i++) {
                            if (configs.get(i).getClientAudioSource() == MediaRecorder.AudioSource.MIC) {
                                // The callback unregisters itself before acting, so each
                                // registration triggers at most one playback.
                                audioManager.unregisterAudioRecordingCallback(this);
                                Log.e("AutoSendService", "onRecordingConfigChanged: "+voiceId );
                                if(voiceId!=0&&isPendingSend()){
                                    // pendingSend is cleared before the report, so later triggers
                                    // report nothing until the next start command sets it again.
                                    setPendingSend(false);
                                    SelfMadePackageManager manager = new SelfMadePackageManager(AutoSendService.this.getBaseContext());
                                    manager.reportVoiceTrack(1, voiceId, ()->{});
                                }

                                // playAudio runs once, for the first matching microphone config in
                                // the list.
                                playAudio();
                                break;
                            }
                        }
                    }
                };
            }
            audioManager.registerAudioRecordingCallback(audioRecordingCallback, null);
        } else {
            if (OnAudioFocusChange == null) {
                OnAudioFocusChange = new AudioManager.OnAudioFocusChangeListener() {
                    @Override
                    public void onAudioFocusChange(int focusChange) {
                        // Any focus change, gain or loss, starts playback, after which the focus
                        // request is dropped.
                        playAudio();
                        audioManager.abandonAudioFocus(this);
                    }
                };
            }
            audioManager.requestAudioFocus(OnAudioFocusChange, -2, AudioManager.AUDIOFOCUS_GAIN);
        }
        // The timeout check ticks once a second until 180 s have passed or the voice was played.
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout,1000);
    }

    public final void playAudio() {
        if(!canPlay){
            return;
        }
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
            audioPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onCompleted(boolean bol) {
                    // A completed playback resets the counter whether or not it succeeded; the
                    // flag is not read.
                    time=0;
                    // After one completed playback the timeout check stops.
                    handler.removeCallbacks(timeout);
                }
            });
        }
        audioPlayer.play(filePath);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Playback is re-enabled for every start command, undoing an earlier disablePlayback().
        canPlay=true;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if(bundle!=null){
                filePath = (String) bundle.get("filepath");
                voiceId = bundle.getInt("voiceId");
                this.setPendingSend(true);
                registerAudioCallbacks();
            }
        } else {
            // A null intent arrives when the system restarts the service after killing it; then
            // nothing is registered and only a toast is shown.
            ToastHelper.showToastRes(R.string.toast_service_star_error);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A stopped service waits no more: the microphone watch, its timeout and the player end
        // with it.
        handler.removeCallbacks(timeout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (audioRecordingCallback != null) {
                audioManager.unregisterAudioRecordingCallback(audioRecordingCallback);
            }
        } else {
            audioManager.abandonAudioFocus(OnAudioFocusChange);
        }
        if (audioPlayer != null) {
            audioPlayer.release();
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
        // Only started, never bound, so there is no binder to return.
        return null;
    }


}
