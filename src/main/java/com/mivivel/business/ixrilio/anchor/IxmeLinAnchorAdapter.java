/*
 * Binds anchor entries to the rows of a RecyclerView list. Each row shows the title, play count
 * and package count, an icon loaded with Glide and cropped by a rounded-corner transform, and a
 * lock badge. The transform is built once in the constructor with a 5 dp radius on all four
 * corners, and every row shares it. Each row's info panel also gets a background image, loaded
 * asynchronously as a bitmap and rounded with the same radius.
 */
package com.mivivel.business.ixrilio.anchor;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mivivel.MainApplication;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.ad.AdManager;
import com.mivivel.voice.R;
import com.mivivel.widget.RoundCornersTransform;

public class IxmeLinAnchorAdapter extends RecyclerViewAdapter<IxmeLinAnchorItem> {
    public RoundCornersTransform transform;

    public IxmeLinAnchorAdapter(Context context) {
        super(context);
        // The radius is converted from dp to pixels so the corners look the same across screen
        // densities.
        transform = new RoundCornersTransform(context, SizeUtils.dp2px(5));
        transform.setNeedCorner(true, true, true ,true);

        AccountManager.getUnlockedAnchorSet();
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_package_anchor;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, int position) {
        IxmeLinAnchorItem item = getItem(position);
        holder.setText(R.id.tv_title, item.title);
        holder.setText(R.id.tv_play_count, item.playCount);
        holder.setText(R.id.tv_content_count, String.format(StringUtils.getString(R.string.voice_package_anchor_item_count), item.packageCount));

        //广告未显示时，不显示主播解锁界面
        if (AdManager.getInstance().isNeedShowAD()) {
            holder.setVisibility(R.id.iv_anchor_lock, View.VISIBLE);
        }
        else {
            holder.setVisibility(R.id.iv_anchor_lock, View.GONE);
        }
        Glide.with(holder.getView(R.id.iv_icon)).load(item.iconURL).transform(transform).into((ImageView) holder.getView(R.id.iv_icon));

        // This bitmap is loaded through the application context rather than the row's view, and it
        // is applied later in onResourceReady, after bindView has returned.
        Glide.with(MainApplication.getInstance().getBaseContext())
             .asBitmap()
             .load(R.drawable.bg_package_title)
             .into(new SimpleTarget<Bitmap>() {
                 @Override
                 public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                     RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(MainApplication.getInstance()
                                                                                                        .getBaseContext()
                                                                                                        .getResources(), resource);
                     // RoundedBitmapDrawable takes its radius in pixels, hence the same dp
                     // conversion used for the icon transform.
                     rounded.setCornerRadius(SizeUtils.dp2px(5));
                     holder.setBackgroundResource(R.id.rl_package_info, rounded);

                 }
             });
    }
}
