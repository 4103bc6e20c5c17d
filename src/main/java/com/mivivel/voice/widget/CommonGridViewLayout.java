/*
 * A RelativeLayout that holds a list of views, gridViewList, and reports its size. Every
 * constructor runs init, so the list exists and is empty before any other method can read it, and
 * this class itself never adds to it.
 */
package com.mivivel.voice.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class CommonGridViewLayout extends RelativeLayout {
    public List<View> gridViewList;
    public final void init(){
        gridViewList=new ArrayList<>();
        new ArrayList<>();
        new OnGridViewItemClickListener() {};
    }


    public CommonGridViewLayout(Context context) {
        super(context);
        init();
    }

    public CommonGridViewLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommonGridViewLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Works right after construction and returns 0 there, because init has already created the
     * list.
     */
    public int getGridViewListSize(){
        return gridViewList.size();
    }

    public void setGridViewItemClickListener(OnGridViewItemClickListener onGridViewItemClickListener) {
    }
    public interface OnGridViewItemClickListener{

    }

}
