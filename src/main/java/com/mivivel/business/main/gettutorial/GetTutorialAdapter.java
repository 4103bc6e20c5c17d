/*
 * Binds each tutorial entry to a row of item_get_tutorial by setting its icon, title and content;
 * the base adapter supplies the item for a position and inflates the layout id that getLayoutId
 * returns.
 */
package com.mivivel.business.main.gettutorial;

import android.content.Context;

import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.voice.R;

public class GetTutorialAdapter extends RecyclerViewAdapter<GetTutorialItem> {

    public GetTutorialAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindView(RecyclerViewHolder holder, int position) {
        GetTutorialItem item = getItem(position);

        holder.setImageResource(R.id.iv_item_icon, item.iconId);
        holder.setText(R.id.tv_item_title, item.title);
        holder.setText(R.id.tv_item_content, item.content);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_get_tutorial;
    }
}
