/*
 * Runs SynthesizeTask through TaskExecutor and collects its callback: the WAV path on success or
 * the exception on failure. synthesize polls up to 10 s, idling the main looper each round so
 * callbacks posted there can run. Keys are set on ConfigInfo before each test, and its singleton
 * is dropped after.
 */
package com.mivivel.business.synthesize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.mivivel.base.BaseApplication;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.common.task.TaskExecutor;
import com.mivivel.data.ConfigInfo;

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

/** Text to a WAV file through the speech engine. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SynthesizeTaskTest {

    @Before
    public void keys() {
        // On a device utilcode's provider initialises it on the main thread at start.
        Utils.init(BaseApplication.getInstance());
        ConfigInfo config = ConfigInfo.getInstance();
        config.appId = "1";
        config.apiKey = "key";
        config.secretKey = "secret";
    }

    @After
    public void forgetKeys() {
        ConfigInfo.sInstance = null;
    }

    @Test
    public void textBecomesAWholeWavFile() throws Exception {
        Object answer = synthesize("今天天气很好", "1");
        File wav = new File((String) answer);
        ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // In a WAV header, offset 22 is the channel count (1, mono), offset 24 the sample rate,
        // and offset 40 the data size in bytes.
        assertEquals(1, header.getShort(22));
        assertEquals(16000, header.getInt(24));
        // Six characters of a fifth of a second each, all of it on disk.
        assertEquals(6 * 3200 * 2, header.getInt(40));
        assertEquals(44 + 6 * 3200 * 2, wav.length());
    }

    @Test
    public void anEngineErrorReachesTheCallback() throws Exception {
        // Text of spaces only, with speaker "0", must reach onFailed.
        assertTrue(synthesize("   ", "0") instanceof Exception);
    }

    private static Object synthesize(String text, String speaker) throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        // The nanoTime suffix gives each run its own task id.
        SynthesizeTask task = new SynthesizeTask("t" + System.nanoTime(), speaker, text, false);
        task.setCallback(new TaskCallback<String>() {
            @Override
            public void onSuccess(String path) {
                answer.set(path);
            }

            @Override
            public void onFailed(Exception e) {
                answer.set(e);
            }
        });
        TaskExecutor.getInstance().execute(task);
        long end = System.currentTimeMillis() + 10000;
        // A null answer means no callback yet, and either callback always sets a non-null value.
        while (answer.get() == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return answer.get();
    }
}
