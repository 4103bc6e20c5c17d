/*
 * Android service that records the microphone to a file named in the start intent, using
 * AudioRecorder. On each onStartCommand it posts an ongoing notification and, on Android Q and
 * later, runs in the foreground as a microphone service. It then acts on the "command" extra:
 * "start" with a "fileName" begins a new recording, and "stop" ends it. onDestroy also stops any
 * recording. Binding is not supported.
 */
package com.mivivel.business.audio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.mivivel.voice.R;

import app.core.media.record.AudioRecorder;

public class RecordService extends Service {

    private AudioRecorder recorder;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private String createNotificationChannel(String channelId, String channelName) {
        // From Android O, a notification needs an existing channel with its id. Creating the same
        // id again does not make a second channel.
        NotificationChannel chan = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        service.createNotificationChannel(chan);
        return channelId;
    }

    public void initRecorder(String inFileName) {
        // The previous recorder is released before it is replaced, so two starts in a row never
        // hold two recorders.
        if (recorder != null) {
            recorder.release();
        }
        recorder = new AudioRecorder();
        // This is the same path AudioMixer checks for a cached pcm under a wav file's base name.
        String outfilePath = AudioFileManager.getRecodeFilePath(inFileName);
        recorder.prepare(outfilePath);
    }

    @Override
    public void onDestroy() {
        Log.e("RecordService", "onDestroy: ");
        stopRecord();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Before Android O there are no channels, and the empty id is ignored.
        String NOTIFICATION_CHANNEL_ID = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NOTIFICATION_CHANNEL_ID = "voice.foreground";
            String channelName = "ForegroundService";
            NOTIFICATION_CHANNEL_ID = createNotificationChannel(NOTIFICATION_CHANNEL_ID, channelName);
        }

        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setContentText("running")
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Below Android Q, no startForeground call is made.
            startForeground(1, notification, android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
        }
        // A sticky restart hands in no intent.
        String command = intent == null ? null : intent.getStringExtra("command");
        if (command != null) {
            if (command.equals("start")) {
                String inFileName = intent.getStringExtra("fileName");
                if (inFileName != null) {
                    startRecord(inFileName);
                }
            } else if (command.equals("stop")) {
                stopRecord();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    public void startRecord(String inFileName) {
        initRecorder(inFileName);
        Log.e("RecordService", "startRecord: " + inFileName);
        recorder.startRecording();
    }

    public void stopRecord() {
        // Null until the first start, so a stop or destroy before any start does nothing.
        if (recorder != null) {
            recorder.stopRecording();
            Log.e("RecordService", "stop");
            recorder.release();
        }
    }
}
