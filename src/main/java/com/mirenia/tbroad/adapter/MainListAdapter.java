/*
 * Lets a list scroll as if endless once it holds more than three entries. getCount then reports
 * Integer.MAX_VALUE, and getItem, getItemId and getView wrap each position modulo the array
 * length. With three or fewer entries, positions stay in range and no wrapping happens.
 */
package com.mirenia.tbroad.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainListAdapter extends BaseAdapter {

    protected final onCreateAdapterItem customListViewLayout;
    JSONArray jsonArray;

    public MainListAdapter(final Context context, final JSONArray jsonArray, final onCreateAdapterItem customListViewLayout) {

        this.jsonArray = jsonArray;

        this.customListViewLayout = customListViewLayout;
    }

    @Override
    public int getCount() {
        // Example: with 5 entries the count is Integer.MAX_VALUE, and position 7 maps to entry 7 %
        // 5 = 2.
        if( jsonArray.length() > 3 ) {
            return Integer.MAX_VALUE;
        }

        return jsonArray.length();

    }

    @Override
    public Object getItem(int position) {

        // The length check avoids a modulo by zero. With an empty array the lookup fails and an
        // empty JSONObject is returned.
        if( position >= jsonArray.length() && jsonArray.length() > 0) {
            position = position % jsonArray.length() ;
        }

        Object data = new JSONObject();

        try {

            data = jsonArray.getJSONObject(position);

        } catch (Exception e) {

        }


        return data;
    }

    @Override
    public long getItemId(int position) {

        long itemId;

        // Wrapped positions share ids across cycles: with 5 entries, positions 2, 7 and 12 all get
        // id 2.
        if( position >= jsonArray.length() )
            itemId =  position % jsonArray.length();
        else
            itemId =  position;

        return itemId;


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // The callback always receives the wrapped index, which lies within the array.
        if( position >= jsonArray.length() && jsonArray.length() > 0)
            position = position % jsonArray.length();


        return this.customListViewLayout.createAdapterItem(position, convertView, parent);

    }

    public interface onCreateAdapterItem {

        View createAdapterItem(int position, View convertView, ViewGroup parent);
    }

}
