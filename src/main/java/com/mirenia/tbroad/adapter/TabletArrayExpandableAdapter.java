package com.mirenia.tbroad.adapter;

import android.content.Context;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * ArrayExpandableAdapter for tablets: two items a row, so child row n holds items 2n and 2n+1 and
 * an odd last row holds one.
 */
public abstract class TabletArrayExpandableAdapter extends ArrayExpandableAdapter {

    public TabletArrayExpandableAdapter(Context context, ArrayList<String> titles, HashMap<String, JSONArray> contents) {
        super(context, titles, contents);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return (itemsOf(groupPosition).length() + 1) / 2;
    }

    /** The first item of the row. */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return itemsOf(groupPosition).optJSONObject(childPosition * 2);
    }
}
