/*
 * Binds application rows for an order: a status icon and one of three button sets, then the
 * applicant's user id and the order voice name. Expiry is checked before status. An expired row
 * shows only the expired label. Status 1 shows the download button and the expiry time. Any other
 * status shows the reject, agree and try buttons. Reject and agree pass the row position to an
 * ApplyOrderListener, while try and download pass the item itself.
 */
package app.order.detail;

import android.content.Context;
import android.view.View;

import com.mivivel.business.dub.customized.wantcustoized.ApplyOrderItem;
import com.mivivel.voice.R;

import app.common.UiUtils;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import app.service.ToastHelper;
import com.mivivel.widget.NoDoubleClickListener;

public class ApplyOrderAdapter extends RecyclerViewAdapter<ApplyOrderItem> {

    /**
     * Set through setListener; while it is null, rows get no reject, agree, try or download
     * handlers.
     */
    public ApplyOrderListener listener;

    public ApplyOrderAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_apply_order_list;
    }

    @Override
    public void bindView(RecyclerViewHolder viewHolder, final int position) {

        final ApplyOrderItem  item = getItem(position);

        // Because isExpired is checked first, an expired item whose status is 1 still gets the
        // expired layout.
        if (item.isExpired) {
            viewHolder.setImageResource(R.id.item_apply_status, R.drawable.ic_order_status_expired);
            viewHolder.setVisibility(R.id.tv_item_expired, View.VISIBLE);
            viewHolder.setVisibility(R.id.tv_item_reject, View.GONE);
            viewHolder.setVisibility(R.id.tv_item_agree, View.GONE);
            viewHolder.setVisibility(R.id.tv_item_try, View.GONE);
            viewHolder.setVisibility(R.id.tv_item_download, View.GONE);
            // Each branch sets all six status-dependent views. A recycled holder would otherwise
            // keep visibilities left over from the previous row.
            viewHolder.setVisibility(R.id.tv_item_expired_time, View.GONE);
        } else if (item.status == 1) { /* 已同意申请 */
            viewHolder.setImageResource(R.id.item_apply_status, R.drawable.ic_order_status_agree);
            // The expiry time is placed in the format_expired_time string; this text is shown only
            // for status 1.
            viewHolder.setText(R.id.tv_item_expired_time,
                    String.format(UiUtils.getStringById(R.string.format_expired_time), item.expiredTime));
            viewHolder.setVisibility(R.id.tv_item_expired, View.GONE);
            viewHolder.setVisibility(R.id.tv_item_reject, View.GONE);
            viewHolder.setVisibility(R.id.tv_item_agree, View.GONE);
            viewHolder.setVisibility(R.id.tv_item_try, View.GONE);
            viewHolder.setVisibility(R.id.tv_item_download, View.VISIBLE);
            viewHolder.setVisibility(R.id.tv_item_expired_time, View.VISIBLE);
        } else {
            // A row that is neither expired nor status 1 is still pending: its status image is set
            // with resource id 0, and all three action buttons are shown.
            viewHolder.setImageResource(R.id.item_apply_status, 0);
            viewHolder.setVisibility(R.id.tv_item_reject, View.VISIBLE);
            viewHolder.setVisibility(R.id.tv_item_agree, View.VISIBLE);
            viewHolder.setVisibility(R.id.tv_item_try, View.VISIBLE);
            viewHolder.setVisibility(R.id.tv_item_download, View.GONE);
            viewHolder.setVisibility(R.id.tv_item_expired_time, View.GONE);
            viewHolder.setVisibility(R.id.tv_item_expired, View.GONE);
        }

        viewHolder.setText(R.id.tv_item_apply_user_id,
                String.format(UiUtils.getStringById(R.string.format_item_user_id), item.userId));
        viewHolder.setText(R.id.item_order_vp_name, item.orderVpName);

        if (listener != null) {
            viewHolder.setOnClickListener(R.id.tv_item_reject, new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    listener.onReject(position);
                }
            });

            viewHolder.setOnClickListener(R.id.tv_item_agree, new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    listener.onAgree(position);
                }
            });

            viewHolder.setOnClickListener(R.id.tv_item_try, new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // Try and download hand over the item captured at bind time rather than its
                    // position.
                    listener.onTry(item);
                }
            });

            viewHolder.setOnClickListener(R.id.tv_item_download, new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    listener.onDownload(item);
                }
            });
        }

        // Registered outside the listener check, so tapping the expired label shows the toast even
        // when no listener is set.
        viewHolder.setOnClickListener(R.id.tv_item_expired, new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                ToastHelper.showToast(UiUtils.getStringById(R.string.toast_expired));
            }
        });
    }

    public void setListener(ApplyOrderListener listener) {
        this.listener = listener;
    }

    public interface ApplyOrderListener {
        void onReject(int pos);
        void onAgree(int pos);
        void onTry(ApplyOrderItem item);
        void onDownload(ApplyOrderItem item);
    }
}
