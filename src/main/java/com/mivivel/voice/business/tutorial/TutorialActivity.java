/*
 * Shows four tutorial entries, each a text resource paired with an image and a collapsed flag, and
 * lets the user expand or collapse one by tapping it. onCreate fills the adapter and registers
 * this activity as the list's click listener. onItemClick then flips the tapped item's expanded
 * flag, shows or hides that row's content block, and turns the row's arrow icon to match. The
 * navigation button simply goes back.
 */
package com.mivivel.voice.business.tutorial;

import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.app.voice.business.tutorial.TutorialAdapter;
import com.app.voice.business.tutorial.TutorialItem;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;

public class TutorialActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public TutorialAdapter tutorialAdapter;
    public ListView tutorialList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        setNavLeftIcon(R.drawable.nav_back);
        setNavTitle(R.string.mine_tutorial);

        tutorialAdapter = new TutorialAdapter(R.layout.item_tutorial);
        tutorialAdapter.addItem(new TutorialItem(R.string.mine_tutorial_float_permission, R.drawable.mine_tutorial_float_permission, false));
        tutorialAdapter.addItem(new TutorialItem(R.string.mine_tutorial_recode, R.drawable.mine_tutorial_recode, false));
        tutorialAdapter.addItem(new TutorialItem(R.string.mine_tutorial_float_recode, R.drawable.mine_tutorial_float_recode, false));
        tutorialAdapter.addItem(new TutorialItem(R.string.mine_tutorial_recode_send, R.drawable.mine_tutorila_recode_send, false));

        tutorialList = findViewById(R.id.lv_tutorial_list);
        // Zero divider height keeps the entries flush with each other.
        tutorialList.setDividerHeight(0);
        tutorialList.setAdapter(tutorialAdapter);
        tutorialList.setOnItemClickListener(this);
    }

    @Override
    public void onNavClick(View view) {
        super.onNavClick(view);
        goBack();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        c.f.a.p.a.a(parent, view, position, id);

        // The expanded state is kept on the adapter's item as well as applied to the row view, so
        // the item records whether the entry is open.
        TutorialItem item = tutorialAdapter.getItem(position);

        // Angle for the arrow: 0 when the entry collapses, 180 when it expands.
        float rotate = 0;
        if (item.isExpanded()) {
            item.setExpanded(false);
            view.findViewById(R.id.ll_item_tutorial_content).setVisibility(View.GONE);
        } else {
            item.setExpanded(true);
            view.findViewById(R.id.ll_item_tutorial_content).setVisibility(View.VISIBLE);
            rotate = 180;
        }
        // A new Matrix on every tap makes the angle absolute, so repeated taps alternate between 0
        // and 180 degrees instead of adding up.
        Matrix matrix = new Matrix();
        ImageView ivOpen = view.findViewById(R.id.ib_item_tutorial_open);
        // setImageMatrix only affects drawing under the MATRIX scale type, so the scale type is
        // switched before the rotation is applied.
        ivOpen.setScaleType(ImageView.ScaleType.MATRIX);
        matrix.postRotate(rotate, ivOpen.getPivotX(), ivOpen.getPivotY());
        ivOpen.setImageMatrix(matrix);
    }
}
