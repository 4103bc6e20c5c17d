/*
 * Records a short voice clip, runs it through a chosen voice effect, and plays the result over an
 * optional looping background sound; the result can then be shared or saved. The recorder listener
 * stores the recording name. Effect taps go through handleItemClick, which has the presenter
 * process the audio and passes the output path to playWithBackground. The player listener drives
 * the elapsed-time display and, after a successful non-original playback, may open an ad screen.
 * Flags shared between these callbacks block new selections while a job or an ad is pending. One
 * Handler runs once-per-second timers for both playback and the recording limit, and both write
 * the shared timerNumber.
 */
package com.mivivel.business.effects;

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

import com.bumptech.glide.Glide;
import com.mivivel.MainApplication;
import com.mivivel.base.BaseActivity;
import com.mivivel.base.Message;
import com.mivivel.business.ad.AdSplashActivity;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.audio.AudioMixTask;
import com.mivivel.business.audio.AudioPlayer;
import com.mivivel.business.audio.AudioProcesser;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.common.task.TaskStatus;
import com.mivivel.net.NetWork;
import com.mivivel.utils.PermissionUtil;
import com.mivivel.voice.R;
import com.mivivel.widget.button.RoundCornerButton;
import com.tbruyelle.rxpermissions2.RxPermissions;

import com.mivivel.base.BaseView;
import com.mivivel.business.ad.AdManager;
import com.mivivel.common.task.TaskExecutor;
import com.mivivel.dialog.NeedVipDialog;
import com.mivivel.dialog.SaveAdjustmentEffectDialog;
import com.mivivel.helper.ResourceHelper;
import app.dialog.TakeVipAdDialog;
import app.dialog.TutorialDialog;
import app.dialog.ShareVoiceDialog;
import app.common.UiUtils;
import app.service.ToastHelper;
import app.service.EventReporter;
import app.service.FileUtils;
import app.service.TimeUtils;
import core.app.widget.recorder.WaveLineRecorder;

import java.io.File;

import lib.core.callback.RequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the presenter's view and as its own click and seek-bar listener. Presenter results that
 * arrive as messages are handled in handleMessage.
 */
public class VoiceEffectsActivity extends BaseActivity implements BaseView, View.OnClickListener, VoiceEffectsAdvancedView.VoiceEffectsProgressListener {

    /**
     * Used by createMixAudio, which calls onSuccess with the mixed file's path only when the mix
     * task reports a non-null result.
     */
    public interface MixResultCallback {
        void onSuccess(String resultFile);
    }

    /**
     * Holds the male, female and background item lists and the advanced item that the pitch and
     * tempo sliders edit.
     */
    public VoiceEffectsPresenter mPresenter;        // 处理音效相关

    public VoiceEffectsAdvancedView advancedView;   // 编辑音效页面

    private Button btnMale;

    private Button btnFemale;

    /**
     * Name of the latest recording, set in onRecordStop. It stays null until something is
     * recorded, and share, save, the offline check and the ad check all test it for null to decide
     * whether a recording exists.
     */
    public String initialFileName;

    /**
     * Source file for slider reprocessing. It starts as the recording name and is replaced by a
     * professional effect's output name when that output path does not contain "mp3".
     */
    private String recodeFileName;

    /**
     * Full path of the audio last played or processed. Share, save and createMixAudio use it as
     * the voice input.
     */
    public String currentSelectedAudioFile;

    /**
     * Copy of the background grid's selection, taken at the start of every onClick. Position 0
     * means no background.
     */
    public int backgroundSelectedPosition;

    public Button btnSave;

    public Button btnShare;

    private RoundCornerButton rcbRecordEffects;

    private RoundCornerButton rcbREC;

    private ImageView ivPlaySoundWave;

    private String defaultFilePath;

    private File defaultFileName;

    private AudioPlayer player;

    private TextView timeTextView;

    /**
     * Created after the player listener is registered but before any playback can start, so the
     * listener's timer can post to it.
     */
    private Handler mHandler;

    private RecyclerView femaleView;

    private RecyclerView maleView;

    private RecyclerView backgroundView;

    private VoiceEffectsAdapter femaleAdapter;

    private VoiceEffectsAdapter maleAdapter;

    private VoiceEffectsAdapter backgroundAdapter;

    /**
     * Playback timer. It is created in onStart only when none exists and removed in onCompleted.
     */
    private Runnable timeTextRunnable;

    /**
     * Seconds counter shared by the playback timer and the recording-limit timer. Each stop path
     * resets it to 0.
     */
    private int timerNumber;

    private WaveLineRecorder mWaveLineRecoder;

    private String currentSelectedEffectTitle;

    private TakeVipAdDialog successDialog;       // 领会员 广告成功关闭后的弹框

    /**
     * Recording-limit timer. While it is non-null, startRecodeCount will not start a second one.
     */
    private Runnable mTimeTextRunnable;

    /**
     * soundPoolID is the sample id returned by load and soundPoolStreamID is the stream id
     * returned by play in the load-complete listener; 0 means none for both.
     */
    private SoundPool soundPool;
    private int soundPoolID;
    private int soundPoolStreamID;

    /**
     * Cleared by handleItemClick for a locked, ad-gated effect once a recording exists. While it
     * is false, both voice grids refuse taps.
     */
    private boolean canSelect = true;   // 是否可以选择音效（可以选择其他音效）
    /**
     * True from launching the ad activity with request 111 until its result returns, so a second
     * playback completion cannot launch another.
     */
    private boolean isEffectsNeedADShowing = false;

    /**
     * False while a professional processing job runs. A second professional pick during that time
     * is refused with a toast.
     */
    private boolean canSelectProfession = true;
    /**
     * Cleared when a normal effect's result plays while a professional job is still running, so
     * the professional result is not played over it. The next playback completion sets it back.
     */
    private boolean canPlay = true;

    /**
     * Length of the recording limit in timer ticks. With 30, the 30th tick stops the recording,
     * which happens before the recorder's own 60 s cap.
     */
    public int limitRecordTime = 30;

    private boolean canProfessionalPlay = true;

    private boolean canProfessionalModeDoing = true;    //记录是否处于 专业模式选择中

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Sets up the title bar, with a tutorial button on the right, and then builds the screen.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effects);

        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.home_tab_title_01);
        setRightButton(UiUtils.getStringById(R.string.use_tutorial));

        initView();
    }

    public void initView() {

        // Receives a RxPermissions instance so that it can later request record permission on this
        // activity.
        mPresenter = new VoiceEffectsPresenter(this, new RxPermissions(this));

        /* bindWidgets */
        advancedView = findViewById(R.id.view_adjust_attribute);
        rcbRecordEffects = findViewById(R.id.bcb_effects_record);
        rcbREC = findViewById(R.id.showREC);
        btnSave = findViewById(R.id.btn_save);
        btnShare = findViewById(R.id.btn_share);
        btnMale = findViewById(R.id.btn_male);
        btnFemale = findViewById(R.id.btn_female);

        /* 变声器 变调/变速 拖动条 */
        advancedView.setVoiceEffectsProgessListener(this);
        // The volume slider is hidden; only pitch and tempo changes come back through this
        // activity's listener methods.
        advancedView.setItem(mPresenter.getAdvancedItem());
        advancedView.setVolumeSeekBarVisibility(false);

        /* set OnClickListener*/
        btnFemale.setOnClickListener(this);
        btnMale.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        rcbRecordEffects.setOnClickListener(this);

        /*  Recycler Adapter Sets */
        timeTextView = findViewById(R.id.tv_voice_effects_time);
        timeTextView.setText(R.string.cleae_time_count);
        ivPlaySoundWave = findViewById(R.id.iv_play_sound_wave);
        Glide.with(this).load(R.drawable.play_sound_wave).placeholder(R.drawable.play_sound_wave).into(ivPlaySoundWave);

        // Each list is a 4-column grid. Nested scrolling is off so the grids move with the
        // enclosing page instead of scrolling on their own.
        GridLayoutManager maleLayoutManager = new GridLayoutManager(this, 4);
        maleView = findViewById(R.id.effects_male);
        maleAdapter = new VoiceEffectsAdapter(this, mPresenter.getMaleVoiceItems(), maleListener);
        maleView.setAdapter(maleAdapter);
        maleView.setLayoutManager(maleLayoutManager);
        // 禁止嵌套滑动
        maleView.setNestedScrollingEnabled(false);

        GridLayoutManager femaleLayoutManager = new GridLayoutManager(this, 4);
        femaleView = findViewById(R.id.effects_female);
        femaleAdapter = new VoiceEffectsAdapter(this, mPresenter.getFemaleVoiceItems(), femaleListener);
        femaleView.setAdapter(femaleAdapter);
        femaleView.setLayoutManager(femaleLayoutManager);
        femaleView.setNestedScrollingEnabled(false);

        GridLayoutManager backgroundLayoutManager = new GridLayoutManager(this, 4);
        backgroundView = findViewById(R.id.background_grid);
        backgroundAdapter = new VoiceEffectsAdapter(this, mPresenter.getBackgroundItems(), backgroundListener);
        backgroundView.setAdapter(backgroundAdapter);
        backgroundView.setLayoutManager(backgroundLayoutManager);
        backgroundView.setNestedScrollingEnabled(false);

        // onStart shows the wave animation and starts the 1-second playback timer if none is
        // running. onCompleted stops that timer, resets the counter, stops the background loop
        // and, for a finished non-original effect on an existing recording, runs the ad check.
        player = new AudioPlayer();
        player.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
            @Override
            public void onCompleted(boolean success) {
                canPlay = true;
                ivPlaySoundWave.setVisibility(View.GONE);
                mHandler.removeCallbacks(timeTextRunnable);
                timeTextRunnable = null;
                timerNumber = 0;
                soundPoolStop();
                // 播放完毕执行广告逻辑
                if (currentSelectedEffectTitle == null || currentSelectedEffectTitle.equals(UiUtils.getStringById(R.string.float_origin_effect))) {
                    return;
                }
                if (initialFileName != null && success && currentSelectedEffectTitle != null) {
                    isEffectsNeedAD();
                }
            }

            @Override
            public void onStart() {
                ivPlaySoundWave.setVisibility(View.VISIBLE);
                if (timeTextRunnable == null) {
                    timeTextRunnable = new Runnable() {
                        @Override
                        public void run() {
                            timerNumber++;
                            timeTextView.setText(TimeUtils.formatTime(timerNumber));
                            mHandler.postDelayed(this, 1000);
                        }
                    };
                    // A zero delay makes the first tick run at once, so the display shows 1 second
                    // as soon as playback starts.
                    mHandler.postDelayed(timeTextRunnable, 0);
                }
            }
        });

        // The default voice asset is copied to the cache, and its path serves as playAudio's
        // fallback when there is no recording.
        defaultFileName = new File(ResourceHelper.getString(R.string.default_voice));
        defaultFilePath = FileUtils.copyAssetToCache(MainApplication.getInstance().getBaseContext(), defaultFileName.getPath()).getAbsolutePath();

        mHandler = new Handler();

        // 播放背景音效
        if (soundPool == null) {
            soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 0);
            // SoundPool loads asynchronously, so playback starts here once the sample is ready:
            // half volume on each side, priority 1, 20 extra loops (21 plays in all) at normal
            // rate.
            soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> soundPoolStreamID = soundPool.play(soundPoolID, 0.5f, 0.5f, 1, 20, 1f));
        }
        initWaveLineRecoder();

    }

    /**
     * 初始化录音
     */
    private void initWaveLineRecoder() {
        // Recording start begins the limit timer. Recording stop stores the name and plays the raw
        // recording at once. Saving stops the limit timer and points currentSelectedAudioFile at
        // the saved file.
        mWaveLineRecoder = new WaveLineRecorder(this);
        mWaveLineRecoder.setOnRecordStateChangeListener(new WaveLineRecorder.OnRecordStateChangeListener() {
            @Override
            public void onRecordStart() {
                startRecodeCount();
            }

            @Override
            public void onRecordStop(String audioFilePath) {
                recodeFileName = mWaveLineRecoder.getRecordFileName();
                initialFileName = recodeFileName;
                player.play(audioFilePath);
            }

            @Override
            public void onRecordSaved(File file) {
                stopRecodeCount();

                currentSelectedAudioFile = AudioFileManager.getRecodeFilePathWithExtension(mWaveLineRecoder.getRecordFileName());
            }

        });
    }

    /**
     * Part of the view contract; progress is shown through toasts instead of a loading indicator.
     */
    public void hideLoading() {
    }

    public void showLoading() {
    }

    public void showMessage(String message) {
        ToastHelper.showToast(message);
    }

    /**
     * Codes 2 and 3 reload the male or female grid from the presenter's current lists, and code 1
     * shows the record-permission toast. Any other code is ignored.
     */
    @Override
    public void handleMessage(Message message) {
        int type = message.what;
        switch (type) {
            case 2:
                maleAdapter.resetDataItems(mPresenter.getMaleVoiceItems());
                break;
            case 3:
                femaleAdapter.resetDataItems(mPresenter.getFemaleVoiceItems());
                break;
            case 1:
                showMessage(UiUtils.getStringById(R.string.voice_effects_toast_permission));
                break;
        }
    }

    /**
     * Re-enables selection first, even when no ad follows. It then returns early if an ad screen
     * is already pending, the effect is unlocked or ads are off; otherwise it opens the ad screen
     * for a result with request 111.
     */
    public void isEffectsNeedAD() {
        canSelect = true;

        if (isEffectsNeedADShowing) {
            return;
        }

        if(AdManager.getInstance().isEffectUnlocked(currentSelectedEffectTitle))
            return;
        if(!AdManager.getInstance().isAdEnabled())
            return;
        Intent intent = new Intent(this, VoiceEffectsAdActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", currentSelectedEffectTitle);
        bundle.putString("positionId", "3008");
        bundle.putString("description", "变声器板块试听音效");
        intent.putExtras(bundle);
        startActivityForResult(intent, 111);
        isEffectsNeedADShowing = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("effects", "onActivityResult request:" + requestCode + ", resultCode:" + resultCode + "\n");
        if (requestCode == 111) {
            isEffectsNeedADShowing = false;
            NeedVipDialog dialog = new NeedVipDialog(this, "2004012", "点击去解锁按钮", true);
            dialog.setListener(getNeedVipListener(false));
            dialog.show();

        } else if (requestCode == 112) {
            successDialog.show();
        }
    }

    /**
     * isNeedMeetAds decides where the ad result goes. Example: when NeedVipDialog.step is 3 and
     * the flag is false, request 112 leads to the success dialog. With the flag true, as from a
     * VIP-only effect tap, or with any other step, request 111 brings the unlock dialog back
     * through onActivityResult.
     */
    private NeedVipDialog.OnNeedVipDialogListener getNeedVipListener(boolean isNeedMeetAds) {
        return new NeedVipDialog.OnNeedVipDialogListener() {
            @Override
            public void onClickClose() {
                EventReporter.reportEventWithUmeng("2004016", "领会员弹窗关闭按钮");
            }

            @Override
            public void onClickCancel(Activity activity) {
                // Opens the splash ad screen as a plain start, so no result returns here.
                Intent intent = new Intent(activity, AdSplashActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("positionId", "3009");
                bundle.putString("description", "变声器板块弹窗关闭");
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onClickAd(Activity activity) {
                JSONObject param = new JSONObject();
                try {
                    param.put("count", String.valueOf(NeedVipDialog.step));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                EventReporter.reportEventWithParams("2004013", "变声器点击免费零会员按钮", param);

                Intent intent = new Intent(activity, VoiceEffectsAdActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("positionId", "3003");
                bundle.putString("description", "变声器效板块免费领会员");
                intent.putExtras(bundle);

                if (NeedVipDialog.step == 3 && !isNeedMeetAds) {
                    successDialog = new TakeVipAdDialog(VoiceEffectsActivity.this);
                    startActivityForResult(intent, 112);
                } else {
                    startActivityForResult(intent, 111);
                }
            }
        };
    }

    @Override
    public void onPitchChange(int pitch) {
        mPresenter.getAdvancedItem().setEffectsPitch(pitch);
        mPresenter.processAudio(mPresenter.getAdvancedItem().getEffectsTempo(), pitch, recodeFileName, mPresenter.getAdvancedItem(), new AudioProcesser.OnProcessCompletedListener() {
            @Override
            public void onComleted(String path) {
                playWithBackground(path);
            }
        });
    }

    @Override
    public void onTempoChange(int tempo) {
        mPresenter.getAdvancedItem().setEffectsTempo(tempo);
        mPresenter.processAudio(tempo, mPresenter.getAdvancedItem().getEffectsPitch(), recodeFileName, mPresenter.getAdvancedItem(), new AudioProcesser.OnProcessCompletedListener() {
            @Override
            public void onComleted(String path) {
                playWithBackground(path);
            }
        });
    }

    @Override
    public void onVolumeChange(int volume) {
    }

    @Override
    public void onResume() {
        // Refreshes the user's account info and redraws both voice grids when the request
        // completes.
        super.onResume();

        NetWork.requestUserInfo(new RequestCallback() {
            @Override
            public void onComplete() {
                if (maleAdapter != null) {
                    maleAdapter.notifyDataSetChanged();
                }
                if (femaleAdapter != null) {
                    femaleAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Logs the tap and refuses it with false while selection is blocked; otherwise
     * handleItemClick's result is returned.
     */
    private VoiceEffectsAdapter.OnVoiceEffectListener maleListener = new VoiceEffectsAdapter.OnVoiceEffectListener() {
        @Override
        public boolean onChildClick(RecyclerView parent, View view, int position, BaseVoiceEffectItem effect) {
            EventReporter.reportEventWithUmeng("2004006", "点击每个音效次数");
            if (!canSelect) {
                return false;
            }
            return handleItemClick(effect, true);
        }
    };

    private VoiceEffectsAdapter.OnVoiceEffectListener femaleListener = new VoiceEffectsAdapter.OnVoiceEffectListener() {
        @Override
        public boolean onChildClick(RecyclerView parent, View view, int position, BaseVoiceEffectItem effect) {
            EventReporter.reportEventWithUmeng("2004006", "点击每个音效次数");
            if (!canSelect) {
                return false;
            }
            return handleItemClick(effect, false);
        }
    };

    /**
     * Choosing a background re-applies the voice effect selected in whichever gender grid is
     * visible, so playWithBackground restarts with the background the adapter now reports. This
     * path ignores canSelect and always returns true.
     */
    private VoiceEffectsAdapter.OnVoiceEffectListener backgroundListener = new VoiceEffectsAdapter.OnVoiceEffectListener() {
        @Override
        public boolean onChildClick(RecyclerView parent, View view, int position, BaseVoiceEffectItem effect) {
            EventReporter.reportEventWithUmeng("2004007", "点击每个环境音效");
            boolean isMaleSelected = maleView.getVisibility() == View.VISIBLE;
            RecyclerView.Adapter adapter = isMaleSelected ? maleAdapter : femaleAdapter;
            int charactorPosition = ((VoiceEffectsAdapter) adapter).getSelectItemPosition();
            BaseVoiceEffectItem charactorEffect = null;
            if (isMaleSelected) {
                charactorEffect = mPresenter.getMaleVoiceItemIn(charactorPosition);
            } else {
                charactorEffect = mPresenter.getFemaleVoiceItemIn(charactorPosition);
            }
            handleItemClick(charactorEffect, isMaleSelected);
            return true;
        }
    };

    /**
     * Resets the sliders, loads the effect into the advanced item and starts processing. It
     * returns false when the tap is refused (VIP dialog, missing file, professional job already
     * running) and true when processing starts or when the offline toast is shown.
     */
    private boolean handleItemClick(BaseVoiceEffectItem effect, boolean isMaleOperation) {
        advancedView.resetSeekBars();
        // 无网络且已录音时提示网络错误
        if (NetWork.getAPNType() == 0 && initialFileName != null) {
            ToastHelper.showToastRes(R.string.voice_effects_toast_net_error);
            return true;
        }

        // For a locked, non-VIP-only, non-original effect on a VIP account, further picks are
        // blocked once a recording exists. isEffectsNeedAD, a missing recording file and a failed
        // professional job unblock them.
        if ((!AdManager.getInstance().isEffectUnlocked(effect.getTitle())) && (!effect.isNeedVipUnlocked()) && (AdManager.getInstance().isAdEnabled()) && (!effect.getTitle().equals(UiUtils.getStringById(R.string.voice_effect_title_original)))) {
            if (initialFileName != null) {
                canSelect = false;
            }
        }

        // The exact class match means a subclass of VoiceEffectItem takes the other branch and
        // gets the neutral 50/50 tempo and pitch.
        if (effect.getClass().equals(VoiceEffectItem.class)) {
            VoiceEffectItem effect0 = (VoiceEffectItem) effect;
            this.mPresenter.setAdvancedItem(effect0.getTitle(), effect0.getEffectsIconId(), effect0.getEffectsTempo(), effect0.getEffectsPitch(), effect.getDefaultEffectsFile(), effect.isMale());
        } else {
            this.mPresenter.setAdvancedItem(effect.getTitle(), effect.getEffectsIconId(), 50, 50, effect.getDefaultEffectsFile(), effect.isMale());
        }

        this.advancedView.setItem(mPresenter.getAdvancedItem());
        // VIP-only effects stop here while ads are on. The advanced item is already loaded, but
        // nothing is processed.
        if (effect.isNeedVipUnlocked() && AdManager.getInstance().isAdEnabled()) {
            EventReporter.reportEventWithUmeng("2004011", "变声器点击会员音效弹窗弹出");
            NeedVipDialog dialog = new NeedVipDialog(this, "2004012", "点击去解锁按钮", true);
            dialog.setListener(getNeedVipListener(true));
            dialog.show();
            return false;
        }

        // Stops the current playback before new processing. The compositing toast stays up until a
        // result cancels it.
        this.player.stop();

        ToastHelper.showToastMessage(UiUtils.getStringById(R.string.voice_effects_toast_compositing));
        // 选择音效前先确定文件是否存在，存在再播放
        if (initialFileName != null) {
            // The check runs only once a recording exists. A vanished file unblocks selection and
            // aborts.
            if (!new File(AudioFileManager.getRecodeFilePathWithExtension(initialFileName)).exists()) {
                ToastHelper.cancelToast();
                ToastHelper.showToastRes(R.string.voice_effects_toast_file_none);
                canSelect = true;
                return false;
            }
        }
        canProfessionalPlay = true;

        effect.setRecodeName(recodeFileName);

        if (effect.getClass().equals(VoiceEffectItem.class)) {
            VoiceEffectItem effect0 = (VoiceEffectItem) effect;
            currentSelectedEffectTitle = effect0.getTitle();
            // Processes the original recording (initialFileName), not an earlier effect's output,
            // with the effect's own tempo and pitch. If a professional job is still running when
            // this finishes, canPlay is cleared so that job's result is dropped.
            mPresenter.processAudio(
                    effect0.getEffectsTempo(),
                    effect0.getEffectsPitch(),
                    initialFileName,
                    effect0,
                    new AudioProcesser.OnProcessCompletedListener() {
                        @Override
                        public void onComleted(String path) {
                            currentSelectedAudioFile = path;
                            ToastHelper.cancelToast();
                            playWithBackground(path);

                            if (!canSelectProfession) {
                                canPlay = false;
                            }
                        }
                    });


        } else if (effect.getClass().equals(ProfessionVoiceEffectItem.class)) {
            // Only one professional job may run at a time, and it always uses the neutral tempo
            // and pitch of 50.
            if (!canSelectProfession) {
                ToastHelper.cancelToast();
                ToastHelper.showToast(ResourceHelper.getString(R.string.toast_professional_too_fast));
                return false;
            }
            canSelectProfession = false;
            ProfessionVoiceEffectItem professionalEffect = (ProfessionVoiceEffectItem) effect;
            currentSelectedEffectTitle = professionalEffect.getTitle();

            mPresenter.processAudio(
                    50,
                    50,
                    initialFileName,
                    (ProfessionVoiceEffectItem) effect,
                    new TaskCallback<String>() {
                        @Override
                        public void onSuccess(String effectsFile) {
                            canSelectProfession = true;
                            // When canPlay was cleared by a normal effect that finished meanwhile,
                            // this result is not played.
                            if (canPlay) {
                                ToastHelper.cancelToast();
                                File file = new File(effectsFile);
                                // The test matches "mp3" anywhere in the path. Non-matching
                                // outputs become the source for later slider changes.
                                if (!effectsFile.contains("mp3")) {
                                    recodeFileName = FileUtils.getFileNameWithoutExtension(effectsFile);
                                    currentSelectedAudioFile = AudioFileManager.getRecodeFilePathWithExtension(FileUtils.getFileNameWithoutExtension(effectsFile));
                                }

                                playWithBackground(effectsFile);
                            }
                        }

                        @Override
                        public void onFailed(Exception e) {
                            // A failure frees both the professional lock and general selection and
                            // shows the exception message.
                            canSelectProfession = true;
                            ToastHelper.showToast(e.getMessage());
                            canSelect = true;
                        }
                    });
        }
        return true;
    }

    /**
     * Stops the old background stream and, unless position 0 is selected, loads the chosen
     * background, which starts on its own once loading completes. It then plays the given path, or
     * the raw recording when the path is null.
     */
    private void playWithBackground(String path) {
        soundPoolStop();

        int position = backgroundAdapter.getSelectItemPosition();
        if (position != 0) {
            File cachedVoiceFile = FileUtils.copyAssetToCache(this.getBaseContext(), mPresenter.getBackgroundFilePath(position));
            soundPoolPlay(cachedVoiceFile.getAbsolutePath());
        }
        if (null != path) {
            currentSelectedAudioFile = path;
        } else {
            currentSelectedAudioFile = AudioFileManager.getRecodeFilePathWithExtension(initialFileName);
        }
        player.play(currentSelectedAudioFile);
    }

    /**
     * Stops the current stream and unloads the previous sample before loading the new one. The
     * returned sample id is what the load-complete listener plays.
     */
    public void soundPoolPlay(String filePath) {
        if (soundPoolStreamID != 0) {
            soundPool.stop(soundPoolStreamID);
            soundPoolStreamID = 0;
        }
        if (soundPoolID != 0) {
            soundPool.unload(soundPoolID);
        }
        soundPoolID = soundPool.load(filePath, 1);
    }

    /**
     * Called from onDestroy: stops the loop, then frees the pool.
     */
    public void soundPoolRelease() {
        soundPoolStop();

        if (soundPool != null) {
            soundPool.release();
            soundPoolStreamID = 0;
        }

    }

    /**
     * Stops the current stream but keeps its id, so later calls stop the same id again.
     */
    public void soundPoolStop() {
        if (soundPoolStreamID != 0) {
            soundPool.stop(soundPoolStreamID);
        }
    }

    @Override
    public void onSaveButtonClick(final View view) {
        if (mPresenter.getAdvancedItem() == null) {
            ToastHelper.showToastRes(R.string.voice_effects_toast_unchoose_effects2);
            return;
        }
        final String defaultName = mPresenter.getDefaultEffectName();
        SaveAdjustmentEffectDialog dialog = new SaveAdjustmentEffectDialog(this, defaultName);
        dialog.setListener(new SaveAdjustmentEffectDialog.OnSaveAdjustmentEffectsListener() {
            @Override
            public void onClickSave(String name) {
                final VoiceEffectItem effect = mPresenter.getAdvancedItem();
                effect.setTitle(name);
                if (mPresenter.detectFinalNameDistinct(name, effect.isMale())) {
                    mPresenter.saveGenderDistinctCustomerItem(effect, Message.getHandler(VoiceEffectsActivity.this));
                } else {
                    ToastHelper.showToastRes(R.string.voice_effects_toast_has_name);
                }
            }
        });
        dialog.show();
    }


    @Override
    public void onRightClick(View view) {
        super.onRightClick(view);

        EventReporter.reportEventWithUmeng("2004008", "点击变声器使用教程按钮");
        TutorialDialog dialog = new TutorialDialog(this);
        dialog.show();
    }

    @Override
    public void onLeftClick(View view) {
        super.onLeftClick(view);
        onBackPressed();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (player != null) player.stop();
        this.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWaveLineRecoder != null) {
            mWaveLineRecoder.stopRecord();
        }
        player.release();
        soundPoolRelease();

        AudioFileManager.clearProcessFile();
        AudioFileManager.clearRecodeFile();

    }

    @Override
    public void onClick(View view) {
        int id = Integer.valueOf(view.getId());
        backgroundSelectedPosition = backgroundAdapter.getSelectItemPosition();
        BaseVoiceEffectItem background = mPresenter.getBackgroundItemIn(backgroundSelectedPosition);    // 背景音效
        switch (id) {
            case R.id.btn_male:
                EventReporter.reportEventWithUmeng("2004004", "点击男声音效按钮");
                maleView.setVisibility(View.VISIBLE);
                femaleView.setVisibility(View.GONE);
                btnMale.setBackgroundResource(R.drawable.bg_border_radius_17_theme);
                btnFemale.setBackgroundResource(R.drawable.bg_border_radius_17_white);
                break;

            case R.id.btn_female:
                EventReporter.reportEventWithUmeng("2004005", "点击女声音效按钮");
                maleView.setVisibility(View.GONE);
                femaleView.setVisibility(View.VISIBLE);
                btnFemale.setBackgroundResource(R.drawable.bg_border_radius_17_theme);
                btnMale.setBackgroundResource(R.drawable.bg_border_radius_17_white);
                break;

            // The record button has three states keyed by its label. "begin" clears processed
            // files, cancels any recording, starts a new one and resets all selections.
            // "completed" stops the recording and marks the original effect so playback completion
            // skips the ad. "again" returns to "begin" without recording.
            case R.id.bcb_effects_record:
                if (rcbRecordEffects.getText().equals(ResourceHelper.getString(R.string.begin_effect))) {
                    AudioFileManager.clearProcessFile();
                    onCancelRecodButtonClick();//判断中途进行录音则取消
                    onStartRecodeButtonClick();
                    maleAdapter.setSelectItemPosition(0);
                    femaleAdapter.setSelectItemPosition(0);
                    backgroundAdapter.setSelectItemPosition(0);
                } else if (rcbRecordEffects.getText().equals(ResourceHelper.getString(R.string.record_effects_completed))) {
                    currentSelectedEffectTitle = UiUtils.getStringById(R.string.float_origin_effect);
                    onStartRecodeButtonClick();
                    rcbREC.setColorNormal(this.getResources().getColor(R.color.colorNoRecord));
                } else if (rcbRecordEffects.getText().equals(ResourceHelper.getString(R.string.again_record_effects))) {
                    timeTextView.setText(R.string.cleae_time_count);
                    player.stop();
                    rcbRecordEffects.setText(R.string.begin_effect);
                    rcbRecordEffects.setColorNormal(this.getResources().getColor(R.color.colorTheme));
                    maleAdapter.setSelectItemPosition(0);
                    femaleAdapter.setSelectItemPosition(0);
                    backgroundAdapter.setSelectItemPosition(0);
                }
                break;

            // With a background, an existing mix at the expected path is shared directly;
            // otherwise one is created first. Without a background, the last processed file is
            // shared, or a toast asks the user to pick an effect.
            case R.id.btn_share:
                EventReporter.reportEventWithUmeng("2004010", "变声器点击分享按钮");
                String canShareAudioFile = currentSelectedAudioFile;
                if (initialFileName != null) {
                    if (backgroundSelectedPosition != 0) {
                        String outputPath = AudioFileManager.getBackgroundMixFilePath(FileUtils.getFileNameWithoutExtension(currentSelectedAudioFile), background.getTitle()) + AudioFileManager.getDefAudioExtension();
                        if (FileUtils.fileExists(outputPath)) {
                            ShareVoiceDialog shareDialog = new ShareVoiceDialog(this, outputPath);
                            shareDialog.show();
                            return;
                        }
                        VoiceEffectsActivity activity = this;
                        this.createMixAudio(background.getTitle(), background.getDefaultEffectsFile(), new MixResultCallback() {
                            @Override
                            public void onSuccess(String path) {
                                ShareVoiceDialog shareDialog = new ShareVoiceDialog(activity, path);
                                shareDialog.show();
                            }
                        });
                    } else {
                        if (canShareAudioFile == null) {
                            ToastHelper.showToastRes(R.string.voice_effects_toast_unchoose_effects);
                        } else {
                            ShareVoiceDialog shareDialog = new ShareVoiceDialog(this, canShareAudioFile);
                            shareDialog.show();
                        }
                    }

                } else {
                    ToastHelper.showToastRes(R.string.voice_effects_toast_first_do);
                }
                break;

            // With a background, the favorites copy of the mix is checked before mixing and
            // saving. Without one, favorites is checked for the voice file's base name plus the
            // default extension.
            case R.id.btn_save:
                EventReporter.reportEventWithUmeng("2004009", "变声器点击保存按钮");

                if (initialFileName != null) {
                    if (backgroundSelectedPosition != 0) {
                        String backgroundFilePath = AudioFileManager.getBackgroundMixFile(FileUtils.getFileNameWithoutExtension(currentSelectedAudioFile), background.getTitle()) + AudioFileManager.getDefAudioExtension();
                        if (FileUtils.fileExists(AudioFileManager.getFavoriteFilePath(backgroundFilePath))) {
                            // 该音频已经存在
                            ToastHelper.showToastRes(R.string.voice_effectd_mix_file_is_already_exist);
                            return;
                        }
                        this.createMixAudio(background.getTitle(), background.getDefaultEffectsFile(), new MixResultCallback() {
                            @Override
                            public void onSuccess(String path) {
                                AudioFileManager.saveAudioToFavorite(path);
                            }
                        });

                    } else {
                        if (FileUtils.fileExists(AudioFileManager.getFavoriteFilePath() + "/" + FileUtils.getFileNameWithoutExtension(currentSelectedAudioFile) + AudioFileManager.getDefAudioExtension())) {
                            // 该音频已经存在
                            ToastHelper.showToastRes(R.string.voice_effectd_mix_file_is_already_exist);
                            return;
                        }
                        AudioFileManager.saveAudioToFavorite(currentSelectedAudioFile);
                    }
                } else {
                    ToastHelper.showToastRes(R.string.voice_effects_toast_first_do);
                }
                break;
        }
    }

    /**
     * Stops playback, zeros the timer, cancels the recorder and deletes earlier recordings.
     */
    private void onCancelRecodButtonClick() {
        /* 重新录音为把所有状态重置 */
        resetRecordStatus();
        mWaveLineRecoder.cancelRecord();
        AudioFileManager.clearRecodeFile(); //重新录音
    }

    /**
     * Without record permission, the presenter requests it, and a refusal shows up in
     * handleMessage as code 1. Recording does not start automatically after a grant.
     */
    private void onStartRecodeButtonClick() {
        if (!PermissionUtil.isGrantedRecord(new RxPermissions(this))) {
            mPresenter.requestPermission(Message.getHandler(this));
            return;
        }
        startRecode();
    }

    /**
     * Toggles the recorder. When idle it starts with a 60 s recorder cap; when recording it stops,
     * which fires onRecordStop and plays the raw take.
     */
    private void startRecode() {
        if (!mWaveLineRecoder.isRecording()) {
            rcbRecordEffects.setText(R.string.record_effects_completed);
            rcbRecordEffects.setColorNormal(this.getResources().getColor(R.color.clickComplete));
            rcbREC.setColorNormal(this.getResources().getColor(R.color.clickComplete));

            mWaveLineRecoder.setMaxDuration(60 * 1000);
            mWaveLineRecoder.startRecord();
            ivPlaySoundWave.setVisibility(View.VISIBLE);

        } else {
            rcbRecordEffects.setText(R.string.again_record_effects);
            rcbRecordEffects.setColorNormal(this.getResources().getColor(R.color.recordVoice));
            // 停止录音 初始化记录时间为0
            timerNumber = 0;
            timeTextView.setText(TimeUtils.formatTime(0));

            mWaveLineRecoder.stopRecord();
            ivPlaySoundWave.setVisibility(View.GONE);
        }
    }

    /**
     * Example with limitRecordTime 30: tick 1 runs at once and shows 1, and tick n runs about n−1
     * seconds in. Tick 30, about 29 s after start, calls forceStopRecord instead of reposting.
     */
    private void startRecodeCount() {
        timerNumber = 0;
        if (mTimeTextRunnable == null) {

            ToastHelper.showToast(String.format(ResourceHelper.getString(R.string.voice_effects_toast_limit_seconds), limitRecordTime));
            mTimeTextRunnable = new Runnable() {
                @Override
                public void run() {
                    timerNumber++;
                    if (timerNumber >= limitRecordTime) {
                        forceStopRecord();
                    } else {
                        timeTextView.setText(TimeUtils.formatTime(timerNumber));
                        mHandler.postDelayed(this, 1000);
                    }
                }
            };
            mHandler.postDelayed(mTimeTextRunnable, 0);
        }
    }

    /**
     * Called when the recorder reports its file saved. It removes any pending tick and allows the
     * next recording to start a fresh timer.
     */
    private void stopRecodeCount() {
        mHandler.removeCallbacks(mTimeTextRunnable);
        mTimeTextRunnable = null;
    }

    /**
     * Does the same as the stop branch of startRecode, and also sets the REC indicator to its idle
     * color.
     */
    public void forceStopRecord() {
        timerNumber = 0;
        rcbREC.setColorNormal(this.getResources().getColor(R.color.colorNoRecord));
        timeTextView.setText(TimeUtils.formatTime(0));
        rcbRecordEffects.setText(R.string.again_record_effects);
        rcbRecordEffects.setColorNormal(this.getResources().getColor(R.color.recordVoice));
        mWaveLineRecoder.stopRecord();

    }

    private void resetRecordStatus() {
        player.stop();
        timerNumber = 0;
        timeTextView.setText(TimeUtils.formatTime(0));
    }

    private void playAudio(@Nullable String path) {
        player.stop();
        if (null == path) {
            if (null == recodeFileName) {
                currentSelectedAudioFile = defaultFilePath;
            } else {
                currentSelectedAudioFile = AudioFileManager.getRecodeFilePathWithExtension(recodeFileName);
            }
        } else {
            currentSelectedAudioFile = path;
        }
        timerNumber = 0;
        player.play(currentSelectedAudioFile);
    }

    // 创建合成音频
    public void createMixAudio(String title, String assetFileName, @Nullable final MixResultCallback callback) {
        File cachedVoiceFile = FileUtils.copyAssetToCache(this.getBaseContext(), assetFileName);
        String backgroundPath = cachedVoiceFile.getAbsolutePath();
        String outputPath = AudioFileManager.getBackgroundMixFilePath(FileUtils.getFileNameWithoutExtension(this.currentSelectedAudioFile), title);

        TaskStatus<String> task = new AudioMixTask(outputPath, this.currentSelectedAudioFile, backgroundPath);
        task.setCallback(new TaskCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {

                    ToastHelper.cancelToast();


                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailed(Exception e) {
                ToastHelper.cancelToast();
                ToastHelper.showToast(e.getMessage());
            }
        });

        TaskExecutor.getInstance().execute(task);

        ToastHelper.showToastMessage(UiUtils.getStringById(R.string.processing));
    }
}
