/*
 * Feeds the horizontal icon strip inside one voice row. Tapping any entry except the last shares
 * the voice through listener.onSendFile, with a one-second debounce. The last entry is the add
 * slot: it either shows a limit toast or opens ShareAppMyVoiceDialog, which returns the chosen app
 * through onSettingIcon so it can be inserted just before the slot. A long press removes an entry,
 * except the first two and the last, and reports the index through deleteAPP. mIconList is the
 * caller's list, so inserts and removals change it in place.
 */
package com.mivivel.business.mine.minevoice;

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
import com.mivivel.dialog.PermissionTutorialDialog;
import com.mivivel.dialog.SettingListener;
import com.mivivel.dialog.ShareAppMyVoiceDialog;
import com.mivivel.utils.PreferencesUtil;
import com.mivivel.utils.ToastUtil;
import com.mivivel.voice.R;

import java.util.List;

/**
 * 图标适配器，用于列表显示
 */
public class IconAdapter extends RecyclerView.Adapter<IconAdapter.ViewHolder> implements SettingListener {


    public List<Icon> mIconList;
    public MineVoiceAdapter.onButtonClickListener listener;
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;

        public ViewHolder(View view) {
            super(view);

            icon = view.findViewById(R.id.icon_image_rec);
        }
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_icon, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the holder is
                // being removed or is not yet laid out.
                int position = holder.getAdapterPosition();
                if (position==-1){
                    return;
                }
                Icon icon = mIconList.get(position);
                // The last position is the add slot; every other position is an app to share with.
                if (mIconList.size()==position+1){
                    if (AdManager.getInstance().isNeedShowAD() && PreferencesUtil.getPreferences("user_share_app_list","appsum", 0) > 3) {//免费用户且已添加的应用数>3
                        long curClickTime = System.currentTimeMillis();
                        // mLastClickTime is shared with the send branch, so a limit toast and a
                        // send within the same second debounce each other.
                        if(curClickTime - mLastClickTime > 1000) {//防快速点击
                            mLastClickTime = curClickTime;
                            ToastUtil.show(R.string.toast_add_limit_tips);
                        }

                    }else{//没达到限制
                        // unclickflag stays false from the moment the dialog opens until
                        // onSettingIcon runs, so repeated taps cannot stack several dialogs.
                        if(unclickflag){
                            unclickflag=false;
                            Activity activity= PermissionTutorialDialog.getActivity();
                            ShareAppMyVoiceDialog dialog=new ShareAppMyVoiceDialog(activity,0);
                            dialog.setOnSettingListener(IconAdapter.this);
                            dialog.show();
                        }
                    }



                }else{
                    long curClickTime = System.currentTimeMillis();
                    //防快速点击
                    if (curClickTime - mLastClickTime > 1000) {
                        mLastClickTime = curClickTime;
                        if(listener!=null)
                        listener.onSendFile(icon.getName());
                    }



                }

            }
        });

        holder.icon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                // A position of -1 is caught by the position<2 check in deleteData and ignored.
                deleteData(position);
                return true;
            }

        });

        return holder;
    }
    public boolean unclickflag = true;
    public long mLastClickTime = 0;
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Icon icon = mIconList.get(position);
        // The entry named "more" is shown as given; every other icon is rebuilt grey and round by
        // Icon.getIcon on each bind.
        if (icon.getName().equals("more")){
            holder.icon.setImageDrawable(icon.getIconNochange());
        }else{
            holder.icon.setImageDrawable(icon.getIcon());
        }
    }

    @Override
    public int getItemCount() {
        return mIconList.size();
    }

    public IconAdapter(List<Icon> iconList) {
        mIconList = iconList;
    }

    /**
     * Example: with three apps plus the add slot (size 4), onSettingIcon inserts at index 3, the
     * add slot moves to 4, and positions 3 and 4 are rebound.
     */
    public void addData(String s,Drawable d,int index) {
        Icon icon = new Icon(s,d);
        mIconList.add(index, icon);
        notifyItemInserted(index);
        // Rebinding from index to the end refreshes every holder whose position shifted.
        notifyItemRangeChanged(index, mIconList.size() - index);
    }

    public void deleteData(int position) {
        // The guards run in order: keep the add slot, then keep the first two entries, which also
        // covers -1.
        if (mIconList.size()==position+1){
            return;
        }
        if (position<2){//前两个不能删除
            return;
        }
        mIconList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mIconList.size() - position);
        // Reports the index the entry had before it was removed.
        listener.deleteAPP(position);

    }

    @Override
    public void onSettingIcon(String packageName,Drawable drawable) {
        // A null package name means the dialog closed with no app chosen; in both cases the add
        // slot becomes tappable again.
        if (packageName!=null){
            unclickflag = true;
            addData(packageName,drawable,mIconList.size()-1);
        }else{
            unclickflag = true;
        }

    }
    public void setListener(MineVoiceAdapter.onButtonClickListener listener){
        this.listener = listener;
    }

}
