/*
 * Binds MadeVoiceItem rows into a list row layout through the base RecyclerViewAdapter. bindView
 * fills in the 1-based position label, the title and the raw play time, and wires the delete,
 * listen and rename buttons to the listener by position. It then hands the row to statusChange,
 * which formats the time and sets the status tag and button visibility. The isConvertSM flag, set
 * through setConvertSM, changes what statusChange shows and takes effect on the next bind.
 * confirmHaveVoice and getNoVoicePos work as a pair: the first records the index of the first item
 * without a source URL, and the second reports that index 1-based.
 */
package com.mivivel.business.dub.selfmade.madevp;

import android.content.Context;
import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.business.dub.MadeVoiceItem;
import app.service.TimeUtils;
import com.mivivel.voice.R;

public class SelfMadeAdapter extends RecyclerViewAdapter<MadeVoiceItem> {

    /**
     * Kept for reading color resources in statusChange.
     */
    public Context context;
    public OnSelfMadeListener listener;
    /**
     * Read during each bind; when true, statusChange hides the status tag on every row and shows
     * rename for open items.
     */
    public boolean isConvertSM = false;
    /**
     * Written only by confirmHaveVoice when it finds a row without audio; it is 0-based and is not
     * reset when a later check passes.
     */
    public int noVoicePos = 0;

    public SelfMadeAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_self_made;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, int position) {
        MadeVoiceItem itemBean = getItem(position);

        // position + 1 makes the label 1-based, so the row at position 0 gets 1 in the format
        // string.
        holder.setText(R.id.tv_item_self_made_position, String.format(StringUtils.getString(R.string.format_self_voice_title), position + 1));
        holder.setText(R.id.tv_item_self_made_title, itemBean.title);
        // The raw value goes in first; statusChange replaces it with the formatted time for
        // statuses 0 to 3, so only status 4 and unknown statuses keep it unformatted.
        holder.setText(R.id.tv_item_self_made_time, itemBean.playTime);

        // Without a listener, no click handlers are set and the divider visibility is not touched,
        // so the row keeps whatever the layout or a recycled view had.
        if (listener != null) {
            holder.setOnClickListener(R.id.ib_item_self_made_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    // The position is captured at bind time; the full redraw in updateItem rebinds
                    // the row and refreshes it.
                    listener.onClickDel(position);
                }
            });
            holder.setOnClickListener(R.id.ib_item_self_made_listen, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    listener.onClickListen(position);
                }
            });
            holder.setOnClickListener(R.id.ib_item_self_made_rename, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    listener.onClickRename(position);
                }
            });
            // Hides the divider under the last row and shows it on every other row.
            if ((position + 1) == getItemCount()) {
                holder.setVisibility(R.id.v_item_divider, View.GONE);
            } else {
                holder.setVisibility(R.id.v_item_divider, View.VISIBLE);
            }
        }

        statusChange(holder, itemBean);

    }

    /**
     * Sets the status tag and button visibility from the item status: 0 is under review and shows
     * only listen, 1 is open, 2 and 3 are deleted, 4 has no tag and all buttons. Other values leave the recycled
     * views as they were.
     */
    public final void statusChange(RecyclerViewHolder holder, MadeVoiceItem itemBean) {
        switch (itemBean.status) {
            case 0:
                // playTime must hold a decimal integer string here or Integer.valueOf throws
                // NumberFormatException; the same holds in cases 1, 2 and 3.
                uploadedItemModify(holder, Integer.valueOf(itemBean.playTime));
                // the layout's own tag, also on a row that showed another status before
                holder.setText(R.id.tv_item_self_made_status, StringUtils.getString(R.string.status_verifying));
                holder.setTextColor(R.id.tv_item_self_made_status, context.getResources().getColor(R.color.dubText));
                holder.setBackgroundResource(R.id.tv_item_self_made_status, 0);
                holder.setVisibility(R.id.ib_item_self_made_rename, View.GONE);
                holder.setVisibility(R.id.ib_item_self_made_delete, View.GONE);
                holder.setVisibility(R.id.ib_item_self_made_listen, View.VISIBLE);
                break;
            case 1:
                uploadedItemModify(holder, Integer.valueOf(itemBean.playTime));
                holder.setText(R.id.tv_item_self_made_status, StringUtils.getString(R.string.status_open));
                holder.setTextColor(R.id.tv_item_self_made_status, context.getResources().getColor(R.color.fontStatusOpen));
                holder.setBackgroundResource(R.id.tv_item_self_made_status, R.drawable.shape_self_made_type_open_tag_bg);
                // Open items offer rename only in convert mode.
                if (isConvertSM) {
                    holder.setVisibility(R.id.ib_item_self_made_rename, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.ib_item_self_made_rename, View.GONE);
                }
                holder.setVisibility(R.id.ib_item_self_made_delete, View.GONE);
                holder.setVisibility(R.id.ib_item_self_made_listen, View.VISIBLE);
                break;
            case 2:
            case 3:
                uploadedItemModify(holder, Integer.valueOf(itemBean.playTime));
                holder.setText(R.id.tv_item_self_made_status, StringUtils.getString(R.string.status_delete));
                holder.setTextColor(R.id.tv_item_self_made_status, context.getResources().getColor(R.color.fontStatusDelete));
                holder.setBackgroundResource(R.id.tv_item_self_made_status, R.drawable.shape_self_made_type_not_open_tag_bg);
                holder.setVisibility(R.id.ib_item_self_made_listen, View.GONE);
                holder.setVisibility(R.id.ib_item_self_made_rename, View.GONE);
                holder.setVisibility(R.id.ib_item_self_made_delete, View.VISIBLE);
                break;
            case 4:
                // Status 4 skips uploadedItemModify, so the time stays as bindView set it and the
                // tag is hidden.
                holder.setVisibility(R.id.tv_item_self_made_status, View.GONE);
                holder.setVisibility(R.id.ib_item_self_made_listen, View.VISIBLE);
                holder.setVisibility(R.id.ib_item_self_made_rename, View.VISIBLE);
                holder.setVisibility(R.id.ib_item_self_made_delete, View.VISIBLE);
                break;
        }
        // This runs after the switch so that it overrides the visible tag that uploadedItemModify
        // just set.
        if (isConvertSM) {
            holder.setVisibility(R.id.tv_item_self_made_status, View.GONE);
        }
    }

    /**
     * Makes the tag visible again because a recycled view may have had it hidden by status 4 or by
     * convert mode; formatTime turns the integer play time into display text.
     */
    public final void uploadedItemModify(RecyclerViewHolder holder, int playTime) {
        holder.setText(R.id.tv_item_self_made_time, TimeUtils.formatTime(playTime));
        holder.setVisibility(R.id.tv_item_self_made_status, View.VISIBLE);
    }

    /**
     * Scans in order and stops at the first item whose sourceUrl is null or empty, storing its
     * index; an empty list returns true.
     */
    public boolean confirmHaveVoice() {
        for (int i = 0; i < getDataList().size(); i++) {
            if (getItem(i).sourceUrl == null || getItem(i).sourceUrl.equals("")) {
                noVoicePos = i;
                return false;
            }
        }
        return true;
    }

    /**
     * Converts the stored 0-based index to the row label numbering, e.g. index 2 gives 3; it is
     * meaningful after confirmHaveVoice has returned false.
     */
    public int getNoVoicePos() {
        return noVoicePos + 1;
    }

    /**
     * Copies the fields into the existing object at position instead of replacing it, so anything
     * else holding that reference sees the new values; every row is then redrawn.
     */
    public void updateItem(int position, MadeVoiceItem itemBean){
        getItem(position).sourceUrl = itemBean.sourceUrl;
        getItem(position).playTime = itemBean.playTime;
        getItem(position).fileSize = itemBean.fileSize;
        getItem(position).title = itemBean.title;
        getItem(position).times = itemBean.times;
        getItem(position).id = itemBean.id;
        getItem(position).status = itemBean.status;
        getItem(position).codeName = itemBean.codeName;
        notifyDataSetChanged();
    }

    /**
     * Does not notify the list; the new value shows when rows are next bound.
     */
    public void setConvertSM(boolean convertSM) {
        isConvertSM = convertSM;
    }

    /**
     * Must be set before rows are bound, because bindView wires the buttons and dividers only
     * while a listener exists.
     */
    public void setSelfMadeListener(OnSelfMadeListener listener) {
        this.listener = listener;
    }

    /**
     * Each callback receives the adapter position of the tapped row.
     */
    public interface OnSelfMadeListener {
        void onClickDel(int position);

        void onClickListen(int position);

        void onClickRename(int position);
    }

}
