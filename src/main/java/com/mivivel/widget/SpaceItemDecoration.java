/*
 * Adds a top gap of the given dp to every item whose adapter position is known, converted once to
 * pixels in the constructor.
 */
package com.mivivel.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;

/**
 * 元素间距
 */

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    public int space;

    public SpaceItemDecoration(int space) {
        this.space = SizeUtils.dp2px(space);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // -1 means the view has no adapter position, so its offsets are left untouched.
        if (parent.getChildPosition(view) != -1) {
            outRect.top = space;
        }
    }
}
