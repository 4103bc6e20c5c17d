/*
 * Runs a voice overlay as one shared instance: a small floating button, an expanded operation
 * panel, recording, voice effects, and playback after a send countdown. show adds the button and
 * creates the player and toast view, so it must run before any listener callback. A click on the
 * button opens the panel and a SoundPool for background sounds. Recordings go through applyEffect
 * or convertSpeechToVoice to playAudioFile, whose ticker counts down and then plays. Saved items
 * go through onPlayItem and playWithCountdown. The uiHandler, the canAddView gate, playEnabled and
 * stopped are shared by these paths.
 */
package com.mivivel.voice.business.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import c.d.a.a.i;
import com.voice.app.media.recorder.Recorder;
import com.voice.app.module.download.DownloadTask;
import com.voice.app.module.effect.EffectItem;
import com.voice.app.module.setting.ToggleItem;
import com.voice.app.module.speech.SpeechTask;
import com.voice.app.module.synthesis.WordToVoiceTask;
import com.voice.app.task.TaskExecutor;
import com.voice.app.ui.DensityUtils;
import com.voice.app.util.AppConfig;
import com.voice.app.util.CacheUtils;
import com.voice.app.util.StatsReporter;
import com.voice.app.util.ToastUtil;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseApplication;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.business.audio.AudioProcesser;
import com.mivivel.voice.business.floatwindow.FloatViewSetting.FloatViewSettingActivity;
import com.mivivel.voice.business.mine.MineFragment;
import com.mivivel.voice.common.task.TaskCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements both listener interfaces, so the floating button and the panel both call back into
 * this one object; most callbacks use fields that only show creates.
 */
public class FloatService implements FloatView.FloatWindowListener, FloatOriginalOperationView.OperationListener {

    /**
     * Holds the shared instance, which keeps the Context and views passed to it alive for as long
     * as the process holds the class.
     */
    @SuppressLint("StaticFieldLeak")
    private static FloatService instance;

    /**
     * Window parameters of the floating button, rebuilt on every show and handed to FloatView.
     */
    private WindowManager.LayoutParams layoutParams = null;
    private WindowManager windowManager;
    private FloatView floatView = null;
    /**
     * Expanded panel; each onFloatViewClicked replaces it with a new instance, and most panel
     * callbacks dereference it without a null check.
     */
    private FloatOriginalOperationView operationView = null;
    //检测浮动窗口是否在用
    private boolean isDismissed = true;

    /**
     * Set by show; onFloatViewClicked does nothing while it is still null.
     */
    private Context context;
    /**
     * One view reused for loading text, short messages and the send countdown; its isShown state
     * serves as a busy test in playWithCountdown and showToastMessage.
     */
    private View toastView;

    // 判断 悬浮窗口是否可以添加
    private boolean canAddView = true;

    /**
     * Zero means no background stream to stop; set when a load completes, cleared by loadSound and
     * release.
     */
    private int streamId;
    /**
     * Last loaded sample, unloaded before the next one is loaded.
     */
    private int soundId;
    /**
     * Created when the panel opens and set back to null by release.
     */
    private SoundPool soundPool;

    // 动画
    private int tickCount = 0;
    /**
     * Once onStartRecord posts it, it reposts itself every 500 ms on workHandler; screenIdx cycles
     * 1 to 7, e.g. tickCount 7 gives 7 % 7 + 1 = 1 and tickCount 8 gives 2.
     */
    private Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            if (workHandler != null) {
                tickCount += 1;
                int screenIdx = (tickCount % 7) + 1;
                String imgName = String.format("recoding_%d", screenIdx);
                workHandler.postDelayed(animationRunnable, 500);
            }
        }
    };

    // 语音包倒计时
    private int countdownSeconds = 0;

    /**
     * Both handlers are built with new Handler(), so they use the looper of the thread that first
     * calls prepareRecording, and they are kept for the life of the instance.
     */
    private Handler workHandler;
    private Handler uiHandler;

    /****************** 录音 ******************/
    // 计时器
    private Runnable secondTicker;
    // 已录音秒数
    private int timerSeconds;

    /**
     * Replaced with a new Recorder on every prepareRecording call.
     */
    private Recorder recorder;

    /**
     * Base name of the current recording; AudioFileManager derives its full path, with or without
     * an extension.
     */
    private String recordFileName;

    // 播放器
    private AudioPlayer audioPlayer;
    // 进度条
    private Runnable progressRunnable;
    // 当前播放进度(发送界面)
    private int progressSeconds = 0;
    // 播放前倒计时总秒数
    private int totalSeconds;
    // 当前将要播放的语音文件路径
    private String currentFilePath;

    /**
     * Effect for the next onPlayRecord; null plays the recording unchanged. Cleared on close and
     * collapse.
     */
    private EffectItem selectedEffect;
    private EffectItem selectedBackground;
    private boolean stopped = false; // 表示是否已经处于中断状态

    private boolean pendingPlay;

    /**
     * Gate checked by the countdown and download callbacks; onStopPlay clears it, onPlayItem and
     * onPlayFile set it.
     */
    private boolean playEnabled = true;

    // 特效处理结果对应的录音文件名
    private final Map<EffectItem, String> processedRecords = new HashMap<>();

    /**
     * Creates the instance under the class lock on first use; the outer check skips locking once
     * it exists.
     */
    public static FloatService getInstance() {
        if (instance == null) {
            synchronized (FloatService.class) {
                if (instance == null) {
                    instance = new FloatService();
                }
            }
        }
        return instance;
    }

    /**
     * Does no setup; show and prepareRecording build everything.
     */
    public FloatService() {

    }

    /**
     * Refuses a second show while visible, adds the button in the lower right, then creates the
     * toast view, a new player and a fresh recorder.
     */
    public void show(Context context) {
        if (!isDismissed) {
            Log.e("FloatWindowManager", "view is already added here");
            return;
        }

        this.context = context;

        // Cleared before setIsShowing so the button is told it is showing.
        isDismissed = false;

        // Taken once from the application context and kept across dismiss and show.
        if (windowManager == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        Point outSize = new Point();
        windowManager.getDefaultDisplay().getSize(outSize);
        int windowWidth = outSize.x;
        int windowHeight = outSize.y;

        // 默认显示起始位置在屏幕的右下角
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.packageName = context.getPackageName();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // NOT_FOCUSABLE leaves key focus with the app beneath, and NOT_TOUCH_MODAL lets touches
        // outside the window reach other windows.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        int mType;
        // Overlay windows need TYPE_APPLICATION_OVERLAY from Android O; older versions use
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.type = mType;
        layoutParams.format = PixelFormat.RGBA_8888;
        // With LEFT|TOP gravity, x and y are pixel offsets from the top-left corner.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        // Example: on a 1080 px wide screen where 60 dp is 180 px, the left edge sits at 900; y is
        // likewise the height minus 100 dp.
        layoutParams.x = windowWidth - DensityUtils.dp2px(60.0F);
        layoutParams.y = windowHeight - DensityUtils.dp2px(100.0F);

        // The button gets the same params object, so changes it makes to them apply to this
        // window.
        floatView = new FloatView(context);
        floatView.setParams(layoutParams);
        floatView.setIsShowing(!isDismissed);
        floatView.setFloatWindowListener(this);
        windowManager.addView(floatView, layoutParams);

        toastView = ToastUtil.createToastView(DensityUtils.getString(R.string.app_name));
        // A new player on each show; dismiss releases it.
        audioPlayer = new AudioPlayer();
        audioPlayer.setPlayerListener(playerListener);

        prepareRecording();
    }

    /**
     * 隐藏悬浮窗口
     */
    public void dismiss() {
        // Calling it twice is logged and ignored.
        if (isDismissed) {
            Log.e("FloatWindowManager", "window can not be dismiss cause it has not been added");
            return;
        }

        isDismissed = true;
        floatView.setIsShowing(!isDismissed);
        if (windowManager != null && floatView != null) {
            removeView(floatView);
        }
        // Releases the player, then the sound pool; the recorder and handlers are kept.
        audioPlayer.release();
        release();
    }

    //重置录音器和播放器监听，并创建所需的Handler
    public void prepareRecording() {
        // The old recorder is released so each call starts clean with a new output file.
        if (recorder != null) {
            recorder.release();
        }

        // Puts the shared listener back, because onPlayItem sets it to null for downloaded items.
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.setPlayerListener(playerListener);
        }

        if (uiHandler == null) {
            uiHandler = new Handler();
        }

        if (workHandler == null) {
            workHandler = new Handler();
        }

        // Each call picks a new recording name, so cached processed files for earlier names no
        // longer match in applyEffect.
        recordFileName = AudioFileManager.getRecodeFile();
        recorder = new Recorder();
        recorder.setOutputPath(AudioFileManager.getRecodeFilePath(recordFileName));
    }

    /**
     * 按变速变调参数处理录音文件后播放
     */
    private void applyEffect(int speed, int pitch, @Nullable EffectItem effectItem) {
        // 50/50 is the neutral setting: the raw recording path with extension is played as is.
        if (pitch == 50 && speed == 50) {
            currentFilePath = AudioFileManager.getRecodeFilePathWithExtension(recordFileName);
            playAudioFile(currentFilePath);
            return;
        }

        // A processed file is cached on the effect item, so picking the same effect again for the
        // same recording replays that file without processing it again.
        if (effectItem != null && effectItem.getProcessedFilePath() != null
                && recordFileName.equals(processedRecords.get(effectItem))) {
            currentFilePath = effectItem.getProcessedFilePath();
            playAudioFile(currentFilePath);
            return;
        }

        // Captured so the cache records the recording that was actually processed, even if a new
        // recording changes recordFileName before processing ends.
        final String sourceFileName = recordFileName;
        AudioProcesser audioProcesser = new AudioProcesser(recordFileName, effectItem.getName());
        audioProcesser.setCompletedListener(new AudioProcesser.OnProcessCompletedListener() {
            @Override
            public void onComleted(String filename) {
                // The result is cached and played only when an effect item was given.
                if (effectItem != null) {
                    effectItem.setProcessedFilePath(filename);
                    processedRecords.put(effectItem, sourceFileName);
                    currentFilePath = filename;
                    playAudioFile(currentFilePath);
                }
            }
        });
        // processVoice takes pitch before speed, the reverse of this method's parameter order.
        audioProcesser.processVoice(pitch, speed);
    }

    /**
     * 播放背景音效
     */
    private void applyBackgroundItem(EffectItem backgroundItem) {
        // Any running background stream is stopped first, whichever branch follows.
        stopSound();

        // The background named "原声" just clears the selection and loads no sound.
        if (backgroundItem.getName().equals("原声")) {
            selectedBackground = null;
        } else {
            // Other backgrounds are read from the cache file for the item's path; loading it makes
            // the load-complete listener start it.
            String path = backgroundItem.getFilePath();
            String backgroundFilePath = CacheUtils.
                    getCacheFile(context, path).getAbsolutePath();
            loadSound(backgroundFilePath);
        }
    }

    /**
     * 将说话转换成语音包
     */
    private void convertSpeechToVoice(EffectItem item) {
        // Chains two asynchronous steps: speech to text from the recording, then text to voice
        // with the effect's voice id; the generated file is then played.
        String recodeFilePath = AudioFileManager.getRecodeFilePathWithExtension(recordFileName);
        //语音文件不存在
        if (!new File(recodeFilePath).exists()) {
            showToastMessage("您的录音文件已不存在，请重新录音");
            return;
        }

        SpeechTask.SpeechCallback callback = new SpeechTask.SpeechCallback() {
            @Override
            public void onSuccess(String s) {
                //识别出的文字为空时提示重新录音
                if (s.equals("")) {
                    showToastMessage("没内容哦,请重新录音试试");
                } else {
                    // Built from the current recording name, the effect's voice id as text, the
                    // recognised text, and false.
                    WordToVoiceTask wordToVoiceTask = new WordToVoiceTask(recordFileName,
                            Integer.toString(item.getVoiceId()), s, false);

                    TaskCallback<String> taskCallback = new TaskCallback<String>() {
                        @Override
                        public void onSuccess(String s) {
                            File sendFile = new File(s);
                            // The generated file is renamed by i.h, and that returned name is
                            // stored on the converted effect before it is played.
                            String newFile = i.h(sendFile);
                            item.setRecordFileName(newFile);
                            currentFilePath = AudioFileManager.getRecodeFilePathWithExtension(newFile);
                            playAudioFile(currentFilePath);
                        }

                        @Override
                        public void onFailed(Exception e) {
                            showToastMessage("语音生成失败，请稍后重试");
                        }
                    };

                    // The callback is set before the task is queued, so the result always has a
                    // receiver.
                    wordToVoiceTask.setCallback(taskCallback);
                    //开始执行获取语音包任务
                    TaskExecutor.getInstance().addTask(wordToVoiceTask);
                }
            }

            @Override
            public void onFailed(Exception e) {
                showToastMessage("识别失败，请稍后重试");
            }
        };

        // Started directly, unlike the synthesis task, which goes through TaskExecutor.
        SpeechTask speechTask = new SpeechTask(recodeFilePath, callback);
        //开始执行语音转文字任务
        speechTask.start();
    }

    /**
     * The first tick runs at once, so the panel shows 1 right away and 3 after two seconds; a
     * second start while a ticker exists only resets the count.
     */
    private void startTimer() {
        timerSeconds = 0;

        if (secondTicker == null) {
            secondTicker = new Runnable() {
                @Override
                public void run() {
                    timerSeconds += 1;
                    if (operationView != null) {
                        operationView.setTimer(timerSeconds);
                    }
                    uiHandler.postDelayed(this, 1000);
                }
            };
            uiHandler.postDelayed(secondTicker, 0);
        }
    }

    /**
     * Nulling the ticker lets the next startTimer create and post a new one.
     */
    private void stopTimer() {
        uiHandler.removeCallbacks(secondTicker);
        secondTicker = null;
    }

    /**
     * 终止正在播放的特效
     */
    public void stopSound() {
        // Nonzero streamId is the only sign that something is playing.
        if (streamId != 0) {
            soundPool.stop(streamId);
        }
    }

    /**
     * 加载特效音频文件
     *
     * @param path 音频文件的路径
     */
    public void loadSound(String path) {
        // The previous stream is stopped and its sample unloaded, so only one background is kept.
        if (streamId != 0) {
            soundPool.stop(streamId);
            streamId = 0;
        }
        if (soundId != 0) {
            soundPool.unload(soundId);
        }
        // Loading is asynchronous; playback starts in the load-complete listener set in
        // onFloatViewClicked.
        soundId = soundPool.load(path, 1);
    }

    /**
     * 释放资源
     */
    public void release() {
        // The stream is stopped before the pool is released, and streamId is reset so a later
        // stopSound does nothing.
        stopSound();
        if (soundPool != null) {
            soundPool.release();
            // soundPool is released and set to null, so onFloatViewClicked creates a new pool
            // on the next expand.
            streamId = 0;
            soundPool = null;
        }
    }

    /*--------------------implement listener--------------------*/

    @Override
    public void onFloatViewClicked() {
        // Requires a prior show; each click builds a new panel of 240 x 234 dp and prepares a new
        // recorder.
        if (context != null) {
            StatsReporter.onEvent("2009002", "显示展开的悬浮窗次数");
            operationView = new FloatOriginalOperationView(context);
            operationView.setListener(this);
            addWindowView(operationView, 240, 234);

            // create sound pool
            if (soundPool == null) {
                // One pool per open panel, up to 100 streams on the music stream; it survives
                // collapse and is freed only by release.
                soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 0);
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        // Plays at half volume, priority 1, rate 1.0, with loop 20, which
                        // SoundPool repeats 20 times after the first play; the id is kept for
                        // stopSound.
                        streamId = soundPool.play(soundId, 0.5f, 0.5f, 1, 20, 1.0f);
                    }
                });
            }

            // 重新准备录音器
            prepareRecording();
        }
    }

    /**
     * Adds a centred window of the given dp size. The toast gets no dim, and the panel gets RGBA
     * and keeps its params. Any other view closes itself on an outside touch and blocks further
     * adds until then.
     */
    private void addWindowView(final View addSubView,int width, int height) {
        // While another view blocks adding, every call returns early, including those for the
        // toast.
        if (!canAddView) {
            return;
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        // Sizes are given in dp and converted to pixels.
        params.width = DensityUtils.dp2px((float) width);
        params.height = DensityUtils.dp2px((float) height);
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.dimAmount = 0.5f;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.CENTER;

        // Identity checks decide which kind of window this is.
        if (addSubView == toastView) {
            params.dimAmount = 0f;
        } else if (addSubView == operationView) {
            params.format = PixelFormat.RGBA_8888;
            operationView.layoutParams = params;
        } else {
            addSubView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        // An outside touch removes the view and allows adding again.
                        case MotionEvent.ACTION_OUTSIDE:
                            removeView(addSubView);
                            canAddView = true;
                            break;
                        default:
                            break;
                    }
                    // Returning false leaves the event unconsumed.
                    return false;
                }
            });
            // Stays false until that view sees an outside touch or onShowFloat, onClose or
            // playWithCountdown sets it back.
            canAddView = false;
        }
        windowManager.addView(addSubView, params);

    }

    @Override
    public void onStopPlay() {
        // Stops the player and the pending countdown ticker, and resets progress.
        audioPlayer.stop();
        uiHandler.removeCallbacks(playbackTicker);
        progressSeconds = 0;
        // playEnabled stays false until onPlayItem or onPlayFile runs again, so a download or
        // countdown that finishes after a stop does not start playing.
        playEnabled = false;
    }

    @Override
    public void onBackToList() {
        // Setting stopped makes a ticker still queued reset the progress and end without playing;
        // the recorded and processed files are deleted.
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }
        stopped = true;
        operationView.stopAllEffects();
        AudioFileManager.clearProcessFile();
        AudioFileManager.clearRecodeFile();
    }

    /**
     * 关闭悬浮窗口
     */
    @Override
    public void onClose() {
        // Saves the disabled setting and unchecks item 0 in each settings list that currently
        // exists.
        AppConfig.setFloatWindowEnabled(false);
        // Change MineFragment Item
        if (MineFragment.itemAdapter != null) {
            ToggleItem item = (ToggleItem) MineFragment.itemAdapter.getItem(0);
            item.setChecked(false);
            MineFragment.itemAdapter.notifyDataSetChanged();
        }
        // Change FloatViewSettingActivity ToggleItem
        if (FloatViewSettingActivity.itemAdapter != null) {
            ToggleItem toggleItem = (ToggleItem) FloatViewSettingActivity.itemAdapter.getItem(0);
            toggleItem.setChecked(false);
            FloatViewSettingActivity.itemAdapter.notifyDataSetChanged();
        }

        // Order matters: the ticker goes first, then the panel, then dismiss, which frees the
        // player and sound pool; a recording in progress is stopped last.
        uiHandler.removeCallbacks(playbackTicker);
        progressSeconds = 0;
        removeView(operationView);
        dismiss();
        canAddView = true;
        if (recorder.getStatus() == Recorder.RecorderStatus.STATUS_START) {
            recorder.stop();
            stopTimer();
        }

        if (operationView != null) {
            operationView.stopAllEffects();
        }

        selectedBackground = null;
        selectedEffect = null;
        AudioFileManager.clearRecodeFile();
        AudioFileManager.clearProcessFile();
    }

    /**
     * 只关闭操作界面
     */
    @Override
    public void onShowFloat() {
        // remove event
        uiHandler.removeCallbacks(playbackTicker);
        progressSeconds = 0;

        audioPlayer.stop();
        removeView(operationView);
        canAddView = true;

        // Only the panel closes; the button stays, and the recording, effects and temporary files
        // are reset.
        floatView.showFloatView();

        if (recorder.getStatus() == Recorder.RecorderStatus.STATUS_START) {
            recorder.stop();
            stopTimer();
        }

        AudioFileManager.clearRecodeFile();
        AudioFileManager.clearProcessFile();

        selectedBackground = null;
        selectedEffect = null;
        operationView.stopAllEffects();
    }

    @Override
    public void onChangeEffect() {
        // The panel picks the next effect; the result is used only at the next onPlayRecord.
        selectedEffect = operationView.nextEffect();
        if (selectedEffect == null) {
            return;
        }
    }

    @Override
    public void onFavorite() {
        operationView.showFavoriteList();

    }

    @Override
    public void onMyVoice() {
        operationView.showMyVoiceList();
    }

    @Override
    public void onChangeBackgroundEffect() {
        // The chosen background starts only when playback begins, and only for files that pass the
        // "mp3" check in playbackTicker.
        selectedBackground = operationView.nextBackgroundEffect();
        if (selectedBackground == null) {
            return;
        }
    }

    @Override
    public void onStartRecord() {

        // A fresh recorder is made first, so recording starts only when it reports READY; then the
        // timer and the animation start.
        prepareRecording();

        if (recorder == null) {
            return;
        }
        if (recorder.getStatus() != Recorder.RecorderStatus.STATUS_READY) {
            return;
        }

        if (recorder != null) {
            recorder.start();
            startTimer();
            if (workHandler != null) {
                workHandler.post(animationRunnable);
            }
        }
    }

    @Override
    public void onStopRecord() {
        // Stops the recorder and the timer; the animation keeps its own schedule.
        recorder.stop();
        stopTimer();
    }

    @Override
    public void onPlayRecord() {
        // resume if previous instance is stopped
        stopped = false;
        // Three routes: speech conversion, a pitch/speed effect, or, with no effect, the neutral
        // 50/50 path.
        if (selectedEffect != null) {
            if (selectedEffect.isSpeechConversion()) {
                convertSpeechToVoice(selectedEffect);
            } else {
                applyEffect(selectedEffect.getTempo(),
                        selectedEffect.getPitch(),
                        selectedEffect);
            }
        } else {
            applyEffect(50, 50, null);
        }
    }

    /**
     * Plays after the configured send delay, shown in the toast. With a delay of 3 the toast shows
     * 3, then 2 and 1 a second apart, and after three seconds it is removed and the file plays if
     * playEnabled. Returns at once if the toast is already showing.
     */
    public void playWithCountdown(final String filePath) {
        if (toastView.isShown()) {
            return;
        }

        // Reset so the toast can be added even while another view blocks adding.
        canAddView = true;
        countdownSeconds = AppConfig.getSendDelay();
        if (toastView == null) {
            toastView = LayoutInflater.from(BaseApplication.getInstance().getBaseContext()).
                    inflate(R.layout.widget_toast_layout, null);
        }
        final TextView msgTextView = toastView.findViewById(R.id.tv_toast_text);
        if (countdownSeconds != 0) {
            msgTextView.setText(String.format(DensityUtils.getString(R.string.send_toast_delay), countdownSeconds));
            // A new handler for each countdown, on the calling thread's looper.
            final Handler countHandler = new Handler();
            final Runnable countRunner = new Runnable() {
                @Override
                public void run() {
                    countdownSeconds -= 1;
                    if (countdownSeconds <= 0) {
                        countHandler.removeCallbacks(this);
                        removeView(toastView);
                        canAddView = true;

                        // play voice
                        if (playEnabled) {
                            // Checked at zero, so a stop during the countdown skips playing.
                            audioPlayer.play(filePath);
                        }
                        countdownSeconds = 0;
                    } else {
                        TextView msg = toastView.findViewById(R.id.tv_toast_text);
                        msg.setText(String.format(DensityUtils.getString(R.string.send_toast_delay), countdownSeconds));
                        countHandler.postDelayed(this, 1000);
                    }
                }
            };
            addWindowView(toastView, 200, 50);
            countHandler.postDelayed(countRunner, 1000);
        } else {
            // no delay here
            audioPlayer.play(filePath);
        }
    }

    /**
     * 播放音乐文件(自录自播，本地播放)
     */
    @Override
    public void onPlayFile(final String filePath) {
        // Stops current playback and enables playing before the countdown begins.
        audioPlayer.stop();
        playEnabled = true;

        // 增加延时处理
        playWithCountdown(filePath);
    }

    /**
     * Shows the loading text only when the toast is free; hiding removes the toast whatever it
     * shows.
     */
    private void setLoadingVisible(boolean isShow) {
        if (isShow) {
            if (toastView != null && !toastView.isShown()) {
                TextView msgTextView = toastView.findViewById(R.id.tv_toast_text);
                msgTextView.setText("加载中...");
                addWindowView(toastView, 200, 50);
            }
        } else {
            removeView(toastView);
        }
    }

    /**
     * The message is shown only if the toast is free, but the toast is removed one second later in
     * either case.
     */
    private void showToastMessage(String message) {
        if (toastView != null && !toastView.isShown()) {
            TextView msgTextView = toastView.findViewById(R.id.tv_toast_text);
            msgTextView.setText(message);
            addWindowView(toastView, 200, 50);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                removeView(toastView);
            }
        }, 1000);
    }

    @Override
    public void onPlayItem(String url, int itemId) {
        // Enables playing first; a null url does nothing else.
        playEnabled = true;

        StatsReporter.onEvent("2009008", "悬浮窗我的收藏播放语音");

        if (url != null) {
            if (audioPlayer == null) {
                audioPlayer = new AudioPlayer();
            }

            // The local path depends only on itemId, so an item already downloaded plays at once
            // through the countdown.
            final String path = AudioFileManager.getDownloadFilePath(itemId);
            // The shared listener is detached for these plays; prepareRecording attaches it again.
            audioPlayer.setPlayerListener(null);
            if (CacheUtils.isFileExists(path)) {
                Log.i("TAG", "current voice package is exist");
                playWithCountdown(path);
            } else {
                setLoadingVisible(true);

                DownloadTask downloadTask = new DownloadTask(url, path);
                TaskCallback<String> taskCallback = new TaskCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        setLoadingVisible(false);

                        if (audioPlayer.getMediaPlayerId() <= 0) {
                            audioPlayer.stop();
                        }
                        // Checked after the download, so a stop in the meantime cancels playing.
                        if (playEnabled) {
                            playWithCountdown(s);
                        }
                    }

                    @Override
                    public void onFailed(Exception e) {
                        setLoadingVisible(false);
                        showToastMessage("下载失败，请稍后重试");
                    }
                };
                downloadTask.setCallback(taskCallback);
                // Runs on the executor directly, unlike synthesis, which uses addTask.
                TaskExecutor.getExecutor().execute(downloadTask);
            }
        }
    }

    /**
     * 播放录音文件
     */
    private void playAudioFile(String path) {
        // Does nothing while the player is busy; otherwise it starts the countdown ticker from
        // zero, and the ticker plays the file.
        if (!audioPlayer.isPlaying()) {
            currentFilePath = path;
            if (uiHandler != null) {
                totalSeconds = AppConfig.getSendDelay();
                uiHandler.removeCallbacks(playbackTicker);
                progressSeconds = 0;
                uiHandler.post(playbackTicker);
            }
        }
    }

    /**
     * Runs once a second. With totalSeconds 3, it shows 3, 2 and 1, and on the fourth run progress
     * 3 reaches 3 and the file plays. With a delay of 0, the first run plays.
     */
    private Runnable playbackTicker = new Runnable() {
        @Override
        public void run() {
            if (uiHandler != null) {
                // play finished
                if (progressSeconds >= totalSeconds && !stopped) {
                    // remove all the messages
                    uiHandler.removeCallbacksAndMessages(null);
                    operationView.updatePlayProgress(0, true);
                    progressSeconds = 0;

                    // 背景音为mp3文件时先播放背景音
                    if (selectedBackground != null) {
                        String filePath = selectedBackground.getFilePath();
                        // The background starts before the voice, and only when i.d of its path
                        // returns "mp3".
                        if (i.d(filePath).equals("mp3")) {
                            applyBackgroundItem(selectedBackground);
                        }
                    }
                    // Starts the voice after any background, and clears pendingPlay.
                    audioPlayer.play(currentFilePath);
                    pendingPlay = false;
                } else if (stopped) { // stopped
                    progressSeconds = 0;
                    stopped = false;
                    operationView.updatePlayProgress(0, true);
                    return;
                } else {
                    // update progress
                    operationView.updatePlayProgress(totalSeconds - progressSeconds, false);
                    // Progress rises after the display update, so the panel shows the seconds
                    // still left.
                    progressSeconds += 1;
                    uiHandler.postDelayed(playbackTicker, 1000);
                }
            }
        }
    };

    /**
     * Shared listener that prepareRecording attaches to the player.
     */
    private AudioPlayer.OnAudioPlayerListener playerListener = new AudioPlayer.OnAudioPlayerListener() {
        @Override
        public void onStart() {
            // Created once and reposted every second after that.
            if (progressRunnable == null) {
                progressRunnable = new Runnable() {
                    @Override
                    public void run() {
                        uiHandler.postDelayed(this, 1000);
                    }
                };
                uiHandler.postDelayed(progressRunnable, 0);
            }
        }

        @Override
        public void onCompleted(boolean isCompleted) {
            // On completion the background sound stops and the panel returns to its
            // record-playback state.
            stopSound();

            if (operationView != null) {
                operationView.showPlayRecordPanel();
            }
        }
    };

    /**
     * Removes only a view that is shown and attached to a window, so repeated or early calls are
     * ignored.
     */
    private void removeView(View view) {
        if (windowManager == null) {
            return;
        }

        if (view != null && view.isShown() && view.getWindowToken() != null) {
            windowManager.removeViewImmediate(view);
        }
    }
}
