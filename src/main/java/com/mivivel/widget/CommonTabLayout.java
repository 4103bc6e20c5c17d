/*
 * A horizontal row of tabs, each inflated from a shared item layout and tagged with its index.
 * addTab fills tabViews and tabItems together, so index i in one list matches index i in the
 * other. A click on a tab, or setCurrentItem through performClick, sets currentPosition, notifies
 * the listener and restyles every tab via updateTabState. When the row is attached to a window,
 * the tabs get widths based on the screen width.
 */
package com.mivivel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.voice.R;

import java.util.ArrayList;
import java.util.List;

public class CommonTabLayout extends LinearLayout implements View.OnClickListener {

    public List<View> tabViews;
    public List<CommonTabItem> tabItems;
    public int currentPosition=0;
    public OnTabCheckListener onTabCheckListener;
    public final void init(){
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        tabViews=new ArrayList<>();
        tabItems=new ArrayList<>();
    }

    public CommonTabLayout(Context context) {
        super(context);
        init();
    }

    public CommonTabLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommonTabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentItem(int currentPosition) {
        // An out-of-range index falls back to 0. At least one tab must have been added first, or
        // tabViews.get fails.
        if(currentPosition>=tabItems.size()||currentPosition<0){
            currentPosition=0;
        }
        this.currentPosition=currentPosition;
        // performClick runs onClick, which already sets the position, calls the listener and
        // restyles, so the listener also hears selections made in code.
        tabViews.get(currentPosition).performClick();
        updateTabState(currentPosition);
    }

    /**
     * Restyles every tab, which clears any previous selection. For SVG items both states tint the
     * normal icon, with the select or normal color, and the select icon goes unused.
     */
    public void updateTabState(int position){
        for (int i = 0; i < tabViews.size(); i++) {
            View view=tabViews.get(i);
            TextView tabText=view.findViewById(R.id.tab_title_text_view);
            ImageView tabIcon=view.findViewById(R.id.tab_icon_image_view);
            View tabLine=view.findViewById(R.id.tab_bottom_line);
            if(i==position){
                //设置选中状态UI
                if(tabItems.get(i).getIsUseSvg()){
                    VectorDrawableCompat vectorDrawable = VectorDrawableCompat.create(getResources(), tabItems.get(i).getNormalIconId(), null);
                    vectorDrawable.setTint(tabItems.get(i).getSelectColorId());
                    tabIcon.setImageDrawable(vectorDrawable);
                }
                else{
                    tabIcon.setImageResource(tabItems.get(i).getSelectIconId());
                }
                tabLine.setVisibility(tabItems.get(i).isShowBottomLine() ? VISIBLE : INVISIBLE);
                tabText.setTextColor(tabItems.get(i).getSelectColorId());
                // Only the selected tab can be bold, because the unselected branch always passes
                // false.
                applyStyle(view, tabText, tabItems.get(i).getSelectSize(), tabItems.get(i).isSelectBold(), tabItems.get(i).getSelectBackgroundRes());
            }
            else{
                //设置未选中状态UI
                if(tabItems.get(i).getIsUseSvg()){
                    VectorDrawableCompat vectorDrawable = VectorDrawableCompat.create(getResources(), tabItems.get(i).getNormalIconId(), null);
                    vectorDrawable.setTint(tabItems.get(i).getNormalColorId());
                    tabIcon.setImageDrawable(vectorDrawable);
                }
                else{
                    tabIcon.setImageResource(tabItems.get(i).getNormalIconId());
                }
                tabText.setTextColor(tabItems.get(i).getNormalColorId());
                tabLine.setVisibility(INVISIBLE);
                applyStyle(view, tabText, tabItems.get(i).getNormalSize(), false, tabItems.get(i).getNormalBackgroundRes());
            }
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // The tag is the Integer index set by addTab. The listener runs before the tabs are
        // restyled.
        int tag=(int)v.getTag();
        currentPosition=tag;
        if(onTabCheckListener!=null){
            onTabCheckListener.onTabChecked(v,tag);
        }
        updateTabState(tag);
    }
    /**
     * Adds a tab showing the item's title (and icon, when it has one); its tag is its position.
     */
    public void addTab(CommonTabItem item) {
        // The view is inflated with attachToRoot false and then added with addView, so it is
        // returned itself and can be kept in tabViews.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_common_tab_item, this, false);
        ((TextView) view.findViewById(R.id.tab_title_text_view)).setText(item.getTitle());
        if (item.getNormalIconId() == 0) {
            view.findViewById(R.id.tab_icon_image_view).setVisibility(GONE);
        }
        if (item.getBottomWidth() > 0) {
            view.findViewById(R.id.tab_bottom_line).getLayoutParams().width = item.getBottomWidth();
        }
        // The tag is the list size before adding, so tags match list positions starting at 0.
        view.setTag(tabViews.size());
        view.setOnClickListener(this);
        tabViews.add(view);
        tabItems.add(item);
        addView(view);
        // Restyling after each add gives the new tab its state. While currentPosition is still 0,
        // the first tab shows as selected.
        updateTabState(currentPosition);
    }

    /**
     * Text size in sp (0 keeps the layout's), bold and background (0 keeps none) of one tab.
     */
    public final void applyStyle(View view, TextView tabText, int textSize, boolean bold, int backgroundRes) {
        if (textSize > 0) {
            tabText.setTextSize(textSize);
        }
        tabText.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
        view.setBackgroundResource(backgroundRes);
    }

    public void setOnTabCheckListener(OnTabCheckListener onTabCheckListener) {
        this.onTabCheckListener = onTabCheckListener;
    }

    public interface OnTabCheckListener{
        void onTabChecked(View view, int position);
    }



    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (int i = 0; i < tabViews.size(); i++) {
            View view=tabViews.get(i);
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int tabWidth = screenWidth / tabItems.size();
            ViewGroup.LayoutParams params= view.getLayoutParams();
            params.width=tabItems.get(i).isTabSpaceEqual() ? tabWidth : LayoutParams.WRAP_CONTENT;
            params.height=LayoutParams.MATCH_PARENT;
            view.setLayoutParams(params);
        }
    }
}
