/*
 * Dialog for an appointment that has been paid. It names the doctor, shows the user's picture and
 * offers to open the chat. setData must run before the confirm button is used, since it supplies
 * the appointment passed to ChatActivity; close and cancel only dismiss.
 */
package com.renvitor.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renvitor.R;
import com.renvitor.model.Appointment;
import com.renvitor.model.Notification;
import com.renvitor.ui.activity.ChatActivity;
import com.renvitor.utils.Constant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utilities.component.CircleImageView;

public class AppointmentPaidDialog extends CMDBaseDialog {
    private String mAppointmentId;
    private Appointment mAppointment;
    private TextView mMessageTextView;
    private Notification mNotificationDataOfAppointment;
    private CircleImageView mUserPicture;

    public AppointmentPaidDialog(Context context) {
        super(context, R.style.Theme_Transparent);
        init();
    }

    public AppointmentPaidDialog(Context context, int themeResId) {
        super(context, R.style.Theme_Transparent);
        init();
    }

    protected AppointmentPaidDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    /**
     * Inflates the layout before the view lookups. Close and cancel both just dismiss, with no
     * request sent.
     */
    private void init() {
        setContentView(R.layout.dialog_appointment_paid);

        findViewById(R.id.dialog_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.dialog_appointment_paid_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.dialog_appointment_paid_btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the chat for mAppointment, then dismisses this dialog.
                Intent i = new Intent(getContext(), ChatActivity.class);
                i.putExtra(Constant.ARG_APPOINTMENT, mAppointment);
                getContext().startActivity(i);
                dismiss();
            }
        });

        mMessageTextView = (TextView) findViewById(R.id.dialog_appointment_paid_message);
        mUserPicture = (CircleImageView) findViewById(R.id.dialog_appointment_paid_picture);
    }

    /**
     * Requires a non-null appointment with a doctor and a user. The doctor's first and last names
     * are joined by a space into the message, and the picture loads from the user's image URL
     * using the inherited mDisplayImageOptions.
     */
    public void setData(Appointment appointment) {
        mAppointment = appointment;
        mAppointmentId = mAppointment.getId();
        mMessageTextView.setText(String.format(getContext().getString(R.string.dialog_appointment_paid_message),
                mAppointment.getDoctor().getName() + " " + mAppointment.getDoctor().getLastname()));
        ImageLoader.getInstance().displayImage(mAppointment.getUser().getImg(), mUserPicture, mDisplayImageOptions);
    }
}
