/*
 * Checks the Mine tab's web pages. Three of them should load the "url" extra into wv_content and
 * show the "title" extra; ConsultActivity, given no extras, should load its consult_url string and
 * show its own title. The shadow WebView records the last loaded address, so no network is
 * involved.
 */
package com.mivivel.business.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.mivivel.base.BaseApplication;
import com.mivivel.voice.R;
import com.yanzhenjie.permission.bridge.BridgeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The Mine tab's web pages load the address and show the title they are given, or their own. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BaseApplication.class)
public class MineWebPagesTest {

    @Test
    public void pagesShowTheGivenAddressAndTitle() {
        // Each page class gets an identical intent, so all three are held to the same extras
        // contract.
        for (Class<? extends Activity> page : new Class[]{FeedbackActivity.class, MineComplaintActivity.class, MineProtocalActivity.class}) {
            Intent intent = new Intent().putExtra("url", "http://127.0.0.1/page").putExtra("title", "标题");
            Activity activity = Robolectric.buildActivity(page, intent).setup().get();
            assertEquals("http://127.0.0.1/page", shadowOf((WebView) activity.findViewById(R.id.wv_content)).getLastLoadedUrl());
            assertEquals("标题", ((TextView) activity.findViewById(R.id.common_title_text_view)).getText().toString());
        }
    }

    @Test
    public void consultLoadsItsOwnAddress() {
        // The host's part: AndPermission's permission bridge service answers the bind.
        Application app = RuntimeEnvironment.getApplication();
        // The registered binder comes from a BridgeService that Robolectric builds and creates, so
        // the bind returns that service's own onBind result.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BridgeService.class),
                Robolectric.buildService(BridgeService.class).create().get().onBind(new Intent()));
        // It is built without extras, so the address and title checked below must be the page's
        // own.
        ConsultActivity activity = Robolectric.buildActivity(ConsultActivity.class).setup().get();
        assertEquals(activity.getString(R.string.consult_url), shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.item_mine_title_06),
                ((TextView) activity.findViewById(R.id.common_title_text_view)).getText().toString());
    }
}
