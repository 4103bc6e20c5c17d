/*
 * Shows a single-choice list of voice effect names. The bg array keeps one selection flag per row
 * and drives each row's text colour and background. A click reports the index to the listener,
 * then moves the flag and redraws every row.
 */
package com.mivivel.business.floatwindow.RealTimeFloat;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.voice.R;

import java.util.List;

public class VoiceEffectsChooseAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<String> list;
    /**
     * One flag per list entry; the constructor and each click leave exactly one flag true.
     */
    public boolean[] bg;
    public onEffectsSelectListener onEffectsSelectListener;

    /**
     * list must be non-null and SelectIndex must lie in [0, list.size()), otherwise construction
     * throws.
     */
    public VoiceEffectsChooseAdapter(Context context, List<String> list, int SelectIndex) {
        this.context = context;
        this.list = list;
        bg = new boolean[list.size()];
        clearBg();
        bg[SelectIndex] = true;
    }

    /**
     * Loops over list.size() while bg keeps its constructor length, so the list must not grow
     * after construction.
     */
    public final void clearBg() {
        for (int i = 0; i < list.size(); i++) {
            bg[i] = false;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_float_voice_effects_choose, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        // A selected row gets white text on the chosen background; all other rows get gray text on
        // the normal background.
        vh.name.setTextColor(Color.parseColor(bg[position] ? "#FFFFFF" : "#666666"));
        vh.name.setBackgroundResource(bg[position] ? R.drawable.bg_float_voice_effects_item_choosed : R.drawable.bg_float_voice_effects_item_normal);
        vh.name.setText(list.get(position));


        vh.name.setOnClickListener(v -> {
            Tracker.onClick(v);
            // The listener runs before the flags change, so during onSelect bg still marks the
            // previous choice.
            if (null != onEffectsSelectListener) {
                onEffectsSelectListener.onSelect(position);
            }

            clearBg();
            bg[position] = true;
            // A full refresh rebinds both the old and the new selected row, so both redraw.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return null == list ? 0 : list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_float_voice_effects_items);
        }
    }

    /**
     * Receives the adapter position of the clicked name, which is also its index in list.
     */
    public interface onEffectsSelectListener {
        void onSelect(int index);
    }

    public void setOnEffectsSelectListener(onEffectsSelectListener onEffectsSelectListener) {
        this.onEffectsSelectListener = onEffectsSelectListener;
    }
}
