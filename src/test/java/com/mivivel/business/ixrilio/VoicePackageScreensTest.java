package com.mivivel.business.ixrilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.mivivel.base.BaseApplication;
import com.mivivel.base.BaseDialog;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.favorite.FavoriteActivity;
import com.mivivel.business.ixrilio.anchor.IxmeLinAnchorFragment;
import com.mivivel.business.ixrilio.anchor.IxmeLinAnchorItem;
import com.mivivel.business.ixrilio.detail.IxmeLinDetailActivity;
import com.mivivel.business.mine.minevoice.MineVoiceActivity;
import com.mivivel.dialog.NeedVipDialog;
import com.mivivel.net.NetWork;
import com.mivivel.voice.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import app.ixrilio.detail.IxmeLinDetailLoader;
import ixrilio.list.FavoriteStore;
import replacement.server.ReplacementServer;
import replacement.server.ServerForTests;

/**
 * Waits in src/test/pending until NeedVipDialog, TakeVipSuccessDialog, TutorialDialog,
 * MyVoiceShareDialog, ShareAppMyVoiceDialog (with SettingListener) and VoiceEffectsAdActivity are
 * in the build: the voice-package tab and its grid, the package detail, the favourites and my
 * voices on the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BaseApplication.class)
public class VoicePackageScreensTest {

    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = ServerForTests.start();
        // The battery state, which a phone always holds as a sticky broadcast.
        org.robolectric.RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        boolean[] signedIn = new boolean[1];
        NetWork.requestUserInfo(() -> signedIn[0] = true);
        waitFor(() -> signedIn[0]);
    }

    @After
    public void tearDown() {
        server.stop();
        NetWork.setServer(null);
    }

    @Test
    public void tabShowsTheCategoriesAndTheGridAsksForVipBeforeALockedAnchor() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BaseDialog.setActivity(host);
        IxriLioFragment tab = new IxriLioFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        waitFor(() -> tab.pagerAdapter != null && tab.pagerAdapter.getCount() > 0);
        int categories = tab.pagerAdapter.getCount();
        assertEquals(categories, tab.tabLayout.getTabCount());
        IxmeLinAnchorFragment grid = (IxmeLinAnchorFragment) tab.pagerAdapter.getItem(0);
        waitFor(() -> grid.anchorAdapter != null && grid.anchorAdapter.getItemCount() > 0);

        // Not VIP: ads apply and no anchor is unlocked.
        grid.itemClickListener.onItemClick(null, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof NeedVipDialog);

        tab.refreshDataSetChanged();
        waitFor(() -> tab.tabLayout.getTabCount() == categories);
    }

    @Test
    public void detailListsTheClipsKeepsFavouritesAndLikesAndTheFavouritesOpenIt() throws Exception {
        IxmeLinAnchorItem anchor = new IxmeLinAnchorItem();
        anchor.id = 100;
        anchor.title = "anchor";
        Intent intent = new Intent(BaseApplication.getInstance(), IxmeLinDetailActivity.class).putExtra("item", JSON.toJSONString(anchor));
        IxmeLinDetailActivity detail = Robolectric.buildActivity(IxmeLinDetailActivity.class, intent).setup().get();
        waitFor(() -> detail.adapter.getItemCount() == 4);

        detail.findViewById(R.id.tv_favorite).performClick();
        assertEquals(100, FavoriteStore.getFavoriteAnchors().get(0).id);
        detail.adapter.getItem(1).isFavorite = true;
        detail.adapterListener.onFavoriteClick(detail.adapter.getItem(1), 1);
        assertEquals(detail.adapter.getItem(1).id, FavoriteStore.getFavoriteDetails().get(0).id);

        detail.findViewById(R.id.tv_appreciate).performClick();
        int[] liked = {-1};
        // The like and this query race each other: ask again until the like is seen.
        waitFor(() -> {
            if (liked[0] != 1) {
                new IxmeLinDetailLoader(detail, anchor).isAppreciate((code, message) -> liked[0] = code);
            }
            return liked[0] == 1;
        });
        assertEquals(1, liked[0]);

        FavoriteActivity favourites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        ListView list = favourites.findViewById(R.id.lv_favorite_package);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(favourites).getNextStartedActivity();
        assertEquals(IxmeLinDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(100, JSON.parseObject(next.getStringExtra("item"), IxmeLinAnchorItem.class).id);
    }

    @Test
    public void myVoicesListsTheSavedFileAndDeletesIt() throws Exception {
        File saved = new File(AudioFileManager.getFavoriteFilePath(), "mine.wav");
        try (FileOutputStream out = new FileOutputStream(saved)) {
            out.write(new byte[44]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BaseApplication.getInstance(), Uri.parse(saved.getAbsolutePath())),
                new ShadowMediaPlayer.MediaInfo(3_000, 0));
        MineVoiceActivity screen = Robolectric.buildActivity(MineVoiceActivity.class).setup().get();
        BaseDialog.setActivity(screen);
        assertEquals(1, screen.adapter.getCount());

        screen.onDeleteClick(screen.adapter.getItem(0), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_mine_voice_done).performClick();
        assertFalse(saved.exists());
        assertEquals(0, screen.adapter.getCount());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
