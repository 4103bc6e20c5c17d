package scratch;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.mivivel.business.main.MainActivity;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.dub.DubJobsTest;
import com.mivivel.net.NetWork;
import com.mivivel.voice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import replacement.server.ReplacementServer;
import replacement.server.ServerForTests;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchTest {
    @Test
    public void look() throws Exception {
        ReplacementServer server = ServerForTests.start();
        android.app.Application ap = org.robolectric.RuntimeEnvironment.getApplication();
        ap.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        app.service.EventReporter.initHttpClient();
        AccountManager.resetAccountData(null);
        NetWork.requestUserInfo(null);
        DubJobsTest.waitFor(() -> !AccountManager.getAccessToken().isEmpty());
        java.util.concurrent.atomic.AtomicReference<com.mivivel.base.BaseItem> cfg = new java.util.concurrent.atomic.AtomicReference<>();
        NetWork.getConfig(DubJobsTest.callback(cfg));
        DubJobsTest.waitFor(() -> cfg.get() != null);
        com.mivivel.data.ConfigInfo.getInstance().setConfigItem(f.b.a.a.h(cfg.get().getData(), com.mivivel.data.items.ConfigItem.class));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_dub).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shot(main, "dub0");
        ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.vp_dub)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        shot(main, "dub1");
        NetWork.setServer(null);
        server.stop();
    }

    static void shot(android.app.Activity a, String name) throws Exception {
        View v = a.getWindow().getDecorView();
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        Bitmap b = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        new File("target/scratch").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/scratch/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
}
