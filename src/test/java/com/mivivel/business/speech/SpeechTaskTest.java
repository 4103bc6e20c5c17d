/*
 * Runs SpeechTask on a generated recording against a local test server whose config supplies the
 * recognition keys. Setup points NetWork at the server, then signs in to read that config.
 * Teardown clears the address and the ConfigInfo singleton, so the apiKey changed by the second
 * test does not carry into the next one. recognise puts whichever listener callback fires into one
 * reference: a String on success or an Exception on failure.
 */
package com.mivivel.business.speech;

import static replacement.server.ServerForTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivivel.base.BaseApplication;
import com.mivivel.data.ConfigInfo;
import com.mivivel.net.NetWork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import replacement.server.ReplacementServer;
import replacement.server.ServerForTests;

/** Recognition of a recording through the replacement server, with the keys its config hands out. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BaseApplication.class)
public class SpeechTaskTest {

    private ReplacementServer server;

    @Before
    public void startServerAndReadConfig() throws Exception {
        // start(0) and port() give the local address that NetWork is pointed at before signing in.
        server = ReplacementServer.start(0);
        NetWork.setServer("http://127.0.0.1:" + server.port());
        ServerForTests.signInAndReadConfig();
    }

    @After
    public void stopServer() {
        NetWork.setServer(null);
        server.stop();
        ConfigInfo.sInstance = null;
    }

    @Test
    public void recordingIsRecognised() throws Exception {
        AtomicReference<Object> answer = recognise(recording());
        // The expected text is the exact answer the server gives for this one-second recording.
        assertEquals("1.0秒的语音，音量35", answer.get());
    }

    @Test
    public void aRefusedKeyReachesTheFailureCallback() throws Exception {
        // An apiKey the server does not accept should end in onSpeechFailed rather than
        // onSpeechSuccess.
        ConfigInfo.getInstance().apiKey = "unknown";
        AtomicReference<Object> answer = recognise(recording());
        assertTrue(answer.get() instanceof Exception);
    }

    /** One second of a 440 Hz tone at half scale, 16 kHz mono 16-bit. */
    private static String recording() throws Exception {
        // 16000 samples at 2 bytes each fill 32000 bytes, one second at 16 kHz, stored
        // little-endian as 16-bit PCM is.
        ByteBuffer pcm = ByteBuffer.allocate(32000).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 16000; i++) {
            // Sample i is sin(2π·440·i/16000) scaled by 16384, half the 16-bit range, so every
            // value stays within ±16384.
            pcm.putShort((short) (Math.sin(2 * Math.PI * 440 * i / 16000.0) * 16384));
        }
        File file = File.createTempFile("rec", ".wav");
        // Only the raw samples are written to the temp file.
        Files.write(file.toPath(), pcm.array());
        return file.getPath();
    }

    private static AtomicReference<Object> recognise(String path) {
        AtomicReference<Object> answer = new AtomicReference<>();
        new SpeechTask(path, new SpeechTask.OnSpeechListener() {
            @Override
            public void onSpeechSuccess(String result) {
                answer.set(result);
            }

            @Override
            public void onSpeechFailed(Exception e) {
                answer.set(e);
            }
        }).startSpeech();
        // waitFor blocks until either callback has stored something, and the test then checks what
        // was stored.
        waitFor(() -> answer.get() != null);
        return answer;
    }
}
