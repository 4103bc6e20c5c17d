/*
 * Shows one page of a shared application list, where each page holds at most mPagerSize entries
 * and page mIndex starts at list index mIndex * mPagerSize. getCount, getItem, getItemId and
 * getView all add that offset, so each adapter sees only its own slice of the list it was given.
 * Row views are recycled through a ViewHolder, and a click reports the item's index in the full
 * list, not its row position, to the optional listener.
 */
package com.mivivel.business.applicationinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.voice.R;

import java.util.List;

public class ApplicationAddedListAdapter extends BaseAdapter {

    public List<ApplicationListItem> listData;
    public LayoutInflater inflater;

    public OnApplicationAddedListListener listener;
    public interface OnApplicationAddedListListener{
        void onClickItem(int position,ApplicationListItem item);
    }

    public int mIndex;// 当前页，从0开始计数

    public int mPagerSize;// 每页显示的最大的数量

    public ApplicationAddedListAdapter(Context context, List<ApplicationListItem> data, int index, int pagerSize,OnApplicationAddedListListener listener){
        listData = data;
        mIndex = index;
        mPagerSize = pagerSize;
        inflater = LayoutInflater.from(context);
        this.listener=listener;
    }

    @Override
    public int getCount() {
        // Counts only the rows on this page: with 10 items and a page size of 8, page 0 gives 8
        // (10 is not <= 8) and page 1 gives 10 - 8 = 2 (10 <= 16).
        return listData.size() <= (mIndex + 1) * mPagerSize ? listData.size() - mIndex * mPagerSize : mPagerSize;
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position + mIndex * mPagerSize);
    }

    @Override
    public long getItemId(int position) {
        return position + mIndex * mPagerSize;
    }

    public class ViewHolder{
        public TextView proName;
        public ImageView imgUrl;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated only when there is no recycled view; the holder is stored in the
        // view's tag so later binds skip the findViewById lookups.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.item_add_application, parent, false);
            holder = new ViewHolder();
            holder.proName =   convertView.findViewById(R.id.tv_added_application_name);
            holder.imgUrl = convertView.findViewById(R.id.iv_added_application_img);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Without this offset every page would show the items of page 0, because position restarts
        // at 0 on each page.
        final int pos = position + mIndex * mPagerSize;//这步特别重要！千万别忘了
        final ApplicationListItem item = listData.get(pos);

        holder.proName.setText(item.getName());
        holder.imgUrl.setImageDrawable(item.getIcon());


        // A new listener is set on each bind so that a recycled row reports the index of the item
        // it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // A click is tracked even when no listener was given.
                if(listener!=null){
                    listener.onClickItem(pos,listData.get(pos));
                }
            }
        });



        return convertView;
    }
}
