package com.mivivel.business.dub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.base.BaseApplication;
import com.mivivel.base.BaseItem;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.dub.selfmade.worksdetail.WorksDetailActivity;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;
import com.mivivel.voice.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import replacement.server.ReplacementServer;
import replacement.server.ServerForTests;

/** The dubbing jobs against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BaseApplication.class)
public class DubJobsTest {

    private ReplacementServer server;

    @Before
    public void login() throws Exception {
        server = ServerForTests.start();
        // The battery state, which a phone always holds as a sticky broadcast.
        BaseApplication.getInstance().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        AccountManager.resetAccountData(null);
        NetWork.requestUserInfo(null);
        waitFor(() -> !AccountManager.getAccessToken().isEmpty());
    }

    @After
    public void stopServer() {
        NetWork.setServer(null);
        server.stop();
    }

    @Test
    public void worksDetailListsMyPackages() {
        AtomicReference<BaseItem> created = new AtomicReference<>();
        NetWork.requestWithToken(NetWork.CREATE_PACKAGE,
                "{\"Title\":\"我的语音包\",\"Type\":1,\"CategoryId\":1,\"Voice\":[{\"Title\":\"你好\",\"FileSize\":44,\"PlayTime\":1}]}",
                callback(created));
        waitFor(() -> created.get() != null);
        assertEquals(0, created.get().getError());

        Activity screen = Robolectric.buildActivity(WorksDetailActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_works_details_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        TextView name = list.getChildAt(0).findViewById(R.id.tv_item_works_detail_name);
        assertEquals("我的语音包", name.getText().toString());
    }

    @Test
    public void aRecordedLineComesBackWithTheChosenEffectNamedByItsSize() {
        // One second of a 440 Hz tone at 16 kHz, then silence from a stopped microphone.
        int[] given = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                sleep(5);
                int n = Math.min(size - size % 2, 32000 - given[0]);
                for (int i = 0; i < n; i += 2, given[0] += 2) {
                    short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * given[0] / 2 / 16000.0));
                    data[offset + i] = (byte) sample;
                    data[offset + i + 1] = (byte) (sample >> 8);
                }
                return n;
            }
        });
        shadowOf(BaseApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(BaseApplication.getInstance(), DubEffectActivity.class)
                .putExtra("isSelfMade", true).putExtra("index", 3);
        Activity screen = Robolectric.buildActivity(DubEffectActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_dub_effect_title)).setText("开场白");
        // "funny" plays 1.6 times as fast, an octave higher
        RecyclerView effects = screen.findViewById(R.id.rv_dub_effect_list);
        effects.measure(0, 0);
        effects.layout(0, 0, 1080, 1920);
        for (int i = 0; i < effects.getChildCount(); i++) {
            TextView title = effects.getChildAt(i).findViewById(R.id.tv_voice_effects_title);
            if ("搞怪".contentEquals(title.getText())) {
                effects.getChildAt(i).findViewById(R.id.rl_item).performClick();
            }
        }
        screen.findViewById(R.id.tv_dub_effect_record).performClick();
        waitFor(() -> given[0] == 32000);
        screen.findViewById(R.id.tv_dub_effect_confirm).performClick();
        waitFor(screen::isFinishing);

        Intent result = shadowOf(screen).getResultIntent();
        File wav = new File(result.getStringExtra("url"));
        assertEquals(wav.length() + ".wav", wav.getName());
        assertEquals(20000, wav.length() - 44, 2000);
        assertEquals("开场白", result.getStringExtra("title"));
        assertEquals(3, result.getIntExtra("index", -1));
    }

    public static TaskCallback<BaseItem> callback(AtomicReference<BaseItem> into) {
        return new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                into.set(item);
            }

            @Override
            public void onFailed(Exception e) {
                throw new AssertionError(e);
            }
        };
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
