/*
 * Base for single-type lists: keeps the context and the caller's list by reference, takes count
 * and items straight from that list, and leaves getView to subclasses.
 */
package com.dorridex.shopping.activity.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 列表适配器基类：保存 Context 和数据列表，按位置取数据
 */
public abstract class SimpleListAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected final ArrayList<T> list;

    public SimpleListAdapter(Context context, ArrayList<T> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are not stable across list changes.
        return position;
    }
}
