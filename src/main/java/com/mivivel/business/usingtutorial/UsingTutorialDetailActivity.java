/*
 * Shows one usage-tutorial image, chosen by the "position" extra sent from UsingTutorialActivity.
 * onCreate sets up the navigation bar with a white background and a black title, reads the index
 * and maps it to a drawable. The back icon returns to the list.
 */
package com.mivivel.business.usingtutorial;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.mivivel.voice.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.tutorial.TutorialItem;

public class UsingTutorialDetailActivity extends BaseActivity {

    public ImageView detailImage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_using_tutorial_detail);

        // The view is looked up before the switch below, which sets its background.
        detailImage = findViewById(R.id.iv_using_tutorial_detail);

        setLeftButton(R.drawable.payment_back);
        setTopTitle("使用教程");
        setTopBackground(R.color.colorWhite);
        setTopTitleTextColor(R.color.black);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey("item")) {
            detailImage.setBackgroundResource(JSON.parseObject(bundle.getString("item"), TutorialItem.class).getContentImageId());
        } else if (bundle != null) {
            int position = bundle.getInt("position");
            // Indexes map to drawables out of numeric order; for example position 3 shows
            // detail_07 and position 6 shows detail_05. Any other value, or no extras at all,
            // leaves the image with no background. If a bundle exists but lacks the key, getInt
            // returns 0 and detail_01 is shown.
            switch (position) {
                case 0:
                    detailImage.setBackgroundResource(R.drawable.ic_using_tutorial_detail_01);
                    break;
                case 1:
                    detailImage.setBackgroundResource(R.drawable.ic_using_tutorial_detail_02);
                    break;
                case 2:
                    detailImage.setBackgroundResource(R.drawable.ic_using_tutorial_detail_03);
                    break;
                case 3:
                    detailImage.setBackgroundResource(R.drawable.ic_using_tutorial_detail_07);
                    break;
                case 4:
                    detailImage.setBackgroundResource(R.drawable.ic_using_tutorial_detail_06);
                    break;
                case 5:
                    detailImage.setBackgroundResource(R.drawable.ic_using_tutorial_detail_04);
                    break;
                case 6:
                    detailImage.setBackgroundResource(R.drawable.ic_using_tutorial_detail_05);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onLeftClick(View view) {
        super.onLeftClick(view);
        dismiss();
    }
}
