/*
 * Adapter row that carries no data: getData always returns null and setData ignores its argument.
 * getView only supplies the item_load_more layout, reusing a recycled view when its tag is this
 * class's ViewHolder, so everything the row shows comes from the layout.
 */
package com.renvitor.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.renvitor.R;
import com.utilities.adapter.Item;

public class ItemLoadMore implements Item {
    private ViewHolder holder;

    private Context context;
    private LayoutInflater layoutInflater;

    public ItemLoadMore() {
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public void setData(Object data) {
    }

    @Override
    public View getView(View view, Context context) {
        this.context = context;
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(context);
        }
        if (view == null || !(view.getTag() instanceof ViewHolder)) {
            view = layoutInflater.inflate(R.layout.item_load_more, null);
            holder = new ViewHolder();

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        return view;
    }

    /**
     * Empty holder whose type lets getView recognise its own recycled views.
     */
    public class ViewHolder {
    }
}
