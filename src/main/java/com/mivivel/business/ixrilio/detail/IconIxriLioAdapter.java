/*
 * Shows a horizontal row of icons backed by a shared Icon list whose last element is the "add"
 * entry and whose other elements are share targets. A tap on a share target passes the icon's name
 * to onShareClick. A tap on the add entry either shows a limit toast or opens a
 * ShareAppMyVoiceDialog, and the icon picked there returns through onSettingIcon and is inserted
 * just before the add entry. A long press removes an icon unless it is one of the first two or the
 * last, then reports the removed position through deleteAPP. The list is kept by reference, so
 * inserts and removals here change the caller's list too.
 */
package com.mivivel.business.ixrilio.detail;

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

public class IconIxriLioAdapter extends RecyclerView.Adapter<IconIxriLioAdapter.ViewHolder> {

    /**
     * Receives share clicks and delete notices from this row; assigned through setListener.
     */
    public IxmeLinDetailAdapterV2.onDetailButtonClickListener listener;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconImage;
        public ViewHolder(View view) {
            super(view);
            iconImage = view.findViewById(R.id.icon_image_rec);
        }
    }

    /**
     * Same list object the constructor was given; the element at size - 1 is treated as the add
     * entry.
     */
    public List<Icon> mIconList;

    /**
     * False while an add dialog is open, which blocks a second dialog; onSettingIcon sets it back
     * to true whether or not an icon was chosen.
     */
    public boolean unclickflag = true;

    /**
     * Time of the last accepted click, shared by the share path and the limit-toast path so one
     * 1000 ms window covers both.
     */
    public long mLastClickTime = 0L;

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_icon, parent, false);

        ViewHolder holder = new ViewHolder(view);
        holder.iconImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                int position = holder.getAdapterPosition();
                // During layout changes the holder can report NO_POSITION; the click is ignored
                // then rather than indexing the list with -1.
                if(position == RecyclerView.NO_POSITION) return;
                Icon icon = mIconList.get(position);
                // Every position except the last is a share target; with 4 icons, positions 0 to 2
                // share and position 3 is the add entry.
                if (mIconList.size() != position + 1) {
                    long currentTime = System.currentTimeMillis();
                    // A second tap within 1000 ms of the previous accepted one is dropped.
                    if (currentTime - mLastClickTime > 1000) {
                        mLastClickTime = currentTime;
                        if (listener != null) {
                            listener.onShareClick(icon.getName());
                        }
                    }
                } else {
                    // the last item is the "add" entry
                    if (AdManager.getInstance().isNeedShowAD()
                            && PreferencesUtil.getPreferences("user_share_app_list", "appsum", 0) > 3) {

                        // Reached when ads must be shown and the stored count under
                        // user_share_app_list/appsum is above 3; the toast is throttled by the
                        // same 1000 ms window.
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - mLastClickTime > 1000) {
                            mLastClickTime = currentTime;
                            ToastUtil.show(R.string.toast_add_limit_tips);
                        }
                    } else {
                        if (!unclickflag) {
                            return;
                        }
                        unclickflag = false;

                        // The dialog is built on the Activity returned by
                        // PermissionTutorialDialog, not on the parent view's context.
                        Activity activity = PermissionTutorialDialog.getActivity();
                        ShareAppMyVoiceDialog setIconDialog = new ShareAppMyVoiceDialog(activity, 1);

                        setIconDialog.setOnSettingListener((iconName, iconImage) -> {
                            onSettingIcon(iconName, iconImage);
                        });

                        setIconDialog.show();
                    }
                }
            }
        });

        holder.iconImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // May be NO_POSITION (-1), which deleteData ignores.
                int position = holder.getAdapterPosition();
                deleteData(position);
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        });
        return holder;
    }

    @Override

    public void onBindViewHolder(ViewHolder holder, int position) {

        Icon icon = mIconList.get(position);

        // The entry named "more" is drawn with getIconNochange instead of getIcon.
        if (icon.getName().equals("more")) {
            holder.iconImage.setImageDrawable(icon.getIconNochange());
        } else {
            holder.iconImage.setImageDrawable(icon.getIcon());
        }
    }

    @Override
    public int getItemCount() {

        return mIconList.size();
    }

    public IconIxriLioAdapter(List<Icon> iconList) {

        mIconList = iconList;

    }

    public void addData(String iconName, Drawable iconImage,int position) {
        Icon icon = new Icon(iconName,iconImage);
        mIconList.add(position,icon);
        notifyItemInserted(position);
        // Rebinds from the insert point to the end; inserting at 3 into 4 icons gives size 5 and
        // the range (3, 2).
        notifyItemRangeChanged(position, mIconList.size() - position);
    }

    public void deleteData(int position) {
        // Guards in order: no position, the add entry, and the first two positions. With 5 icons
        // only positions 2 and 3 can be removed.
        if(position == -1){
            return;
        }
        if(mIconList.size() == position + 1){
            return;
        }
        if(position < 2){
            return;
        }
        mIconList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mIconList.size() - position);
        // Called after the list and views are updated, with the index the icon had before removal.
        listener.deleteAPP(position);
    }

    public void onSettingIcon(String iconName, Drawable iconImage) {
        if (iconName == null) {
            unclickflag = true;
            return;
        }
        unclickflag = true;
        // Inserts just before the add entry: with 3 icons the new one goes to index 2 and the add
        // entry moves to index 3.
        addData(iconName, iconImage, mIconList.size() -1);
    }

    public void setListener( IxmeLinDetailAdapterV2.onDetailButtonClickListener listener){
        this.listener = listener;
    }

}
