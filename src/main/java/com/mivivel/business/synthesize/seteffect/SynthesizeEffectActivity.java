/*
 * Turns the text received as the "syn" extra into speech. onCreate queues a SynthesizeTask for
 * effect "0", and each accepted click in the effect grid queues another for that effect's ID,
 * playing the result through AudioPlayer. Effects with custom parameters then go through
 * AudioProcesser for pitch and tempo, and the advanced view's seek bars reprocess selectedItem's
 * file whenever they move. canSelect blocks effect clicks while a task runs, selectedItem holds
 * the effect being worked on, and processedAudioPath records the last played file for sharing.
 * VIP-only effects open a NeedVipDialog that loops through SynthesizeEffectAdActivity via requests
 * 222 and 223.
 */
package com.mivivel.business.synthesize.seteffect;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.audio.AudioPlayer;
import com.mivivel.business.audio.AudioProcesser;
import com.mivivel.business.effects.BaseVoiceEffectItem;
import com.mivivel.business.effects.ProfessionVoiceEffectItem;
import com.mivivel.business.effects.VoiceEffectsAdapter;
import com.mivivel.business.effects.VoiceEffectsAdvancedView;
import com.mivivel.business.synthesize.SynthesizeTask;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.common.task.TaskExecutor;
import com.mivivel.common.task.TaskStatus;
import com.mivivel.dialog.NeedVipDialog;
import com.mivivel.dialog.SaveAdjustmentEffectDialog;
import com.mivivel.dialog.SaveEffectNameDialog;
import com.mivivel.net.NetWork;
import com.mivivel.voice.R;
import com.mivivel.widget.button.RoundCornerButton;

import app.dialog.ShareVoiceDialog;
import app.dialog.TakeVipAdDialog;
import app.dialog.TutorialDialog;
import app.common.UiUtils;
import app.service.EventReporter;
import app.service.ToastHelper;
import app.service.VolumeUtils;
import lib.core.callback.RequestCallback;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SynthesizeEffectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, VoiceEffectsAdvancedView.VoiceEffectsProgressListener {

    private RoundCornerButton rcbSave, rcbShare;
    private VoiceEffectsAdapter adapter;

    // 音效列表
    private SynthesizeEffectPresenter presenter;
    private TextView tvSelectedEffectName;
    private ImageView ivSelectedEffectIcon;

    // 合成文字
    private String synthesizeStr;
    /**
     * Set only in audioPlay, so it names the last file that started playing and stays null before
     * any playback; the share dialog receives it.
     */
    private String processedAudioPath;

    // 播放Wave
    private ImageView ivPlaySoundWave;

    // 音频播放器
    private AudioPlayer audioPlayer;

    // 音效选项
    private ProfessionVoiceEffectItem selectedItem;

    // 高级调音
    private VoiceEffectsAdvancedView advancedView;

    // 生成的音效是否可点击
    private boolean canSelect = true;
    /**
     * Created only on the free-trial path that starts request 223, and onActivityResult relies on
     * that.
     */
    private TakeVipAdDialog successDialog;
    private RecyclerView synthesizeView;
    private GridView gvSynthesize;

    private String nowPosition = "0";

    /**
     * 设置Item点击回调
     */
    private VoiceEffectsAdapter.OnVoiceEffectListener effectListener = new VoiceEffectsAdapter.OnVoiceEffectListener() {
        @Override
        public boolean onChildClick(RecyclerView recyclerView, View itemView, final int position, BaseVoiceEffectItem effect) {
            // Returning false reports the click as not taken; clicks are refused while a synthesis
            // is running.
            if (!canSelect) {
                ToastHelper.cancelToast();
                ToastHelper.showToast(StringUtils.getString(R.string.toast_professional_too_fast));
                return false;
            }
            advancedView.resetSeekBars();
            audioPlayer.stop();

            EventReporter.reportEventWithUmeng("2005003", "文字换语音点击每个音效按钮");
            // Copies the clicked effect into a fresh ProfessionVoiceEffectItem, so later
            // setEffectsAudioFile calls change only the copy and not the adapter's item; effects
            // without custom parameters get tempo and pitch 50.
            final ProfessionVoiceEffectItem item = (ProfessionVoiceEffectItem) effect;
            // 始终传出新对象,每次都有新数据
            ProfessionVoiceEffectItem newItem;
            if (item.isAdd()) {
                newItem = new ProfessionVoiceEffectItem(effect.getTitle(), effect.getEffectsIconId(), effect.getDefaultEffectsFile(), false, false, effect.getProfessionalId(), item.getEffectsTempo(), item.getEffectsPitch(), item.isAdd());
            } else {
                ProfessionVoiceEffectItem itemClick = new ProfessionVoiceEffectItem(effect.getTitle(), effect.getEffectsIconId(), effect.getDefaultEffectsFile(), false, false, effect.getProfessionalId(), 50, 50, item.isAdd());
                newItem = itemClick;
            }
            // 如果是VIP音效,则直接弹窗
            if (effect.isNeedVipUnlocked()) {
                // 会员音效弹窗上报
                EventReporter.reportEventWithUmeng("2005004", "文字转语音点击会员音效弹窗");
                // selectedItem is not replaced on this path. This dialog uses firstShow
                // true, and request 222 later reopens it with false.
                NeedVipDialog needVipDialog = new NeedVipDialog(SynthesizeEffectActivity.this, "2005005", "点击解锁会员音效按钮");
                needVipDialog.setListener(getNeedVipListener(true));
                needVipDialog.show();
                return false;
            }

            // 根据当前音效ID合成
            if (NetWork.getAPNType() == 0) {
                // A getAPNType result of 0 takes the net-error branch, so no task is queued.
                ToastHelper.showToastRes(R.string.voice_effects_toast_net_error);
                return false;
            }
            // The seek bars are reset to the effect's values right after queuing, before any
            // result arrives.
            selectedItem = newItem;
            synthesize(String.valueOf(item.getProfessionalId()), item.isAdd());
            // 刷新SeekBar
            if (!item.isAdd()) {
                // Plain effects show 50 for tempo, pitch and volume; custom ones show their stored
                // tempo and pitch with volume 50.
                setSynthesizeSeekBar(50, 50, 50, item.getTitle(), item.getEffectsIconId());
            } else {
                setSynthesizeSeekBar(effect.getEffectsTempo(), effect.getEffectsPitch(),
                        50, effect.getTitle(), effect.getEffectsIconId());
            }

            return true;
        }
    };

    // 播放音频
    private void audioPlay(String path) {
        // fileSize feeds a duration estimate that is only logged: a 320044-byte file gives (320044
        // - 44) / 32000 = 10, and integer division drops any remainder.
        long fileSize = FileUtils.getLength(path);
        long wavDuration = (fileSize - 44) / 32000;
        Log.e("y", "audio duration: " + wavDuration);
        audioPlayer.play(path);
        // Recorded after playback starts, so sharing sends the most recent output, whether it came
        // from synthesis or from AudioProcesser.
        processedAudioPath = path;
    }

    /**
     * 获取会员音效对话框点击监听
     *
     * @param firstShow 是否为首次显示
     */
    private NeedVipDialog.OnNeedVipDialogListener getNeedVipListener(boolean firstShow) {
        // firstShow is true for the dialog opened from an effect click and false for the ones
        // reopened after request 222, so request 223 needs count 3 on a reopened dialog.
        return new NeedVipDialog.OnNeedVipDialogListener() {
            @Override
            public void onClickClose() {
                EventReporter.reportEventWithUmeng("2005011", "领会员弹窗关闭按钮");
            }

            @Override
            public void onClickAd(Activity activity) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // A JSONException is only printed, so the report still goes out.
                    jsonObject.put("count", String.valueOf(NeedVipDialog.step));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventReporter.reportEventWithParams("2005006", "点击免费领取会员按钮", jsonObject);
                Intent intent = new Intent(activity, SynthesizeEffectAdActivity.class);
                // Count 3 on a reopened dialog ends the loop: the success dialog is built now and
                // shown when request 223 returns; otherwise request 222 reopens the VIP dialog.
                if (NeedVipDialog.step == 3 && !firstShow) {
                    successDialog = new TakeVipAdDialog(SynthesizeEffectActivity.this);
                    startActivityForResult(intent, 223, new Bundle());
                } else {
                    startActivityForResult(intent, 222, new Bundle());
                }
            }

            @Override
            public void onClickCancel(Activity activity) {
            }
        };
    }

    private void initView() {
        // presenter must already exist because the adapter takes its effect list; clicks come back
        // through effectListener.
        adapter = new VoiceEffectsAdapter(this, presenter.getSynthesizeList(), effectListener);
        synthesizeView = findViewById(R.id.rv_synthesize);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        synthesizeView.setLayoutManager(layoutManager);
        synthesizeView.setAdapter(adapter);
        // 禁用嵌套滚动
        synthesizeView.setNestedScrollingEnabled(false);

        tvSelectedEffectName = findViewById(R.id.tv_selected_effect_name);
        // The header starts with a fixed name and icon; setSynthesizeSeekBar replaces them on each
        // accepted effect click.
        tvSelectedEffectName.setText(R.string.voice_effect_title_ordinary_female_voice);

        ivSelectedEffectIcon = findViewById(R.id.iv_selected_effects_icon);
        ivSelectedEffectIcon.setImageResource(R.drawable.ic_synthesize_01);

        ivPlaySoundWave = findViewById(R.id.iv_synthesize_dynamic_icon);
        Glide.with(this)
                .load(R.drawable.play_sound_wave)
                .placeholder(R.drawable.play_sound_wave)
                .into(ivPlaySoundWave);

        advancedView = findViewById(R.id.view_synthesize_adjust_attribute);
        // 默认隐藏音量条
        advancedView.setVolumeSeekBarVisibility(false);
        // Seek bar moves arrive in onTempoChange, onPitchChange and onVolumeChange.
        advancedView.setVoiceEffectsProgessListener(this);

        rcbSave = findViewById(R.id.rcb_save);
        rcbShare = findViewById(R.id.rcb_share);
        rcbShare.setOnClickListener(this);
        rcbSave.setOnClickListener(this);
    }

    /**
     * 处理音效变化
     *
     * @param tempo  音速
     * @param pitch  音调
     * @param volume 音量
     */
    private void processAudio(int tempo, int pitch, int volume) {
        // Nothing happens without a selected effect. The input path is taken from selectedItem's
        // file path through FileUtils.getFileNameNoExtension.
        if (selectedItem == null) {
            return;
        }
        String inputAudioPath = FileUtils.getFileNameNoExtension(selectedItem.getEffectsAudioFile());
        AudioProcesser processer = new AudioProcesser(inputAudioPath, selectedItem.getTitle());
        processer.setCompletedListener(new AudioProcesser.OnProcessCompletedListener() {
            @Override
            public void onComleted(String outputPath) {
                audioPlay(outputPath);
            }
        });
        // System volume is set to a percentage of its maximum: a maximum of 15 at volume 50 gives
        // (int) 7.5 = 7.
        VolumeUtils.setVolume((int) (VolumeUtils.getMaxVolume() * volume * 0.01), 4);
        // processVoice takes pitch first, the reverse of this method's parameter order; the
        // listener above plays whatever output path it reports.
        processer.processVoice(pitch, tempo);
    }

    // 重命名保存至我的配音
    private void renameSaveFavorite(final String originalAudioPath) {
        // Does nothing without a presenter or a selectedItem. The save button passes
        // the last file played as originalAudioPath.
        if (presenter == null || selectedItem == null) {
            return;
        }

        SaveEffectNameDialog dialog = new SaveEffectNameDialog(this);
        dialog.setListener(new SaveEffectNameDialog.onFavoriteNameListener() {
            @Override
            public void onYes(String name) {
                // A null target from confirmRenameFile aborts and leaves the dialog open. Otherwise
                // FileUtils.copy gets the original and target paths, and only a true result adds the target
                // to favorites; the dialog closes either way.
                String targetAudioPath = presenter.confirmRenameFile(name, selectedItem.isAdd());
                if (targetAudioPath == null) {
                    return;
                }
                boolean result = FileUtils.copy(originalAudioPath, targetAudioPath);
                if (result) {
                    AudioFileManager.saveAudioToFavorite(targetAudioPath);
                    dialog.dismiss();
                } else {
                    // 提示重命名失败
                    ToastHelper.showToast(StringUtils.getString(R.string.toast_rename_error));
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    // 修改顶部合成seekbar
    private void setSynthesizeSeekBar(int tempo, int pitch, int volume, String name, int res) {
        // 音量为0时重置为50
        if (volume == 0) {
            advancedView.setVolumeSeekBar(50);
        } else {
            advancedView.setVolumeSeekBar(volume);
        }
        advancedView.setTempoSeekBar(tempo);
        advancedView.setPitchSeekBar(pitch);
        tvSelectedEffectName.setText(name);
        ivSelectedEffectIcon.setImageResource(res);
    }

    /**
     * 合成音效
     *
     * @param id            音效ID
     * @param hasTempoPitch 是否有音调和音速处理
     */
    private void synthesize(String id, final boolean hasTempoPitch) {
        // Missing or empty text queues nothing and leaves canSelect unchanged. Otherwise canSelect
        // stays false until the task calls back, so effect clicks are refused meanwhile.
        if (synthesizeStr != null && synthesizeStr.length() > 0) {
            // 合成音效时禁用点击,合成完后启用
            canSelect = false;
            TaskStatus status = new SynthesizeTask(presenter.getBaseName(), id, synthesizeStr, false);
            status.setCallback(new TaskCallback<String>() {
                @Override
                public void onSuccess(String _resultPath) {
                    // The result path is stored on selectedItem, and cancelToast removes the
                    // progress toast shown after queuing. Effects without custom parameters play
                    // the file directly; others go through processAudio with the item's tempo and
                    // pitch and the current volume slider value.
                    if (_resultPath != null) {
                        // 开启点击事件
                        canSelect = true;
                        ToastHelper.cancelToast();
                        selectedItem.setEffectsAudioFile(_resultPath);
                        if (!hasTempoPitch) {
                            audioPlay(_resultPath);
                        } else {
                            processAudio(selectedItem.getEffectsTempo(), selectedItem.getEffectsPitch(), advancedView.getVolumeValue());
                        }
                    }
                }

                @Override
                public void onFailed(Exception e) {
                    // On failure clicks are enabled again, and the exception message replaces the
                    // progress toast.
                    canSelect = true;
                    ToastHelper.cancelToast();
                    ToastHelper.showToast(e.getMessage());
                }
            });
            TaskExecutor.getInstance().execute(status);
            // The toast goes up after the task is handed to TaskExecutor; a getAPNType result of 0
            // shows the net-error text instead, though the task has still been queued.
            if (NetWork.getAPNType() == 0) {
                ToastHelper.showToastMessage(UiUtils.getStringById(R.string.voice_effects_toast_net_error));
            } else {
                ToastHelper.showToastMessage(UiUtils.getStringById(R.string.voice_effects_toast_compositing));
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_synthesize_effect);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.home_tab_title_05);
        setRightButton(UiUtils.getStringById(R.string.use_tutorial));

        // 音效列表
        presenter = new SynthesizeEffectPresenter();

        // 接收传过来的数据
        Bundle bundle = getIntent().getExtras();
        // The activity must be started with extras carrying "syn", as SynthesizeActivity does;
        // getExtras() returns null when the intent has none.
        synthesizeStr = (String) bundle.get("syn");
        // 根据此文字生成默认音效文件
        synthesize("0", false);

        // The default synthesis was queued before audioPlayer and selectedItem are set below, and
        // its success callback uses both.
        audioPlayer = new AudioPlayer();
        audioPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
            @Override
            public void onStart() {
                ivPlaySoundWave.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted(boolean success) {
                ivPlaySoundWave.setVisibility(View.INVISIBLE);
            }
        });

        // The presenter's default item becomes the selection, and the first synthesis result is
        // stored on it.
        selectedItem = presenter.getAdvanceItem();

        initView();
    }

    @Override
    public void onBackPressed() {
        // After leaving, the presenter resources are released and onDestroy releases the player;
        // onLeftClick routes here, so the nav button does the same cleanup.
        super.onBackPressed();
        dismiss();
        presenter.setEffectPathNull(adapter);
    }

    @Override
    public void onDestroy() {
        audioPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onPitchChange(int pitch) {
        // Each pitch move reprocesses the selected effect with the current tempo and volume.
        processAudio(advancedView.getTempoValue(), pitch, advancedView.getVolumeValue());
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // Item 点击
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onResume() {
        super.onResume();
        NetWork.requestUserInfo(new RequestCallback() {
            @Override
            public void onComplete() {
                // Rebinds the effect grid once the user info request finishes.
                if(adapter!= null){
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    // 音量调节
    @Override
    public void onVolumeChange(int volume) {
        // Volume changes only set the system level and never reprocess audio; for example, 40 with
        // a maximum of 15 gives 6.
        VolumeUtils.setVolume((int) (VolumeUtils.getMaxVolume() * volume * 0.01), 4);
    }

    // 音速调节
    @Override
    public void onTempoChange(int tempo) {
        // Tempo moves reprocess with the current pitch and volume, mirroring onPitchChange.
        processAudio(tempo, advancedView.getPitchVale(), advancedView.getVolumeValue());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked: any return from request 222 reopens the VIP dialog in
        // follow-up mode, and 223 shows the success dialog built when that request was started.
        if (requestCode == 222) {
            NeedVipDialog needVipDialog = new NeedVipDialog(this, "2005005", "点击解锁会员音效按钮");
            needVipDialog.setListener(getNeedVipListener(false));
            needVipDialog.show();
            return;
        }
        if (requestCode == 223) {
            successDialog.show();
            return;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Shares processedAudioPath, the last file played; playback is stopped before the
            // dialog opens.
            case R.id.rcb_share: // 分享按钮
                EventReporter.reportEventWithUmeng("2005009", "点击分享按钮");
                // 停止播放
                audioPlayer.stop();
                // 弹出分享Dialog
                ShareVoiceDialog dialog = new ShareVoiceDialog(this, processedAudioPath);
                dialog.show();
                break;
            case R.id.rcb_save: // 保存按钮
                EventReporter.reportEventWithUmeng("2005008", "点击保存音效按钮");
                // Saves processedAudioPath, the last file played, under a new name through renameSaveFavorite.
                renameSaveFavorite(processedAudioPath);
                break;

            default:
                break;
        }
    }

    @Override
    public void onLeftClick(View v) {
        onBackPressed();
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);

        TutorialDialog dialog = new TutorialDialog(this);
        dialog.show();
    }

    @Override
    public void onSaveButtonClick(View view) {
        // The dialog is prefilled from presenter.provideDefaultName for the effect name. On confirm,
        // a custom effect is built from selectedItem's icon and ID with the current tempo and
        // pitch slider values. It is saved only when presenter.detectFinalNameDistinct accepts the name; a
        // taken name shows a toast and nothing is saved.
        String defaultName = presenter.provideDefaultName(selectedItem.getTitle());
        SaveAdjustmentEffectDialog saveEffectDialog = new SaveAdjustmentEffectDialog(this, defaultName);
        saveEffectDialog.setListener(new SaveAdjustmentEffectDialog.OnSaveAdjustmentEffectsListener() {
            @Override
            public void onClickSave(String name) {
                final ProfessionVoiceEffectItem item = new ProfessionVoiceEffectItem(
                        name,
                        selectedItem.getEffectsIconId(),
                        "",
                        false,
                        false,
                        selectedItem.getProfessionalId(),
                        advancedView.getTempoValue(),
                        advancedView.getPitchVale(),
                        true
                );
                boolean canSave = presenter.detectFinalNameDistinct(name);
                if (canSave) {
                    presenter.addSynthesizeCustomerItem(item, adapter);
                } else {
                    ToastHelper.showToastRes(R.string.voice_effects_toast_has_name);
                }
            }
        });
        saveEffectDialog.show();
    }
}
