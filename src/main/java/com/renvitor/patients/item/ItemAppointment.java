/*
 * Turns one appointment into a list row with its doctor's full name, photo and online status, and
 * passes row taps with that appointment to a listener. An adapter stores the appointment with
 * setData and calls getView to build or recycle the row. The click handler reads the listener and
 * the appointment only at tap time, so both may be set later.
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

import com.renvitor.model.Appointment;
import com.renvitor.model.User;
import com.renvitor.model.UserStatus;
import com.renvitor.patients.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.utilities.adapter.Item;
import com.utilities.component.CircleImageView;
import com.utilities.listener.OnItemClickListenerPlus;

public class ItemAppointment implements Item {

    private boolean isLastItem = false;

    private LayoutInflater layoutInflater;
    private Context context;

    private Appointment mAppointment;
    private AppointmentViewHolder holder;

    private OnItemClickListenerPlus onClickOnAppointment = null;

    @Override
    public Object getData() {
        return mAppointment;
    }

    @Override
    public void setData(Object data) {
        // Any non-Appointment value, including null, is ignored and leaves the previous
        // appointment in place.
        if (data instanceof Appointment) {
            mAppointment = (Appointment) data;
        }
    }

    /**
     * Shows the default user drawable while loading, for an empty URI and on failure; caches in
     * memory only and decodes to RGB_565 at two bytes per pixel, so a 200 by 200 photo takes
     * 80,000 bytes.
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

        // The tag check makes a recycled view from another item type be inflated anew instead of
        // being cast to the wrong holder.
        if (convertView != null && convertView.getTag() instanceof AppointmentViewHolder) {
            holder = (AppointmentViewHolder) convertView.getTag();
        } else {
            convertView = layoutInflater.inflate(R.layout.item_appointment, null);
            holder = new AppointmentViewHolder(convertView);
            convertView.setTag(holder);
        }

        // With no appointment or no doctor the child views keep whatever a recycled row last
        // showed.
        if (mAppointment != null && mAppointment.getDoctor() != null) {
            User doctor = mAppointment.getDoctor();

            // A name A and last name B give "A B"; a null part prints as the word null.
            holder.tvName.setText(doctor.getName() + " " + doctor.getLastname());

            // With no picture the empty-uri image is shown, so a recycled row drops the previous
            // doctor's image.
            if (doctor.hasPicture()) {
                ImageLoader.getInstance().displayImage(doctor.getImg(), holder.ivPicture, displayImageOptions);
            } else {
                ImageLoader.getInstance().displayImage("", holder.ivPicture, displayImageOptions);
            }

            // Only AVAILABLE shows the online icon; any other status, including null, shows
            // offline.
            if (doctor.getUserStatus() == UserStatus.AVAILABLE) {
                holder.ivStatus.setImageResource(R.drawable.ic_status_online);
            } else {
                holder.ivStatus.setImageResource(R.drawable.ic_status_offline);
            }

        }

        // The listener is set on every call, so a recycled view reports clicks for the item that
        // bound it last.
        convertView.setOnClickListener(onClickViewOnAppointment);

        return convertView;
    }

    private View.OnClickListener onClickViewOnAppointment = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Without a listener a tap does nothing; the appointment passed is the one held at tap
            // time.
            if (onClickOnAppointment != null) {
                onClickOnAppointment.onClick(view, mAppointment);
            }
        }
    };


    /**
     * This methods is used to set the listener for the click on the complete item view
     *
     * @param onClickOnAppointment Listener to set to perform an action when user click in the item
     */
    public void setOnClickOnAppointment(OnItemClickListenerPlus onClickOnAppointment) {
        this.onClickOnAppointment = onClickOnAppointment;
    }

    public class AppointmentViewHolder {

        @BindView(R.id.item_appointment_name)
        TextView tvName;
        @BindView(R.id.item_appointment_picture)
        CircleImageView ivPicture;
        @BindView(R.id.item_appointment_status)
        ImageView ivStatus;

        public AppointmentViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }

}
