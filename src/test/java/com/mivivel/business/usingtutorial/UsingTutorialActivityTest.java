/*
 * Builds the usage-tutorial screens and checks which drawable the detail screen shows, read from
 * the background drawable's source resource id through Robolectric. The detail intent either comes
 * from a click in UsingTutorialActivity's list or is made by hand with a TutorialItem as JSON
 * under "item", plus "isDub".
 */
package com.mivivel.business.usingtutorial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.mivivel.base.BaseApplication;
import com.mivivel.business.tutorial.TutorialItem;
import com.mivivel.voice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The usage-tutorial list opens the picture of the tapped title; the self-made banner's item opens its own. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BaseApplication.class)
public class UsingTutorialActivityTest {

    @Test
    public void aTappedTitleOpensItsPicture() {
        UsingTutorialActivity list = Robolectric.buildActivity(UsingTutorialActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.lv_using_tutorial);
        // The list must show seven entries.
        assertEquals(7, listView.getAdapter().getCount());
        // A click on position 3 with id 3; no row view is needed for the listener to start the
        // detail screen.
        listView.performItemClick(null, 3, 3);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(UsingTutorialDetailActivity.class.getName(), next.getComponent().getClassName());

        assertEquals(R.drawable.ic_using_tutorial_detail_07, pictureOf(next));
    }

    @Test
    public void theSelfMadeItemOpensItsPicture() {
        TutorialItem item = new TutorialItem();
        item.setDrawableRes(R.drawable.ic_using_tutorial_self_made);
        Bundle bundle = new Bundle();
        // The item is passed as a fastjson string under "item", together with the "isDub" flag.
        bundle.putString("item", JSON.toJSONString(item));
        bundle.putBoolean("isDub", true);
        Intent intent = new Intent().putExtras(bundle);
        assertEquals(R.drawable.ic_using_tutorial_self_made, pictureOf(intent));
    }

    private static int pictureOf(Intent intent) {
        UsingTutorialDetailActivity detail = Robolectric.buildActivity(UsingTutorialDetailActivity.class, intent).setup().get();
        // getCreatedFromResId gives the resource id the background drawable was loaded from.
        return shadowOf(detail.detailImage.getBackground()).getCreatedFromResId();
    }
}
