/*
 * Turns one doctor into a list row showing full name, formatted specialties, photo and online
 * status. An adapter stores the doctor with setData and calls getView, which reuses a recycled
 * view whose tag holds this class's holder or inflates a new one. The row has no click handling of
 * its own.
 */
package com.renvitor.patients.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renvitor.model.User;
import com.renvitor.model.UserStatus;
import com.renvitor.patients.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.utilities.adapter.Item;
import com.utilities.component.CircleImageView;

public class ItemDoctor implements Item {

    private boolean isLastItem = false;

    private LayoutInflater layoutInflater;
    private Context context;

    private User mDoctor;
    private ViewHolder holder;

    @Override
    public Object getData() {
        return mDoctor;
    }

    @Override
    public void setData(Object data) {
        // Anything other than a User, including null, leaves the current doctor unchanged.
        if (data instanceof User) {
            mDoctor = (User) data;
        }
    }

    /**
     * Shows the default user drawable while loading, for an empty URI or on failure. Images are
     * cached in memory only, and RGB_565 halves bitmap memory against ARGB_8888: for example,
     * 40,000 pixels take 80,000 bytes instead of 160,000.
     */
    protected DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_user)
            .showImageForEmptyUri(R.drawable.default_user)
            .showImageOnFail(R.drawable.default_user)
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .resetViewBeforeLoading(true)
            .build();


    @Override
    public View getView(View convertView, Context context) {
        this.context = context;

        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(context);
        }

        // A tag of another holder type means the view came from a different item kind, so it is
        // inflated anew.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = layoutInflater.inflate(R.layout.item_doctor, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        // Without a doctor the views keep what a recycled row last showed.
        if (mDoctor != null) {
            holder.tvName.setText(mDoctor.getName() + " " + mDoctor.getLastname());
            holder.tvSpecialty.setText(mDoctor.getSpecialtiesFormatted());

            if (mDoctor.hasPicture()) {
                ImageLoader.getInstance().displayImage(mDoctor.getImg(), holder.ivPicture, displayImageOptions);
            } else {
                // The empty URI makes the loader show the default drawable, replacing a previous
                // doctor's photo.
                ImageLoader.getInstance().displayImage("", holder.ivPicture, displayImageOptions);
            }

            // Any status but AVAILABLE, null included, shows the offline icon.
            if (mDoctor.getUserStatus() == UserStatus.AVAILABLE) {
                holder.ivStatus.setImageResource(R.drawable.ic_status_online);
            } else {
                holder.ivStatus.setImageResource(R.drawable.ic_status_offline);
            }
        }

        return convertView;
    }

    public void setLastItem(boolean lastItem) {
        isLastItem = lastItem;
    }

    public class ViewHolder {

        @BindView(R.id.item_doctor_name)
        TextView tvName;
        @BindView(R.id.item_doctor_specialty)
        TextView tvSpecialty;
        @BindView(R.id.item_doctor_picture)
        CircleImageView ivPicture;
        @BindView(R.id.item_doctor_status)
        ImageView ivStatus;

        public ViewHolder(View v) {
            ButterKnife.bind(this, v);
        }

    }

}
