/*
 * Binds each AppData into the launcher item layout: icon, name, and a delete badge shown only for
 * package apps that the virtual core reports installed for user 0. Clicks, long presses and badge
 * taps go to an optional AppClickListener with the position the row was bound at and its item.
 */
package app.core.business.launcher.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.app.lib.c.core.VirtualCore;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.business.realtime.model.AppData;
import com.mivivel.business.realtime.model.PackageAppData;
import com.mivivel.voice.R;

/**
 * The home launcher grid: icon and name of each app; tap, long press and the delete badge of an
 * app installed in the virtual core go to the AppClickListener with the item's position.
 */
public class LaunchpadAdapter extends RecyclerViewAdapter<AppData> {

    public interface AppClickListener {
        void onItemClick(int position, AppData item);

        void onItemLongPress(int position, AppData item);

        void onItemDeleteRequest(int position, AppData item);
    }

    private AppClickListener listener;

    public LaunchpadAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_launcher;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, int position) {
        AppData item = getItem(position);
        ((ImageView) holder.getView(R.id.iv_launcher_icon)).setImageDrawable(item.getIcon());
        holder.setText(R.id.tv_launcher_name, item.getName());
        // Only PackageAppData can show the badge; any other AppData kind always hides it.
        boolean installed = item instanceof PackageAppData
                && VirtualCore.get().isAppInstalledAsUser(0, ((PackageAppData) item).packageName);
        holder.setVisibility(R.id.iv_launcher_delete, installed ? View.VISIBLE : View.GONE);
        // The listener is read at click time, so one set after binding still gets events; with
        // none set, taps are ignored.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(position, item);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onItemLongPress(position, item);
            }
            // Returning true consumes the long press even with no listener, so no plain click
            // follows it.
            return true;
        });
        holder.setOnClickListener(R.id.iv_launcher_delete, v -> {
            if (listener != null) {
                listener.onItemDeleteRequest(position, item);
            }
        });
    }

    /**
     * Removes the first item equal to the given one; an item not in the list is ignored.
     */
    public void removeItem(AppData item) {
        int position = getItems().indexOf(item);
        if (position >= 0) {
            remove(position);
        }
    }

    public void setAppClickListener(AppClickListener listener) {
        this.listener = listener;
    }
}
