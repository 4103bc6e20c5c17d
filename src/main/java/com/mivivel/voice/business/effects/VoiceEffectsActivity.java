/*
 * Runs a voice-changer screen where the user records a clip, picks a male, female or background
 * effect, previews the processed audio, and saves or shares it. VoiceRecorder's finish callback
 * stores the clip name in recordName and processedFilePath. applyEffect then passes that clip to
 * EffectManager, and on completion playRecordFile plays the result while a SoundPool loops the
 * chosen background. The record button works as a three-state cycle keyed on its label text.
 * Locked and VIP effects are gated through AdController, ad activities started for request codes
 * 111 and 112, and the effectSelectable and adShown flags.
 */
package com.mivivel.voice.business.effects;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.d.a.a.a0;
import c.d.a.a.i;
import app.voice.common.business.ad.AdController;
import app.voice.common.business.effect.DefaultSoundEffect;
import app.voice.common.business.effect.EffectAdapter;
import app.voice.common.business.effect.EffectItem;
import app.voice.common.business.effect.EffectManager;
import app.voice.common.business.effect.ProfessionalSoundEffect;
import app.voice.common.callback.MessageHandler;
import app.voice.common.callback.RequestCallback;
import app.voice.common.dialog.NeedVipDialog;
import app.voice.common.dialog.SaveEffectDialog;
import app.voice.common.dialog.SendDialog;
import app.voice.common.dialog.UnlockDialog;
import app.voice.common.dialog.UsingTutorialDialog;
import app.voice.common.media.recorder.VoiceRecorder;
import app.voice.common.resource.DensityUtils;
import app.voice.common.task.TaskExecutor;
import app.voice.common.util.CacheUtils;
import app.voice.common.util.PermissionUtils;
import app.voice.common.util.StatsReporter;
import app.voice.common.util.TimeFormatter;
import app.voice.common.util.ToastUtil;

import com.bumptech.glide.Glide;
import com.google.gson.internal.$Gson$Preconditions;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.base.Message;
import com.mivivel.voice.business.ad.AdSplashActivity;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioMixTask;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.business.audio.AudioProcesser;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.widget.button.RoundCornerButton;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Messages created with Message.obtain(this) come back through handleMessage. Button taps arrive
 * in onClick. Seek-bar changes in the advanced view reach onTempoChanged and onPitchChanged, which
 * reprocess the clip.
 */
public class VoiceEffectsActivity extends BaseActivity implements MessageHandler, View.OnClickListener,
    VoiceEffectsAdvancedView.EffectsProgressListener {
    public RecyclerView maleEffectsList; //男声音效列表
    public RecyclerView femaleEffectsList; //女声音效列表
    public RecyclerView backgroundGrid; //环境音效列表
    public EffectAdapter maleAdapter;
    public EffectAdapter femaleAdapter;
    public EffectAdapter backgroundAdapter;
    public VoiceRecorder recorder;
    public UnlockDialog unlockDialog;
    public Button maleButton;
    public Button femaleButton;
    public Button saveButton;
    public Button shareButton;
    public VoiceEffectsAdvancedView advancedView; //音效高级界面
    /**
     * Non-null only while the playback clock is ticking. The player's onStart schedules a clock
     * only when this is null, and onCompleted cancels the clock and clears the field.
     */
    public Runnable playTimerRunnable;
    public Handler uiHandler;
    public RoundCornerButton recordButton;
    public RoundCornerButton showRecordButton;
    public ImageView soundWaveView; //声波显示
    /**
     * Seconds shown in recordTimeText, shared by the playback clock and the recording-limit clock.
     * startRecordLimit, onCompleted, resetPlayback, onRecordLimitReached and the stop branch of
     * toggleRecording all set it back to 0.
     */
    public int recordSeconds;
    public TextView recordTimeText;
    /**
     * Stream id returned by soundPool.play for the background loop. A value of 0 means no stream,
     * so loadBackgroundSound and stopBackgroundSound skip stop() in that case.
     */
    public int streamId;
    /**
     * Sample id from the latest soundPool.load. The load-complete listener plays this field, not
     * the sampleId it receives.
     */
    public int soundId;
    public SoundPool soundPool;
    public EffectManager effectManager;
    /**
     * Path of whatever playRecordFile last played. Save, share and mixWithBackground all read it.
     */
    public String currentFilePath;
    /**
     * Input that tempo and pitch changes reprocess. It is set to the recorder's file name when
     * recording finishes, and reassigned after a professional effect whose output path lacks
     * "mp3".
     */
    public String processedFilePath;
    /**
     * Recorder file name, null until the first recording finishes. Save, share, applyEffect and
     * the playback completion handler treat null as nothing recorded yet.
     */
    public String recordName;
    /**
     * Name of the effect last applied. The completion handler compares it with the original-voice
     * string to decide whether to offer the trial ad.
     */
    public String currentEffectName;
    public Runnable recordLimitRunnable;
    public File defaultVoiceFile;
    public AudioPlayer audioPlayer;
    /**
     * While false, the male and female grid listeners refuse every selection. applyEffect sets it
     * false for locked effects; showEffectAd and a failed professional effect set it back to true.
     */
    public boolean effectSelectable = true;
    /**
     * Set when the trial ad activity is launched and cleared when its result arrives. This keeps a
     * second completed playback from stacking another ad on top.
     */
    public boolean adShown = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout has to be set before initViews, which finds every view by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effects);
        setNavBackIcon(R.drawable.nav_back);
        setTitleText("变声器");
        setRightText("使用教程");
        initViews();
    }

    public void initViews() {
        // Created first because the advanced view and all three adapters take their items from it.
        effectManager = new EffectManager(this, new c.r.a.b(this));
        advancedView = findViewById(R.id.view_adjust_attribute);
        recordButton = findViewById(R.id.bcb_effects_record);
        showRecordButton = findViewById(R.id.showREC);
        saveButton = findViewById(R.id.btn_save);
        shareButton = findViewById(R.id.btn_share);
        maleButton = findViewById(R.id.btn_male);
        femaleButton = findViewById(R.id.btn_female);
        
        advancedView.setVoiceEffectsProgessListener(this); //注册播放条监听
        // Shows the effect EffectManager starts with; applyEffect replaces it on every selection.
        advancedView.setItem(effectManager.getCurrentEffect());
        advancedView.setVolumeSeekBarVisibility(false);
        
        femaleButton.setOnClickListener(this); //女声点击事件
        maleButton.setOnClickListener(this); //男声点击事件
        shareButton.setOnClickListener(this); //分享点击事件
        saveButton.setOnClickListener(this); //保存点击事件
        recordButton.setOnClickListener(this); //开始录制点击事件
        recordTimeText = findViewById(R.id.tv_voice_effects_time);
        recordTimeText.setText(R.string.cleae_time_count);
        //初始化声波gif
        soundWaveView = findViewById(R.id.iv_play_sound_wave);
        Glide.with(this)
             .load(R.drawable.play_sound_wave)
             .placeholder(R.drawable.play_sound_wave)
             .into(soundWaveView);
        //初始化男声
        GridLayoutManager maleLayoutManager = new GridLayoutManager(this, 4);
        // All three grids lay items out four per row, with nested scrolling disabled.
        maleEffectsList = findViewById(R.id.effects_male);
        //初始化男声适配器
        maleAdapter = new EffectAdapter(this, effectManager.getMaleEffects(), maleItemListener);
        maleEffectsList.setAdapter(maleAdapter);
        maleEffectsList.setLayoutManager(maleLayoutManager);
        maleEffectsList.setNestedScrollingEnabled(false);
        //初始化女声
        GridLayoutManager femaleLayoutManager = new GridLayoutManager(this, 4);
        femaleEffectsList = findViewById(R.id.effects_female);
        //初始化女声适配器
        femaleAdapter = new EffectAdapter(this, effectManager.getFemaleEffects(), femaleItemListener);
        femaleEffectsList.setAdapter(femaleAdapter);
        femaleEffectsList.setLayoutManager(femaleLayoutManager);
        femaleEffectsList.setNestedScrollingEnabled(false);
        //初始化环境音效
        GridLayoutManager backgroundManager = new GridLayoutManager(this, 4);
        backgroundGrid = findViewById(R.id.background_grid);
        // Position 0 in this grid is treated everywhere else as no background.
        backgroundAdapter = new EffectAdapter(this, effectManager.getBackgroundEffects(), backgroundItemListener);
        backgroundGrid.setAdapter(backgroundAdapter);
        backgroundGrid.setLayoutManager(backgroundManager);
        backgroundGrid.setNestedScrollingEnabled(false);
        
        audioPlayer = new AudioPlayer();
        // onStart shows the wave and starts a one-second clock. onCompleted hides the wave,
        // cancels the clock, stops the background loop and may open the trial ad.
        audioPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
            @Override
            public void onStart() {
                soundWaveView.setVisibility(View.VISIBLE);
                // Guards against a second clock if onStart fires again while one is already
                // running.
                if (playTimerRunnable == null) {
                    playTimerRunnable = new Runnable() {
                        @Override
                        public void run() {
                            recordSeconds++;
                            recordTimeText.setText(TimeFormatter.format(recordSeconds));
                            uiHandler.postDelayed(this, 1000);
                        }
                    };
                    
                    // Posted with no delay, so the first tick runs at once: ticks at 0 s, 1 s and
                    // 2 s show 1, 2 and 3 seconds.
                    uiHandler.postDelayed(playTimerRunnable, 0);
                }
                
            }
            
            @Override
            public void onCompleted(boolean isCompleted) {
                soundWaveView.setVisibility(View.GONE);
                // Cancelling and nulling the clock lets the next onStart create a fresh one; the
                // counter then restarts from 0.
                uiHandler.removeCallbacks(playTimerRunnable);
                playTimerRunnable = null;
                recordSeconds = 0;
                stopBackgroundSound();
                // The trial ad is offered only when all three hold: the effect is not the original
                // voice, a recording exists, and isCompleted is true.
                if (currentEffectName != null) {
                    if (!currentEffectName.equals(DensityUtils.getString(R.string.float_origin_effect))) {
                        if (recordName != null) {
                            if (isCompleted) {
                                if (currentEffectName != null) {
                                    showEffectAd();
                                }
                            }
                        }
                    }
                }
            }
        });
        
        defaultVoiceFile = new File("def_voice.wav");
        CacheUtils.getCacheFile(MainApplication.getInstance().getBaseContext(), defaultVoiceFile.getPath()).getAbsolutePath();
        // The player listener reads uiHandler only when playback starts. Nothing in initViews
        // plays audio before this assignment.
        uiHandler = new Handler();
        if (soundPool == null) {
            // Allows up to 100 streams on the music stream type; the last argument is SoundPool's
            // sample-rate converter quality.
            soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 0);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // Loading is asynchronous, so the background starts only here. It plays at
                    // half volume on both channels, priority 1, repeated 20 more times
                    // (SoundPool's loop count), at normal rate.
                    streamId = soundPool.play(soundId, 0.5f, 0.5f, 1, 20, 1.0f);
                }
            });
        }
        
        // Runs last, once uiHandler, the views and the player exist, because the recorder
        // callbacks use all of them.
        initRecorder();
    }
    
    /**
     * Called when a processed preview plays to its end. Selection is re-enabled first, so the
     * grids work again even when no ad opens. For an effect that is still locked while ads are
     * enabled, it starts VoiceEffectsAdActivity with request code 111, and the result is handled
     * in onActivityResult.
     */
    public void showEffectAd() {
        effectSelectable = true;
        // Skips the launch while an earlier ad result is still pending.
        if (adShown) {
            return;
        }
        if (!AdController.getInstance().isUnlocked(currentEffectName)) {
            if (AdController.getInstance().isAdEnabled()) {
                Intent intent = new Intent(this, VoiceEffectsAdActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", currentEffectName);
                bundle.putString("positionId", "3008");
                bundle.putString("description", "变声器板块试听音效");
                intent.putExtras(bundle);
                startActivityForResult(intent, 111);
                adShown = true;
            }
        }
    }
    
    @Override
    public void onNavBackClick(View backBtn) {
        super.onNavBackClick(backBtn);
        // Both the toolbar back icon and the system back key go through onBackPressed, so playback
        // stops and exitPage runs on either path.
        onBackPressed();
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        exitPage();
    }
    
    @Override
    public void onTutorialClick(View v) {
        super.onTutorialClick(v);
        StatsReporter.report("2004008", "点击变声器使用教程按钮");
        UsingTutorialDialog usingTutorialDialog = new UsingTutorialDialog(VoiceEffectsActivity.this);
        usingTutorialDialog.show();
    }
    
    @Override
    public void onDestroy() {
        // Stops any recording in progress, frees the player and the SoundPool, then clears the
        // processed and recorded files through AudioFileManager.
        super.onDestroy();
        if (recorder != null) {
            recorder.stop();
        }
        audioPlayer.release();
        releaseSounds();
        AudioFileManager.clearProcessFile();
        AudioFileManager.clearRecodeFile();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request 111 follows the trial or free-membership ad and always shows the membership
        // dialog, whatever resultCode is. Request 112 follows the third counted free-membership
        // click and shows the unlock dialog.
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("effects", "onActivityResult " + "request:" + requestCode + ", " + "resultCode:" + resultCode + "\n");
        if (requestCode == 111) {
            // Clearing adShown lets the next completed preview offer the trial ad again.
            adShown = false;
            NeedVipDialog dialog = new NeedVipDialog(this, "2004012", "点击去解锁按钮", true);
            dialog.setListener(new NeedVipDialog.OnActionListener() {
                @Override
                public void onFreeVipClick(Activity activity) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // The click count is reported as a string under "count"; a JSONException
                        // only prints its stack trace and the report still goes out.
                        jsonObject.put("count", String.valueOf(NeedVipDialog.clickCount));
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                    StatsReporter.reportWithParams("2004013", "变声器点击免费零会员按钮", jsonObject);
                    Intent intent = new Intent(activity, VoiceEffectsAdActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("positionId", "3003");
                    bundle.putString("description", "变声器效板块免费领会员");
                    intent.putExtras(bundle);
                    // On clicks 1 and 2 the ad goes out with request 111, whose result reopens
                    // this dialog. On click 3 it goes out with request 112, whose result shows
                    // unlockDialog instead.
                    if (NeedVipDialog.clickCount == 3) {
                        unlockDialog = new UnlockDialog(VoiceEffectsActivity.this);
                        startActivityForResult(intent, 112);
                    }
                    else {
                        startActivityForResult(intent, 111);
                    }
                }
                
                @Override
                public void onClosed(Activity activity) {
                    // Started without a result request, so closing the dialog shows the splash ad
                    // without coming back through onActivityResult.
                    Intent intent = new Intent(activity, AdSplashActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("positionId", "3009");
                    bundle.putString("description", "变声器板块弹窗关闭");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                
                @Override
                public void onCloseClick() {
                    StatsReporter.report("2004016", "领会员弹窗关闭按钮");
                }
            });
            dialog.show();
        }
        else if (requestCode == 112) {
            // In the code shown, unlockDialog is assigned only in the clickCount == 3 branch,
            // right before the only launch with request 112; this branch depends on that.
            unlockDialog.show();
        }
    }
    
    /**
     * 点击开始录音按钮
     */
    public final void toggleRecording() {
        // Without record permission, it asks EffectManager to request it, passing a Message aimed
        // at this activity. It then returns without changing the button, so the user has to tap
        // again after granting.
        if (!PermissionUtils.hasRecordPermission(new c.r.a.b(this))) {
            effectManager.requestRecordPermission(Message.obtain(this));
            return;
        }
        if (!recorder.isRecording()) {
            // The new label, record_effects_completed, is the state onClick checks on the next tap
            // to stop the recording.
            recordButton.setText(R.string.record_effects_completed);
            recordButton.setColorNormal(getResources().getColor(R.color.clickComplete));
            showRecordButton.setColorNormal(getResources().getColor(R.color.clickComplete));
            recorder.setMaxDuration(60000L); //设置最大录制时长60s
            recorder.start();
            soundWaveView.setVisibility(View.VISIBLE);
        }
        else {
            // Stopping sets the label to again_record_effects, the state onClick checks next, and
            // puts the clock back to zero.
            recordButton.setText(R.string.again_record_effects);
            recordButton.setColorNormal(getResources().getColor(R.color.recordVoice));
            recordSeconds = 0;
            recordTimeText.setText(TimeFormatter.format(0));
            recorder.stop();
            soundWaveView.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onClick(View v) {
        c.f.a.p.a.a(v);
        int id = v.getId();
        // Read on every click, including the tab buttons. Position 0 means no background, so save
        // and share then use currentFilePath as it is.
        int backgroundPosition = backgroundAdapter.getSelectedPosition();
        EffectItem backgroundItem = effectManager.getBackgroundEffect(backgroundPosition);
        switch (id) {
            case R.id.btn_male: //男声按钮
                StatsReporter.report("2004004", "点击男声音效按钮");
                // Which grid is visible is also how backgroundItemListener tells which tab's
                // effect to reapply.
                maleEffectsList.setVisibility(View.VISIBLE);
                femaleEffectsList.setVisibility(View.GONE);
                maleButton.setBackgroundResource(R.drawable.bg_border_radius_17_theme);
                femaleButton.setBackgroundResource(R.drawable.bg_border_radius_17_white);
                break;
            case R.id.btn_female: //女声按钮
                StatsReporter.report("2004005", "点击女声音效按钮");
                maleEffectsList.setVisibility(View.GONE);
                femaleEffectsList.setVisibility(View.VISIBLE);
                femaleButton.setBackgroundResource(R.drawable.bg_border_radius_17_theme);
                maleButton.setBackgroundResource(R.drawable.bg_border_radius_17_white);
                break;
            case R.id.btn_save:
                StatsReporter.report("2004009", "变声器点击保存按钮");
                // Both save and share refuse to run until a recording has finished and recordName
                // is set.
                if (recordName == null) {
                    ToastUtil.show("请先录制音频");
                    return;
                }
                else if (backgroundPosition != 0) {
                    // With a background selected, the target name is the current file's name plus
                    // the background name. If that file already exists in favorites, no new mix is
                    // made.
                    String filePath = AudioFileManager
                        .getFavoriteFilePath(
                            AudioFileManager
                                .getBackgroundMixFile(CacheUtils.getFileName(currentFilePath), backgroundItem.getName()) +
                                AudioFileManager.getDefAudioExtension());
                    if (CacheUtils.isFileExists(filePath)) {
                        ToastUtil.showRes(R.string.voice_effectd_mix_file_is_already_exist);
                        return;
                    }
                    // Mixing runs in the background; the mixed file is copied to favorites only
                    // from the success callback.
                    mixWithBackground(backgroundItem.getName(), backgroundItem.getFileName(), new MixCallback() {
                        @Override
                        public void onSuccess(String filePath) {
                            AudioFileManager.saveAudioToFavorite(filePath);
                        }
                    });
                    return;
                }
                else {
                    // With no background, the favorites copy keeps the current file's base name
                    // plus the default extension. A duplicate is refused rather than overwritten.
                    String filePath = AudioFileManager.getFavoriteFilePath() + "/" +
                        CacheUtils.getFileName(currentFilePath) + AudioFileManager.getDefAudioExtension();
                    if (CacheUtils.isFileExists(filePath)) {
                        ToastUtil.showRes(R.string.voice_effectd_mix_file_is_already_exist);
                        return;
                    }
                    
                    AudioFileManager.saveAudioToFavorite(currentFilePath);
                }
                break;
            case R.id.btn_share:
                StatsReporter.report("2004010", "变声器点击分享按钮");
                String targetPath = currentFilePath;
                if (recordName == null) {
                    ToastUtil.show("请先录制音频");
                    return;
                }
                else if (backgroundPosition != 0) {
                    // If a mix for this recording and background already exists, it is shared
                    // directly, so repeated shares mix only once.
                    String mixFilePath = AudioFileManager.getBackgroundMixFilePath(CacheUtils.getFileName(currentFilePath),
                        backgroundItem.getName()) + AudioFileManager.getDefAudioExtension();
                    if (CacheUtils.isFileExists(mixFilePath)) {
                        SendDialog sendDialog = new SendDialog(VoiceEffectsActivity.this, mixFilePath);
                        sendDialog.show();
                        return;
                    }
                    
                    mixWithBackground(backgroundItem.getName(), backgroundItem.getFileName(), new MixCallback() {
                        @Override
                        public void onSuccess(String filePath) {
                            SendDialog sendDialog = new SendDialog(VoiceEffectsActivity.this, filePath);
                            sendDialog.show();
                        }
                    });
                    
                    return;
                }
                else if (targetPath == null) {
                    ToastUtil.show("您未选择音效");
                    return;
                }
                // No background is selected here, so the processed file is shared as it is.
                SendDialog sendDialog = new SendDialog(VoiceEffectsActivity.this, targetPath);
                sendDialog.show();
                break;
            case R.id.bcb_effects_record:
                // The record button cycles through three states keyed on its label text.
                // begin_effect starts recording, record_effects_completed stops it, and
                // again_record_effects returns to begin_effect. Every setText on this button has
                // to use exactly these strings, or the cycle stalls.
                if (recordButton.getText().equals(a0.a(R.string.begin_effect))) {
                    // Before a new take, processed and recorded files are cleared and all three
                    // grids go back to position 0.
                    AudioFileManager.clearProcessFile();
                    resetRecording();
                    toggleRecording();
                    maleAdapter.setSelectedPosition(0);
                    femaleAdapter.setSelectedPosition(0);
                    backgroundAdapter.setSelectedPosition(0);
                }
                else if (recordButton.getText().equals(a0.a(R.string.record_effects_completed))) {
                    // Marks the effect as the original voice, so the playback of the raw recording
                    // that follows does not trigger the trial ad.
                    currentEffectName = DensityUtils.getString(R.string.float_origin_effect);
                    toggleRecording();
                    showRecordButton.setColorNormal(getResources().getColor(R.color.colorNoRecord));
                }
                else if (recordButton.getText().equals(a0.a(R.string.again_record_effects))) {
                    // Only resets the UI and stops playback; recording itself starts on the next
                    // tap, from the begin_effect branch.
                    recordTimeText.setText(R.string.cleae_time_count);
                    audioPlayer.stop();
                    recordButton.setText(R.string.begin_effect);
                    recordButton.setColorNormal(getResources().getColor(R.color.colorTheme));
                    maleAdapter.setSelectedPosition(0);
                    femaleAdapter.setSelectedPosition(0);
                    backgroundAdapter.setSelectedPosition(0);
                }
                break;
        }
    }
    
    /**
     * Receives the path of the mixed output. It is called only from the mix task's success path.
     */
    public interface MixCallback {
        
        void onSuccess(String filePath);
    }
    
    /**
     * Every tap is reported before the check, so refused taps are counted too. While
     * effectSelectable is false it returns false; otherwise applyEffect's result is handed back to
     * the adapter.
     */
    public EffectAdapter.OnItemSelectListener maleItemListener = new EffectAdapter.OnItemSelectListener() {
        
        @Override
        public boolean onItemSelected(RecyclerView parent, View view, int position, EffectItem effectItem) {
            StatsReporter.report("2004006", "点击每个音效次数");
            if (!effectSelectable) {
                return false;
            }
            else {
                return applyEffect(effectItem, true);
            }
        }
    };
    
    /**
     * Same as the male listener, except applyEffect is told the effect comes from the female tab.
     */
    public EffectAdapter.OnItemSelectListener femaleItemListener = new EffectAdapter.OnItemSelectListener() {
        @Override
        public boolean onItemSelected(RecyclerView parent, View view, int position, EffectItem effectItem) {
            StatsReporter.report("2004006", "点击每个音效次数");
            if (!effectSelectable) {
                return false;
            }
            else {
                return applyEffect(effectItem, false);
            }
        }
    };
    
    /**
     * Changing the background does not choose a voice effect. It reselects whichever effect is
     * highlighted in the visible tab and reapplies it, so the preview restarts with the new
     * background. It ignores effectSelectable and always returns true.
     */
    public EffectAdapter.OnItemSelectListener backgroundItemListener = new EffectAdapter.OnItemSelectListener() {
        @Override
        public boolean onItemSelected(RecyclerView parent, View view, int position, EffectItem effectItem) {
            StatsReporter.report("2004007", "点击每个环境音效");
            EffectItem item;
            // The visible grid decides which tab's selection is reapplied.
            boolean isMale = maleEffectsList.getVisibility() == View.VISIBLE;
            if (isMale) {
                int pos = maleAdapter.getSelectedPosition();
                effectManager.selectMaleEffect(pos);
                item = effectManager.getMaleEffect(pos);
            }
            else {
                int pos = femaleAdapter.getSelectedPosition();
                effectManager.selectFemaleEffect(pos);
                item = effectManager.getFemaleEffect(pos);
            }
            
            applyEffect(item, isMale);
            return true;
        }
    };
    
    /**
     * 初始化录音器
     */
    public final void initRecorder() {
        // Recorder start and stop drive the recording-limit clock. onFinish stores the file name
        // and plays the raw clip.
        recorder = new VoiceRecorder(this);
        recorder.setOnRecordStateChangeListener(new VoiceRecorder.OnRecordStateChangeListener() {
            @Override
            public void onStart() {
                startRecordLimit();
            }
            
            @Override
            public void onStop(File recordFile) {
                stopRecordLimit();
            }
            
            @Override
            public void onFinish(String filePath) {
                String fileName = recorder.getFileName();
                // The bare file name is stored, not the filePath argument. playRecordFile and
                // applyEffect rebuild the full path from it with getRecodeFilePathWithExtension.
                processedFilePath = fileName;
                recordName = fileName;
                currentFilePath = filePath;
                
                // The raw clip plays at once. currentEffectName is normally the original voice
                // here, so its completion does not offer the ad.
                audioPlayer.play(filePath);
            }
            
        });
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Each time the screen returns, user info is fetched again. When the response arrives, the
        // male and female grids are redrawn; the background grid is not.
        NetWork.requestUserInfo(new RequestCallback() {
            @Override
            public void onResponse() {
                if (maleAdapter != null) {
                    maleAdapter.notifyDataSetChanged();
                }
                // 刷新数据
                if (femaleAdapter != null) {
                    femaleAdapter.notifyDataSetChanged();
                }
            }
        });
    }
    
    /**
     * Shows a toast, then ticks once per second from 0. The first tick runs at once, so tick k
     * lands about k−1 seconds in and sets recordSeconds to k. The 30th tick, about 29 s after
     * start, calls onRecordLimitReached instead of rescheduling. A clock is created only while
     * recordLimitRunnable is null.
     */
    public final void startRecordLimit() {
        recordSeconds = 0;
        if (recordLimitRunnable == null) {
            ToastUtil.show("录音限制时长30秒");
            recordLimitRunnable = new Runnable() {
                @Override
                public void run() {
                    recordSeconds++;
                    if (recordSeconds >= 30) {
                        onRecordLimitReached();
                    }
                    else {
                        recordTimeText.setText(TimeFormatter.format(recordSeconds));
                        uiHandler.postDelayed(this, 1000);
                    }
                }
            };
            uiHandler.postDelayed(recordLimitRunnable, 0);
        }
    }
    
    public final void stopRecordLimit() {
        // Nulling the field is what lets the next startRecordLimit create a clock; without it, a
        // later recording would get no limit.
        uiHandler.removeCallbacks(recordLimitRunnable);
        recordLimitRunnable = null;
    }
    
    /**
     * Puts the screen in the same state as a manual stop, with label again_record_effects and the
     * clock at zero, then stops the recorder.
     */
    public void onRecordLimitReached() {
        recordSeconds = 0;
        showRecordButton.setColorNormal(this.getResources().getColor(R.color.colorNoRecord));
        recordTimeText.setText(TimeFormatter.format(0));
        recordButton.setText(R.string.again_record_effects);
        recordButton.setColorNormal(this.getResources().getColor(R.color.recordVoice));
        recorder.stop();
    }
    
    /**
     * Stops any running loop and zeroes streamId before loading. The new sample starts in the
     * load-complete listener once loading finishes.
     */
    public void loadBackgroundSound(String filePath) {
        if (streamId != 0) {
            soundPool.stop(streamId);
            streamId = 0;
        }
        if (soundId != 0) {
            soundPool.unload(soundId);
        }
        soundId = soundPool.load(filePath, 1);
    }
    
    /**
     * Stops the loop but leaves streamId as it is; loadBackgroundSound is the method that resets
     * it to 0.
     */
    public void stopBackgroundSound() {
        if (streamId != 0) {
            soundPool.stop(streamId);
        }
    }
    
    /**
     * After release the pool is not recreated; in the code shown, only onDestroy calls this.
     */
    public void releaseSounds() {
        stopBackgroundSound();
        if (soundPool != null) {
            soundPool.release();
            streamId = 0;
        }
    }
    
    public final void resetPlayback() {
        audioPlayer.stop();
        recordSeconds = 0;
        recordTimeText.setText(TimeFormatter.format(recordSeconds));
    }
    
    /**
     * Stops playback, resets the recorder and clears the recorded file, ready for a fresh take.
     */
    public final void resetRecording() {
        resetPlayback();
        recorder.reset();
        AudioFileManager.clearRecodeFile();
    }
    
    /**
     * Starts the background loop when one is selected, then the voice, so the two begin together.
     * With path null it plays the raw clip rebuilt from recordName. Either way, the played path
     * becomes currentFilePath.
     */
    public final void playRecordFile(String path) {
        stopBackgroundSound();
        int position = backgroundAdapter.getSelectedPosition();
        if (position != 0) {
            String backgroundFileName = effectManager.getBackgroundFileName(position);
            File backgroundFile = CacheUtils.getCacheFile(getBaseContext(), backgroundFileName);
            String path1 = backgroundFile.getAbsolutePath();
            loadBackgroundSound(path1);
        }
        String tmpPath = path == null ? AudioFileManager.getRecodeFilePathWithExtension(recordName) : path;
        currentFilePath = tmpPath;
        audioPlayer.play(tmpPath);
    }
    
    /**
     * Mixes currentFilePath with the background file resolved through CacheUtils, on the
     * TaskExecutor. The output file is named from the current file's name and soundEffectName.
     */
    public final void mixWithBackground(final String soundEffectName, String resourceFileName, @Nullable final MixCallback finishInterface) {
        File backgroundFile = CacheUtils.getCacheFile(getBaseContext(), resourceFileName);
        final String path1 = backgroundFile.getAbsolutePath();
        final String backgroundMixFilePath = AudioFileManager
            .getBackgroundMixFilePath(CacheUtils.getFileName(currentFilePath), soundEffectName);
        
        final AudioMixTask task = new AudioMixTask(backgroundMixFilePath, currentFilePath, path1);
        task.setCallback(new TaskCallback<String>() {
            @Override
            public void onSuccess(String outFile) {
                // The loading indicator is hidden and the caller told only when an output path
                // came back.
                if (outFile != null) {
                    ToastUtil.hideLoading();
                    finishInterface.onSuccess(outFile);
                }
            }
            
            @Override
            public void onFailed(Exception e) {
                ToastUtil.hideLoading();
                ToastUtil.show(e.getMessage());
            }
        });
        
        TaskExecutor.getInstance().execute(task);
        // The loading indicator is shown after execute; both task callbacks hide it.
        ToastUtil.showLoading(DensityUtils.getString(R.string.processing));
    }
    
    @Override
    public void onVolumeChanged(int volume) {
        
    }
    
    @Override
    public void onTempoChanged(int tempo) {
        effectManager.getCurrentEffect().setTempo(tempo);
        effectManager.processEffect(tempo,
            effectManager.getCurrentEffect().getPitch(),
            processedFilePath,
            effectManager.getCurrentEffect(),
            new AudioProcesser.OnProcessCompletedListener() {
                @Override
                public void onComleted(String filePath) {
                    playRecordFile(filePath);
                }
            });
    }
    
    @Override
    public void onPitchChanged(int pitch) {
        effectManager.getCurrentEffect().setPitch(pitch);
        effectManager.processEffect(effectManager.getCurrentEffect().getTempo(),
            pitch,
            processedFilePath,
            effectManager.getCurrentEffect(),
            new AudioProcesser.OnProcessCompletedListener() {
                @Override
                public void onComleted(String filePath) {
                    playRecordFile(filePath);
                }
            });
    }
    
    @Override
    public void onSaveButtonClick(View v) {
        if (effectManager.getCurrentEffect() == null) {
            ToastUtil.show("请您选择一个音效~");
            return;
        }
        final String defaultName = effectManager.getDefaultSaveName();
        SaveEffectDialog dialog = new SaveEffectDialog(VoiceEffectsActivity.this, defaultName);
        dialog.setListener(new SaveEffectDialog.OnSaveListener() {
            @Override
            public void onSave(String name) {
                DefaultSoundEffect item = effectManager.getCurrentEffect();
                if (effectManager.isNameAvailable(name, item.getType())) {
                    item.setName(name);
                    effectManager.saveEffect(item, Message.obtain(VoiceEffectsActivity.this));
                }
                else {
                    ToastUtil.show("名字重复，请重新填写!");
                }
            }
        });
        dialog.show();
        
    }
    
    public void showPermissionHint(String hint) {
    
    }
    
    @Override
    public void handleMessage(Message msg) {
        // A null message throws through checkNotNull. what 1 goes to showPermissionHint; 2 and 3
        // reload the male or female grid from effectManager.
        $Gson$Preconditions.checkNotNull(msg);
        switch (msg.what) {
            case 1:
                showPermissionHint("设置录音权限后使用");
                break;
            case 2:
                maleAdapter.setData(effectManager.getMaleEffects());
                break;
            case 3:
                femaleAdapter.setData(effectManager.getFemaleEffects());
                break;
        }
    }
    
    /**
     * 为当前录音设置指定音效
     *
     * @param item      设置的音效
     * @param isMaleTab 是否是男声
     * @return boolean 是否允许选中该音效
     */
    public final boolean applyEffect(EffectItem item, boolean isMaleTab) {
        //取消高级按钮
        advancedView.resetSeekBars();
        // When getAPNType returns 0, which the toast reports as no network, and a recording
        // exists, nothing is processed. true is still returned.
        if (NetWork.getAPNType() == 0 && recordName != null) {
            ToastUtil.show("您当前没有网络,请连接网络再继续操作。");
            return true;
        }
        // A locked, non-VIP effect while ads are enabled blocks further selections until the
        // preview completes and showEffectAd re-enables them. The original voice and the case with
        // no recording are exempt.
        if (!AdController.getInstance().isUnlocked(item.getName()) && !item.isVip() && AdController.getInstance().isAdEnabled()) {
            if (!item.getName().equals("原声")) {
                if (recordName != null) {
                    effectSelectable = false;
                }
            }
        }

        // This is an exact class check. DefaultSoundEffect keeps its own tempo and pitch; every
        // other type, subclasses included, starts at 50 and 50.
        if (item.getClass().equals(DefaultSoundEffect.class)) {
            DefaultSoundEffect soundEffectItem = (DefaultSoundEffect) item;
            effectManager.setCurrentEffect(soundEffectItem.getName(),
                soundEffectItem.getFilePath(),
                soundEffectItem.getTempo(),
                soundEffectItem.getPitch(),
                item.getFileName(),
                item.getType());
        }
        else {
            effectManager.setCurrentEffect(item.getName(), item.getFilePath(), 50, 50, item.getFileName(), item.getType());
        }
        // Keeps the seek bars in step with the new current effect; onTempoChanged and
        // onPitchChanged read it back.
        advancedView.setItem(effectManager.getCurrentEffect());
        
        // VIP effects with ads enabled open the membership dialog and return false to refuse the
        // selection. By this point, effectManager and the advanced view already hold the VIP
        // effect.
        if (item.isVip() && AdController.getInstance().isAdEnabled()) {
            StatsReporter.report("2004011", "变声器点击会员音效弹窗弹出");
            NeedVipDialog dialog = new NeedVipDialog(this, "2004012", "点击去解锁按钮", true);
            dialog.setListener(new NeedVipDialog.OnActionListener() {
                @Override
                public void onFreeVipClick(Activity activity) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("count", String.valueOf(NeedVipDialog.clickCount));
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                    StatsReporter.reportWithParams("2004013", "变声器点击免费零会员按钮", jsonObject);
                    Intent intent = new Intent(activity, VoiceEffectsAdActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("positionId", "3003");
                    bundle.putString("description", "变声器效板块免费领会员");
                    intent.putExtras(bundle);
                    // Unlike the copy in onActivityResult, every click here uses request 111, so
                    // the 112 unlock path starts only from a dialog opened by an ad result.
                    startActivityForResult(intent, 111);
                }
                
                @Override
                public void onClosed(Activity activity) {
                    Intent intent = new Intent(activity, AdSplashActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("positionId", "3009");
                    bundle.putString("description", "变声器板块弹窗关闭");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                
                @Override
                public void onCloseClick() {
                    StatsReporter.report("2004016", "领会员弹窗关闭按钮");
                }
            });
            dialog.show();
            return false;
        }
        
        // Stops the current preview before processing starts; each processing callback hides the
        // loading indicator.
        audioPlayer.stop();
        ToastUtil.showLoading("合成中...");
        // A recording whose file has gone away stops processing here, with the loader hidden and
        // false returned.
        if (recordName != null) {
            String path = AudioFileManager.getRecodeFilePathWithExtension(recordName);
            File file = new File(path);
            if (!file.exists()) {
                ToastUtil.hideLoading();
                effectSelectable = true;
                ToastUtil.show("您的录音文件不存在，请重新录音");
                return false;
            }
        }
        // The effect item is pointed at processedFilePath before processing runs.
        item.setFilePath(processedFilePath);
        if (item.getClass().equals(DefaultSoundEffect.class)) {
            DefaultSoundEffect soundEffectItem = (DefaultSoundEffect) item;
            currentEffectName = soundEffectItem.getName();
            // Default effects process the raw recording named by recordName, not the last output.
            // Successive effects therefore never stack.
            effectManager.processEffect(soundEffectItem.getTempo(),
                soundEffectItem.getPitch(),
                recordName,
                soundEffectItem,
                new AudioProcesser.OnProcessCompletedListener() {
                    @Override
                    public void onComleted(String filePath) {
                        currentFilePath = filePath;
                        ToastUtil.hideLoading();
                        playRecordFile(filePath);
                    }
                });
        }
        else if (item.getClass().equals(ProfessionalSoundEffect.class)) {
            final ProfessionalSoundEffect professionSoundEffectItem = (ProfessionalSoundEffect) item;
            currentEffectName = professionSoundEffectItem.getName();
            effectManager.processProfessionalEffect(50,
                50,
                recordName,
                professionSoundEffectItem,
                new TaskCallback<String>() {
                    @Override
                    public void onSuccess(String outputFilePath) {
                        ToastUtil.hideLoading();
                        File file = new File(outputFilePath);
                        // For outputs whose path lacks "mp3", processedFilePath, which the tempo
                        // and pitch handlers reprocess, is reassigned from the output file.
                        if (!outputFilePath.contains("mp3")) {
                            processedFilePath = i.h(file);
                            currentFilePath = AudioFileManager.getRecodeFilePathWithExtension(
                                i.h(file));
                        }
                        // playRecordFile sets currentFilePath to outputFilePath, replacing the
                        // value assigned just above.
                        playRecordFile(outputFilePath);
                    }
                    
                    @Override
                    public void onFailed(Exception e) {
                        ToastUtil.hideLoading();
                        ToastUtil.show(e.getMessage());
                        // After a failure, selection is re-enabled, since no completed preview
                        // will reach showEffectAd to do it.
                        effectSelectable = true;
                    }
                });
        }
        // Processing may still be running; true only means the selection is accepted.
        return true;
    }
    
}
