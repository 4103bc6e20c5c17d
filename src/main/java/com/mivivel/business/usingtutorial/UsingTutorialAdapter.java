/*
 * Binds each row of the using-tutorial list to its title text, resolved from the item's string
 * resource id; no other view in the row is set here.
 */
package com.mivivel.business.usingtutorial;

import com.mivivel.base.SimpleAdapter;
import com.mivivel.helper.ResourceHelper;
import com.mivivel.voice.R;

/**
 * 使用教学列表适配器
 */
public class UsingTutorialAdapter extends SimpleAdapter<UsingTutorialItem> {

    public UsingTutorialAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    public void bindView(ViewHolder holder, UsingTutorialItem item) {
        holder.setText(R.id.tv_using_tutorial_Title, ResourceHelper.getString(item.getTitleId()));
    }
}
