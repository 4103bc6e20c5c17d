/*
 * Produces voice-effect audio files and gates recording behind runtime permissions.
 * processVoiceEffect picks a source: the recording for a given id, or the effect item's default
 * file, with a default mp3 converted to wav first. It then reuses an existing output for the same
 * id, pitch, speed and title, or runs AudioProcesser to create one. Results reach the caller
 * through OnProcessCompletedListener, immediately when an output already exists and otherwise
 * later. The permission request reports through a Message code, 0 for granted and 1 for denied.
 */
package app.voice.effect;

import android.content.Context;

import com.mivivel.MainApplication;
import com.mivivel.base.Message;
import com.mivivel.utils.PermissionUtil;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.audio.AudioProcesser;
import com.mivivel.business.audio.TransPCMHandler;
import com.mivivel.voice.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import com.blankj.utilcode.util.StringUtils;
import lib.core.callback.RequestCallback;
import com.mivivel.business.effects.VoiceEffectItem;
import com.mivivel.utils.AudioPCMConvertUtils;
import app.service.FileUtils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

public class VoiceEffectManager {

    /**
     * Each manager gets its own list with these two entries, filled by the initializer of an
     * anonymous ArrayList subclass.
     */
    public ArrayList<VoiceEffectItem> effects = new ArrayList<VoiceEffectItem>() {
        {
            add(new VoiceEffectItem(R.string.voice_effect_title_young_women, R.drawable.voice_effects_icon_11, StringUtils.getString(R.string.default_voice), true, false, 45, 75));
            add(new VoiceEffectItem(R.string.voice_effect_title_literary_man, R.drawable.voice_effects_icon_3, StringUtils.getString(R.string.default_voice), false, true, 40, 20));
        }
    };

    public RxPermissions permissions;
    public RxErrorHandler errorHandler;

    /**
     * Set on the first reported grant; while it is true, later grants send no message.
     */
    public boolean processing = false;

    public VoiceEffectManager(Context context, RxPermissions permissions) {
        errorHandler = RxErrorHandler.builder()
                .with(context)
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        boolean unknownHost = t instanceof UnknownHostException;
                    }
                })
                .build();
        this.permissions = permissions;
    }

    public ArrayList<VoiceEffectItem> getEffects() {
        return effects;
    }

    private void prepareEffect(VoiceEffectItem item, String file, int pitch, int speed, String id, AudioProcesser.OnProcessCompletedListener listener) {
        // Stores the converted file's directory as the item's default effects file, then processes
        // again with the same arguments.
        item.setDefaultEffectsFile(com.blankj.utilcode.util.FileUtils.getDirName(file));
        processVoiceEffect(pitch, speed, id, item, listener);
    }

    public final void convertMp3ToWav(final String file, final String desc, final RequestCallback callback){
        // Every call decodes into this same intermediate PCM path, so overlapping conversions
        // would share it.
        final String pcmPath = AudioFileManager.getProcessedPcmFilePath("mp3topcm", "");

        TransPCMHandler handler = new TransPCMHandler(file, pcmPath );
        handler.setListener(new TransPCMHandler.OnProgressListener() {
            @Override
            public void onStart() {}

            @Override
            public void onProgress(int processedCount, int allCount) {}

            @Override
            public void onSuccess() {
                // The wav is written to desc before the callback runs, so the callback can read
                // it.
                AudioPCMConvertUtils.converPcmToWav(pcmPath, desc, true);
                callback.onComplete();
            }

            @Override
            public void onFail() {

            }
        });
        handler.start();
    }

    public void processVoiceEffect(final int pitch, final int speed, final String id, VoiceEffectItem item, AudioProcesser.OnProcessCompletedListener listener) {
        String file = null;
        // A null or empty id means there is no recording, so the item's default file is used.
        if (id == null || id.isEmpty()) {
            file = FileUtils.getVoiceFile(MainApplication.getInstance().getBaseContext(), item.getDefaultEffectsFile()).getAbsolutePath();
            if(com.blankj.utilcode.util.FileUtils.getFileExtension(file).equals("mp3")){
                // The target sits beside the source with the same base name and a .wav extension.
                final String desc = com.blankj.utilcode.util.FileUtils.getDirName(file) + com.blankj.utilcode.util.FileUtils.getFileNameNoExtension(file) + ".wav";
                convertMp3ToWav(file, desc, new RequestCallback() {
                    @Override
                    public void onComplete() {
                        prepareEffect(item, desc, pitch, speed, id, listener);
                    }
                });

                // Processing resumes in prepareEffect once conversion completes, so this call
                // returns without notifying the listener.
                return;
            }

        } else {
            file = AudioFileManager.getRecodeFilePathWithExtension(id);
            // When no recording exists for this id, the item's default file is used instead.
            if (!com.blankj.utilcode.util.FileUtils.isFileExists(file)) {
                file = FileUtils.getVoiceFile(MainApplication.getInstance().getBaseContext(), item.getDefaultEffectsFile()).getAbsolutePath();
            }
        }
        final String fileToProcess = file;

        // Cache key is the id, or "tmp" when the id is null, followed by pitch, an underscore and
        // speed. For example, id "42" with pitch 45 and speed 75 gives "4245_75", a null id gives
        // "tmp45_75", and an empty id gives "45_75".
        String id2 = id == null ? "tmp" : id;
        String pitchAndSpeed = id2 + pitch + "_" + speed;
        String dest = AudioFileManager.getProcessedFilePath(pitchAndSpeed, item.getTitle());

        // An existing output is handed to the listener synchronously and processing is skipped.
        if(com.blankj.utilcode.util.FileUtils.isFileExists(dest)){
            listener.onComleted(dest);
            return;
        }

        // The original id, possibly null, is passed on, not the "tmp" substitute.
        AudioProcesser audioProcesser = new AudioProcesser(id, item.getTitle());
        audioProcesser.setCompletedListener(listener);
        audioProcesser.processVoice(pitch, speed, fileToProcess, dest);
    }

    public void requestAudioPermission(final Message msg) {
        PermissionUtil.requestPermission(new PermissionUtil.RequestPermission() {
            @Override
            public void onRequestPermissionSuccess() {
                // Only a grant while not processing sends code 0; both kinds of denial send code 1
                // regardless of the flag.
                if (!processing) {
                    processing = true;
                    msg.code = 0;
                    msg.handleMessageToTarget();
                }
            }

            @Override
            public void onRequestPermissionFailure(List<String> denied) {
                msg.code = 1;
                msg.handleMessageToTarget();
            }

            @Override
            public void onRequestPermissionFailureWithAskNeverAgain(List<String> denied) {
                msg.code = 1;
                msg.handleMessageToTarget();
            }
        }, permissions, errorHandler, "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE");
    }
}
