/*
 * Binds anchor items into rows of a RecyclerView list. Each row shows the title, play count and
 * package count, plus a lock icon driven by the ad setting. The icon is loaded by Glide and
 * cropped by a shared corner transform. The row background is a bitmap rounded with the same 5 dp
 * radius before it is set.
 */
package app.ixrilio.anchor;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.mivivel.base.BaseApplication;
import com.mivivel.business.ixrilio.anchor.IxmeLinAnchorItem;
import com.mivivel.voice.R;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.ad.AdManager;
import com.mivivel.widget.RoundCornersTransform;

public class AnchorItemAdapter extends RecyclerViewAdapter<IxmeLinAnchorItem> {
    /**
     * Built once per adapter and shared by every row's icon load.
     */
    public RoundCornersTransform cornerTransform;

    public AnchorItemAdapter(Context context) {
        super(context);

        // Corner radius of 5 converted by SizeUtils.dp2px before cropping the icon.
        cornerTransform = new RoundCornersTransform(context,SizeUtils.dp2px(5.0F));
        // All four corners are rounded.
        cornerTransform.setNeedCorner(true,true,true,true);

        AccountManager.getUnlockedAnchorSet();

    }
    @Override
    public int getLayoutId() {
        return R.layout.item_package_anchor;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, int position) {
        final IxmeLinAnchorItem item = getItem(position);

        holder.setText(R.id.tv_title,item.title);
        holder.setText(R.id.tv_play_count,item.playCount);
        // packageCount is inserted into the voice_package_anchor_item_count format string.
        holder.setText(R.id.tv_content_count, String.format(StringUtils.getString(R.string.voice_package_anchor_item_count),item.packageCount));

        // Lock icon visibility depends only on AdManager's ad flag, not on anything in the item.
        if (AdManager.getInstance().isNeedShowAD()){
            holder.setVisibility(R.id.iv_anchor_lock,View.VISIBLE);
        }else {

            holder.setVisibility(R.id.iv_anchor_lock,View.GONE);
        }


        Glide
            .with(holder.getView(R.id.iv_icon))
            .load(item.iconURL)
            .transform(cornerTransform)
            .into((ImageView)holder.getView(R.id.iv_icon));


            // The drawable is loaded as a Bitmap with the application context so it can be wrapped
            // in a RoundedBitmapDrawable. The background is set asynchronously, once the bitmap is
            // ready.
            Glide
            .with(BaseApplication.getInstance().getBaseContext())
            .asBitmap()
            .load(R.drawable.bg_package_title)
            .into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(
                            BaseApplication.getInstance().getBaseContext().getResources(), resource);

                    // Uses the same 5 dp radius as the icon transform, so the background and icon
                    // corners match.
                    roundedBitmapDrawable.setCornerRadius(SizeUtils.dp2px(5.0F));
                    holder.setBackgroundResource(R.id.rl_package_info, roundedBitmapDrawable);
                }
            });



    }
}
