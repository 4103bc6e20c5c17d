/*
 * Binds locally saved drafts to list rows, using the same row layout as uploaded packages. Each
 * row gets a title, a voice count taken from the draft's voice list, and a cover read from a
 * content Uri. The cover is drawn through Glide with one rounded-corner transform that the adapter
 * builds once. The status icon is hidden on each bind and shown only when the draft has no cover
 * path or the cover can't be decoded.
 */
package com.mivivel.business.dub.selfmade;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.business.dub.MadeVoiceItem;
import com.mivivel.business.dub.SelfMadeItem;
import app.service.BitmapUtils;
import com.mivivel.voice.R;
import com.mivivel.widget.RoundCornersTransform;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class SelfMadeAnchorAdapter extends RecyclerViewAdapter<SelfMadeItem> {

    public RoundCornersTransform transform;
    public Context context;

    public SelfMadeAnchorAdapter(Context context) {
        super(context);
        // The corner radius is 3 dp converted to pixels and applies to all four corners. The one
        // transform is reused for every row.
        transform = new RoundCornersTransform(context, SizeUtils.dp2px(3));
        transform.setNeedCorner(true, true, true, true);
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_self_made_vp_anchor;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, int position) {
        SelfMadeItem item = getItem(position);
        holder.setText(R.id.tv_item_self_made_vp_name, item.title);
        List<MadeVoiceItem> voiceItems = item.voiceItems;
        // A draft with a null voice list shows a count of 0.
        holder.setText(R.id.tv_item_self_made_vp_voice_count,
                String.format(StringUtils.getString(R.string.format_self_made_vp_count),
                        voiceItems == null ? 0 : voiceItems.size()));
        holder.setVisibility(R.id.iv_item_self_made_vp_status, View.GONE);
        // Clearing first stops a recycled row from keeping the cover of its previous item, or from
        // receiving an earlier load that finishes late.
        Glide.with(context).clear((ImageView) holder.getView(R.id.iv_item_self_made_vp_pic));
        if (item.picPath != null) {
            Uri uri = Uri.parse(item.picPath);
            Bitmap bitmap = BitmapUtils.decodeBitmap(context, uri);
            if (bitmap != null) {
                // The decoded bitmap is re-encoded as lossless PNG bytes, and Glide loads the
                // image from those bytes with the rounded transform.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] datas = baos.toByteArray();
                RequestBuilder builder = Glide.with(context).load(datas).transform(transform);
                builder.into((ImageView) holder.getView(R.id.iv_item_self_made_vp_pic));
            } else {
                // The status icon marks a draft whose cover Uri gave no bitmap.
                holder.setVisibility(R.id.iv_item_self_made_vp_status, View.VISIBLE);
            }
        } else {
            holder.setVisibility(R.id.iv_item_self_made_vp_status, View.VISIBLE);
        }
    }
}
