/*
 * Adapter row that shows an Office's name in the item_office_popup layout. The Office comes from
 * the constructor or from setData, which ignores input that is not an Office. getView reuses a
 * recycled view tagged with this ViewHolder or inflates a new one. ButterKnife.bind runs in the
 * holder's constructor, and tvOffice is then assigned with findViewById on item_office_name.
 */
package com.renvitor.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renvitor.R;
import com.renvitor.model.Office;
import com.utilities.adapter.Item;

public class ItemOfficePopup implements Item{
    private Office mOffice;
    private ViewHolder holder;
    private LayoutInflater layoutInflater;
    private Context context;

    public ItemOfficePopup() {
    }

    public ItemOfficePopup(Office place) {
        mOffice = place;
    }

    @Override
    public Object getData() {
        return mOffice;
    }

    @Override
    public void setData(Object data) {
        if (data instanceof Office) {
            mOffice = (Office) data;
        }
    }

    @Override
    public View getView(View view, Context context) {
        this.context = context;
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(context);
        }
        if (view == null || !(view.getTag() instanceof ViewHolder)) {
            view = layoutInflater.inflate(R.layout.item_office_popup, null);
            holder = new ViewHolder(view);

            holder.tvOffice = (TextView) view.findViewById(R.id.item_office_name);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // With no Office set, the text view is not touched and keeps whatever it showed before.
        if(mOffice != null) {
            holder.tvOffice.setText(mOffice.getName());
        }
        return view;
    }

    public class ViewHolder {
        TextView tvOffice;

        /**
         * Binds any ButterKnife-annotated fields of this holder to the given row view.
         */
        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
