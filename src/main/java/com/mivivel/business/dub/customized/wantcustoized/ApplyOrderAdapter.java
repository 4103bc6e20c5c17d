/*
 * Binds ApplyOrderItem rows and picks a status icon and a set of action views from two inputs.
 * isExpired wins first, then status == 1, and every other case falls to the pending layout with
 * reject, agree and try actions. Each of the three branches sets the visibility of all six action
 * views, so a recycled row never keeps the previous item's buttons. When a listener is set at bind
 * time, reject and agree report the position and try and download report the item itself. The
 * expired label always shows a toast.
 */
package com.mivivel.business.dub.customized.wantcustoized;

import android.content.Context;
import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.utils.ToastUtil;
import com.mivivel.voice.R;
import com.mivivel.widget.NoDoubleClickListener;

public class ApplyOrderAdapter extends RecyclerViewAdapter<ApplyOrderItem> {
    public OnApplyOrderListener listener;

    public ApplyOrderAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_apply_order_list;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, final int position) {
        final ApplyOrderItem item = getItem(position);
        // isExpired is checked first, so an expired item gets the expired icon even if its status
        // is 1.
        if (item.isExpired) {
            holder.setImageResource(R.id.item_apply_status, R.drawable.ic_order_status_expired);
        } else if (item.status == 1) {
            holder.setImageResource(R.id.item_apply_status, R.drawable.ic_order_status_agree);
            //同意订单的过期时间
            holder.setText(R.id.tv_item_expired_time, String.format(
                    StringUtils.getString(R.string.format_expired_time),
                    item.expiredTime
            ));
        }

        // This chain repeats the icon chain's conditions in the same order, so the icon and the
        // visible actions always come from the same case.
        if (item.isExpired) {
            //过期状态
            holder.setVisibility(R.id.tv_item_expired, View.VISIBLE);
            holder.setVisibility(R.id.tv_item_reject, View.GONE);
            holder.setVisibility(R.id.tv_item_agree, View.GONE);
            holder.setVisibility(R.id.tv_item_try, View.GONE);
            holder.setVisibility(R.id.tv_item_download, View.GONE);
            holder.setVisibility(R.id.tv_item_expired_time, View.GONE);
        } else if (item.status == 1) {
            //同意订单的状态
            holder.setVisibility(R.id.tv_item_expired, View.GONE);
            holder.setVisibility(R.id.tv_item_reject, View.GONE);
            holder.setVisibility(R.id.tv_item_agree, View.GONE);
            holder.setVisibility(R.id.tv_item_try, View.GONE);
            holder.setVisibility(R.id.tv_item_download, View.VISIBLE);
            // The expiry text is only made visible in the status 1 case, the same case in which
            // the icon chain filled it in for this item.
            holder.setVisibility(R.id.tv_item_expired_time, View.VISIBLE);
        } else {
            // A resource id of 0 names no drawable, so the pending state has no status icon,
            // unlike the two branches above.
            holder.setImageResource(R.id.item_apply_status, 0);
            holder.setVisibility(R.id.tv_item_expired, View.GONE);
            holder.setVisibility(R.id.tv_item_reject, View.VISIBLE);
            holder.setVisibility(R.id.tv_item_agree, View.VISIBLE);
            holder.setVisibility(R.id.tv_item_try, View.VISIBLE);
            holder.setVisibility(R.id.tv_item_download, View.GONE);
            holder.setVisibility(R.id.tv_item_expired_time, View.GONE);
        }
        // The user id is inserted through the format_item_user_id string resource.
        holder.setText(R.id.tv_item_apply_user_id, String.format(
                StringUtils.getString(R.string.format_item_user_id), item.userId
        ));
        holder.setText(R.id.item_order_vp_name, item.orderVpName);
        // If no listener is set at bind time, the reject, agree, try and download views get no
        // handlers.
        if (listener != null) {
            //拒绝
            holder.setOnClickListener(R.id.tv_item_reject, new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    listener.OnClickReject(position);
                }
            });
            //同意
            holder.setOnClickListener(R.id.tv_item_agree, new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    listener.OnClickAgree(position);
                }
            });
            //试听
            holder.setOnClickListener(R.id.tv_item_try, new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // Try and download hand over the bound item instead of a position, so the
                    // receiver needs no lookup.
                    listener.OnClickTry(item);
                }
            });
            //下载
            holder.setOnClickListener(R.id.tv_item_download, new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    listener.OnClickDownload(item);
                }
            });
        }

        //点击过期状态
        holder.setOnClickListener(R.id.tv_item_expired, new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // This handler is attached whether or not a listener is set, so the expired label
                // always answers a tap with the toast.
                ToastUtil.show(StringUtils.getString(R.string.toast_expired));
            }
        });
    }

    public void setListener(OnApplyOrderListener listener) {
        this.listener = listener;
    }

    /**
     * Position-based and item-based callbacks are mixed: reject and agree need the list index,
     * while try and download need the item.
     */
    public interface OnApplyOrderListener {
        void OnClickReject(int position);

        void OnClickAgree(int position);

        void OnClickTry(ApplyOrderItem item);

        void OnClickDownload(ApplyOrderItem item);
    }
}
