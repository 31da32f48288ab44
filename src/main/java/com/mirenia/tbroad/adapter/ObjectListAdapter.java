package com.mirenia.tbroad.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * BaseAdapter over a live ArrayList that hands view creation to a callback, like JsonArrayAdapter.
 * The list is kept by reference: callers clear and refill it, then call notifyDataSetChanged.
 */
public class ObjectListAdapter extends BaseAdapter {

    protected final onCreateAdapterItem customListViewLayout;
    ArrayList<Object> items;

    public ObjectListAdapter(final Context context, final ArrayList<Object> items, final onCreateAdapterItem customListViewLayout) {
        this.items = items;
        this.customListViewLayout = customListViewLayout;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        return this.customListViewLayout.createAdapterItem(position, convertView, parent);
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        return this.customListViewLayout.createAdapterItem(position, convertView, parent);
    }

    public interface onCreateAdapterItem {

        View createAdapterItem(int position, View convertView, ViewGroup parent);
    }
}
