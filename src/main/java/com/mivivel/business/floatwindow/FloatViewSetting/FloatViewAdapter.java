/*
 * Binds each BaseVoiceEffectItem into an effect cell for the float-window settings screen. The
 * item supplies the icon and title, isFloatSelected switches a selection marker and the title
 * color, and a lock marker appears only when the item needs unlocking and AdManager reports that
 * ads should show.
 */
package com.mivivel.business.floatwindow.FloatViewSetting;

import android.content.res.Resources;
import android.view.View;

import com.mivivel.base.SimpleAdapter;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.effects.BaseVoiceEffectItem;
import com.mivivel.voice.R;

import java.util.ArrayList;

public class FloatViewAdapter extends SimpleAdapter<BaseVoiceEffectItem> {


    public FloatViewAdapter(ArrayList<BaseVoiceEffectItem> list, int layoutId  ) {
        super(list, layoutId);
    }

    @Override
    public void bindView(ViewHolder holder, BaseVoiceEffectItem item) {
        holder.setImageResource(R.id.iv_voice_effects_icon, item.getEffectsIconId());
        holder.setText(R.id.tv_voice_effects_title, item.getTitle());
        // The row view's own context supplies the resources used to look up the two title colors.
        Resources resources = holder.getItemView().getContext().getResources();
        if (item.isFloatSelected()) {
            holder.setVisibility(R.id.iv_selected_status, View.VISIBLE);
            holder.setTextColor(R.id.tv_voice_effects_title,resources.getColor(R.color.colorWhite));
        } else {
            holder.setVisibility(R.id.iv_selected_status, View.GONE);
            holder.setTextColor(R.id.tv_voice_effects_title,resources.getColor(R.color.textFont));
        }
        // Both conditions must hold: an item that needs unlocking is shown without the marker
        // whenever isNeedShowAD() returns false.
        if(item.isNeedVipUnlocked()&&AdManager.getInstance().isNeedShowAD()) {
            holder.setVisibility(R.id.iv_need_vip, View.VISIBLE);
        }else {
            holder.setVisibility(R.id.iv_need_vip, View.GONE);
        }
    }
}
