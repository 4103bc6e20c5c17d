package com.mivivel.business.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;

import androidx.fragment.app.FragmentActivity;

import com.mivivel.MainApplication;
import com.mivivel.business.favorite.FavoriteActivity;
import com.mivivel.business.home.banner.BannerItem;
import com.mivivel.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.net.NetWork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import replacement.server.ReplacementServer;
import replacement.server.ServerForTests;

/** The Home tab: the banner opens the usage tutorial and the favourites tile its screen. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = MainApplication.class)
public class HomeFragmentTest {
    private ReplacementServer server;
    private FragmentActivity host;
    private HomeFragment home;

    @Before
    public void openTab() throws Exception {
        server = ServerForTests.start();
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        home = new HomeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
    }

    @After
    public void stopServer() {
        NetWork.setServer(null);
        server.stop();
    }

    @Test
    public void bannerAndTileOpenTheirScreens() {
        home.OnBannerClick(new BannerItem(0, 0), 0);
        assertEquals(UsingTutorialActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        home.clickItem(3);
        assertEquals(FavoriteActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
