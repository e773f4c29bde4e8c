/*
 * Adapter item whose data is a category String; setData accepts only String input and ignores
 * anything else. getView inflates nothing and returns the view it is given.
 */
package com.renvitor.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.utilities.adapter.Item;

public class ItemCategory implements Item{
    private String category;
    private ViewHolder holder;

    private Context context;
    private LayoutInflater layoutInflater;

    @Override
    public Object getData() {
        return category;
    }

    @Override
    public void setData(Object data) {
        if (data instanceof String) {
            category = (String) data;
        }
    }

    @Override
    public View getView(View view, Context context) {
        return view;
    }

    public class ViewHolder {

    }
}
