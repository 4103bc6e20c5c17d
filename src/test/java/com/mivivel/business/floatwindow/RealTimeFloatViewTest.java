package com.mivivel.business.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.base.BaseApplication;
import com.mivivel.business.floatwindow.RealTimeFloat.RealTimeFloatView;
import com.mivivel.business.ixrilio.detail.IxmeLinDetailItem;
import com.tencent.mmkv.MMKV;

import ixrilio.list.FavoriteStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The real-time panel hands the chosen effect to the guest side through MMKV and plays a favourite. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BaseApplication.class)
public class RealTimeFloatViewTest {

    @Test
    public void effectGoesToMmkvAndFavouritePlays() {
        MMKV.initialize(RuntimeEnvironment.getApplication());
        IxmeLinDetailItem voice = new IxmeLinDetailItem();
        voice.id = 7;
        voice.title = "hello";
        voice.url = "http://127.0.0.1/voice/7.mp3";
        FavoriteStore.addFavoriteDetail(voice);

        RealTimeFloatView view = new RealTimeFloatView(RuntimeEnvironment.getApplication());
        String[] played = new String[2];
        view.setOperationListener(new RealTimeFloatView.OperationListener() {
            @Override
            public void onPlay(String url, int id) {
                played[0] = url;
                played[1] = String.valueOf(id);
            }

            @Override
            public void onClose() {
            }
        });
        view.show();
        ShadowLooper.idleMainLooper();

        RecyclerView effects = view.pages.get(0).findViewById(com.mivivel.voice.R.id.rv_float_effects_list);
        effects.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        effects.layout(0, 0, 1080, 600);
        effects.findViewHolderForAdapterPosition(3).itemView
                .findViewById(com.mivivel.voice.R.id.tv_float_voice_effects_items).performClick();
        assertEquals(3, MMKV.mmkvWithID("InterProcessKV", MMKV.MULTI_PROCESS_MODE).decodeInt("voice_id", 0));

        ListView favourites = view.anchorListView;
        assertTrue(favourites.getAdapter().getCount() >= 1);
        favourites.performItemClick(null, 0, 0);
        assertEquals("http://127.0.0.1/voice/7.mp3", played[0]);
        assertEquals("7", played[1]);
        view.removeFromWindow();
    }
}
