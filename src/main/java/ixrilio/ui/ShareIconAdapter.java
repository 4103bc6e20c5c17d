/*
 * Backs the horizontal row of share icons. In the apps list, the last entry acts as the add button
 * and the others are share targets. Tapping a target reports its name through
 * DetailActionListener, at most once per second. Tapping the last slot either shows a limit toast
 * or opens MyVoiceShareDialog, whose result comes back through addApp. A long press removes an
 * icon through removeApp, which keeps the first two icons and the last one in place.
 */
package ixrilio.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.R;

import com.mivivel.base.BaseDialog;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.mine.minevoice.Icon;

import app.dialog.MyVoiceShareDialog;
import app.service.CacheUtil;
import app.service.ToastHelper;
import ixrilio.ui.IxmeLinDetailAdapter.DetailActionListener;

import java.util.List;

/**
 * 配音秀详情页，分享icon的适配器
 */
public class ShareIconAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<ShareIconAdapter.ShareIconViewHolder> {

    public List<Icon> apps;
    public DetailActionListener listener;
    /**
     * Cleared when the add dialog opens and set again in addApp, so repeated taps open only one
     * dialog.
     */
    public boolean addEnabled = true;
    /**
     * Shared by the share path and the limit-toast path, so a tap on either is ignored within 1000
     * ms of the last accepted one.
     */
    public long lastClickTime = 0;

    public ShareIconAdapter(List<Icon> apps) {
        this.apps = apps;
    }

    public void addApp(String appName, Drawable icon) {
        if (appName != null) {
            addEnabled = true;
            // Inserting at size - 1 keeps the add slot last: with icons A, B, + the new icon is
            // placed between B and +.
            insertApp(appName, icon, apps.size() - 1);
        } else {
            addEnabled = true;
        }

    }

    public void insertApp(String appName, Drawable icon, int position) {
        Icon app = new Icon(appName, icon);
        apps.add(position, app);
        notifyItemInserted(position);
        // Every position from the insertion point onward shifts by one, so that range is rebound.
        notifyItemRangeChanged(position, apps.size() - position);
    }

    public void removeApp(int position) {
        // Removal is allowed only from position 2 up to the position before the last; with 5
        // icons, only positions 2 and 3 can be removed. NO_POSITION (-1) also fails this test. The
        // listener receives the position after the list has already changed.
        if (apps.size() != position + 1 && position >= 2) {
            apps.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, apps.size() - position);
            listener.deleteAPP(position);
        }
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ShareIconViewHolder holder, int position) {
        Icon app = apps.get(position);
        // The entry named "more" takes its drawable from getIconNochange; every other entry uses
        // getIcon.
        if (app.getName().equals("more")) {
            holder.iconView.setImageDrawable(app.getIconNochange());
        } else {
            holder.iconView.setImageDrawable(app.getIcon());
        }

    }

    @NonNull
    @Override
    public ShareIconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_icon, parent, false);
        final ShareIconViewHolder holder = new ShareIconViewHolder(view);
        //点击icon事件
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, because inserts and removals can move the
                // holder after it was created.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Icon clickedItem = apps.get(position);
                //当点击的是普通icon时
                if (apps.size() != position + 1) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastClickTime > 1 * 1000) {
                        lastClickTime = currentTime;
                        if (listener != null) {
                            listener.onShareClick(clickedItem.getName());
                        }
                    }
                } else {
                    //当前为已经登录状态，点击加号后，先判断app数量是否大于3，如果大于3，那么直接提示已经超出限额
                    if (AdManager.getInstance().isNeedShowAD() && CacheUtil.getIntPref("user_share_app_list", "appsum", 0) > 3) {
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - lastClickTime > 1 * 1000) {
                            lastClickTime = currentTime;
                            ToastHelper.showToastRes(R.string.toast_add_limit_tips);
                        }
                    } else {
                        //未登录或者app数量没有达到限额，弹出新增分享app的dialog
                        if (addEnabled) {
                            addEnabled = false;
                            Activity currentActivity = BaseDialog.getActivity();
                            MyVoiceShareDialog shareDialog = new MyVoiceShareDialog(currentActivity, 1);
                            shareDialog.setListener(ShareIconAdapter.this::addApp);
                            shareDialog.show();
                        }
                    }

                }
            }
        });

        //长按事件
        holder.iconView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                removeApp(position);
                // Returning true consumes the long press so that the click handler does not also run.
                return true;
            }
        });

        return holder;
    }

    public void setListener(DetailActionListener listener) {
        this.listener = listener;
    }

    public static class ShareIconViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;

        public ShareIconViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon_image_rec);
        }
    }
}
