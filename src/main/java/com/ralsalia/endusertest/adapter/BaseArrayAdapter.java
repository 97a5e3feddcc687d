/*
 * Base for list adapters that read straight from a shared list: count and items come from it, and
 * the row id is just the position, so ids change when items move. A null list counts as empty;
 * getItem is valid only for positions below getCount.
 */
package com.ralsalia.endusertest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a caller-owned list: the list is kept by reference, so changes to it show
 * after notifyDataSetChanged.
 */
public abstract class BaseArrayAdapter<T> extends BaseAdapter {

    protected Context ctx;

    protected LayoutInflater mInflater;

    protected List<T> mList;

    public BaseArrayAdapter(Context context, List<T> list) {
        this.ctx = context;
        this.mInflater = LayoutInflater.from(context);
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
