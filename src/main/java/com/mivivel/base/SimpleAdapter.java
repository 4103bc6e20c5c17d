/*
 * Backs a ListView-style adapter with a list of items and one layout; getView reuses a recycled
 * row's ViewHolder from its tag or inflates a new row, then hands the holder and item to the
 * subclass's bindView. The holder caches each looked-up child view by id, so repeated binds skip
 * findViewById. addItem and setItems change the list and notify observers.
 */
package com.mivivel.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over items, each bound into one layout through a {@link ViewHolder}.
 */
public abstract class SimpleAdapter<T> extends BaseAdapter {

    /**
     * The constructors and setItems replace a null list with an empty one.
     */
    protected List<T> mData;
    private final int layoutId;

    public SimpleAdapter(int layoutId) {
        this(new ArrayList<>(), layoutId);
    }

    public SimpleAdapter(List<T> data, int layoutId) {
        this.mData = data == null ? new ArrayList<>() : data;
        this.layoutId = layoutId;
    }

    public abstract void bindView(ViewHolder holder, T item);

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not follow an item when it moves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.bind(parent.getContext(), convertView, parent, layoutId, position);
        bindView(holder, getItem(position));
        return holder.getItemView();
    }

    public void addItem(T item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void setItems(List<T> items) {
        mData = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    public List<T> getmData() {
        return mData;
    }

    public static class ViewHolder {
        private final SparseArray<View> views = new SparseArray<>();
        private final View itemView;
        private int position;

        private ViewHolder(View itemView) {
            this.itemView = itemView;
            // The tag links the row back to this holder, which bind reads when the row is
            // recycled.
            itemView.setTag(this);
        }

        public static ViewHolder bind(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
            // A recycled row must carry a ViewHolder tag, which holds for rows made here.
            ViewHolder holder = convertView == null
                    ? new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false))
                    : (ViewHolder) convertView.getTag();
            // The position is set on every bind, since a reused holder still has its previous
            // row's.
            holder.position = position;
            return holder;
        }

        public View getItemView() {
            return itemView;
        }

        public int getItemPosition() {
            return position;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                // Each id is looked up in the row once; later calls read the cache.
                views.put(id, view);
            }
            return (V) view;
        }

        /**
         * The view under id must be a TextView, or the cast throws.
         */
        public void setText(int id, CharSequence text) {
            ((TextView) getView(id)).setText(text);
        }

        public void setTextColor(int id, int color) {
            ((TextView) getView(id)).setTextColor(color);
        }

        public void setImageResource(int id, int resId) {
            ((ImageView) getView(id)).setImageResource(resId);
        }

        public void setVisibility(int id, int visibility) {
            getView(id).setVisibility(visibility);
        }

        public void setOnClickListener(int id, View.OnClickListener listener) {
            getView(id).setOnClickListener(listener);
        }
    }
}
