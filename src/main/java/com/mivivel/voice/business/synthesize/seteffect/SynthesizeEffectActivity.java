/*
 * Turns the text passed in the "syn" extra into speech with a chosen voice and plays it, then lets
 * the user retune tempo, pitch and volume, share or save the clip, and store named custom presets.
 * Tapping an effect in the grid calls synthesize with that item's voice id. The task callback
 * stores the returned path in selectedItem and then either plays it directly or, for customized
 * presets, routes it through processVoice, whose processed output also reaches playAudio.
 * playAudio records audioFilePath, so share and save always act on the last clip played. VIP
 * effects open a dialog instead, which chains reward-ad screens through request codes 222 and 223.
 */
package com.mivivel.voice.business.synthesize.seteffect;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.d.a.a.i;
import c.f.a.p.a;
import com.voiceapp.core.callback.UserInfoCallback;
import com.voiceapp.core.business.effect.EffectAdapter;
import com.voiceapp.core.business.effect.EffectItem;
import com.voiceapp.core.business.effect.EffectParamItem;
import com.voiceapp.core.business.synthesize.WordToVoiceTask;
import com.voiceapp.core.business.synthesize.effect.EffectManager;
import com.voiceapp.core.dialog.SaveEffectDialog;
import com.voiceapp.core.dialog.ShareDialog;
import com.voiceapp.core.dialog.UsingTutorialDialog;
import com.voiceapp.core.dialog.VipDialog;
import com.voiceapp.core.dialog.ProgressDialog;
import com.voiceapp.core.task.TaskExecutor;
import com.voiceapp.core.util.AudioVolumeUtil;
import com.voiceapp.core.util.CacheUtils;
import com.voiceapp.core.util.StatsReporter;
import com.voiceapp.core.util.ToastUtil;

import com.bumptech.glide.Glide;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.business.audio.AudioProcesser;
import com.mivivel.voice.business.effects.VoiceEffectsAdvancedView;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.widget.button.RoundCornerButton;

import org.json.JSONException;
import org.json.JSONObject;

public class SynthesizeEffectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, VoiceEffectsAdvancedView.EffectsProgressListener {
    public RecyclerView synthesizeRecyclerView;
    public RoundCornerButton shareButton, saveButton;
    public EffectManager effectManager;
    public AudioPlayer audioPlayer;
    public TextView effectNameText;
    public EffectAdapter adapter;
    public ImageView effectIcon, dynamicIcon;
    public String inputText;
    /**
     * Fresh copy of the tapped effect rather than the adapter's own instance. synthesize writes
     * the audio path into it, and processVoice and the save dialog read its voice id, title, tempo
     * and pitch. It starts as the manager's default item.
     */
    public EffectParamItem selectedItem;
    /**
     * Set only by playAudio. It stays null until the first clip plays, and share and save use it
     * as it is.
     */
    public String audioFilePath;
    public VoiceEffectsAdvancedView effectsView;
    private int appliedVolume = -1;

    public SynthesizeEffectActivity() {
        String[] speakerNames = new String[]{"普通女声", "普通男声", "阳光男声", "情感男声", "娃娃音"};
    }

    /**
     * Runs on every grid tap. It resets the sliders and stops playback first, so the previous clip
     * stops before anything new is chosen. It returns false for VIP items or when offline, and
     * true once synthesis has been started.
     */
    public EffectAdapter.OnEffectClickListener itemClickListener = new EffectAdapter.OnEffectClickListener() {
        @Override
        public boolean onEffectClick(RecyclerView recyclerView, View view, int position, EffectItem item) {
            effectsView.resetSeekBars();
            audioPlayer.stop();
            StatsReporter.report("2005003", "文字换语音点击每个音效按钮");
            EffectParamItem updateItem = (EffectParamItem) item;
            EffectParamItem previousItem = selectedItem;
            // Customized presets keep their saved tempo and pitch. Built-in effects are copied
            // with both set to 50, the same midpoint updateEffectView shows for them.
            if (updateItem.isCustomized()) {
                selectedItem = new EffectParamItem(item.getTitle(), item.getIconRes(), item.getSubtitle(), false, false, item.getVoiceId(), ((EffectParamItem) item).getTempo(), ((EffectParamItem) item).getPitch(), ((EffectParamItem) item).isCustomized());
            } else {
                selectedItem = new EffectParamItem(item.getTitle(), item.getIconRes(), item.getSubtitle(), false, false, item.getVoiceId(), 50, 50, ((EffectParamItem) item).isCustomized());
            }

            // The VIP check comes after selectedItem has been replaced, so a blocked tap puts
            // the previous item back for the save dialog and slider callbacks.
            if (item.isVip()) {
                selectedItem = previousItem;
                StatsReporter.report("2005004","文字转语音点击会员音效弹窗");
                VipDialog dialog = new VipDialog(SynthesizeEffectActivity.this, "2005005", "点击解锁会员音效按钮");
                dialog.setListener(new VipDialog.OnVipDialogListener() {
                    @Override
                    public void onRewardRequested(Activity activity) {
                        JSONObject jsonObject=new JSONObject();
                        try {
                            jsonObject.put("count",String.valueOf(VipDialog.freeCount));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        StatsReporter.report("2005006","点击免费领取会员按钮",jsonObject);
                        Intent intent=new Intent(activity,SynthesizeEffectAdActivity.class);
                        // Request code 222 makes onActivityResult reopen the VIP dialog when the
                        // ad screen finishes.
                        SynthesizeEffectActivity.this.startActivityForResult(intent,222,new Bundle());
                    }

                    @Override
                    public void onPurchase(Activity activity) {

                    }

                    @Override
                    public void onDismiss() {
                        StatsReporter.report("2005011","领会员弹窗关闭按钮");
                    }
                });
                dialog.show();
                return false;
            }
            // A network type of 0 rejects the tap with an offline toast before any synthesis is
            // queued.
            if (NetWork.getAPNType() == 0) {
                selectedItem = previousItem;
                ToastUtil.showToast("您当前没有网络，请连接网络后重试。");
                return false;
            }
            // The voice id is passed as a string, and isCustomized becomes isAdd, which decides in
            // the callback whether the clip plays raw or goes through processVoice.
            synthesize(String.valueOf(updateItem.getVoiceId()), updateItem.isCustomized());

            // This runs right after the task is queued, so the sliders and title change before the
            // audio arrives. Built-in effects show 50/50/50; customized ones show their stored
            // tempo and pitch with volume 50.
            if (!updateItem.isCustomized()) {
                updateEffectView(50, 50, 50, updateItem.getTitle(),
                        updateItem.getIconRes());
            } else {
                updateEffectView(item.getTempo(), item.getPitch(), 50, item.getTitle(),
                        item.getIconRes());
            }
            return true;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_synthesize_effect);
        setLeftButtonImage(R.drawable.nav_back);
        setTitleText("文字转语音");
        setRightButtonText("使用教程");
        effectManager = new EffectManager();
        // Needs extras on the intent. A missing "syn" entry leaves inputText null, and synthesize
        // then returns without doing anything.
        inputText = (String) getIntent().getExtras().get("syn");
        // Voice "0" is queued before audioPlayer and selectedItem are assigned below. Its callback
        // uses both, so they must be set by the time it runs.
        synthesize("0", false);
        audioPlayer = new AudioPlayer();
        // Shows the animated wave only while a clip is playing.
        audioPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
            @Override
            public void onStart() {
                dynamicIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted(boolean playCompleted) {
                dynamicIcon.setVisibility(View.INVISIBLE);
            }
        });
        selectedItem = effectManager.getDefaultItem();
        initViews();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        NetWork.requestUserInfo(new UserInfoCallback() {
            @Override
            public void onUserInfoReady() {
                // Redraws every effect cell once user info has been fetched, which happens on each
                // resume.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public final void initViews() {
        adapter = new EffectAdapter(this, effectManager.getEffectList(), itemClickListener);
        synthesizeRecyclerView = findViewById(R.id.rv_synthesize);
        // Lays out four effect cells per row. Turning nested scrolling off lets the grid scroll
        // together with its parent.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        synthesizeRecyclerView.setLayoutManager(gridLayoutManager);
        synthesizeRecyclerView.setAdapter(adapter);
        synthesizeRecyclerView.setNestedScrollingEnabled(false);
        effectNameText = findViewById(R.id.tv_selected_effect_name);
        // The label and icon are fixed here rather than read from selectedItem; updateEffectView
        // replaces them on later taps.
        effectNameText.setText("普通女声");
        effectIcon = findViewById(R.id.iv_selected_effects_icon);
        effectIcon.setImageResource(R.drawable.ic_synthesize_01);
        dynamicIcon = findViewById(R.id.iv_synthesize_dynamic_icon);
        Glide.with(this).load(R.drawable.play_sound_wave)
                .placeholder(R.drawable.play_sound_wave).into(dynamicIcon);

        effectsView = findViewById(R.id.view_synthesize_adjust_attribute);
        // The volume slider is hidden, but updateEffectView still sets it and onVolumeChanged
        // still handles it.
        effectsView.setVolumeSeekBarVisibility(false);
        effectsView.setVoiceEffectsProgessListener(this);


        saveButton = findViewById(R.id.rcb_save);
        shareButton = findViewById(R.id.rcb_share);
        shareButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    /**
     * Pushes the values into the three sliders and the title row. A volume of 0 is replaced by 50,
     * so zero is never shown; tempo and pitch pass through unchanged.
     */
    public final void updateEffectView(int tempoValue, int pitchVale, int VolumeValue, String selectedTitle, int drawableResource) {
        if (VolumeValue == 0) {
            effectsView.setVolumeSeekBar(50);
        } else {
            effectsView.setVolumeSeekBar(VolumeValue);
        }
        effectsView.setTempoSeekBar(tempoValue);
        effectsView.setPitchSeekBar(pitchVale);
        effectNameText.setText(selectedTitle);
        effectIcon.setImageResource(drawableResource);
    }

    @Override
    public void onLeftButtonClick(View view) {
        onBackPressed();
    }

    @Override
    public void onRightButtonClick(View view) {
        super.onRightButtonClick(view);
        UsingTutorialDialog usingTutorialDialog = new UsingTutorialDialog(this);
        usingTutorialDialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cleanup runs after the base back handling, and the left navigation button reaches it
        // too.
        onPageExit();
        audioPlayer.release();
        effectManager.release(adapter);
    }

    @Override
    public void onClick(View v) {
        a.a(v);
        switch (v.getId()) {
            case R.id.rcb_share:
                StatsReporter.report("2005009","点击分享按钮");
                audioPlayer.stop();
                ShareDialog sendDialog = new ShareDialog(this, audioFilePath);
                sendDialog.show();
                break;
            case R.id.rcb_save:
                StatsReporter.report("2005008","点击保存音效按钮");
                // The target path is the favorite folder, "/", the current clip's name and the
                // default extension. If a file already exists there, only a toast is shown, so
                // each clip is saved once.
                String fileName = AudioFileManager.getFavoriteFilePath() + "/" + CacheUtils.getFileName(audioFilePath) + AudioFileManager.getDefAudioExtension();
                if (CacheUtils.isFileExists(fileName)) {
                    ToastUtil.showToast(R.string.voice_effectd_mix_file_is_already_exist);
                } else {
                    AudioFileManager.saveAudioToFavorite(audioFilePath);
                }
                break;
            default:
                break;
        }
    }

    public ProgressDialog progressDialog;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 222: back from a reward ad; 223: back from the ad started after the third free reward
        if(requestCode==222){
            VipDialog dialog = new VipDialog(SynthesizeEffectActivity.this, "2005005", "点击解锁会员音效按钮");
            dialog.setListener(new VipDialog.OnVipDialogListener() {
                @Override
                public void onRewardRequested(Activity activity) {
                    JSONObject jsonObject=new JSONObject();
                    try {
                        jsonObject.put("count",String.valueOf(VipDialog.freeCount));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    StatsReporter.report("2005006","点击免费领取会员按钮",jsonObject);
                    Intent intent=new Intent(activity,SynthesizeEffectAdActivity.class);
                    // When freeCount has reached 3, a ProgressDialog is built and the ad screen is
                    // started with 223; its return shows that dialog instead of the VIP prompt.
                    // Below 3 the 222 loop continues.
                    if(VipDialog.freeCount==3){
                        progressDialog = new ProgressDialog(SynthesizeEffectActivity.this);
                        SynthesizeEffectActivity.this.startActivityForResult(intent,223,new Bundle());
                    }else {
                        SynthesizeEffectActivity.this.startActivityForResult(intent,222,new Bundle());
                    }
                }

                @Override
                public void onPurchase(Activity activity) {

                }

                @Override
                public void onDismiss() {
                    StatsReporter.report("2005011","领会员弹窗关闭按钮");
                }
            });
            dialog.show();

        }else if(requestCode==223){
            // Relies on the dialog created in the 223 branch above.
            progressDialog.show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        a.a(parent, view, position, id);
    }

    @Override
    public void onTempoChanged(int value) {
        // Each slider change reprocesses the current clip, with the other two values read back
        // from the view.
        processVoice(value, effectsView.getPitchVale(), effectsView.getVolumeValue());
    }

    @Override
    public void onPitchChanged(int value) {
        processVoice(effectsView.getTempoValue(), value, effectsView.getVolumeValue());
    }

    @Override
    public void onVolumeChanged(int value) {
        // Scales the current system volume by value percent: a volume of 10 at value 50 gives 5.
        // Because it starts from the current volume, moving to 50 again gives 2 after int
        // truncation. 4 is passed through as it is.
        double volume = AudioVolumeUtil.getVolume();
        volume = volume * value * 0.01;
        AudioVolumeUtil.setVolume((int) volume, 4);
        appliedVolume = value;
    }

    @Override
    public void onSaveButtonClick(View v) {
        // The suggested name comes from the manager, based on the selected title. The saved preset
        // takes the sliders' current tempo and pitch with isCustomized set to true, so tapping it
        // later restores those values and sends its clip through processVoice.
        String titleName = effectManager.getTitleName(selectedItem.getTitle());
        SaveEffectDialog saveAdjustmentEffectDialog = new SaveEffectDialog(this, titleName);
        saveAdjustmentEffectDialog.setListener(new SaveEffectDialog.SaveListener() {
            @Override
            public void onSave(String what) {
                EffectParamItem addItem = new EffectParamItem(what, selectedItem.getIconRes(), "", false, false, selectedItem.getVoiceId(), effectsView.getTempoValue(), effectsView.getPitchVale(), true);
                // A duplicate name is rejected with a toast and nothing is stored.
                if (effectManager.isNameAvailable(what)) {
                    effectManager.saveEffect(addItem, adapter);
                } else {
                    ToastUtil.showToast("名字重复，请重试.");
                }
            }
        });
        saveAdjustmentEffectDialog.show();
    }

    /**
     * A null or empty inputText makes this a no-op. The task runs on TaskExecutor, and the loading
     * toast is raised after it is queued, with a different message when offline; each callback
     * dismisses it.
     */
    public final void synthesize(String per, final boolean isAdd) {
        if (inputText != null && inputText.length() > 0) {
            WordToVoiceTask synTask = new WordToVoiceTask(effectManager.getToken(), per, inputText, false);
            synTask.setCallback(new TaskCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (result != null) {
                        ToastUtil.dismissLoading();
                        // Keeps the synthesized path on selectedItem. Non-custom voices play it as
                        // it is, while custom presets rerun it through processVoice with their
                        // stored tempo and pitch and the current volume slider.
                        selectedItem.setAudioPath(result);
                        if (!isAdd) {
                            playAudio(result);
                        } else {
                            processVoice(selectedItem.getTempo(), selectedItem.getPitch(), effectsView.getVolumeValue());
                        }
                    }
                }

                @Override
                public void onFailed(Exception e) {
                    ToastUtil.dismissLoading();
                    ToastUtil.showToast(e.getMessage());
                }
            });
            TaskExecutor.getInstance().execute(synTask);
            if (NetWork.getAPNType() == 0) {
                ToastUtil.showLoading("您当前没有网络,请连接网络再继续操作。");
            } else {
                ToastUtil.showLoading("合成中...");
            }
        }
    }

    public final void playAudio(String audioPath) {
        // estimated duration in seconds from the file size
        long audioDuration = (i.g(audioPath) - 44L) / 32000L;
        // The estimate subtracts 44 and divides by 32000, so 320044 yields 10. It is only logged
        // and plays no part in playback.
        Log.e("y", "audio duration: " + audioDuration);
        audioPlayer.play(audioPath);
        // Recorded after playback starts; share and save read it.
        audioFilePath = audioPath;
    }


    /**
     * Does nothing until selectedItem exists. It builds a processor from the item's file path and
     * title, sets the system volume the same way onVolumeChanged does when the volume differs
     * from the last one applied, and then runs the
     * processor. The completion callback plays the result, which also makes it the clip that share
     * and save use.
     */
    public final void processVoice(int tempo, int pitch, int volume) {
        if (selectedItem == null) {
            return;
        }
        AudioProcesser mAudioProcesser = new AudioProcesser(i.f(selectedItem.getFilePath()), selectedItem.getTitle());
        mAudioProcesser.setCompletedListener(new AudioProcesser.OnProcessCompletedListener() {
            @Override
            public void onComleted(String audioPath) {
                playAudio(audioPath);
            }
        });
        if (volume != appliedVolume) {
            double adjustvolume = AudioVolumeUtil.getVolume();
            adjustvolume = adjustvolume * volume * 0.01;
            AudioVolumeUtil.setVolume((int) adjustvolume, 4);
            appliedVolume = volume;
        }
        // The processor takes pitch before tempo, the reverse of this method's parameter order.
        mAudioProcesser.processVoice(pitch, tempo);
    }
}
