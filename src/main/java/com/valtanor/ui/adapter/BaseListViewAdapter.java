package com.valtanor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the simple list adapters: holds the inflater and the item list; subclasses bind rows in
 * getView. The list is set by the subclass (and may still be null, which counts as empty).
 */
public abstract class BaseListViewAdapter<T> extends BaseAdapter {
    protected LayoutInflater mInflater;
    protected List<T> mList;

    public BaseListViewAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        // Unlike getCount, this needs a non-null list; the adapter is asked only for positions
        // below getCount.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id changes whenever the list changes.
        return position;
    }
}
