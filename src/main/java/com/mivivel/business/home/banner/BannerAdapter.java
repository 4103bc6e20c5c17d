/*
 * Binds home banner pages to a list of banner items, showing each item's drawable resource so that
 * it fills its page.
 */
package com.mivivel.business.home.banner;

import android.widget.ImageView;

import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import java.util.List;

/**
 * Home banner pages, each showing its item's picture.
 */
public class BannerAdapter extends BannerImageAdapter<BannerItem> {

    public BannerAdapter(List<BannerItem> items) {
        super(items);
    }

    @Override
    public void onBindView(BannerImageHolder holder, BannerItem item, int position, int size) {
        // Set on every bind, so each page's image is cropped to fill in the same way.
        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.imageView.setImageResource(item.drawable);
    }
}
