/*
 * Supplies IxmeLinDetailItem rows to the floating window's detail list. Each row inflates
 * item_float_voice_package_detail_list and shows the item's title.
 */
package com.mivivel.business.floatwindow.RealTimeFloat;

import android.content.Context;

import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.business.ixrilio.detail.IxmeLinDetailItem;
import com.mivivel.voice.R;

public class FloatRealTimeDetailAdapter extends RecyclerViewAdapter<IxmeLinDetailItem> {


    public FloatRealTimeDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindView(RecyclerViewHolder holder, int position) {
        // getItem resolves the row from the base adapter's data by position; title is the only
        // field shown.
        IxmeLinDetailItem item = getItem(position);
        holder.setText(R.id.tv_float_voice_name, item.title);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_float_voice_package_detail_list;
    }
}
