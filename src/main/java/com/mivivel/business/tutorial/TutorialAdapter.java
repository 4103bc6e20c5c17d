/*
 * Fills each tutorial row with its title, resolved from the item's string resource id, and its
 * content image, taken from the item's drawable resource id.
 */
package com.mivivel.business.tutorial;

import com.mivivel.base.SimpleAdapter;
import com.mivivel.helper.ResourceHelper;
import com.mivivel.voice.R;

/**
 * 教程页面列表 Adapter
 */
public class TutorialAdapter extends SimpleAdapter<TutorialItem> {
    public TutorialAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    public void bindView(ViewHolder holder, TutorialItem item) {
        holder.setText(R.id.tv_item_tutorial_title, ResourceHelper.getString(item.getTitleId()));
        holder.setImageResource(R.id.iv_item_tutorial_content_image, item.getContentImageId());
    }
}
