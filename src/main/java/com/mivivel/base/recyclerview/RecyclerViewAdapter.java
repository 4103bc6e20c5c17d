/*
 * Base adapter that keeps a list of T and inflates one layout per row, leaving binding to
 * subclasses. onCreateViewHolder inflates getLayoutId() into a RecyclerViewHolder, and
 * onBindViewHolder forwards to bindView. The add, remove, replace and set methods change the list
 * and then send the matching RecyclerView notification, so rows stay in step with the data.
 */
package com.mivivel.base.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items, each bound into one layout.
 */
public abstract class RecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {

    protected Context context;
    /**
     * Starts empty and setItems swaps null for a new list. getItems and getDataList return this
     * same list object, so changing it from outside needs a notify call.
     */
    protected List<T> items = new ArrayList<>();

    public RecyclerViewAdapter(Context context) {
        this.context = context;
    }

    public abstract int getLayoutId();

    public abstract void bindView(RecyclerViewHolder holder, int position);

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(context).inflate(getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        bindView(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public List<T> getItems() {
        return items;
    }

    public List<T> getDataList() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    public void setDataList(List<T> items) {
        setItems(items);
    }

    public void add(T item) {
        items.add(item);
        // The new item is last, so its position is size minus one after the add; three items
        // become four and position 3 is announced.
        notifyItemInserted(items.size() - 1);
    }

    public void addItem(T item) {
        add(item);
    }

    public void remove(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void replaceItem(int position, T item) {
        items.set(position, item);
        notifyItemChanged(position);
    }
}
