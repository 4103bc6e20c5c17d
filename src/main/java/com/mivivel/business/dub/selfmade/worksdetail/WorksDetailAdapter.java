/*
 * Binds WorksDetailItem rows into a list row layout: name, view count and cost text, plus an icon
 * that Glide loads from the item's image URL and crops with rounded corners.
 */
package com.mivivel.business.dub.selfmade.worksdetail;

import android.content.Context;
import android.widget.ImageView;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.voice.R;

public class WorksDetailAdapter extends RecyclerViewAdapter<WorksDetailItem> {

    /**
     * Used as the Glide request context on each bind.
     */
    public Context context;

    public WorksDetailAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_works_detail;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, int position) {
        WorksDetailItem worksDetailItem = getItem(position);
        holder.setText(R.id.tv_item_works_detail_name, worksDetailItem.name);
        holder.setText(R.id.tv_item_works_detail_flow, worksDetailItem.flowNum);
        holder.setText(R.id.tv_item_works_detail_diamond, worksDetailItem.diamondNum);
        // The 40 dp corner radius is converted to pixels for the device density before Glide
        // applies it as a bitmap transform.
        Glide.with(context)
                .load(worksDetailItem.imgUrl)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(40))))
                .into((ImageView) holder.getView(R.id.iv_item_works_detail_icon));
    }
}
