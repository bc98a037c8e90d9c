/*
 * Interface a wheel view uses to get item views by index, an empty filler view and the item count,
 * and to register or remove data-change observers.
 */
package com.TelnoFen.node.ui.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * WheelView 的 Adapter
 *
 */
public interface WheelViewAdapter {
    public View getEmptyItem(View convertView, ViewGroup parent);

    public View getItem(int index, View convertView, ViewGroup parent);

    public int getItemsCount();

    public void registerDataSetObserver(DataSetObserver observer);

    public void unregisterDataSetObserver(DataSetObserver observer);
}
