package com.mivivel.business.dub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mivivel.base.BaseApplication;
import com.mivivel.business.dub.customized.wantcustoized.WantCustomizedActivity;
import com.mivivel.voice.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import replacement.server.ReplacementServer;
import replacement.server.ServerForTests;

/** The main screen's dub tab: sub-tabs self-made and customized; customized opens "want customized". */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BaseApplication.class)
public class DubTabTest {

    private ReplacementServer server;

    @Before
    public void login() throws Exception {
        server = ServerForTests.start();
        // The battery state, which a phone always holds as a sticky broadcast.
        BaseApplication.getInstance().sendStickyBroadcast(new android.content.Intent(android.content.Intent.ACTION_BATTERY_CHANGED));
        com.mivivel.business.account.AccountManager.resetAccountData(null);
        com.mivivel.net.NetWork.requestUserInfo(null);
        DubJobsTest.waitFor(() -> !com.mivivel.business.account.AccountManager.getAccessToken().isEmpty());
    }

    @After
    public void stop() {
        com.mivivel.net.NetWork.setServer(null);
        server.stop();
    }

    @Test
    public void dubTabShowsSelfMadeAndCustomizedAndOpensWantCustomized() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DubFragment()).commitNow();
        TabLayout tabs = host.findViewById(R.id.tl_dub);
        assertEquals(2, tabs.getTabCount());
        assertEquals("定制配音", tabs.getTabAt(1).getText().toString());
        ViewPager pager = host.findViewById(R.id.vp_dub);
        pager.setCurrentItem(1, false);
        DubJobsTest.waitFor(() -> host.findViewById(R.id.rl_want_customized) != null);
        host.findViewById(R.id.rl_want_customized).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(WantCustomizedActivity.class.getName(), next.getComponent().getClassName());
    }
}
