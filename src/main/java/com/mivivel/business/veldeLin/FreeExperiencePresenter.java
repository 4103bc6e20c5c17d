/*
 * Supplies two built-in voice effects, runs a voice effect over an audio file, and requests
 * recording and storage permissions. processAudio picks the input: the recorded file if it exists,
 * otherwise the item's asset copied to cache. It then builds an output path from the source, both
 * effect values and the title, and either reuses an existing output or starts AudioProcesser. An
 * mp3 asset with no source is first converted to wav by handleMp3ConvertWav, after which
 * processAudio runs again. Permission results go back through a Message: what 0 on the first
 * grant, what 1 on each denial.
 */
package com.mivivel.business.veldeLin;

import android.Manifest;
import android.content.Context;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.mivivel.MainApplication;
import lib.core.callback.RequestCallback;
import com.mivivel.base.BasePresenter;
import com.mivivel.base.Message;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.audio.AudioProcesser;
import com.mivivel.business.audio.TransPCMHandler;
import com.mivivel.business.effects.VoiceEffectItem;
import com.mivivel.utils.AudioPCMConvertUtils;
import com.mivivel.utils.PermissionUtil;
import com.mivivel.voice.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

/**
 * @Title : FreeExperiencePresenter
 * @Package : com.mivivel.business.veldeLin
 */
public class FreeExperiencePresenter implements BasePresenter {

    public RxErrorHandler mErrorHandler;
    public RxPermissions mRxPermissions;

    public boolean isShowTip = false;

    /**
     * Built once per presenter, and getDefFreeVoiceItems returns this same list. A
     * setDefaultEffectsFile call made by processAudio on one of these items therefore stays on it
     * for later calls.
     */
    public ArrayList<VoiceEffectItem> defFreeVoiceItems = new ArrayList<VoiceEffectItem>() {
        {
            add(new VoiceEffectItem(R.string.voice_effect_title_young_women, R.drawable.voice_effects_icon_11, StringUtils.getString(R.string.default_voice), true, false, 45, 75));
            add(new VoiceEffectItem(R.string.voice_effect_title_literary_man, R.drawable.voice_effects_icon_3, StringUtils.getString(R.string.default_voice), false, true, 40, 20));
        }
    };

    public FreeExperiencePresenter(Context context, RxPermissions rxPermissions) {
        // This handler is only passed into the permission request below.
        mErrorHandler = RxErrorHandler
                .builder()
                .with(context)
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                    boolean isNetWorkError = t instanceof UnknownHostException;
                    }
                }).build();

        mRxPermissions = rxPermissions;
    }


    public ArrayList<VoiceEffectItem> getDefFreeVoiceItems() {
        return defFreeVoiceItems;
    }

    public void processAudio(int converEffect, int pitchEffect, String sourcePath, VoiceEffectItem voiceEffectItem, AudioProcesser.OnProcessCompletedListener completedListener) {
        // the file actually fed to the processor; sourcePath itself only names the output
        String inputPath;
        // A null or empty source means there is no recording, so the item's bundled sample is
        // processed instead.
        if (sourcePath == null || sourcePath.isEmpty()) {
            inputPath = app.service.FileUtils.copyAssetToCache(MainApplication.getInstance().getBaseContext(), voiceEffectItem.getDefaultEffectsFile()).getAbsolutePath();
            String extension = FileUtils.getFileExtension(inputPath);
            // Only this no-source branch converts mp3; the fallback copy in the else branch is
            // used as is.
            if (extension.equals("mp3")) {
                String wavPath = FileUtils.getFileByPath(inputPath) + FileUtils.getFileNameNoExtension(inputPath) + ".wav";
                handleMp3ConvertWav(inputPath, wavPath, new RequestCallback() {
                    @Override
                    public void onComplete() {
                        // Records the wav name on the item and re-enters processAudio with the
                        // same arguments. The early return below means nothing else runs until
                        // conversion succeeds. If conversion fails, completedListener is never
                        // called.
                        voiceEffectItem.setDefaultEffectsFile(FileUtils.getFileName(wavPath));
                        processAudio(converEffect, pitchEffect, sourcePath, voiceEffectItem, completedListener);
                    }
                });
                return;
            }
        } else {
            String recodeFilePathWithExtension = AudioFileManager.getRecodeFilePathWithExtension(sourcePath);
            // If the recording is missing, the bundled sample is processed, but the output is
            // still named after sourcePath.
            if (!FileUtils.isFileExists(recodeFilePathWithExtension)) {
                inputPath = app.service.FileUtils.copyAssetToCache(MainApplication.getInstance().getBaseContext(), voiceEffectItem.getDefaultEffectsFile()).getAbsolutePath();
            } else {
                inputPath = recodeFilePathWithExtension;
            }
        }
        // The key joins the source, conversion effect and pitch effect. For example, source "abc"
        // with 3 and 5 gives "abc3_5", null gives "tmp3_5", and an empty string gives "3_5".
        String processedFilePath = AudioFileManager.getProcessedFilePath((sourcePath == null ? "tmp" : sourcePath) + converEffect + "_" + pitchEffect, voiceEffectItem.getTitle());

            // An existing output is treated as a finished result, and the listener is called at
            // once on the calling thread.
            if (FileUtils.isFileExists(processedFilePath)) {
                completedListener.onComleted(processedFilePath);
            } else {
                AudioProcesser audioProcesser = new AudioProcesser(sourcePath, voiceEffectItem.getTitle());
                audioProcesser.setCompletedListener(completedListener);
                // processVoice takes pitch before conversion, the reverse of processAudio's
                // parameter order.
                audioProcesser.processVoice(pitchEffect, converEffect, inputPath, processedFilePath);
            }

    }


    public final void handleMp3ConvertWav(String sourcePath, String wavPath, RequestCallback baseCallBack) {
        // The PCM intermediate path comes from fixed arguments, not from sourcePath.
        String pcmFilePath = AudioFileManager.getProcessedPcmFilePath("mp3topcm", "");
        boolean[] isSuccessed = new boolean[1];
        isSuccessed[0] = false;
        TransPCMHandler pcmHandler = new TransPCMHandler(sourcePath, pcmFilePath);
        pcmHandler.setListener(new TransPCMHandler.OnProgressListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int current, int total) {

            }

            @Override
            public void onSuccess() {
                // The wav is written from the PCM file before the caller is told; baseCallBack
                // runs only on success.
                AudioPCMConvertUtils.converPcmToWav(pcmFilePath, wavPath, true);
                baseCallBack.onComplete();
            }

            @Override
            public void onFail() {

            }
        });
        // The listener has to be set before start, because conversion begins here.
        pcmHandler.start();
    }

    public void requestPermission(Message msg) {
        // Both RECORD_AUDIO and WRITE_EXTERNAL_STORAGE are requested together.
        PermissionUtil.requestPermission(new PermissionUtil.RequestPermission() {
            @Override
            public void onRequestPermissionSuccess() {
                // Only the first grant on this presenter posts what 0; later grants post nothing.
                if (!isShowTip) {
                    isShowTip = true;
                    msg.what = 0;
                    msg.handleMessageToTarget();
                }
            }

            @Override
            public void onRequestPermissionFailure(List<String> permissions) {
                // Each denial posts what 1, while a never-ask-again denial posts nothing.
                msg.what = 1;
                msg.handleMessageToTarget();

            }

            @Override
            public void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions) {

            }

        }, mRxPermissions, mErrorHandler, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
