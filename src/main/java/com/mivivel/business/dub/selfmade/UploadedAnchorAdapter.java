/*
 * Binds packages returned by the server to list rows, using the same row layout as local drafts.
 * Each row shows the title, the package count stored on the item, and a cover that Glide loads
 * straight from its path with 3 dp rounded corners. The review status then sets the status icon
 * and the mask. Status 0 and 2 show both with the verifying or rejected icon, and any other status
 * hides both.
 */
package com.mivivel.business.dub.selfmade;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.business.dub.SelfMadeItem;
import com.mivivel.voice.R;
import com.mivivel.widget.RoundCornersTransform;

public class UploadedAnchorAdapter extends RecyclerViewAdapter<SelfMadeItem> {

    public RoundCornersTransform transform;

    public UploadedAnchorAdapter(Context context) {
        super(context);
        // One transform with all four corners rounded, built once and shared by every row.
        transform = new RoundCornersTransform(context, SizeUtils.dp2px(3));
        transform.setNeedCorner(true, true, true, true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_self_made_vp_anchor;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, int position) {
        SelfMadeItem item = getItem(position);
        holder.setText(R.id.tv_item_self_made_vp_name, item.title);
        holder.setText(R.id.tv_item_self_made_vp_voice_count,
                String.format(StringUtils.getString(R.string.format_self_made_vp_count), item.packageCount));
        if (item.picPath != null) {
            RequestBuilder builder = Glide.with(holder.getView(R.id.iv_item_self_made_vp_pic)).load(item.picPath).transform(transform);
            builder.into((ImageView) holder.getView(R.id.iv_item_self_made_vp_pic));
        } else {
            // With no cover path, any pending or shown image is cleared so a recycled row doesn't
            // keep an old cover.
            Glide.with(holder.getView(R.id.iv_item_self_made_vp_pic)).clear(holder.getView(R.id.iv_item_self_made_vp_pic));
            holder.setVisibility(R.id.iv_item_self_made_vp_status, View.VISIBLE);
        }

        // This block sets the status icon's visibility last, so it decides the final state over
        // the no-cover branch above.
        if (item.status == 0) {             // 审核中
            holder.setVisibility(R.id.iv_item_self_made_vp_status, View.VISIBLE);
            holder.setVisibility(R.id.iv_item_self_made_mask, View.VISIBLE);
            // The icon image is set only for the two shown states. Hidden rows keep whatever
            // drawable they last had until they are shown again.
            holder.setImageResource(R.id.iv_item_self_made_vp_status, R.drawable.ic_self_made_status_verifying);
        } else if (item.status == 2) {     // 不通过
            holder.setVisibility(R.id.iv_item_self_made_vp_status, View.VISIBLE);
            holder.setVisibility(R.id.iv_item_self_made_mask, View.VISIBLE);
            holder.setImageResource(R.id.iv_item_self_made_vp_status, R.drawable.ic_self_made_status_rejected);
        } else {                            // 其他状态隐藏标识
            holder.setVisibility(R.id.iv_item_self_made_vp_status, View.GONE);
            holder.setVisibility(R.id.iv_item_self_made_mask, View.GONE);
        }
    }
}
