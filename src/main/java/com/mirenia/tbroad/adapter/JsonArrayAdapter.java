/*
 * Exposes a JSONArray to list and spinner widgets, leaving row building to an onCreateAdapterItem
 * callback. getView and getDropDownView pass the same arguments to that callback, so dropdown rows
 * are built the same way as normal rows.
 */
package com.mirenia.tbroad.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonArrayAdapter extends BaseAdapter {

    protected final onCreateAdapterItem customListViewLayout;
    JSONArray jsonArray;

    public JsonArrayAdapter(final Context context, final JSONArray jsonArray, final onCreateAdapterItem customListViewLayout) {

        this.jsonArray = jsonArray;

        this.customListViewLayout = customListViewLayout;
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {

        return this.customListViewLayout.createAdapterItem(position, convertView, parent);
    }

    @Override
    public Object getItem(int position) {

        // Never returns null. A position out of range, or an element that is not an object, yields
        // an empty JSONObject.
        Object data = new JSONObject();

        try {

            data = jsonArray.getJSONObject(position);

        } catch (Exception e) {

        }


        return data;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        return this.customListViewLayout.createAdapterItem(position, convertView, parent);
    }

    /**
     * The callback gets the raw position and must look up the data itself, for example through
     * getItem.
     */
    public interface onCreateAdapterItem {

        View createAdapterItem(int position, View convertView, ViewGroup parent);
    }

}
