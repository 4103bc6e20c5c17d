/*
 * Binds notification rows, where each row shows an opened or not-opened label taken from the
 * item's status, the item's tips as the message text, and the item's image loaded by Glide with
 * rounded corners. The stored context serves both for colour lookup and as the scope of the Glide
 * request.
 */
package com.mivivel.business.mine.minenews;

import android.content.Context;
import android.widget.ImageView;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.voice.R;

public class MineNewsAdapter extends RecyclerViewAdapter<MineNewsItem> {
    public Context context;

    public MineNewsAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, int position) {
        MineNewsItem item = getItem(position);

        // Any status other than 1 counts as not opened and gets the red colour; an opened item gets
        // the layout's colorTheme back, so a recycled row does not keep the red.
        if (item.status == 1) {
            holder.setText(R.id.tv_item_mine_news_title, StringUtils.getString(R.string.status_already_open));
            holder.setTextColor(R.id.tv_item_mine_news_title, context.getResources().getColor(R.color.colorTheme));
        } else {
            holder.setText(R.id.tv_item_mine_news_title, StringUtils.getString(R.string.status_no_open));
            holder.setTextColor(R.id.tv_item_mine_news_title, context.getResources().getColor(R.color.fontResultReject));
        }
        holder.setText(R.id.tv_item_mine_news_message, item.tips);

        // The corner radius is 40 dp converted to pixels for the current screen, giving for
        // example 120 px at density 3; Glide loads the image asynchronously and writes it into the
        // row's ImageView when it is done.
        Glide.with(context).load(item.imgUrl)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(40))))
                .into((ImageView) holder.getView(R.id.iv_item_mine_news_icon));

    }

    @Override
    public int getLayoutId() {
        return R.layout.item_mine_news;
    }
}
