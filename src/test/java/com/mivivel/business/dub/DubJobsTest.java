/*
 * Tests the dubbing screens against a replacement server started before each test and detached
 * after it, with a fresh login whose token the setup waits for. Its public static helpers are
 * shared with other job tests. recordLine feeds one second of tone to a recorder screen and
 * returns its result. openDubTab loads the server's config before it builds the main screen, tap
 * clears earlier click records before it clicks, and layout makes a RecyclerView create its rows.
 * Network callbacks fill an AtomicReference that waitFor polls.
 */
package com.mivivel.business.dub;

import static replacement.server.ServerForTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.mivivel.base.BaseApplication;
import com.mivivel.base.BaseItem;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.dub.selfmade.worksdetail.WorksDetailActivity;
import com.mivivel.business.main.MainActivity;
import com.mivivel.data.ConfigInfo;
import com.mivivel.data.items.ConfigItem;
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

import app.service.ClickUtils;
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
        // Clears the stored account, so the user-info request below must log in afresh against
        // this server.
        AccountManager.resetAccountData(null);
        NetWork.requestUserInfo(null);
        waitFor(() -> !AccountManager.getAccessToken().isEmpty());
    }

    @After
    public void stopServer() {
        // Detaches the network layer before the server stops.
        NetWork.setServer(null);
        server.stop();
    }

    @Test
    public void worksDetailListsMyPackages() {
        AtomicReference<BaseItem> created = new AtomicReference<>();
        // Creates one package holding a single voice; the callback turns a failed request into a
        // test failure.
        NetWork.requestWithToken(NetWork.CREATE_PACKAGE,
                "{\"Title\":\"我的语音包\",\"Type\":1,\"CategoryId\":1,\"Voice\":[{\"Title\":\"你好\",\"FileSize\":44,\"PlayTime\":1}]}",
                callback(created));
        waitFor(() -> created.get() != null);
        assertEquals(0, created.get().getError());

        Activity screen = Robolectric.buildActivity(WorksDetailActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_works_details_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // A RecyclerView creates no child rows until it is measured and laid out, so getChildAt(0)
        // would be null without these two calls.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        TextView name = list.getChildAt(0).findViewById(R.id.tv_item_works_detail_name);
        assertEquals("我的语音包", name.getText().toString());
    }

    @Test
    public void aRecordedLineComesBackWithTheChosenEffectNamedByItsSize() {
        Intent intent = new Intent(BaseApplication.getInstance(), DubEffectActivity.class)
                .putExtra("isSelfMade", true).putExtra("index", 3);
        // "funny" plays 1.6 times as fast, an octave higher: one second becomes about 0.6
        Intent result = recordLine(intent, "搞怪", "开场白");
        File wav = new File(result.getStringExtra("url"));
        assertEquals(wav.length() + ".wav", wav.getName());
        // One second at 16 kHz, 16-bit mono, is 32000 bytes; played 1.6 times as fast, that
        // becomes 32000 / 1.6 = 20000 bytes after the 44-byte header, allowed 2000 bytes either
        // way.
        assertEquals(20000, wav.length() - 44, 2000);
        assertEquals("开场白", result.getStringExtra("title"));
        assertEquals(3, result.getIntExtra("index", -1));
    }

    /**
     * Records one second of a 440 Hz tone in the recorder screen that intent opens, with the named
     * effect, and returns what the screen hands back.
     */
    public static Intent recordLine(Intent intent, String effect, String title) {
        // Counts the bytes handed out so far; the sample index is given[0] / 2.
        int[] given = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Each read waits 5 ms, so the recorder thread does not spin.
                sleep(5);
                // Keeps the count even so samples stay whole, and caps the total at 32000 bytes;
                // once the cap is reached, every read returns 0.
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
        Activity screen = Robolectric.buildActivity(DubEffectActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_dub_effect_title)).setText(title);
        RecyclerView effects = layout(screen.findViewById(R.id.rv_dub_effect_list));
        // Clicks every row whose title matches; a name that matches no row leaves every row
        // unclicked.
        for (int i = 0; i < effects.getChildCount(); i++) {
            TextView name = effects.getChildAt(i).findViewById(R.id.tv_voice_effects_title);
            if (effect.contentEquals(name.getText())) {
                effects.getChildAt(i).findViewById(R.id.rl_item).performClick();
            }
        }
        screen.findViewById(R.id.tv_dub_effect_record).performClick();
        // Waits until the whole second has been read before confirming, so the take is complete.
        waitFor(() -> given[0] == 32000);
        screen.findViewById(R.id.tv_dub_effect_confirm).performClick();
        // The result intent is read only after the screen is finishing.
        waitFor(screen::isFinishing);
        return shadowOf(screen).getResultIntent();
    }

    /** The main screen, its dub tab open on a sub-tab (0 self-made, 1 customized), as the server's config shows it. */
    public static MainActivity openDubTab(int page) {
        AtomicReference<BaseItem> config = new AtomicReference<>();
        NetWork.getConfig(callback(config));
        waitFor(() -> config.get() != null);
        // The config goes into ConfigInfo before the main screen is built, so the screen has the
        // server's values when it starts.
        ConfigInfo.getInstance().setConfigItem(JSON.parseObject(config.get().getData(), ConfigItem.class));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_dub).performClick();
        ((ViewPager) main.findViewById(R.id.vp_dub)).setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** A tap on a view, apart from any earlier tap, and the screen it opens. */
    public static Intent tap(Activity screen, View view) {
        // Forgets the earlier taps held in both records, so this tap is judged on its own.
        ClickUtils.lastClickTimes.clear();
        com.mivivel.utils.TextViewUtil.records.clear();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The intent of the screen this tap started, or null if it started none.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The list laid out on a phone-sized screen. */
    public static <T extends View> T layout(T list) {
        // measure(0, 0) passes an unspecified spec of size 0; layout then fixes the list at 1080
        // by 1920 pixels.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    public static TaskCallback<BaseItem> callback(AtomicReference<BaseItem> into) {
        return new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                into.set(item);
            }

            @Override
            public void onFailed(Exception e) {
                // A failed request becomes an AssertionError, thrown on whichever thread runs the
                // callback.
                throw new AssertionError(e);
            }
        };
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
