/*
 * Binds personal result rows: the title, an image loaded by Glide with rounded corners, the tip
 * text, and a set of badges, buttons and tip colors chosen by status. Status 0 shows a verifying
 * badge. Status 1 recolors the tip and shows the benefit link plus a warning built from item.tip.
 * Status 2 shows the expiry time, or, when expired, an expired badge with another tip color.
 * Status 3 shows an uploaded badge. The upload button stays visible only for status 2 when not
 * expired and for any other status value. Clicks go to a PersonalResultListener set through
 * setListener.
 */
package app.order.accept.personal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.mivivel.voice.R;

import app.common.UiUtils;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import app.service.ToastHelper;
import com.mivivel.widget.NoDoubleClickListener;

public class PersonalResultAdapter extends RecyclerViewAdapter<PersonalResultItem> {

    public PersonalResultListener listener;
    public Context context;

    public PersonalResultAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_personal_result;
    }

    @Override
    public void bindView(RecyclerViewHolder viewHolder, final int position) {

        final PersonalResultItem item = getItem(position);

        viewHolder.setText(R.id.tv_item_personal_result_name, item.title);

        // The corner radius is 40dp converted to pixels.
        Glide.with(context).load(item.imgUrl)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(UiUtils.dpToPx(40.0F))))
                .into(((ImageView)viewHolder.getView(R.id.iv_item_personal_result_pic)));
        viewHolder.setText(R.id.tv_item_personal_result_tips, item.content);

        // Status-dependent views are reset first, then each branch only sets the views it needs.
        TextView tips = (TextView) viewHolder.getView(R.id.tv_item_personal_result_tips);
        // On the first bind of a given view, its original text colors are stored in the tag keyed
        // by its own id. Every later bind restores them, so a color set by status 1 or by an
        // expired status 2 does not carry over to a recycled row.
        if (tips.getTag(R.id.tv_item_personal_result_tips) == null) {
            tips.setTag(R.id.tv_item_personal_result_tips, tips.getTextColors());
        }
        tips.setTextColor((ColorStateList) tips.getTag(R.id.tv_item_personal_result_tips));
        viewHolder.setVisibility(R.id.ib_item_personal_result_upload, View.VISIBLE);
        viewHolder.setVisibility(R.id.iv_item_personal_status_verifying, View.GONE);
        viewHolder.setVisibility(R.id.iv_item_personal_status_expired, View.GONE);
        viewHolder.setVisibility(R.id.iv_item_personal_status_uploaded, View.GONE);
        viewHolder.setVisibility(R.id.tv_item_personal_result_benefit, View.GONE);
        viewHolder.setVisibility(R.id.tv_item_personal_result_warning, View.GONE);
        viewHolder.setVisibility(R.id.tv_item_personal_result_expired_time, View.GONE);
        if (item.status == 0) { /* 审核中 */
            viewHolder.setVisibility(R.id.ib_item_personal_result_upload, View.GONE);
            viewHolder.setVisibility(R.id.iv_item_personal_status_verifying, View.VISIBLE);
        } else if (item.status == 1) { /* 审核通过 */
            viewHolder.setTextColor(R.id.tv_item_personal_result_tips, context.getResources().getColor(R.color.fontResultAgree));
            viewHolder.setVisibility(R.id.tv_item_personal_result_benefit, View.VISIBLE);
            viewHolder.setText(R.id.tv_item_personal_result_warning, item.tip);
            viewHolder.setVisibility(R.id.tv_item_personal_result_warning, View.VISIBLE);
            viewHolder.setVisibility(R.id.ib_item_personal_result_upload, View.GONE);
        } else if (item.status == 2) {
            viewHolder.setText(R.id.tv_item_personal_result_expired_time,
                    String.format(UiUtils.getStringById(R.string.format_expired_time), item.expiredTime));
            viewHolder.setVisibility(R.id.tv_item_personal_result_expired_time, View.VISIBLE);
            // An expired item undoes part of the status 2 setup above: the expiry time just made
            // visible is hidden again, and the upload button is hidden too.
            if (item.expired) {
                viewHolder.setVisibility(R.id.ib_item_personal_result_upload, View.GONE);
                viewHolder.setVisibility(R.id.iv_item_personal_status_expired, View.VISIBLE);
                viewHolder.setTextColor(R.id.tv_item_personal_result_tips, context.getResources().getColor(R.color.fontApplyTips));
                viewHolder.setVisibility(R.id.tv_item_personal_result_expired_time, View.GONE);
            }
        } else if (item.status == 3) { /* 已上传 */
            viewHolder.setVisibility(R.id.iv_item_personal_status_uploaded, View.VISIBLE);
            viewHolder.setVisibility(R.id.ib_item_personal_result_upload, View.GONE);
        }

        // Both handlers are attached only if a listener is set at bind time. They use
        // NoDoubleClickListener's onNoDoubleClick callback.
        if (listener != null) {
            viewHolder.setOnClickListener(R.id.tv_item_personal_result_benefit, new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    listener.onBenefitClick();
                }
            });

            viewHolder.setOnClickListener(R.id.ib_item_personal_result_upload, new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // Reads status from the item captured at bind time; for every other status the
                    // bind-time position is forwarded.
                    if (item.status == 3) {
                        ToastHelper.showToast(UiUtils.getStringById(R.string.toast_already_convert_sm));
                    } else {
                        listener.onUploadClick(position);
                    }
                }
            });
        }
    }

    /**
     * Must be set before rows are bound; rows bound earlier have no benefit or upload handlers
     * until they are bound again.
     */
    public void setListener(PersonalResultListener listener) {
        this.listener = listener;
    }

    public interface PersonalResultListener {
        void onBenefitClick();      // 收益点击

        void onUploadClick(int pos);
    }
}
