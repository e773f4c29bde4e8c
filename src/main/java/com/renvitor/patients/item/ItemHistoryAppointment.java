/*
 * Turns one appointment into a list row with its doctor's full name, photo and the appointment's
 * formatted date, and passes row taps with that appointment to a listener. An adapter calls
 * setData and then getView, which reuses a recycled view tagged with this holder type or inflates
 * a fresh one. The tap handler reads the listener and the appointment only when tapped.
 */
package com.renvitor.patients.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renvitor.model.Appointment;
import com.renvitor.model.User;
import com.renvitor.patients.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.utilities.adapter.Item;
import com.utilities.component.CircleImageView;
import com.utilities.listener.OnItemClickListenerPlus;

public class ItemHistoryAppointment implements Item {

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
        // Non-Appointment values, null among them, are ignored and the old appointment stays.
        if (data instanceof Appointment) {
            mAppointment = (Appointment) data;
        }
    }

    /**
     * Shows the default user drawable for loading, an empty URI and failure. The cache is
     * memory-only, and RGB_565 uses two bytes per pixel, so a 100 by 100 photo needs 20,000 bytes.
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

        // Views tagged with another holder type are not reused, so the cast never meets the wrong
        // holder.
        if (convertView != null && convertView.getTag() instanceof AppointmentViewHolder) {
            holder = (AppointmentViewHolder) convertView.getTag();
        } else {
            convertView = layoutInflater.inflate(R.layout.item_history_appointment, null);
            holder = new AppointmentViewHolder(convertView);
            convertView.setTag(holder);
        }

        // With no appointment or doctor, the name, date and picture keep a recycled row's old
        // content.
        if (mAppointment != null && mAppointment.getDoctor() != null) {
            User doctor = mAppointment.getDoctor();

            // First and last name are joined by one space; a null part appears as the text null.
            holder.tvName.setText(doctor.getName() + " " + doctor.getLastname());

            holder.tvDate.setText(mAppointment.getFormattedDate());

            // With no picture the empty-uri image replaces the last image of a recycled view.
            if (doctor.hasPicture()) {
                ImageLoader.getInstance().displayImage(doctor.getImg(), holder.ivPicture, displayImageOptions);
            } else {
                ImageLoader.getInstance().displayImage("", holder.ivPicture, displayImageOptions);
            }

        }

        // The listener is reassigned on every call, so a reused view reports taps for the item
        // that bound it most recently.
        convertView.setOnClickListener(onClickViewOnAppointment);

        return convertView;
    }

    private View.OnClickListener onClickViewOnAppointment = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // No listener means a tap is ignored; otherwise the listener gets the tapped view and
            // the appointment held now.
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
        @BindView(R.id.item_appointment_date)
        TextView tvDate;

        public AppointmentViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }

}
