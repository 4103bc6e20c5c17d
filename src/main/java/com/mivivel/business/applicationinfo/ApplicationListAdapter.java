/*
 * Fills each row of the layout passed to SimpleAdapter with the item's icon and name, looking up
 * the icon view by R.id.iv_application_icon and the name view by R.id.tv_application_name.
 */
package com.mivivel.business.applicationinfo;

import android.widget.ImageView;

import com.mivivel.base.SimpleAdapter;
import com.mivivel.voice.R;

import java.util.ArrayList;

public class ApplicationListAdapter extends SimpleAdapter<ApplicationListItem> {
    public ApplicationListAdapter(ArrayList<ApplicationListItem> datas, int layoutId) {
        super(datas, layoutId);
    }

    @Override
    public void bindView(ViewHolder holder, ApplicationListItem obj) {
        ((ImageView) holder.getView(R.id.iv_application_icon)).setImageDrawable(obj.getIcon());
        holder.setText(R.id.tv_application_name,obj.getName());
    }
}
