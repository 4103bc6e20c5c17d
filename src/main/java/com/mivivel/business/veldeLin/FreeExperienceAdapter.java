/*
 * Shows voice effect items as icon-and-title rows and marks at most one of them as selected
 * through selectItemPosition. Taps on an icon are reported with the item and its position. The
 * adapter never changes the selection on a tap; the owner must call setSelectItemPosition to move
 * the mark.
 */
package com.mivivel.business.veldeLin;

import android.content.Context;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.business.effects.VoiceEffectItem;
import com.mivivel.voice.R;

/**
 * @Title : FreeExperienceAdapter
 * @Package : com.mivivel.business.veldeLin
 */
public class FreeExperienceAdapter extends RecyclerViewAdapter<VoiceEffectItem> {
    public OnFreeEffectListener listener;

    /**
     * -1 matches no position, so no row is marked until a selection is set.
     */
    public int selectItemPosition = -1;

    public FreeExperienceAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_float_effect;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, final int position) {
        final VoiceEffectItem item = getItem(position);
        holder.setImageResource(R.id.iv_voice_effects_icon, item.getEffectsIconId());
        holder.setText(R.id.tv_voice_effects_title, item.getTitle());
        if (selectItemPosition == position) {
            holder.setVisibility(R.id.iv_selected_status, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.iv_selected_status, View.GONE);
        }
        // Only the icon view is clickable, not the whole row; with no listener set, taps do
        // nothing.
        holder.setOnClickListener(R.id.iv_voice_effects_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (listener != null) {
                    listener.onChildClick(item, position);
                }
            }
        });
    }

    public void setSelectItemPosition(int position) {
        selectItemPosition = position;
        // Rebinds every row so the previously marked row hides its mark.
        notifyDataSetChanged();
    }

    public void setListener(OnFreeEffectListener listener) {
        this.listener = listener;
    }

    public interface OnFreeEffectListener {
        void onChildClick(VoiceEffectItem item, int position);
    }
}
