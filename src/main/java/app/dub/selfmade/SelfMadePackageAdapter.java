/*
 * Fills one row of a list of saved self-made packages with a title, a formatted count, a rounded
 * picture loaded by Glide, and a status badge with a mask. A single corner transform is built in
 * the constructor and reused for every row. bindView sets the picture and both status views on
 * every call, because recycled rows would otherwise keep the previous item's state.
 */
package app.dub.selfmade;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mivivel.business.dub.SelfMadeItem;
import com.mivivel.voice.R;

import app.common.UiUtils;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.widget.RoundCornersTransform;

public class SelfMadePackageAdapter extends RecyclerViewAdapter<SelfMadeItem> {

    /**
     * Built once per adapter with a 3 dp radius and shared by every bound row, so binding does not
     * create a transform each time.
     */
    public RoundCornersTransform transform;

    public SelfMadePackageAdapter(Context context) {
        super(context);

        transform = new RoundCornersTransform(context, UiUtils.dpToPx(3.0F));
        transform.setNeedCorner(true,true,true,true);
    }

    @Override
    public void bindView(RecyclerViewHolder holder, int position) {
        SelfMadeItem item = getItem(position);
        holder.setText(R.id.tv_item_self_made_vp_name, item.title);
        // The row's packageCount is put into the format string taken from resources.
        holder.setText(R.id.tv_item_self_made_vp_voice_count, String.format(UiUtils.getStringById(R.string.format_self_made_vp_count), item.packageCount));

        // With no path, the row's Glide request is cleared before the drawable is emptied, so a
        // load still pending from a recycled row cannot fill it later. The status block below then
        // sets the badge's visibility again from the status.
        if (item.picPath != null) {
            Glide.with(holder.getView(R.id.iv_item_self_made_vp_pic))
                    .load(item.picPath)
                    .transform(transform)
                    .into((ImageView) holder.getView(R.id.iv_item_self_made_vp_pic));
        } else {
            ImageView picView = (ImageView) holder.getView(R.id.iv_item_self_made_vp_pic);
            Glide.with(picView).clear(picView);
            picView.setImageDrawable(null);
            holder.setVisibility(R.id.iv_item_self_made_vp_status, View.VISIBLE);
        }

        // Status 0 shows the verifying icon and 2 shows the rejected icon, each with the mask. Any
        // other value hides both views, so a recycled row never keeps an old badge.
        int status = item.status;
        if (status == 0) {
            holder.setVisibility(R.id.iv_item_self_made_vp_status, View.VISIBLE);
            holder.setVisibility(R.id.iv_item_self_made_mask, View.VISIBLE);
            holder.setImageResource(R.id.iv_item_self_made_vp_status, R.drawable.ic_self_made_status_verifying);
        } else if (status == 2) {
            holder.setVisibility(R.id.iv_item_self_made_vp_status, View.VISIBLE);
            holder.setVisibility(R.id.iv_item_self_made_mask, View.VISIBLE);
            holder.setImageResource(R.id.iv_item_self_made_vp_status, R.drawable.ic_self_made_status_rejected);
        } else {
            holder.setVisibility(R.id.iv_item_self_made_vp_status, View.GONE);
            holder.setVisibility(R.id.iv_item_self_made_mask, View.GONE);
        }


    }

    @Override
    public int getLayoutId() {
        return R.layout.item_self_made_vp_anchor;
    }
}
