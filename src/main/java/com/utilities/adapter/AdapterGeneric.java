/*
 * Feeds a list widget from a list of Item rows. Counts and lookups index straight into the list,
 * and each row's view comes from asking the Item at that position, passing along the recycled view
 * and the stored context.
 */
package com.utilities.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a list of Items; each row builds its own view.
 */
public class AdapterGeneric extends BaseAdapter {

    private Context context;
    private List<Item> itemsList;

    public AdapterGeneric(Context context, List<Item> itemsList) {
        this.context = context;
        this.itemsList = itemsList;
    }

    /**
     * Replaces the list; the caller calls notifyDataSetChanged.
     */
    public void setItemsList(List<Item> itemsList) {
        this.itemsList = itemsList;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the widget asks for no views.
        return itemsList != null ? itemsList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return itemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list is replaced or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is handed on unchanged; any reuse is up to the Item.
        return itemsList.get(position).getView(convertView, context);
    }
}
