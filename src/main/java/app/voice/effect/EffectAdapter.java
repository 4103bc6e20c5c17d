/*
 * Shows voice effects as rows of an icon and a title, and marks at most one row with a selected
 * indicator chosen by selectedPosition. A tap on the icon goes to the OnEffectClickListener with
 * the effect and its position. The adapter never moves the mark itself, so callers use
 * setSelectedPosition.
 */
package app.voice.effect;

import android.content.Context;
import android.view.View;

import com.mivivel.voice.R;

import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.business.effects.VoiceEffectItem;

public class EffectAdapter extends RecyclerViewAdapter<VoiceEffectItem> {

    /**
     * -1 matches no row, so no indicator shows until a position is set.
     */
    public int selectedPosition = -1;

    public OnEffectClickListener listener;

    public EffectAdapter(Context context) {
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

        if (selectedPosition == position) {
            holder.setVisibility(R.id.iv_selected_status, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.iv_selected_status, View.GONE);
        }

        // Only the icon view is clickable, not the whole row; with no listener set, the tap is
        // ignored.
        holder.setOnClickListener(R.id.iv_voice_effects_icon, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (listener != null) {
                    listener.onEffectClick(item, position);
                }
            }
        });
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Redraws every row because the previously marked row is not tracked.
        notifyDataSetChanged();
    }

    public void setListener(OnEffectClickListener listener) {
        this.listener = listener;
    }

    public interface OnEffectClickListener {
        void onEffectClick(VoiceEffectItem item, int position);
    }
}
