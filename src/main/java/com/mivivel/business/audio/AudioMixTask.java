/*
 * Mixes a voice recording with a background track into one raw PCM file, then writes a WAV beside
 * it and reports that path. Mixed bytes stream straight into the output file through the listener.
 * Errors and success both go to handleCallback.
 */
package com.mivivel.business.audio;

import com.mivivel.base.BaseApplication;
import com.mivivel.common.task.TaskStatus;
import com.mivivel.utils.AudioPCMConvertUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioMixTask extends TaskStatus<String> {

    public String pcmFilePath;
    public String audioFilePath;
    public String bgAudioFilePath;

    public AudioMixTask(String pcmPath, String audioPath, String bgMaPath) {
        pcmFilePath = pcmPath;
        audioFilePath = audioPath;
        bgAudioFilePath = bgMaPath;
    }

    @Override
    public void execute() throws Exception {
        // 混音处理
        File pcmMixAudioFile = new File(pcmFilePath);
        // Opening the stream creates or truncates the PCM file before mixing starts.
        final FileOutputStream mixTempOutStream = new FileOutputStream(pcmMixAudioFile);
        AudioMixer audioMixer = AudioMixer.createAudioMixer();
        audioMixer.setOnAudioMixListener(new AudioMixer.OnAudioMixListener() {
            @Override
            public void onMixing(byte[] data) throws IOException {
                mixTempOutStream.write(data);
            }

            @Override
            public void onMixError(int code) {
                // The numeric mixer code (a string resource id, or 1 for an I/O failure) is turned
                // into a readable message, so the callback's onFailed receives an ordinary Exception.
                Exception e = new Exception(code == 1 ? "I/O error" : BaseApplication.getInstance().getString(code));
                try {
                    mixTempOutStream.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
                handleCallback(null, e);
            }

            @Override
            public void onMixComplete() {
                try {
                    // The stream is closed before conversion so every mixed byte is on disk when
                    // the WAV is built.
                    mixTempOutStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The WAV path is the PCM path plus ".wav"; for example, "mix" becomes "mix.wav".
                AudioPCMConvertUtils.converPcmToWav(pcmFilePath,
                        pcmFilePath + AudioFileManager.getDefAudioExtension(),
                        true);
                handleCallback(pcmFilePath + AudioFileManager.getDefAudioExtension());
            }
        });
        // Voice comes first and background second in the input array.
        try {
            audioMixer.mixAudios(new String[]{audioFilePath, bgAudioFilePath});
        } catch (Exception ex) {
            try {
                mixTempOutStream.close();
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
            throw ex;
        }
    }
}
