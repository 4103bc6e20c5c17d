/*
 * Lists MineVoiceItem recordings in float-window rows, each with one fixed icon and the item's
 * file name as its title.
 */
package com.mivivel.business.floatwindow;

import com.mivivel.base.SimpleAdapter;
import com.mivivel.business.mine.minevoice.MineVoiceItem;
import com.mivivel.voice.R;

import java.util.ArrayList;

public class FloatMineVoiceAdapter extends SimpleAdapter<MineVoiceItem> {

    public FloatMineVoiceAdapter(ArrayList<MineVoiceItem> list, int layoutId ) {
        super(list, layoutId);
    }

    @Override
    public void bindView(ViewHolder holder, MineVoiceItem item) {
        holder.setImageResource(R.id.iv_item_float_icon, R.drawable.float_window_my_voice_icon);
        holder.setText(R.id.tv_item_float_title, item.getFileName());
    }
}
