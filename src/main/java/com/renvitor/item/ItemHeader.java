/*
 * Adapter row that shows a title String in the item_header layout. setData keeps only String
 * input. getView reuses a recycled view tagged with this class's ViewHolder or inflates a new one,
 * then writes the title. When no title is set it writes an empty string, so a reused row never
 * keeps an old title.
 */
package com.renvitor.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renvitor.R;
import com.utilities.adapter.Item;

public class ItemHeader implements Item{
    private String title;

    private ViewHolder holder;

    private Context context;
    private LayoutInflater layoutInflater;

    @Override
    public Object getData() {
        return title;
    }

    @Override
    public void setData(Object data) {
        if (data instanceof String) {
            title = (String) data;
        }
    }

    @Override
    public View getView(View view, Context context) {
        this.context = context;
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(context);
        }
        // A view tagged with another item type's holder is discarded and a new one is inflated.
        if (view == null || !(view.getTag() instanceof ViewHolder)) {
            view = layoutInflater.inflate(R.layout.item_header, null);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) view.findViewById(R.id.item_header_title);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if(title != null) {
            holder.tvTitle.setText(title);
        } else {
            holder.tvTitle.setText("");
        }

        return view;
    }

    public class ViewHolder {
        public TextView tvTitle;
    }
}
