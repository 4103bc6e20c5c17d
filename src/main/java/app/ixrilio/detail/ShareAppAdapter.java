/*
 * Shows a horizontal row of share-app icons whose last entry acts as an add button. Tapping any
 * other icon passes its name to the listener's onShareClick, at most once per second. Tapping the
 * last entry opens MyVoiceShareDialog, whose result comes back through addApp and is inserted just
 * before that last entry. A long press removes an entry at index 2 or later, except the last, and
 * reports it through deleteAPP. addEnabled stops a second dialog from opening until addApp runs.
 */
package app.ixrilio.detail;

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

import java.util.List;

public class ShareAppAdapter extends RecyclerView.Adapter<ShareAppAdapter.IconHolder> {

    /**
     * The caller's list is used as is, so inserts and removals here change that list.
     */
    public List<Icon> items;
    public IxmeLinDetailAdapter.Listener listener;
    public boolean addEnabled = true;
    /**
     * Shared by share taps and the limit toast, so a tap on one blocks the other for a second.
     */
    public long lastClickTime = 0;

    public ShareAppAdapter(List<Icon> items) {
        this.items = items;
    }

    public void addApp(String appname, Drawable drawable) {
        if (appname != null) {
            addEnabled = true;
            // Inserting at size minus 1 keeps the add entry last. For example, with 4 entries the
            // new app goes to index 3 and the add entry moves to index 4.
            insertApp(appname, drawable, items.size() - 1);
        } else {
            addEnabled = true;
        }
    }

    public void insertApp(String appname, Drawable drawable, int index) {
        Icon app = new Icon(appname, drawable);
        items.add(index, app);
        notifyItemInserted(index);
        // Rebinds every entry from index to the end because their positions have shifted.
        notifyItemRangeChanged(index, items.size() - index);
    }

    public void removeApp(int index) {
        // The first two entries and the last one cannot be removed. For example, with 5 entries
        // only indices 2 and 3 can be removed. NO_POSITION (-1) also fails this check.
        if (items.size() != index+1 && index >= 2) {
            items.remove(index);
            notifyItemRemoved(index);
            notifyItemRangeChanged(index, items.size() - index);
            listener.deleteAPP(index);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(IconHolder holder, int position) {
        Icon data = items.get(position);
        // The entry named "more" uses getIconNochange instead of getIcon.
        if (data.getName().equals("more")) {
            holder.iconView.setImageDrawable(data.getIconNochange());
        } else {
            holder.iconView.setImageDrawable(data.getIcon());
        }
    }

    @NonNull
    @Override
    public IconHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_icon, parent, false);
        final IconHolder holder = new IconHolder(view);
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                if (index == RecyclerView.NO_POSITION) {
                    return;
                }
                Icon app = items.get(index);
                if (items.size() != index+1) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastClickTime > 1000) {
                        lastClickTime = currentTime;
                        if (listener != null) {
                            listener.onShareClick(app.getName());
                        }
                    }
                } else {
                    // When the ad check is true and the stored appsum is above 3, the dialog does
                    // not open and a limit toast is shown, at most once per second.
                    if (AdManager.getInstance().isNeedShowAD() && CacheUtil.getIntPref("user_share_app_list", "appsum", 0) > 3) {
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - lastClickTime > 1000) {
                            lastClickTime = currentTime;
                            ToastHelper.showToastRes(R.string.toast_add_limit_tips);
                        }
                    } else {
                        if (addEnabled) {
                            addEnabled = false;
                            Activity currentActivity = BaseDialog.getActivity();
                            MyVoiceShareDialog dialog = new MyVoiceShareDialog(currentActivity, 1);
                            // addApp sets addEnabled back to true even when the dialog returns a
                            // null name, so the add button works again.
                            dialog.setListener(ShareAppAdapter.this::addApp);
                            dialog.show();
                        }
                    }
                }
            }
        });

        holder.iconView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int index = holder.getAdapterPosition();
                removeApp(index);
                // Returning true consumes the long press so that the click handler does not also run.
                return true;
            }
        });
        return holder;
    }

    public static class IconHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;

        public IconHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon_image_rec);
        }
    }

    public void setListener(IxmeLinDetailAdapter.Listener listener) {
        this.listener = listener;
    }
}
