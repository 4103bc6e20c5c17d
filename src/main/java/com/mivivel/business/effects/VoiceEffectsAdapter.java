/*
 * Shows voice effects in a RecyclerView with one selected index, drawn with a mask and white title
 * text. Tapping an item tentatively moves the selection and asks the listener to accept it; only
 * an accepted tap redraws the list. The RecyclerView reference is taken on attach and cleared on
 * detach, and taps are ignored while it is missing or no listener is set. setSelectItemPosition
 * and resetDataItems change state from outside without asking the listener.
 */
package com.mivivel.business.effects;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.voice.R;

import java.util.List;

public class VoiceEffectsAdapter extends RecyclerView.Adapter<VoiceEffectsAdapter.GridViewHolder> implements View.OnClickListener {

    public Context context;
    /**
     * Holds only the most recently inflated row; each onCreateViewHolder overwrites it.
     */
    public View view;
    public OnVoiceEffectListener listener;
    /**
     * The caller's list is kept by reference and must not be null, since getItemCount reads its
     * size.
     */
    public List<BaseVoiceEffectItem> effectItems;
    /**
     * Starts at 0, so the first item is highlighted; the index is not checked against the list
     * size, and an index outside the list highlights no row.
     */
    public int selectItemPosition = 0;
    public RecyclerView recyclerView;

    public VoiceEffectsAdapter(Context context, List<BaseVoiceEffectItem> effectItems, OnVoiceEffectListener listener) {
        this.context = context;
        this.listener = listener;
        this.effectItems = effectItems;
    }

    public int getSelectItemPosition() {
        return this.selectItemPosition;
    }

    /**
     * Redraws all rows and does not call the listener.
     */
    public void setSelectItemPosition(int positionCol) {
        this.selectItemPosition = positionCol;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference and redraws; the selected index is kept, so afterwards it may
     * point at a different item.
     */
    public void resetDataItems(List<BaseVoiceEffectItem> effectItems) {
        this.effectItems = effectItems;
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so it can be passed as the parent argument to the listener.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @NonNull
    @Override
    public GridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = LayoutInflater.from(context).inflate(R.layout.item_voice_effects, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GridViewHolder holder, int position) {
        // Fetched by the bind-time position, which the click handler below reuses.
        BaseVoiceEffectItem data = effectItems.get(position);
        if (selectItemPosition == position) {
            holder.selectedMask.setVisibility(View.VISIBLE);
            holder.title.setTextColor(context.getResources().getColor(R.color.colorWhite));
        } else {
            holder.selectedMask.setVisibility(View.GONE);
            holder.title.setTextColor(context.getResources().getColor(R.color.textFont));
        }
        holder.title.setText(data.getTitle());
        // Loads the icon by its drawable resource ID.
        Glide.with(context)
                .load(data.getEffectsIconId())
                .into(holder.icon);
        // Uses the getter, so the VIP tag also depends on whether ads are due.
        if (data.isNeedVipUnlocked()) {
            holder.vipTag.setVisibility(View.VISIBLE);
        } else {
            holder.vipTag.setVisibility(View.GONE);
        }

        // A new handler is set on every bind, replacing the one from the row's earlier binding.
        holder.item.setOnClickListener(v -> {
            Tracker.onClick(v);
            if (recyclerView != null && listener != null) {
                // The selection is changed before the listener is asked; if the listener returns
                // false, the previous index is restored and the list is not redrawn.
                int previousPosition = selectItemPosition;
                selectItemPosition = position;
                if (listener.onChildClick(recyclerView, v, position, effectItems.get(position))) {
                    notifyDataSetChanged();
                } else {
                    selectItemPosition = previousPosition;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return effectItems.size();
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
    }


    /**
     * Looks up the row's views once so that later binds reuse them.
     */
    public class GridViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout item;
        public ImageView icon;
        public ImageView selectedMask;
        public TextView title;
        public ImageView vipTag;

        public GridViewHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.rl_item);
            title = itemView.findViewById(R.id.tv_voice_effects_title);
            icon = itemView.findViewById(R.id.iv_voice_effects_icon);
            selectedMask = itemView.findViewById(R.id.iv_voice_effects_selected);
            vipTag = itemView.findViewById(R.id.vip_permission_effects);
        }
    }

    /**
     * Return true to accept the new selection and redraw, or false to keep the old selection.
     */
    public interface OnVoiceEffectListener {
        boolean onChildClick(RecyclerView parent, View view, int position, BaseVoiceEffectItem dataBean);
    }
}
