/*
 * Spaces grid items by column and row. spanCount is the number of columns.
 */
package com.mivivel.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;

/**
 * RecyclerView item分割线
 */

public class RecycleViewDecoration extends RecyclerView.ItemDecoration {
    public int space;
    public int spanCount;

    public RecycleViewDecoration(int spanCount, int space) {
        this.space = space;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Left offset is column × space in pixels, with no dp conversion. Example: spanCount 3,
        // space 8, position 5 gives column 2 and left 16.
        if (parent.getChildAdapterPosition(view) % spanCount == 0) {
            outRect.left = 0;
        } else {
            outRect.left = space * (parent.getChildAdapterPosition(view) % spanCount);
        }

        // Items in the first row get no top gap. Later rows get 10dp.
        if (parent.getChildAdapterPosition(view) >= spanCount) {
            outRect.top = SizeUtils.dp2px(10f);
        } else {
            outRect.top = 0;
        }
    }
}
