/*
 * Turns one appointment into a list row with its doctor's full name and photo plus accept and
 * cancel buttons, each passing the tapped view and the appointment to its own listener. An adapter
 * calls setData and getView, which reuses a recycled view tagged with this holder type or inflates
 * the pending layout. The button handlers look up their listeners and the appointment only when
 * tapped, so setOnClickOnAccept and setOnClickOnReject may be called before or after binding.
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

public class ItemPendingAppointment implements Item {

    private boolean isLastItem = false;

    private LayoutInflater layoutInflater;
    private Context context;

    private Appointment mAppointment;
    private ViewHolder holder;

    private OnItemClickListenerPlus onClickOnAccept = null;
    private OnItemClickListenerPlus onClickOnReject = null;

    @Override
    public Object getData() {
        return mAppointment;
    }

    @Override
    public void setData(Object data) {
        // A value that is not an Appointment, null included, leaves the current appointment
        // unchanged.
        if (data instanceof Appointment) {
            mAppointment = (Appointment) data;
        }
    }

    /**
     * Shows the default user drawable while loading, for an empty URI and on failure. Images are
     * cached in memory only and decoded as RGB_565 at two bytes per pixel, so a 300 by 300 photo
     * takes 180,000 bytes.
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

        // A view tagged with another holder type belongs to another item kind and is inflated anew
        // rather than cast.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = layoutInflater.inflate(R.layout.item_pending_invitation, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        // With no appointment or doctor the name and picture keep a recycled row's earlier
        // content, but the buttons below are still wired.
        if (mAppointment != null && mAppointment.getDoctor() != null) {
            User doctor = mAppointment.getDoctor();

            holder.tvName.setText(doctor.getName() + " " + doctor.getLastname());

            // With no picture the empty-uri image replaces an earlier image of a recycled row.
            if (doctor.hasPicture()) {
                ImageLoader.getInstance().displayImage(doctor.getImg(), holder.ivPicture, displayImageOptions);
            } else {
                ImageLoader.getInstance().displayImage("", holder.ivPicture, displayImageOptions);
            }

        }

        // Rebinding both buttons on every call makes a recycled row's buttons act on the item that
        // bound it last.
        holder.btnAccept.setOnClickListener(onClickViewOnAccept);
        holder.btnCancel.setOnClickListener(onClickViewOnReject);

        return convertView;
    }

    private View.OnClickListener onClickViewOnAccept = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // With no accept listener the tap does nothing; the appointment sent is the one held
            // at tap time.
            if (onClickOnAccept != null) {
                onClickOnAccept.onClick(view, mAppointment);
            }
        }
    };

    private View.OnClickListener onClickViewOnReject = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Rejection mirrors accept: the cancel button's tap goes to the reject listener, or
            // nowhere if none is set.
            if (onClickOnReject != null) {
                onClickOnReject.onClick(view, mAppointment);
            }
        }
    };

    public void setLastItem(boolean lastItem) {
        isLastItem = lastItem;
    }


    /**
     * This methods is used to set the listener for the click on the accept button
     *
     * @param onClickOnAccept Listener to set to perform an action when user clicks the accept button
     */
    public void setOnClickOnAccept(OnItemClickListenerPlus onClickOnAccept) {
        this.onClickOnAccept = onClickOnAccept;
    }

    /**
     * This methods is used to set the listener for the click on the cancel button
     *
     * @param onClickOnReject Listener to set to perform an action when user clicks the cancel button
     */
    public void setOnClickOnReject(OnItemClickListenerPlus onClickOnReject) {
        this.onClickOnReject = onClickOnReject;
    }

    public class ViewHolder {

        @BindView(R.id.item_patient_name)
        TextView tvName;
        @BindView(R.id.item_patient_picture)
        CircleImageView ivPicture;
        @BindView(R.id.item_patient_btn_accept)
        View btnAccept;
        @BindView(R.id.item_patient_btn_cancel)
        View btnCancel;

        public ViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }

}
