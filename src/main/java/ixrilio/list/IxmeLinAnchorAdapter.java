/*
 * Binds each anchor item in the list to its row. The icon URL is loaded with Glide and cropped to
 * 40 dp rounded corners. The title and the package count fill the two text views, with the count
 * going through a format string resource.
 */
package ixrilio.list;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mivivel.business.ixrilio.anchor.IxmeLinAnchorItem;
import com.mivivel.voice.R;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.mivivel.base.SimpleAdapter;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;

import java.util.ArrayList;

/**
 * 配音秀列表页适配器
 */
public class IxmeLinAnchorAdapter extends SimpleAdapter<IxmeLinAnchorItem> {

    public IxmeLinAnchorAdapter(ArrayList<IxmeLinAnchorItem> items, int itemLayoutRes) {
        super(items, itemLayoutRes);
    }

    @Override
    public void bindView(ViewHolder holder, IxmeLinAnchorItem item) {
        // The same view is passed to with() and into(), so the request is tied to that view's
        // lifecycle.
        Glide.with(holder.getView(R.id.iv_voice_package_icon))
                .load(item.iconURL)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(40.0F))))
                .into((ImageView) holder.getView(R.id.iv_voice_package_icon));
        holder.setText(R.id.tv_voice_package_name, item.title);
        holder.setText(R.id.tv_voice_package_num, String.format(StringUtils.getString(R.string.favorite_voice_count), item.packageCount));
    }


}
