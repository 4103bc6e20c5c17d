/*
 * Shows a horizontal row of app icons backed by a list that the caller owns and this adapter edits
 * in place. The last position acts as an add slot. Tapping any other icon reports its name to the
 * listener. Tapping the last one either shows a limit toast or opens a dialog whose callback,
 * onSettingIcon, inserts the chosen icon just before that slot. A long press removes an icon and
 * reports its position, except for the first two icons and the last one.
 */
package com.mivivel.business.favorite.packagevoice;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.mine.minevoice.Icon;
import com.mivivel.dialog.PermissionTutorialDialog;
import com.mivivel.dialog.ShareAppMyVoiceDialog;
import com.mivivel.utils.PreferencesUtil;
import com.mivivel.utils.ToastUtil;
import com.mivivel.voice.R;

import java.util.List;

public class IconFavoriteAdapter extends RecyclerView.Adapter<IconFavoriteAdapter.ViewHolder> {

    /**
     * Lets only one add dialog open at a time; cleared when the add slot opens the dialog, set
     * again when the dialog calls back through onSettingIcon, with or without a choice.
     */
    public boolean unclickflag = true;
    public List<Icon> mIconList;
    public PackageVoiceAdapter.onButtonClickListener listener;

    /**
     * Time of the last accepted tap in milliseconds, shared by the share branch and the toast
     * branch, so both ignore taps within one second of it.
     */
    public long mLastClickTime = 0;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconImage;


        public ViewHolder(View view) {
            super(view);
            iconImage = view.findViewById(R.id.icon_image_rec);

        }
    }

    /**
     * 传入参数，加载适配器
     *
     * @param iconList
     */
    public IconFavoriteAdapter(List<Icon> iconList) {
        mIconList = iconList;
    }

    @NonNull
    @Override

    /**
     * 创建 Holder
     */
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_icon,
                parent, false);
        final ViewHolder holder = new ViewHolder(view);


        holder.iconImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // getAdapterPosition gives -1 (RecyclerView.NO_POSITION) while the holder has no
                // settled position, for example during a removal, so such taps are dropped.
                int position = holder.getAdapterPosition();
                if (position == -1) {
                    return;
                }
                Icon icon = mIconList.get(position);

                // Any position but the last is a share target.
                if (mIconList.size() != position + 1) {
                    long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis - mLastClickTime > 1000) {
                        mLastClickTime = currentTimeMillis;
                        if (listener != null) {
                            listener.onShareClick(icon.getName());
                        }
                    }
                } else {
                    // The add slot is refused while ads are required and the stored "appsum" count
                    // under "user_share_app_list" exceeds 3; e.g. a count of 4 shows the toast
                    // instead of the dialog.
                    if (AdManager.getInstance().isNeedShowAD() && PreferencesUtil.getPreferences("user_share_app_list", "appsum", 0) > 3) {
                        long currentTimeMillis = System.currentTimeMillis();
                        if (currentTimeMillis - mLastClickTime > 1000) {
                            mLastClickTime = currentTimeMillis;
                            ToastUtil.show(R.string.toast_add_limit_tips);
                        }
                    } else {
                        if (unclickflag) {
                            unclickflag = false;

                            // The dialog is built on the activity returned by
                            // PermissionTutorialDialog.getActivity rather than on the view's
                            // context.
                            Activity activity1 = PermissionTutorialDialog.getActivity();
                            ShareAppMyVoiceDialog dlg = new ShareAppMyVoiceDialog(activity1, 1);
                            dlg.setOnSettingListener(IconFavoriteAdapter.this::onSettingIcon);
                            dlg.show();
                        }
                    }
                }
            }

        });

        holder.iconImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                // Only deletable positions are removed. Returning true consumes the long press so
                // that the click listener does not also run.
                deleteData(position);

                return true;
            }
        });

        return holder;
    }

    @Override
    /**
     * 对 RecyclerView 子项的数据进行赋值，会在每个子项被滚动到屏幕内的时候执行
     */
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Icon icon = mIconList.get(position);
        // The icon named "more" is drawn with getIconNochange, all others with getIcon.
        if (icon.getName().equals("more")) {
            holder.iconImage.setImageDrawable(icon.getIconNochange());
        } else {
            holder.iconImage.setImageDrawable(icon.getIcon());
        }
    }

    @Override
    /**
     * 返回 RecyclerView 的子项个数
     */
    public int getItemCount() {
        return mIconList.size();
    }


    /**
     * Inserting shifts later rows, so the range from position to the end is rebound; e.g. with 5
     * icons, inserting at 4 moves the add slot to 5 and rebinds positions 4 and 5.
     */
    public void addData(String name, Drawable icon, int position) {
        Icon myicon = new Icon(name, icon);
        mIconList.add(position, myicon);
        notifyItemInserted(position);
        notifyItemRangeChanged(position, mIconList.size() - position);
    }

    public void deleteData(int position) {
        // Positions 0 and 1 and the add slot are kept; e.g. with 5 icons only positions 2 and 3
        // can be removed.
        if (mIconList.size() != position + 1 && position >= 2) {
            mIconList.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, mIconList.size() - position);
            listener.deleteAPP(position);
        }

    }

    public void onSettingIcon(String id, Drawable idx) {
        if (id != null) {
            unclickflag = true;
            // The new icon goes at size - 1, just before the add slot, so the slot stays last.
            addData(id, idx, mIconList.size() - 1);
        } else {
            unclickflag = true;
        }
    }

    public void setListener(PackageVoiceAdapter.onButtonClickListener listener) {
        this.listener = listener;
    }
}
