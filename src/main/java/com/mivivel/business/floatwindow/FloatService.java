/*
 * Runs a system overlay floating window where the user records their voice, picks a pitch/tempo or
 * server-synthesized voice effect, can add a looping background sound, and plays the result after
 * a configurable delay. One process-wide instance owns the window manager, the collapsed
 * FloatView, the expanded operation panel, the toast view, the player, the recorder and two
 * main-thread handlers, and receives the listener callbacks of those views. attachFloatWindow has
 * to run before any callback, because it creates the manager, player, recorder, handlers and toast
 * view that the callbacks use. Recordings reach the speaker through startPlayback, which runs a
 * one-second countdown before applyEffect or the player starts. Favorite clips go through
 * playWithToast, which counts down in a toast instead. The isDismissed and canDisplay flags decide
 * whether the main window may be attached or removed and whether another overlay may be added.
 */
package com.mivivel.business.floatwindow;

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

import com.mivivel.base.BaseApplication;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.audio.AudioPlayer;
import com.mivivel.business.audio.AudioProcesser;
import com.mivivel.business.floatwindow.FloatViewSetting.FloatViewSettingActivity;
import com.mivivel.business.floatwindow.RealTimeFloat.RealTimeFloatView;
import com.mivivel.business.mine.MineFragment;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.common.task.TaskStatus;
import com.mivivel.voice.R;

import app.dub.selfmade.SelfMadePackageManager;
import com.mivivel.business.effects.BaseVoiceEffectItem;
import com.mivivel.business.speech.SpeechTask;
import com.mivivel.business.synthesize.SynthesizeTask;
import app.ixrilio.VoiceDownloadTask;
import app.common.UiUtils;
import app.core.media.record.AudioRecorder;
import app.service.CacheUtil;
import app.service.EventReporter;
import app.service.FileUtils;
import app.service.ToastHelper;
import com.mivivel.common.task.TaskExecutor;

import java.io.File;

/**
 * Implements both listener interfaces, so the single instance answers the collapsed window and the
 * expanded panel alike.
 */
public class FloatService implements
        FloatView.FloatWindowListener,
        FloatOriginalOperationView.OperationListener {

    /**
     * 实例对象
     */
    public static FloatService sInstance = null;
    /**
     * 上下文
     */
    public Context context;
    /**
     * 窗口参数
     */
    public WindowManager.LayoutParams layoutParams = null;
    /**
     * 窗口管理类
     */
    public WindowManager windowManager;
    /**
     * 主对话框
     */
    public FloatView floatView = null;
    /**
     * 收藏对话框
     */
    public FloatOriginalOperationView operationView = null;
    /**
     * 实时变声悬浮窗
     */
    public RealTimeFloatView realTimeView = null;
    /**
     * Starts true so the first attachFloatWindow goes ahead; dismissWindow sets it back to true.
     */
    public boolean isDismissed = true;  // 标记该window是否在attach到windowManger中后又被reomve.
    /**
     * addWindowView clears it only for overlays other than the toast and the operation panel, and
     * such an overlay sets it back when it is touched outside; onShow, onClose and playWithToast
     * also reset it.
     */
    public boolean canDisplay = true;  // 标记是否能够添加新的view。
    /**
     * 标记收藏列表下载完成后是否播放
     */
    public boolean shouldPlay = true;
    /**
     * 标记是否为实时变声模式
     */
    public boolean isRealtimeMode = false;
    /**
     * 录制文件文件名
     */
    public String recodeFile;
    /**
     * 播放和播放操作
     */
    public AudioPlayer audioPlayer;
    /**
     * Replaced by initRecorder on every call, which first releases the previous recorder.
     */
    public AudioRecorder recorder;
    /**
     * 录音动画计数
     */
    public int recordingCountdown = 0;
    /**
     * 录音subtitle刷新
     */
    public Runnable recordingRunnable = new Runnable() {
        // Reposts itself every 500 ms while recordHandler exists; the key index cycles from 1 to
        // 7, so a count of 9 gives 9 % 7 + 1 = 3.
        @Override
        public void run() {
            if (recordHandler != null) {
                recordingCountdown++;
                String stringKey = String.format("recoding_%d", (recordingCountdown % 7) + 1);
                if (recordHandler != null) {
                    recordHandler.postDelayed(recordingRunnable, 500);
                }
            }
        }
    };
    /**
     * 播放语音的Toast视图
     */
    public View toastView;
    /**
     * Seconds left in the playWithToast delay; its runnable lowers it by one each second and
     * leaves it at 0.
     */
    public int toastCountdown = 0;
    /**
     * 延迟播放倒计时相关
     */
    public int elapsed = 0;
    public int duration;
    /**
     * selectedEffect为当前选择的变声效果
     * pendingEffect为播放前要叠加的背景音效
     */
    public BaseVoiceEffectItem selectedEffect;
    public BaseVoiceEffectItem pendingEffect;
    /**
     * 播放器相关
     */
    public SoundPool soundPool;
    /**
     * Zero means no loaded sample or active stream, and loadSound, stopSound and releaseSound test
     * for that; soundId comes from load and streamId from play.
     */
    public int soundId;
    public int streamId;
    /**
     * 待播放的录音路径
     */
    public String playPath;
    /**
     * 播放时的定时刷新
     */
    public Runnable progressRunnable;
    /**
     * 简单录音时间
     */
    public int timerSeconds;
    /**
     * handler runs the countdown, progress and timer runnables, and recordHandler runs the
     * recording animation; initRecorder creates both on the calling thread's looper.
     */
    public Handler recordHandler;
    public Handler handler;
    public Runnable timerRunnable;
    /**
     * 声音id
     */
    public int voiceId;
    /**
     * Ticks once a second. With duration 3 it shows 3, 2 and 1 on the panel and starts playback on
     * the fourth run, three seconds later; with duration 0 it plays on the first run.
     */
    public Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (handler != null) {
                if (elapsed >= duration && !stopRequested) {
                    //倒计时完毕
                    handler.removeCallbacksAndMessages(null);
                    operationView.updatePlayState(0, true);
                    elapsed = 0;
                    if (pendingEffect != null) {
                        pendingEffect.getDefaultEffectsFile();
                        applyEffect(pendingEffect);
                    } else {
                        //开始播放
                        audioPlayer.play(playPath);
                    }
                    pendingStart = false;
                } else {
                    // A stop set by onBack is seen only here; the counter is reset, and returning
                    // without reposting ends the countdown.
                    if (stopRequested) {
                        elapsed = 0;  // 重置
                        stopRequested = false;
                        operationView.updatePlayState(0, true);
                        return;
                    }
                    operationView.updatePlayState(duration - elapsed, false);
                    elapsed += 1;
                    handler.postDelayed(countdownRunnable, 1000);
                }
            }
        }
    };
    public boolean pendingStart;
    public boolean stopRequested = false;
    /**
     * Shared listener for recording playback; onPlayDetail swaps in its own listener, and
     * initRecorder puts this one back.
     */
    public AudioPlayer.OnAudioPlayerListener playerListener = new AudioPlayer.OnAudioPlayerListener() {
        @Override
        public void onStart() {
            // The runnable only reposts itself every second; the null check keeps later starts
            // from queuing a second copy.
            if (progressRunnable == null) {
                progressRunnable = new Runnable() {
                    @Override
                    public void run() {
                        handler.postDelayed(this, 1000);
                    }
                };
                handler.postDelayed(progressRunnable, 0);
            }
        }

        @Override
        public void onCompleted(boolean state) {
            // Ending the recording also ends the looping background sound that applyEffect
            // started.
            stopSound();
            if (operationView != null) {
                operationView.hideStopPlay();
            }
        }
    };

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static FloatService getInstance() {
        if (sInstance == null) {
            synchronized (FloatService.class) {
                if (sInstance == null) {
                    sInstance = new FloatService();
                }
            }
        }
        return sInstance;
    }

    /**
     * Collapses the expanded panel back to the small window: cancels the countdown and playback,
     * stops a running recording, deletes the temporary recording and processed files, and drops
     * both chosen effects; refreshRealtimeMode also calls it when entering real-time mode.
     */
    @Override
    public void onShow() {
        handler.removeCallbacks(countdownRunnable);
        elapsed = 0;
        audioPlayer.stop();
        removeView(operationView);
        // Any overlay that was blocking new views is gone with the panel, so new overlays are
        // allowed again.
        canDisplay = true;
        floatView.hide();
        if (recorder.getStatus() == AudioRecorder.RecordStatus.STATUS_START) {
            recorder.stopRecording();
            stopTimer();
        }
        AudioFileManager.clearRecodeFile();
        AudioFileManager.clearProcessFile();
        pendingEffect = null;
        selectedEffect = null;
        operationView.stopAllEffects();
    }

    @Override
    public void onClose() {
        CacheUtil.setFloatWindowStatus(false);
        // The float-window row of both lists (item 0, or 1 below Mine's free-VIP row of type 11)
        // mirrors the switch, so it is unchecked here once the window is closed.
        if (MineFragment.adapter != null) {
            MineFragment.adapter.getItem(MineFragment.adapter.getItem(0).getType() == 11 ? 1 : 0).setSwitchOn(false);
            MineFragment.adapter.notifyDataSetChanged();
        }
        if (FloatViewSettingActivity.adapter != null) {
            FloatViewSettingActivity.adapter.getItem(0).setSwitchOn(false);
            FloatViewSettingActivity.adapter.notifyDataSetChanged();
        }
        // The countdown is cancelled before the views go away, because countdownRunnable calls
        // into operationView.
        handler.removeCallbacks(countdownRunnable);
        elapsed = 0;
        removeView(operationView);
        dismissWindow();
        canDisplay = true;
        if (recorder.getStatus() == AudioRecorder.RecordStatus.STATUS_START) {
            recorder.stopRecording();
            stopTimer();
        }
        if (operationView != null) {
            operationView.stopAllEffects();
        }
        pendingEffect = null;
        selectedEffect = null;
        AudioFileManager.clearRecodeFile();
        AudioFileManager.clearProcessFile();
    }

    @Override
    public void onBack() {
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }
        stopRequested = true;
        operationView.stopAllEffects();
        AudioFileManager.clearProcessFile();
        AudioFileManager.clearRecodeFile();
    }

    @Override
    public void onPlayVoice(String path) {
        audioPlayer.stop();
        playWithToast(path);
    }

    /**
     * 需要停止计时操作
     */
    @Override
    public void onStopRecord() {
        recorder.stopRecording();
        stopTimer();
    }

    @Override
    public void onStopPlay() {
        audioPlayer.stop();
        shouldPlay = false;
    }

    @Override
    public void onPlayRecord() {
        stopRequested = false;
        //处理并播放录音
        if (selectedEffect != null) {
            if (selectedEffect.isProfessional()) {
                processRecording(selectedEffect);
            } else {
                processAndPlay(selectedEffect.getEffectsPitch(), selectedEffect.getEffectsTempo(), selectedEffect);
            }
        } else {
            processAndPlay(50, 50, null);
        }
    }

    @Override
    public void onChangeBackground() {
        // Takes the next background sound in the panel's cycle; applyEffect plays it when the
        // countdown ends.
        pendingEffect = operationView.nextBackgroundEffect();
        if (pendingEffect == null) {
            pendingEffect = null;
        }
    }

    @Override
    public void onChangeEffect() {
        // Takes the next voice effect in the panel's cycle; onPlayRecord reads it.
        selectedEffect = operationView.nextEffect();
        if (selectedEffect == null) {
            selectedEffect = null;
        }
    }

    @Override
    public void onStartRecord() {
        initRecorder();
        operationView.stopAllEffects();
        if (recorder == null || recorder.getStatus() != AudioRecorder.RecordStatus.STATUS_READY) {
            return;
        }

        if (recorder != null) {
            recorder.startRecording();
            startTimer();
            if (recordHandler != null) {
                recordHandler.post(recordingRunnable);
            }
        }
    }

    @Override
    public void onRealTime() {
        isRealtimeMode = !isRealtimeMode;
        refreshRealtimeMode();
    }

    @Override
    public void onFloatViewClicked() {
        if (context == null) {
            return;
        }
        EventReporter.reportEventWithUmeng("2009002", "显示展开的悬浮窗次数");
        operationView = new FloatOriginalOperationView(context);
        operationView.setListener(this);
        addWindowView(operationView, 240, 234);
        if (soundPool == null) {
            // Allows up to 100 streams at once on the music stream.
            soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 0);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    streamId = soundPool.play(soundId, 0.5f, 0.5f, 1, 20, 1);
                }
            });
        }
        initRecorder();
    }

    @Override
    public void onShowFavorite() {
        operationView.showFavoritePanel();
    }

    @Override
    public void onShowMyVoice() {
        operationView.showMyVoicePanel();
    }

    @Override
    public void onPlayOrder(String path) {
        audioPlayer.stop();
        playWithToast(path);
    }

    @Override
    public void onPlayDetail(String url, int categoryId) {
        shouldPlay = true;
        EventReporter.reportEventWithUmeng("2009008", "悬浮窗我的收藏播放语音");
        if (null == url) {
            return;
        }
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
        }
        this.voiceId = categoryId;
        String localPath = AudioFileManager.getDownloadFilePath(categoryId);
        // Replacing the shared listener turns off its progress and background-sound handling until
        // initRecorder restores it; this one reports a completed play when a category id is set
        // and hides the loading toast once playback starts.
        audioPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
            @Override
            public void onCompleted(boolean completed) {
                // 检测是否需要上报
                if (completed && voiceId != 0) {
                    SelfMadePackageManager selfMadePackageManager = new SelfMadePackageManager(context);
                    selfMadePackageManager.reportVoiceTrack(2, voiceId, () -> {});
                }
            }

            @Override
            public void onStart() {
                updateLoadingVisible(false);
            }
        });
        if (FileUtils.fileExists(localPath)) { // 已经存在
            Log.i("TAG", "current voice package is exist");
            playWithToast(localPath);
        } else {
            updateLoadingVisible(true);
            TaskStatus voiceDownloadTask = new VoiceDownloadTask(url, localPath);
            voiceDownloadTask.setCallback(new TaskCallback<String>() {
                @Override
                public void onSuccess(String path) {
                    updateLoadingVisible(false);
                    // 语音包下载成功后的处理
                    if (audioPlayer.getMediaPlayerId() <= 0) {
                        audioPlayer.stop();
                    }
                    // Lets onStopPlay cancel the automatic play of a download still in progress.
                    if (shouldPlay) {
                        playWithToast(path);
                    }
                }

                @Override
                public void onFailed(Exception e) {
                    updateLoadingVisible(false);
                    showToast(UiUtils.getStringById(com.mivivel.voice.R.string.toast_download_error));
                }
            });
            TaskExecutor.getInstance().execute(voiceDownloadTask);
        }
    }

    public final void setupRealTimeView() {
        // 开启实时变声View
        realTimeView.show();
        // 实时变声View监听器
        realTimeView.setOperationListener(new RealTimeFloatView.OperationListener() {
            @Override
            public void onPlay(String url, int voiceId) {
                isRealtimeMode = false;
                refreshRealtimeMode();              // 关闭实时变声
                onPlayDetail(url, voiceId);       // 播放语音包
            }

            @Override
            public void onClose() {
                isRealtimeMode = false;
            }
        });
    }

    /**
     * 实时变声模式
     */
    public final void refreshRealtimeMode() {
        // Entering real-time mode also collapses the panel through onShow, which stops any
        // recording or playback.
        if (isRealtimeMode) {
            setupRealTimeView();
            onShow();
        } else {
            if (realTimeView != null) {
                realTimeView.removeFromWindow();
            }
        }
    }


    public void attachFloatWindow(Context ctx) {
        // A second attach before dismissWindow is ignored, so the view is never added twice.
        if (!isDismissed) {
            Log.e("FloatWindowManager", "view is already added here");
            return;
        }

        context = ctx;
        isDismissed = false;
        // 新建WindowManager
        if (null == windowManager) {
            // The manager comes from the application context, not from ctx directly.
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        // 获取屏幕尺寸
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;
        // Places the button 60 dp from the right edge and 100 dp from the bottom; if 60 dp is 180
        // px on a 1080 px wide screen, x is 900.
        int floatX = screenWidth - UiUtils.dpToPx(60);
        int floatY = screenHeight - UiUtils.dpToPx(100);
        // 设置LayoutParams(全局变量）相关参数
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.packageName = context.getPackageName();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // From API 26 overlays must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_SYSTEM_ALERT.
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.format = PixelFormat.RGBA_8888;
        // With LEFT|TOP, x and y are offsets from the top-left corner of the screen.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = floatX;
        layoutParams.y = floatY;
        // 新建浮动窗
        floatView = new FloatView(context);
        floatView.setParams(layoutParams);
        floatView.setIsShowing(true);
        // 设置浮动窗的监听
        floatView.setFloatWindowListener(this);
        // 将浮动窗添加到WindowManager中
        windowManager.addView(floatView, layoutParams);

        toastView = ToastHelper.createToastView(UiUtils.getStringById(R.string.app_name));
        // The player gets the shared listener here; initRecorder below creates both handlers and
        // the first recorder.
        audioPlayer = new AudioPlayer();
        audioPlayer.setPlayerListener(playerListener);
        initRecorder();
        realTimeView = new RealTimeFloatView(context);
    }

    public void playWithToast(String path) {
        // While a toast is on screen the request is dropped, so only one delayed play runs at a
        // time.
        if (toastView.isShown()) {
            return;
        }
        canDisplay = true;
        toastCountdown = CacheUtil.getPlayDelayDuration();
        if (toastView == null) {
            toastView = LayoutInflater.from(BaseApplication.getInstance().getBaseContext()).inflate(com.mivivel.voice.R.layout.widget_toast_layout, null);
        }
        TextView toast = toastView.findViewById(com.mivivel.voice.R.id.tv_toast_text);
        // With a delay of 3 the toast shows 3, then 2 and 1 a second apart; the third tick removes
        // it and starts the player; a delay of 0 plays at once.
        if (toastCountdown != 0) {
            toast.setText(String.format(UiUtils.getStringById(com.mivivel.voice.R.string.send_toast_delay), toastCountdown));
            Handler toastHandler = new Handler();
            Runnable toastRunnable = new Runnable() {
                @Override
                public void run() {
                    toastCountdown--;
                    if (toastCountdown > 0) {
                        TextView current = toastView.findViewById(com.mivivel.voice.R.id.tv_toast_text);
                        current.setText(String.format(UiUtils.getStringById(com.mivivel.voice.R.string.send_toast_delay), toastCountdown));
                        toastHandler.postDelayed(this, 1000);
                    } else {
                        toastHandler.removeCallbacks(this);
                        removeView(toastView);
                        canDisplay = true;
                        audioPlayer.play(path);
                        toastCountdown = 0;
                    }
                }
            };
            // The toast is added before the first tick so the starting number shows at once.
            addWindowView(toastView, 200, 50);
            toastHandler.postDelayed(toastRunnable, 1000);
        } else {
            audioPlayer.play(path);
        }
    }

    /**
     * 移除悬浮窗
     */
    public void dismissWindow() {
        // Does nothing unless attachFloatWindow added the window and nothing has removed it since.
        if (isDismissed) {
            Log.e("FloatWindowManager", "window can not be dismiss cause it has not been added");
            return;
        }
        isDismissed = true;
        floatView.setIsShowing(false);
        if (windowManager != null && floatView != null) {
            removeView(floatView);
        }
        if (operationView != null) {
            removeView(operationView);
        }
        // Frees the player and the SoundPool, and leaves real-time mode so its view is removed
        // too.
        audioPlayer.release();
        releaseSound();
        if (isRealtimeMode) {
            isRealtimeMode = false;
            refreshRealtimeMode();
        }
    }

    /**
     * 忽略view的touch事件，然后点击外面消失
     */
    public final void addWindowView(View view, int wDp, int hDp) {
        // Every overlay is centered and sized in dp. The toast gets no dimming; the operation
        // panel gets an opaque format and keeps its params; any other view blocks further overlays
        // until an ACTION_OUTSIDE touch removes it.
        if (!canDisplay) {
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = UiUtils.dpToPx(wDp);
        params.height = UiUtils.dpToPx(hDp);
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.dimAmount = 0.5f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.CENTER;
        if (view == toastView) {
            params.dimAmount = 0;
        } else if (view == operationView) {
            params.format = PixelFormat.RGBA_8888;
            operationView.layoutParams = params;
        } else {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        removeView(view);
                        canDisplay = true;
                    }
                    return false;
                }
            });
            canDisplay = false;
        }
        windowManager.addView(view, params);
    }

    /**
     * 从windowManager中移除view
     */
    public final void removeView(View view) {
        // Views that are not currently attached are skipped, and the removal is synchronous, so
        // the same view can be added again right after.
        if (windowManager == null) {
            return;
        }
        if (view == null || !view.isShown() || view.getWindowToken() == null) {
            return;
        }
        windowManager.removeViewImmediate(view);
    }

    /**
     * 更新加载状态的显示/隐藏
     */
    public final void updateLoadingVisible(boolean isVisible) {
        // Reuses the toast view with the loading text; hiding removes the toast whatever it is
        // showing.
        if (isVisible) {
            if (toastView != null && !toastView.isShown()) {
                TextView toast = toastView.findViewById(com.mivivel.voice.R.id.tv_toast_text);
                toast.setText(com.mivivel.voice.R.string.dialog_loading_text);
                addWindowView(toastView, 200, 50);
            }
        } else {
            removeView(toastView);
        }
    }

    public final void showToast(String toastText) {
        // Shows the text for about a second; the removal is scheduled even when a toast was
        // already shown, so that toast is hidden after the same second.
        if (toastView != null && !toastView.isShown()) {
            TextView toast = toastView.findViewById(com.mivivel.voice.R.id.tv_toast_text);
            toast.setText(toastText);
            addWindowView(toastView, 200, 50);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                removeView(toastView);
            }
        }, 1000);
    }

    public final void processAndPlay(int pitch, int speed, @Nullable final BaseVoiceEffectItem effect) {
        //原音不加处理
        if (speed == 50 && pitch == 50) {
            playPath = AudioFileManager.getRecodeFilePathWithExtension(recodeFile);
            startPlayback(playPath);
            return;
        }

        //变声
        if (effect != null && effect.getEffectsAudioFile() != null) {
            playPath = effect.getEffectsAudioFile();
            startPlayback(playPath);
            return;
        }

        // The processor takes the recording name and the effect title, and processVoice reports
        // the output path to the listener.
        AudioProcesser audioProcesser = new AudioProcesser(recodeFile, effect.getTitle());
        audioProcesser.setCompletedListener(new AudioProcesser.OnProcessCompletedListener() {
            @Override
            public void onComleted(String path) {
                if (effect != null) {
                    effect.setEffectsAudioFile(path);
                    playPath = path;
                    startPlayback(playPath);
                }
            }
        });
        audioProcesser.processVoice(pitch, speed);
    }

    public final void startPlayback(String path) {
        // A call made while the player is playing is ignored; otherwise the countdown restarts
        // from zero with the current delay setting.
        if (audioPlayer.isPlaying()) {
            return;
        }
        playPath = path;
        if (handler != null) {
            duration = CacheUtil.getPlayDelayDuration();
            handler.removeCallbacks(countdownRunnable);
            elapsed = 0;
            handler.post(countdownRunnable);
        }
    }

    public final void processRecording(final BaseVoiceEffectItem effect) {
        // The recording is turned into text, the text is synthesized with the effect's
        // professional id, and the result is saved as a new recording name on the effect before it
        // is played.
        String inputPath = AudioFileManager.getRecodeFilePathWithExtension(recodeFile);
        File file = new File(inputPath);
        if (!file.exists()) {
            showToast(UiUtils.getStringById(com.mivivel.voice.R.string.voice_effects_toast_file_none));
            return;
        }
        final SpeechTask.OnSpeechListener callback = new SpeechTask.OnSpeechListener() {
            @Override
            public void onSpeechSuccess(String text) {
                // Recognition that returns no text shows a no-content toast and sends nothing to
                // synthesis.
                if (text.equals("")) {
                    showToast(UiUtils.getStringById(com.mivivel.voice.R.string.voice_not_have_content));
                } else {
                    TaskStatus uploadTask = new SynthesizeTask(recodeFile, Integer.toString(effect.getProfessionalId()), text, false);
                    uploadTask.setCallback(new TaskCallback<String>() {
                        @Override
                        public void onSuccess(String processedPath) {
                            String recodeFileName = FileUtils.getFileNameWithoutExtension(processedPath);
                            effect.setRecodeName(recodeFileName);
                            playPath = AudioFileManager.getRecodeFilePathWithExtension(recodeFileName);
                            startPlayback(playPath);
                        }

                        @Override
                        public void onFailed(Exception e) {
                            showToast(e.getMessage());
                        }
                    });
                    TaskExecutor.getInstance().execute(uploadTask);
                }
            }

            @Override
            public void onSpeechFailed(Exception e) {
                showToast(e.getMessage());
            }
        };
        SpeechTask fileRecognizer = new SpeechTask(inputPath, callback);
        fileRecognizer.startSpeech();
    }

    /**
     * 开始加载一个音效文件。
     */
    public void loadSound(String path) {
        // Stops the current stream and unloads the old sample; the new sample starts playing from
        // the SoundPool load listener once loading is done.
        if (streamId != 0) {
            soundPool.stop(streamId);
            streamId = 0;
        }
        if (soundId != 0) {
            soundPool.unload(soundId);
        }
        soundId = soundPool.load(path, 1);
    }

    /**
     * 释放soundPool
     */
    public void releaseSound() {
        // Sets the pool to null and streamId to 0 so onFloatViewClicked builds a new pool next
        // time.
        stopSound();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
            streamId = 0;
        }
    }

    public void stopSound() {
        if (streamId != 0) {
            soundPool.stop(streamId);
        }
    }

    /**
     * Releases the old recorder, gives the player back the shared listener, creates missing
     * handlers, and prepares a recorder on a newly named recording file.
     */
    public void initRecorder() {
        if (recorder != null) {
            recorder.release();
        }
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.setPlayerListener(playerListener);
        }
        if (handler == null) {
            handler = new Handler();
        }
        if (recordHandler == null) {
            recordHandler = new Handler();
        }
        recodeFile = AudioFileManager.getRecodeFile();
        recorder = new AudioRecorder();
        recorder.prepare(AudioFileManager.getRecodeFilePath(recodeFile));
    }

    /**
     * 简单录音计时
     */
    public final void startTimer() {
        // A timer already running is left as it is; stopTimer clears the runnable so the next
        // recording creates a new one.
        timerSeconds = 0;
        if (timerRunnable == null) {
            timerRunnable = new Runnable() {
                @Override
                public void run() {
                    timerSeconds++;
                    if (operationView != null) {
                        operationView.setTimer(timerSeconds);
                    }
                    handler.postDelayed(this, 1000);
                }
            };
            handler.postDelayed(timerRunnable, 0);
        }
    }

    /**
     * stop录音的计时
     */
    public final void stopTimer() {
        handler.removeCallbacks(timerRunnable);
        timerRunnable = null;
    }

    public final void applyEffect(BaseVoiceEffectItem effect) {
        //停止播放
        stopSound();
        if (effect.getTitle().equals(UiUtils.getStringById(com.mivivel.voice.R.string.voice_effect_title_original))) {
            pendingEffect = null;
        } else {
            String effectPath = FileUtils.copyAssetToCache(context, effect.getDefaultEffectsFile()).getAbsolutePath();
            loadSound(effectPath);
        }
        //播放录音
        audioPlayer.play(playPath);
    }
}
