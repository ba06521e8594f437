/*
 * Holds a list, a context and an inflater for list adapters, and answers count, item and id from
 * the list, so subclasses add only getView. reloadData swaps or extends the list and triggers a
 * redraw.
 */
package com.norrilia.andthecow.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类,子类只写getView
 */
public abstract class BaseAdapterHelper<T> extends BaseAdapter {

    protected List<T> list;
    protected Context context;
    protected LayoutInflater inflater;

    public BaseAdapterHelper(List<T> list, Context context) {
        // A null list becomes an empty one, so getCount never meets null. A list that is given is
        // kept by reference, so later changes to it show after a redraw.
        this.list = list == null ? new ArrayList<T>() : list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public List<T> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    /**
     * 换成新数据(append为true时接在后面)并刷新
     */
    public void reloadData(List<T> data, boolean append) {
        if (append) {
            if (data != null) {
                list.addAll(data);
            }
        } else {
            // Replacing also keeps the new list by reference, so a later append adds items into
            // that caller's list.
            list = data == null ? new ArrayList<T>() : data;
        }
        notifyDataSetChanged();
    }
}
