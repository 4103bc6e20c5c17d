/*
 * Checks the float settings screen: of its four rows, the third opens the effects grid, and
 * picking an effect there marks it selected and saves it as the one entry of the panel's float
 * effect list. It runs in free mode, against the test server and with the battery broadcast in
 * place, as FloatServiceTest's setup does, and it starts each activity from the intent the
 * previous one sent.
 */
package com.mivivel.business.floatwindow.FloatViewSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.widget.GridView;
import android.widget.ListView;

import com.mivivel.MainApplication;
import com.mivivel.business.effects.BaseVoiceEffectItem;
import com.mivivel.voice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import replacement.server.ReplacementServer;
import replacement.server.ServerForTests;

/** Float settings: the effects row opens the grid, and a picked effect joins the panel's cycle. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = MainApplication.class)
public class FloatSettingsTest {

    @Test
    public void pickedEffectJoinsThePanelList() throws Exception {
        // Free mode (no server config read yet), where the effects row needs no VIP.
        com.mivivel.data.ConfigInfo.getInstance().setConfigItem(null);
        // The server and the sticky battery broadcast are set up before any activity starts, as in
        // the main float tests.
        ReplacementServer server = ServerForTests.start();
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        FloatViewSettingActivity settings = Robolectric.buildActivity(FloatViewSettingActivity.class).setup().get();
        ListView rows = settings.findViewById(R.id.lv_float_setting);
        assertEquals(4, rows.getAdapter().getCount());
        // Row 2 is the effects row. The click only records the next intent, so the effects
        // activity is built from it below.
        rows.performItemClick(null, 2, 2);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(FloatViewEffectsActivity.class.getName(), next.getComponent().getClassName());

        FloatViewEffectsActivity effects = Robolectric.buildActivity(FloatViewEffectsActivity.class, next).setup().get();
        GridView grid = effects.findViewById(R.id.gv_float_view_setting_effect);
        // The item is read before the click so that its selected flag and title can be compared
        // afterwards.
        BaseVoiceEffectItem picked = effects.effectAdapter.getItem(6);
        grid.performItemClick(null, 6, 6);
        assertTrue(picked.isFloatSelected());
        ArrayList<BaseVoiceEffectItem> saved = FloatViewPresenter.getFloatWindowEffectList();
        // Exactly one saved entry means only the picked effect was added to the float list.
        assertEquals(1, saved.size());
        assertEquals(picked.getTitle(), saved.get(0).getTitle());
        server.stop();
    }
}
