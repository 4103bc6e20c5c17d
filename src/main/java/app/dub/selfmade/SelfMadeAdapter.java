/*
 * Binds each self-made item row: its title, a count of its voice items, and a picture read from
 * the item's picPath. The picture is decoded to a bitmap through BitmapUtils, re-encoded as PNG
 * bytes, and handed to Glide with one shared rounded-corner transform. When there is no path, or
 * decoding returns null, any Glide load on the image view is cleared and the status icon is shown
 * in place of the picture.
 */
package app.dub.selfmade;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mivivel.business.dub.SelfMadeItem;
import com.mivivel.voice.R;

import app.common.UiUtils;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import app.service.BitmapUtils;
import com.mivivel.widget.RoundCornersTransform;

import java.io.ByteArrayOutputStream;

/**
 * @description : 自制列表适配器
 */
public class SelfMadeAdapter extends RecyclerViewAdapter<SelfMadeItem> {

    /**
     * One transform instance serves every row: all four corners are rounded, with a radius of 3dp
     * converted to pixels.
     */
    public RoundCornersTransform transformation;
    /**
     * Kept for the BitmapUtils decode and the Glide.with calls made while binding.
     */
    public Context context;

    public SelfMadeAdapter(Context context) {
        super(context);

        transformation = new RoundCornersTransform(context, UiUtils.dpToPx(3.0F));
        transformation.setNeedCorner(true, true, true,true);

        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_self_made_vp_anchor;
    }

    @Override
    public void bindView(RecyclerViewHolder viewHolder, int position) {
        SelfMadeItem item = getItem(position);

        viewHolder.setText(R.id.tv_item_self_made_vp_name, item.title);
        // A null voiceItems list is counted as 0, so the count text still formats instead of
        // throwing.
        viewHolder.setText(R.id.tv_item_self_made_vp_voice_count,
                String.format(UiUtils.getStringById(R.string.format_self_made_vp_count),
                        item.voiceItems == null ? 0 : item.voiceItems.size()));

        // The status icon is shown when there is no picture path or the bitmap cannot be loaded;
        // it is hidden when the picture loads.
        if (item.picPath != null) {
            Uri uri = Uri.parse(item.picPath);

            Bitmap bitmap = BitmapUtils.decodeBitmap(context, uri);
            if (bitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The decoded bitmap is written out losslessly as PNG, and Glide then loads those
                // in-memory bytes rather than the original Uri.
                bitmap.compress(Bitmap.CompressFormat.PNG,100, baos);
                byte[] bytes = baos.toByteArray();

                viewHolder.setVisibility(R.id.iv_item_self_made_vp_status, View.GONE);
                Glide.with(context)
                        .load(bytes)
                        .transform(transformation)
                        .into((ImageView) viewHolder.getView(R.id.iv_item_self_made_vp_pic));
            } else {
                // Row holders are recycled, so clearing stops a holder that last showed another
                // item's picture from keeping it or receiving that item's late Glide result.
                Glide.with(context).clear(viewHolder.getView(R.id.iv_item_self_made_vp_pic));
                viewHolder.setVisibility(R.id.iv_item_self_made_vp_status, View.VISIBLE);
            }
        } else {
            Glide.with(context).clear(viewHolder.getView(R.id.iv_item_self_made_vp_pic));
            viewHolder.setVisibility(R.id.iv_item_self_made_vp_status, View.VISIBLE);
        }
    }
}
