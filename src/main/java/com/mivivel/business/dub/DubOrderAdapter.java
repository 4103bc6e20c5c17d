/*
 * Lists orders in a RecyclerView. The status given at construction decides which action buttons
 * every row shows: 0, 1 and 2 are fixed sets, and 3 depends on each order's own status. The four
 * click listeners are optional and are attached while a row is bound. The data comes from
 * setmList, setChangeItem replaces single entries, and clear empties the list.
 */
package com.mivivel.business.dub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.utils.TextViewUtil;
import com.mivivel.voice.R;

import java.util.List;

/**
 * 订单列表的RecycleView的Adapter
 */
public class DubOrderAdapter extends RecyclerView.Adapter<DubOrderAdapter.ViewHolder> {
    /**
     * Stays null until setmList is called; getItemCount treats null as empty.
     */
    public List<DubOrderItem> mList;
    public LayoutInflater mInflater;

    //RecycleView的各种点击回调
    public OnOrderAcceptListener acceptListener;
    public OnOrderDetailListener detailListener;
    public OnAcceptListListener acceptListListener;
    public OnPayListener payListener;

    /**
     * Selects the button set: 0 accept, 1 uploaded mark plus result link, 2 favorite plus accept,
     * 3 apply or pay depending on the order.
     */
    public int status;
    public DubOrderAdapter(Context context,int status){
        mInflater = LayoutInflater.from(context);
        this.status=status;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_dub_order,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DubOrderItem dubOrderItem = mList.get(position);
        // Registers a layout listener built by TextViewUtil for the require text before that text
        // is set on the view.
        holder.tvRequire.getViewTreeObserver().addOnGlobalLayoutListener(TextViewUtil.getListener(holder.tvRequire,dubOrderItem.orderRequire));
        holder.tvRequire.setText(dubOrderItem.orderRequire);
        // The price string is parsed as a float and truncated, so "12.9" shows as 12. A
        // non-numeric string throws NumberFormatException.
        holder.tvPrice.setText(""+(int)Float.parseFloat(dubOrderItem.orderPrice));
        holder.tvVpName.setText(dubOrderItem.orderIxriLio);

        // 按列表类型显示对应的操作按钮
        switch (status){
            case 0:
                holder.ivAccept.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder.ivUploaded.setVisibility(View.VISIBLE);
                holder.tvResult.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.ivFavorite.setVisibility(View.VISIBLE);
                holder.ivAccept.setVisibility(View.VISIBLE);
                break;
            case 3://需要付款的时候根据是否付款定
            {
                // This local shadows the adapter's status field and holds the order's own status:
                // 1 shows apply, 0 shows pay, and any other value leaves both buttons unchanged.
                int status=dubOrderItem.status;
                if(status==1){
                    holder.ivApply.setVisibility(View.VISIBLE);
                    holder.ivNeedPay.setVisibility(View.GONE);
                }else if(status==0){
                    holder.ivApply.setVisibility(View.GONE);
                    holder.ivNeedPay.setVisibility(View.VISIBLE);
                }
            }
        }


        // Listeners are read at bind time, so a listener set after rows are bound only reaches
        // rows bound later.
        if (acceptListener != null){
            holder.ivAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    acceptListener.onClickAccept(dubOrderItem);
                }
            });
        }
        if (detailListener != null){
            holder.tvResult.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    detailListener.onClickDetail(dubOrderItem.vpId);
                }
            });
        }

        if (acceptListListener != null){
            holder.ivApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    acceptListListener.onClickList(dubOrderItem.vpId);
                }
            });
        }

        if(payListener!=null){
            holder.ivNeedPay.setOnClickListener(v -> {
                Tracker.onClick(v);
                // The bind-time position is passed along so the caller can put the updated order
                // back with setChangeItem.
                payListener.OnClickPay(dubOrderItem,position);
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList==null?0:mList.size();
    }

    /**
     * 设置适配器的数据源
     * @param mList 订单列表
     */
    public void setmList(List<DubOrderItem> mList) {
        this.mList = mList;
        // Refreshes every row, since the whole list may have changed.
        notifyDataSetChanged();
    }

    /**
     * 改变Adapter中的订单列表中的订单
     * @param position 订单位置
     * @param dubOrderItem 更新后的订单
     */
    public void setChangeItem(int position,DubOrderItem dubOrderItem){
        // mList must be set and position must lie within it. Only that row is rebound.
        mList.set(position,dubOrderItem);
        notifyItemChanged(position);
    }

    /**
     * 设置订单接单监听器
     * @param acceptListener 监听器
     */
    public void setOrderAcceptListener(OnOrderAcceptListener acceptListener) {
        this.acceptListener = acceptListener;
    }

    /**
     * 设置订单结果监听器
     * @param detailListener 监听器
     */
    public void setOrderDetailListener(OnOrderDetailListener detailListener) {
        this.detailListener = detailListener;
    }

    /**
     * 设置接单列表监听器
     * @param acceptListListener 监听器
     */
    public void setAcceptListListener(OnAcceptListListener acceptListListener) {
        this.acceptListListener = acceptListListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView tvRequire;
        public TextView tvPrice;
        public TextView tvResult;
        public TextView tvVpName;
        public ImageView ivAccept;
        public ImageView ivApply;
        public ImageView ivNeedPay;
        public ImageView ivUploaded;
        public ImageView ivFavorite;

        public ViewHolder(View itemView) {
            super(itemView);
            tvRequire = itemView.findViewById(R.id.tv_item_order_require);
            tvPrice = itemView.findViewById(R.id.tv_order_price);
            tvResult = itemView.findViewById(R.id.tv_item_order_look_detail);
            tvVpName = itemView.findViewById(R.id.tv_item_order_name);
            ivAccept = itemView.findViewById(R.id.iv_item_order_want_accept);
            ivApply = itemView.findViewById(R.id.iv_item_order_accept_list);
            ivNeedPay=itemView.findViewById(R.id.iv_item_order_need_pay);
            ivUploaded = itemView.findViewById(R.id.iv_order_status_upload);
            ivFavorite = itemView.findViewById(R.id.iv_order_status_favorite);
        }
    }

    //订单点击盯做该订单的回调
    public interface OnOrderAcceptListener{
        void onClickAccept(DubOrderItem dubOrderItem);
    }

    //订单点击查看结果的回调
    public interface OnOrderDetailListener{
        void onClickDetail(int vpId);
    }

    //订单点击查看接单列表的回调
    public interface OnAcceptListListener{
        void onClickList(int vpId);
    }

    public interface OnPayListener{
        void OnClickPay(DubOrderItem dubOrderItem,int position);
    }

    public void clear(){
        // Empties the caller's list in place.
        if (mList != null) {
            mList.clear();
        }
        // Notifies a full refresh even when mList is null.
        notifyDataSetChanged();
    }

    public void setPayListener(OnPayListener payListener) {
        this.payListener = payListener;
    }
}
