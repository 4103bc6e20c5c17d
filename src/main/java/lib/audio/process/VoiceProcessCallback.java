package lib.audio.process;

/**
 * Told by {@link VoiceProcessTask} once the processed file has been written.
 */
public interface VoiceProcessCallback {
    void onCompleted();
}
