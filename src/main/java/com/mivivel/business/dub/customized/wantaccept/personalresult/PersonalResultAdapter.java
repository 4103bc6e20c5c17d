/*
 * Binds PersonalResultItem rows, each showing a name, a round-cornered image loaded through Glide,
 * a description, and a set of badges, labels and an upload button chosen from the item's status
 * and expiry flag. Every bind first restores the description's default colour and a base
 * visibility state, and then the status branch overrides parts of it. Benefit and upload taps
 * reach OnPersonalResultListener through NoDoubleClickListener, but only when a listener is set at
 * bind time.
 */
package com.mivivel.business.dub.customized.wantaccept.personalresult;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.utils.ToastUtil;
import com.mivivel.voice.R;
import com.mivivel.widget.NoDoubleClickListener;

public class PersonalResultAdapter extends RecyclerViewAdapter<PersonalResultItem> {
    /**
     * Used in bindView to start Glide requests and to resolve colour resources.
     */
    public Context context;
    //点击事件
    public OnPersonalResultListener listener;

    public PersonalResultAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_personal_result;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, final int position) {
        final PersonalResultItem item = getItem(position);
        //标题
        holder.setText(R.id.tv_item_personal_result_name, item.vpName);
        //图片
        //圆角工具
        RoundedCorners roundedCorners = new RoundedCorners(SizeUtils.dp2px(40));
        // The 40 dp radius is converted to pixels for the current screen, about 80 px at density
        // 2.0, and is applied as a bitmap transform, so the loaded image itself gets the rounded
        // corners.
        RequestOptions requestOptions = RequestOptions.bitmapTransform(roundedCorners);
        // Loading into the row's ImageView lets Glide replace any earlier request on that view, so
        // a recycled row does not end up with the old item's image.
        Glide.with(context).load(item.imgUrl)
                .apply(requestOptions).into((ImageView) holder.getView(R.id.iv_item_personal_result_pic));
        //描述
        holder.setText(R.id.tv_item_personal_result_tips, item.content);

        //按钮
        /*
        Status 0：待审核；1：审核通过；3：已转换素材
         */
        // Visibility and the description colour are reset before the status checks, so a recycled
        // row does not keep views from its previous item.
        TextView tips = (TextView) holder.getView(R.id.tv_item_personal_result_tips);
        // On the first bind of a given view, its original ColorStateList from the layout is stored
        // as a tag keyed by the view's own id. Every bind then reads it back, so a colour set for
        // status 1 or for an expired item is undone when the view shows another item.
        if (tips.getTag(R.id.tv_item_personal_result_tips) == null) {
            tips.setTag(R.id.tv_item_personal_result_tips, tips.getTextColors());
        }
        tips.setTextColor((ColorStateList) tips.getTag(R.id.tv_item_personal_result_tips));
        holder.setVisibility(R.id.ib_item_personal_result_upload, View.VISIBLE);
        holder.setVisibility(R.id.iv_item_personal_status_verifying, View.GONE);
        holder.setVisibility(R.id.iv_item_personal_status_expired, View.GONE);
        holder.setVisibility(R.id.iv_item_personal_status_uploaded, View.GONE);
        holder.setVisibility(R.id.tv_item_personal_result_benefit, View.GONE);
        holder.setVisibility(R.id.tv_item_personal_result_warning, View.GONE);
        holder.setVisibility(R.id.tv_item_personal_result_expired_time, View.GONE);
        // Only statuses 0, 1, 2 and 3 change anything here. Any other value keeps the reset state:
        // the upload button visible, no badge and the default colour.
        if (item.status == 0) {
            holder.setVisibility(R.id.ib_item_personal_result_upload, View.GONE);
            holder.setVisibility(R.id.iv_item_personal_status_verifying, View.VISIBLE);
        } else if (item.status == 1) {
            holder.setTextColor(R.id.tv_item_personal_result_tips,
                    context.getResources().getColor(R.color.fontResultAgree));
            holder.setVisibility(R.id.tv_item_personal_result_benefit, View.VISIBLE);
            //提示文字
            holder.setText(R.id.tv_item_personal_result_warning, item.tip);
            holder.setVisibility(R.id.tv_item_personal_result_warning, View.VISIBLE);
            holder.setVisibility(R.id.ib_item_personal_result_upload, View.GONE);
        } else if (item.status == 2) {
            //过期时间
            holder.setText(R.id.tv_item_personal_result_expired_time, String.format(
                    StringUtils.getString(R.string.format_expired_time),
                    item.expiredTime
            ));
            holder.setVisibility(R.id.tv_item_personal_result_expired_time, View.VISIBLE);
            // Status 2 shows the expiry label and leaves the upload button available. If isExpired
            // is also true, the label is hidden again, the expired badge replaces the upload
            // button and the description takes the fontApplyTips colour.
            if (item.isExpired) {
                holder.setVisibility(R.id.ib_item_personal_result_upload, View.GONE);
                holder.setVisibility(R.id.iv_item_personal_status_expired, View.VISIBLE);
                //设置内容颜色
                holder.setTextColor(R.id.tv_item_personal_result_tips,
                        context.getResources().getColor(R.color.fontApplyTips));
                //过期不显示剩余时间
                holder.setVisibility(R.id.tv_item_personal_result_expired_time, View.GONE);
            }
        } else if (item.status == 3) {
            // Status 3 swaps the upload button for the uploaded badge.
            holder.setVisibility(R.id.iv_item_personal_status_uploaded, View.VISIBLE);
            holder.setVisibility(R.id.ib_item_personal_result_upload, View.GONE);
        }

        // Without a listener at bind time, neither the benefit label nor the upload button gets a
        // handler.
        if (listener != null) {
            holder.setOnClickListener(R.id.tv_item_personal_result_benefit, new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    listener.OnClickBenefit();
                }
            });
            holder.setOnClickListener(R.id.ib_item_personal_result_upload, new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // The status comes from the item captured at this bind, so a status 3 item
                    // shows a toast instead of reaching OnClickUpload.
                    if (item.status == 3) {
                        //已转换素材
                        ToastUtil.show(StringUtils.getString(R.string.toast_already_convert_sm));
                    } else {
                        listener.OnClickUpload(position);
                    }
                }
            });
        }
    }

    public void setListener(OnPersonalResultListener listener) {
        this.listener = listener;
    }

    /**
     * The benefit callback carries no row data, while the upload callback receives the bound
     * adapter position.
     */
    public interface OnPersonalResultListener {
        void OnClickBenefit();

        void OnClickUpload(int position);
    }
}
