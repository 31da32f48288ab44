package com.mirenia.tbroad.adapter;

import android.content.Context;
import android.widget.BaseExpandableListAdapter;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Expandable adapter with one group per title and, as its children, the items of the JSONArray
 * that contents holds under that title. Both collections are kept by reference, since the caller
 * refills them and notifies. The caller supplies getGroupView and getChildView.
 */
public abstract class ArrayExpandableAdapter extends BaseExpandableListAdapter {

    protected final ArrayList<String> titles;
    protected final HashMap<String, JSONArray> contents;

    public ArrayExpandableAdapter(Context context, ArrayList<String> titles, HashMap<String, JSONArray> contents) {
        this.titles = titles;
        this.contents = contents;
    }

    /** Items of a group; an empty array when the title has none. */
    protected JSONArray itemsOf(int groupPosition) {
        JSONArray items = contents.get(titles.get(groupPosition));
        return items != null ? items : new JSONArray();
    }

    @Override
    public int getGroupCount() {
        return titles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return itemsOf(groupPosition).length();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return titles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return itemsOf(groupPosition).optJSONObject(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
