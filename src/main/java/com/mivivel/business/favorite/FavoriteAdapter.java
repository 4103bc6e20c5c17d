/*
 * Binds favorite anchor items into list rows through the SimpleAdapter base: bindView loads each
 * item's icon URL with Glide, clipped to rounded corners of 40 dp converted to pixels, sets the
 * title, and formats packageCount into the favorite_voice_count string resource.
 */
package com.mivivel.business.favorite;

import android.widget.ImageView;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.mivivel.base.SimpleAdapter;
import com.mivivel.business.ixrilio.anchor.IxmeLinAnchorItem;
import com.mivivel.voice.R;

import java.util.ArrayList;

public class FavoriteAdapter extends SimpleAdapter<IxmeLinAnchorItem> {

    public FavoriteAdapter(ArrayList<IxmeLinAnchorItem> mData, int mLayoutRes) {
        super(mData, mLayoutRes);
    }

    @Override
    public void bindView(ViewHolder holder, IxmeLinAnchorItem item) {
        // The same ImageView is both the Glide scope and the load target, so the request follows
        // that view's lifecycle.
        Glide.with(holder.getView(R.id.iv_voice_package_icon))
                .load(item.iconURL)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(40))))
                .into((ImageView) holder.getView(R.id.iv_voice_package_icon));

        holder.setText(R.id.tv_voice_package_name, item.title);
        holder.setText(R.id.tv_voice_package_num, String.format(StringUtils.getString(R.string.favorite_voice_count), item.packageCount));
    }
}
