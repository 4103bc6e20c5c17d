/*
 * Holds the catalogues of voice effects (male and female default lists, a list of background
 * sounds and one adjustable "advanced" item) and turns a chosen effect into a playable audio file
 * path. Pitch/tempo effects are rendered by AudioProcesser, after an mp3 asset is converted to wav
 * if needed. Profession items are made by transcribing the recording with SpeechTask and feeding
 * the text to a SynthesizeTask. User-made effects are stored as JSON strings in a
 * SharedPreferences string set per gender and appended after the defaults. The position-based
 * getters read maleVoiceItems and femaleVoiceItems, so saved items are only reachable by position
 * after getMaleVoiceItems or getFemaleVoiceItems has rebuilt those lists.
 */
package com.mivivel.business.effects;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.mivivel.MainApplication;
import com.mivivel.base.Message;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.audio.AudioProcesser;
import com.mivivel.business.audio.TransPCMHandler;
import com.mivivel.business.speech.SpeechTask;
import com.mivivel.business.synthesize.SynthesizeTask;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.common.task.TaskExecutor;
import com.mivivel.common.task.TaskStatus;
import com.mivivel.helper.ResourceHelper;
import com.mivivel.utils.AudioPCMConvertUtils;
import com.mivivel.utils.PermissionUtil;
import com.mivivel.voice.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lib.core.callback.RequestCallback;
import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

public class VoiceEffectsPresenter {

    /**
     * Set on the first granted permission request, so only that first success sends message 0;
     * later successes send nothing for the life of this presenter.
     */
    public boolean isShowTip = false;
    /**
     * Built in the constructor and handed to PermissionUtil with every permission request.
     */
    public RxErrorHandler mErrorHandler;
    public RxPermissions mRxPermissions;
    /**
     * Working lists that the position getters and detectFinalNameDistinct read; they start as
     * clones of the defaults and are replaced wholesale when saved custom items exist.
     */
    public ArrayList<BaseVoiceEffectItem> maleVoiceItems;
    public ArrayList<BaseVoiceEffectItem> femaleVoiceItems;

    // 默认音效女声 多出了语音合成选项
    public ArrayList<BaseVoiceEffectItem> defFemaleVoiceItems = new ArrayList<BaseVoiceEffectItem>() {{
        // The "original" row carries 50 and 50, the pair that processAudio treats as unchanged
        // audio and returns without processing.
        add(new VoiceEffectItem(R.string.voice_effect_title_original, R.drawable.voice_effects_icon_1, StringUtils.getString(R.string.default_voice), false, false, 50, 50));
        // ProfessionVoiceEffectItem entries are the ones the TaskCallback overload of processAudio
        // accepts, which synthesizes speech from a transcript rather than shifting pitch and
        // tempo.
        add(new ProfessionVoiceEffectItem(R.string.voice_effect_title_ordinary_female_voice, R.drawable.ic_synthesize_01, StringUtils.getString(R.string.default_female), false, false, 0));
        add(new ProfessionVoiceEffectItem(R.string.voice_effect_title_baby_voice, R.drawable.ic_synthesize_05, StringUtils.getString(R.string.default_child), true, false, 4));
        add(new VoiceEffectItem(R.string.voice_effect_title_loli, R.drawable.voice_effects_icon_8, StringUtils.getString(R.string.default_voice), false, false, 40, 90));
        add(new VoiceEffectItem(R.string.voice_effect_title_little_sister, R.drawable.voice_effects_icon_9, StringUtils.getString(R.string.default_voice), false, false, 55, 85));
        add(new VoiceEffectItem(R.string.voice_effect_title_young_women, R.drawable.voice_effects_icon_11, StringUtils.getString(R.string.default_voice), true, false, 45, 75));
        add(new VoiceEffectItem(R.string.voice_effect_title_scum, R.drawable.voice_effects_icon_12, StringUtils.getString(R.string.default_voice), true, false, 40, 65));
        add(new VoiceEffectItem(R.string.voice_effect_title_within_temptation, R.drawable.voice_effects_icon_13, StringUtils.getString(R.string.default_voice), false, false, 35, 55));
        add(new VoiceEffectItem(R.string.voice_effect_title_aunt, R.drawable.voice_effects_icon_10, StringUtils.getString(R.string.default_voice), false, false, 60, 60));
        add(new VoiceEffectItem(R.string.voice_effect_title_robot, R.drawable.voice_effects_icon_14, StringUtils.getString(R.string.default_voice), false, false, 30, 80));
        add(new VoiceEffectItem(R.string.voice_effect_title_funny, R.drawable.voice_effects_icon_15, StringUtils.getString(R.string.default_voice), false, false, 80, 99));
        add(new VoiceEffectItem(R.string.voice_effect_title_ethereal, R.drawable.voice_background_effects_icon_17, StringUtils.getString(R.string.default_voice), false, false, 12, 75));
        add(new VoiceEffectItem(R.string.voice_effect_title_foreigner, R.drawable.voice_effects_icon_16, StringUtils.getString(R.string.default_voice), false, false, 34, 45));
    }};

    // 默认音效男声 多出了语音合成选项
    public ArrayList<BaseVoiceEffectItem> defMaleVoiceItems = new ArrayList<BaseVoiceEffectItem>() {{
        // Same layout as the female list, but each entry passes true as the fifth constructor
        // argument where the female entries pass false. This list has 14 entries, so saved male
        // items start at position 14.
        add(new VoiceEffectItem(R.string.voice_effect_title_original, R.drawable.voice_effects_icon_1, StringUtils.getString(R.string.default_voice), false, true, 50, 50));
        add(new ProfessionVoiceEffectItem(R.string.voice_effect_title_ordinary_male_voice, R.drawable.ic_synthesize_02, StringUtils.getString(R.string.default_male), false, true, 1));
        add(new ProfessionVoiceEffectItem(R.string.voice_effect_title_sunshine_boy, R.drawable.ic_synthesize_03, StringUtils.getString(R.string.default_sunshine_male), false, true, 2));
        add(new ProfessionVoiceEffectItem(R.string.voice_effect_title_emotional_male_voice, R.drawable.ic_synthesize_04, StringUtils.getString(R.string.default_sunshine_male), true, true, 3));
        add(new VoiceEffectItem(R.string.voice_effect_title_young_men, R.drawable.voice_effects_icon_2, StringUtils.getString(R.string.default_voice), true, true, 45, 30));
        add(new VoiceEffectItem(R.string.voice_effect_title_remaining_man, R.drawable.voice_effects_icon_4, StringUtils.getString(R.string.default_voice), false, true, 35, 25));
        add(new VoiceEffectItem(R.string.voice_effect_title_child, R.drawable.voice_effects_icon_5, StringUtils.getString(R.string.default_voice), false, true, 45, 70));
        add(new VoiceEffectItem(R.string.voice_effect_title_old_man, R.drawable.voice_effects_icon_6, StringUtils.getString(R.string.default_voice), false, true, 45, 10));
        add(new VoiceEffectItem(R.string.voice_effect_title_literary_man, R.drawable.voice_effects_icon_3, StringUtils.getString(R.string.default_voice), false, true, 40, 20));
        add(new VoiceEffectItem(R.string.voice_effect_title_uncle, R.drawable.voice_effects_icon_7, StringUtils.getString(R.string.default_voice), false, true, 60, 20));
        add(new VoiceEffectItem(R.string.voice_effect_title_robot, R.drawable.voice_effects_icon_14, StringUtils.getString(R.string.default_voice), false, true, 30, 80));
        add(new VoiceEffectItem(R.string.voice_effect_title_funny, R.drawable.voice_effects_icon_15, StringUtils.getString(R.string.default_voice), false, true, 80, 99));
        add(new VoiceEffectItem(R.string.voice_effect_title_ethereal, R.drawable.voice_background_effects_icon_17, StringUtils.getString(R.string.default_voice), false, true, 12, 75));
        add(new VoiceEffectItem(R.string.voice_effect_title_foreigner, R.drawable.voice_effects_icon_16, StringUtils.getString(R.string.default_voice), false, true, 34, 45));
    }};

    // 高级调音选项
    public VoiceEffectItem advancedItem = new VoiceEffectItem(R.string.voice_effect_title_original,R.drawable.voice_effects_icon_1, StringUtils.getString(R.string.default_voice), false, false, 50, 50);

    /**
     * The file names are returned as-is by getBackgroundFilePath, so position 0 yields an empty
     * string. This list is never cloned, and callers share the same instances.
     */
    public ArrayList<BaseVoiceEffectItem> backgroundItems = new ArrayList<BaseVoiceEffectItem>() {{
        add(new BackgroundItem(R.string.voice_effect_title_original, R.drawable.voice_effects_icon_1, ""));
        add(new BackgroundItem(R.string.voice_background_title_rain, R.drawable.voice_background_effects_icon_2, "下雨.mp3"));
        add(new BackgroundItem(R.string.voice_background_title_thunder, R.drawable.voice_background_effects_icon_3, "打雷.mp3"));
        add(new BackgroundItem(R.string.voice_background_title_gale, R.drawable.voice_background_effects_icon_4, "大风.mp3"));
        add(new BackgroundItem(R.string.voice_background_title_seaside, R.drawable.voice_background_effects_icon_5, "海浪.mp3"));
        add(new BackgroundItem(R.string.voice_background_title_running_water, R.drawable.voice_background_effects_icon_6, "流水.mp3"));
        add(new BackgroundItem(R.string.voice_background_title_train, R.drawable.voice_background_effects_icon_7, "火车.mp3"));
        add(new BackgroundItem(R.string.voice_background_title_construction_site, R.drawable.voice_background_effects_icon_8, "工地.mp3"));
        add(new BackgroundItem(R.string.voice_background_title_subway, R.drawable.voice_background_effects_icon_9, "地铁报站.mp3"));
        add(new BackgroundItem(R.string.voice_background_title_market, R.drawable.voice_background_effects_icon_10, "集市叫卖.mp3"));
        add(new BackgroundItem(R.string.voice_background_title_ambulance, R.drawable.voice_background_effects_icon_11, "救护车.mp3"));
        add(new BackgroundItem(R.string.voice_background_title_sports_car, R.drawable.voice_background_effects_icon_12, "跑车启动.wav"));
        add(new BackgroundItem(R.string.voice_background_title_vehicles_passing_by, R.drawable.voice_background_effects_icon_13, "汽车驶过.wav"));
        add(new BackgroundItem(R.string.voice_background_title_fire_truck, R.drawable.voice_background_effects_icon_14, "消防车.mp3"));
        add(new BackgroundItem(R.string.voice_background_title_terror, R.drawable.voice_background_effects_icon_15, "恐怖.mp3"));
        add(new BackgroundItem(R.string.voice_background_title_scream, R.drawable.voice_background_effects_icon_16, "惨叫.mp3"));
        add(new BackgroundItem(R.string.voice_effect_title_ethereal, R.drawable.voice_background_effects_icon_17, "空灵.mp3"));
        add(new BackgroundItem(R.string.voice_background_title_burning_fire, R.drawable.voice_background_effects_icon_18, "燃火.mp3"));
    }};


    /**
     * Each default item is cloned into the working lists, so setters called on working items do
     * not reach the default lists that later rebuilds clone from.
     */
    public VoiceEffectsPresenter(Context context, RxPermissions rxPermissions) {
        mErrorHandler = RxErrorHandler.builder()
                .with(context)
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        if (t instanceof UnknownHostException) {
                        }
                    }
                })
                .build();

        mRxPermissions = rxPermissions;
        maleVoiceItems = new ArrayList<>();
        maleVoiceItems = deepCloneVoiceItem(defMaleVoiceItems);
        femaleVoiceItems = new ArrayList<>();
        femaleVoiceItems = deepCloneVoiceItem(defFemaleVoiceItems);
    }

    /**
     * Asks for RECORD_AUDIO and WRITE_EXTERNAL_STORAGE and reports through the same Message by
     * setting what before dispatch. A first grant sends 0 and a refusal sends 1. A refusal with
     * "never ask again" sends nothing.
     */
    public void requestPermission(Message msg) {
        PermissionUtil.requestPermission(new PermissionUtil.RequestPermission() {
            @Override
            public void onRequestPermissionSuccess() {

                if (!isShowTip) {
                    isShowTip = true;
                    msg.what = 0;
                    msg.handleMessageToTarget();
                }
            }

            @Override
            public void onRequestPermissionFailure(List<String> permissions) {
                msg.what = 1;
                msg.handleMessageToTarget();
            }

            @Override
            public void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions) {

            }
        }, mRxPermissions, mErrorHandler, "android.permission.RECORD_AUDIO",
                "android.permission.WRITE_EXTERNAL_STORAGE");

    }

    /**
     * Produces a pitch/tempo-processed file and reports its path through callback. With no
     * recording, the source is the item's bundled effect file; with a recording, it is the
     * recording, or the bundled file if the recording is missing. An mp3 source is first converted
     * to wav, and then the method calls itself again. Results are cached by name, tempo, pitch and
     * item title, so a repeated request reuses the earlier output file.
     */
    public void processAudio(int tempo, int pitch,String recodeName, BaseVoiceEffectItem voiceEffectItem, final AudioProcesser.OnProcessCompletedListener callback) {

        String defaultEffectFilePath;

        // A null or empty recodeName means there is no recording, so the item's bundled effect
        // file is copied out of the assets to be processed.
        if (recodeName == null || recodeName.isEmpty()) {
            defaultEffectFilePath = app.service.FileUtils.copyAssetToCache(MainApplication.getInstance().getBaseContext(), voiceEffectItem.getDefaultEffectsFile()).getAbsolutePath();
            if (FileUtils.getFileExtension(defaultEffectFilePath).equals("mp3")) {
                //转wav
                //mp3转Wav
                final String wavEffectsPath = FileUtils.getDirName(defaultEffectFilePath) + FileUtils.getFileNameNoExtension(defaultEffectFilePath) + ".wav";
                handleMp3ConvertWav(defaultEffectFilePath, wavEffectsPath, new RequestCallback() {
                    @Override
                    public void onComplete() {
                        // The item is changed permanently, so this call and every later call with
                        // the same item see a .wav name and skip the conversion branch.
                        voiceEffectItem.setDefaultEffectsFile(FileUtils.getFileName(wavEffectsPath));
                        processAudio(tempo, pitch, recodeName, voiceEffectItem, callback);
                    }
                });
                // The callback is reached only through the recursive call after conversion, so
                // this pass must stop here.
                return;
            }
        } else {
            defaultEffectFilePath = AudioFileManager.getRecodeFilePathWithExtension(recodeName);
            if (!FileUtils.isFileExists(defaultEffectFilePath)) {
                //录音文件不存在时使用默认音效文件
                defaultEffectFilePath = app.service.FileUtils.copyAssetToCache(MainApplication.getInstance().getBaseContext(), voiceEffectItem.getDefaultEffectsFile()).getAbsolutePath();
            }
        }
        //原版的情况
        if (tempo == 50 && pitch == 50) {
            // With both values at 50, no processing is done and the source path is handed back
            // directly.
            callback.onComleted(defaultEffectFilePath);
        } else {
            // The cache key joins the name with tempo and pitch. For example, recodeName "rec1"
            // with tempo 45 and pitch 75 gives "rec145_75", while a null recodeName gives
            // "tmp45_75"; the item title is passed as the second part.
            String targetPath = AudioFileManager.getProcessedFilePath(recodeName == null ? "tmp" + tempo + "_" + pitch : recodeName + tempo + "_" + pitch, voiceEffectItem.getTitle());
            // A file from an earlier identical request is reused instead of processing again.
            if (FileUtils.isFileExists(targetPath)) {
                callback.onComleted(targetPath);
            } else {
                AudioProcesser audioProcesser = new AudioProcesser(recodeName, voiceEffectItem.getTitle());
                audioProcesser.setCompletedListener(callback);
                // AudioProcesser takes pitch before tempo, the reverse of this method's parameter
                // order.
                audioProcesser.processVoice(pitch, tempo,defaultEffectFilePath,targetPath);
            }
        }

    }


    /**
     * Gives a synthesized voice for a profession item. With no recording, the bundled file is
     * returned at once. Otherwise the synthesized file is looked up under recodeName followed by
     * the professional id; for example, "rec1" with id 3 looks for "rec13". If that file is
     * missing, the recording is transcribed and the text is synthesized.
     */
    public void processAudio(int tempo, int pitch,String recodeName, ProfessionVoiceEffectItem voiceEffectItem, final TaskCallback<String> callback) {
        String defaultEffectFilePath = "";

        if (recodeName == null || recodeName.isEmpty()) {
            defaultEffectFilePath = app.service.FileUtils.copyAssetToCache(MainApplication.getInstance().getBaseContext(), voiceEffectItem.getDefaultEffectsFile()).getAbsolutePath();
            callback.onSuccess(defaultEffectFilePath);
        } else {
            String targetSynthesizePath = AudioFileManager.getRecodeFilePathWithExtension(recodeName + Integer.toString(voiceEffectItem.getProfessionalId()));
            if (FileUtils.isFileExists(targetSynthesizePath)) {
                callback.onSuccess(targetSynthesizePath);
            } else {
                String recodeFilePath = AudioFileManager.getRecodeFilePathWithExtension(recodeName);
                final SpeechTask.OnSpeechListener speechListener = new SpeechTask.OnSpeechListener() {

                    @Override
                    public void onSpeechSuccess(final String speechContent) {
                        // An empty transcript fails with a localized message instead of starting a
                        // synthesis with no text.
                        if (speechContent.equals("")) {
                            callback.onFailed(new Exception(ResourceHelper.getString(R.string.voice_not_have_content)));
                        } else {
                            // The caller's callback is attached directly, so the synthesis result
                            // or error goes straight back without passing through this presenter.
                            TaskStatus task = new SynthesizeTask(recodeName, Integer.toString(voiceEffectItem.getProfessionalId()), speechContent, false);
                            task.setCallback(callback);
                            TaskExecutor.getInstance().execute(task);
                        }
                    }

                    @Override
                    public void onSpeechFailed(Exception err) {
                        callback.onFailed(err);
                    }
                };

                SpeechTask speechTask = new SpeechTask(recodeFilePath, speechListener);
                speechTask.startSpeech();
            }
        }
    }

    /**
     * When saved items exist, the working list is rebuilt as fresh clones of the defaults followed
     * by the saved items in serial order, which discards any edits made to the earlier working
     * items. With no saved items, the current working list is returned unchanged.
     */
    public ArrayList<BaseVoiceEffectItem> getMaleVoiceItems() {
        ArrayList<VoiceEffectItem> voiceEffects = this.getCustomerList("saveMaleAdjustment", "sams");
        if (voiceEffects != null && voiceEffects.size() > 0) {
            ArrayList<BaseVoiceEffectItem> finalItems = deepCloneVoiceItem(defMaleVoiceItems);
            finalItems.addAll(voiceEffects);
            this.maleVoiceItems = finalItems;
            return finalItems;
        }
        return this.maleVoiceItems;
    }

    /**
     * Female counterpart of getMaleVoiceItems, reading the female preference file. With 13
     * defaults, the first saved item lands at position 13.
     */
    public ArrayList<BaseVoiceEffectItem> getFemaleVoiceItems() {
        ArrayList<VoiceEffectItem> voiceEffects = this.getCustomerList("saveFemaleAdjustment", "safs");
        if (voiceEffects != null && voiceEffects.size() > 0) {
            ArrayList<BaseVoiceEffectItem> finalItems = deepCloneVoiceItem(defFemaleVoiceItems);
            finalItems.addAll(voiceEffects);
            this.femaleVoiceItems = finalItems;
            return finalItems;
        }
        return this.femaleVoiceItems;
    }

    /**
     * Prefers the item's recording name and falls back to its default effect file; a position
     * outside the working list throws IndexOutOfBoundsException.
     */
    public String getMaleEffectPath(int position) {
        if (maleVoiceItems.get(position).getRecodeName() == null) {
            return maleVoiceItems.get(position).getDefaultEffectsFile();
        }
        return maleVoiceItems.get(position).getRecodeName();
    }

    public String getFemaleEffectPath(int position) {
        if (femaleVoiceItems.get(position).getRecodeName() == null) {
            return femaleVoiceItems.get(position).getDefaultEffectsFile();
        }
        return femaleVoiceItems.get(position).getRecodeName();
    }

    public BaseVoiceEffectItem getFemaleVoiceItemIn(int position) {
        return femaleVoiceItems.get(position);
    }

    public BaseVoiceEffectItem getMaleVoiceItemIn(int position) {
        return maleVoiceItems.get(position);
    }

    public ArrayList<BaseVoiceEffectItem> getBackgroundItems() {
        return backgroundItems;
    }

    public VoiceEffectItem getAdvancedItem() {
        return advancedItem;
    }

    /**
     * Mutates the shared advancedItem; isUsePro is stored through setMale, so it decides which
     * gender file saveGenderDistinctCustomerItem writes to.
     */
    public void setAdvancedItem(String title,int resId,int tempo,int pitch,String defaultEffectsFile,boolean isUsePro) {
        advancedItem.setTitle(title);
        advancedItem.setEffectsIconId(resId);
        advancedItem.setEffectsPitch(pitch);
        advancedItem.setEffectsTempo(tempo);
        advancedItem.setDefaultEffectsFile(defaultEffectsFile);
        advancedItem.setMale(isUsePro);
    }

    /**
     * The cast holds because every entry added to backgroundItems is a BackgroundItem.
     */
    public BackgroundItem getBackgroundItemIn(int position){
        return (BackgroundItem) backgroundItems.get(position);
    }

    public String getBackgroundFilePath(int position) {
        return backgroundItems.get(position).getDefaultEffectsFile();
    }

    /**
     * Proposes the advanced item's title plus the lowest number from 1 that no saved male or
     * female item uses. For example, with title "A" and saved "A1" and "A2", the loop tests A1 and
     * A2, finds A3 free and returns "A3". With nothing saved in either file, it returns "A1".
     */
    public String getDefaultEffectName() {
        ArrayList<VoiceEffectItem> customerMaleList = this.getCustomerList("saveMaleAdjustment", "sams");
        ArrayList<VoiceEffectItem> customerFemaleList;
        // The female items are appended to the list freshly built by getCustomerList, so no stored
        // data changes.
        if (customerMaleList != null) {
            customerFemaleList = this.getCustomerList("saveFemaleAdjustment", "safs");
            if (customerFemaleList != null)
                customerMaleList.addAll(customerFemaleList);
        } else {
            customerMaleList = this.getCustomerList("saveFemaleAdjustment", "safs");
        }

        if (customerMaleList == null)
            return advancedItem.getTitle() + 1;
        else {
            int num = 1;
            while (detectDistinctName(advancedItem.getTitle() + num, customerMaleList)) {
                num++;
            }
            return advancedItem.getTitle() + num;
        }
    }

    /**
     * Returns true when no item in that gender's working list has the given title; saved items
     * count only if the list has been rebuilt by the matching getter.
     */
    public boolean detectFinalNameDistinct(String name, boolean isMale){
        ArrayList nameList ;
        if(isMale){
            nameList = maleVoiceItems;
        }else{
            nameList = femaleVoiceItems;
        }
        return !detectDistinctName(name,nameList);
    }

    /**
     * Returns true as soon as an item's title equals name, and false for an empty list. Null items
     * and null titles are skipped, and an element that is not a BaseVoiceEffectItem throws
     * ClassCastException.
     */
    public boolean detectDistinctName(String name,ArrayList nameList) {
        for(int i=0;i<nameList.size();i++){
            BaseVoiceEffectItem voiceEffectItem = (BaseVoiceEffectItem) nameList.get(i);
            if (voiceEffectItem != null && voiceEffectItem.getTitle() != null && voiceEffectItem.getTitle().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks the preference file and key by gender, and sends message 2 for male or 3 for female
     * after the save has been queued.
     */
    public void saveGenderDistinctCustomerItem(VoiceEffectItem customerItem, Message msg) {
        if(customerItem.isMale()) {
            this.saveCustomerItem(customerItem,
                    "saveMaleAdjustment", "sams");
            msg.what = 2;
            msg.handleMessageToTarget();
        } else {
            this.saveCustomerItem(customerItem,
                    "saveFemaleAdjustment", "safs");
            msg.what = 3;
            msg.handleMessageToTarget();
        }
    }

    /**
     * Appends one item to a JSON string set. The serial is the stored count plus one, so with two
     * items saved the new one gets serial 3, which getCustomerList uses for ordering.
     */
    public void saveCustomerItem(VoiceEffectItem customerItem, String fileName, String key) {

        SharedPreferences preferences = MainApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        Set<String> customItems = preferences.getStringSet(key, null);
        if (customItems == null) {
            customItems = new HashSet<>();
        }
        customerItem.setSerial(customItems.size() + 1);

        customItems.add(GsonUtils.toJson(customerItem));
        SharedPreferences.Editor edit = preferences.edit();
        // Putting null removes the key; the following put then stores the updated set under it.
        edit.putStringSet(key, null);
        edit.apply();
        edit.putStringSet(key, customItems);
        edit.apply();


    }

    /**
     * Returns null when the key was never written, which callers treat differently from an empty
     * list. Each stored JSON string is parsed back into a VoiceEffectItem.
     */
    public final ArrayList<VoiceEffectItem> getCustomerList(String fileName, String key) {
        ArrayList<VoiceEffectItem> customizes = new ArrayList<>();
        SharedPreferences preferences = MainApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        Set<String> customItems = preferences.getStringSet(key, null);
        if (customItems == null) {
            return null;
        }
        for (String specItem : customItems) {
            VoiceEffectItem customizeItem = GsonUtils.fromJson(specItem, VoiceEffectItem.class);
            customizes.add(customizeItem);
        }

        //使用集合工具类排序 按引用对象属性进行排序
        Collections.sort(customizes, new Comparator<VoiceEffectItem>() {
            @Override
            public int compare(VoiceEffectItem o1, VoiceEffectItem o2) {
                if (o1.getSerial() < o2.getSerial()) {
                    return -1;
                } else if (o1.getSerial() == o2.getSerial()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        return customizes;
    }


    /**
     * Copies each item through its clone(); an item whose clone throws is logged and left out, so
     * the result can be shorter than the input.
     */
    public final ArrayList<BaseVoiceEffectItem> deepCloneVoiceItem(ArrayList<BaseVoiceEffectItem> voiceItem) {
        ArrayList<BaseVoiceEffectItem> newList = new ArrayList<>();
        for (BaseVoiceEffectItem item : voiceItem) {
            try {
                newList.add(item.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return newList;
    }


    /**
     * Decodes the mp3 to PCM at a fixed processed-file path, then wraps that PCM as a wav at
     * wavFilePath. The callback runs only from onSuccess after the wav is written; onFail takes no
     * action.
     */
    public final void handleMp3ConvertWav(final String path, final String wavFilePath, final RequestCallback callback) {
        final String mp3ToPCMPath = AudioFileManager.getProcessedPcmFilePath("mp3topcm", "");
        final boolean[] decoderFinish = new boolean[1];
        decoderFinish[0] = false;
        final TransPCMHandler handler = new TransPCMHandler(path, mp3ToPCMPath);
        handler.setListener(new TransPCMHandler.OnProgressListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int current, int max) {

            }

            @Override
            public void onSuccess() {
                AudioPCMConvertUtils.converPcmToWav(mp3ToPCMPath, wavFilePath, true);
                callback.onComplete();
            }

            @Override
            public void onFail() {

            }
        });
        handler.start();

    }
}
