/*
 * Dialog for an appointment a doctor has accepted. It names the doctor, shows the price, and lets
 * the user pay or decline. setData must run before either action button is pressed, since it
 * supplies the appointment, its id and the Price used by both requests. Confirming pays through
 * the API and opens the chat for the appointment; declining sets the appointment status to UNPAID.
 * Each action shows a progress dialog while its request runs, and the dialog stays open on failure
 * so the user can try again.
 */
package com.renvitor.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitor.R;
import com.renvitor.managers.ErrorManager;
import com.renvitor.managers.UserManager;
import com.renvitor.model.Appointment;
import com.renvitor.model.AppointmentStatus;
import com.renvitor.model.Notification;
import com.renvitor.model.Price;
import com.renvitor.model.RequestUpdateAppointmentStatus;
import com.renvitor.network.ApiClient;
import com.renvitor.ui.activity.ChatActivity;
import com.renvitor.utils.Constant;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AppointmentAcceptedDialog extends CMDBaseDialog {
    private String mAppointmentId;
    private Appointment mAppointment;
    private TextView mMessageTextView;
    private Notification mNotificationDataOfAppointment;
    private TextView mPrice;
    private Price mPriceValue;

    public AppointmentAcceptedDialog(Context context) {
        super(context, R.style.Theme_Transparent);
        init();
    }

    public AppointmentAcceptedDialog(Context context, int themeResId) {
        super(context, R.style.Theme_Transparent);
        init();
    }

    protected AppointmentAcceptedDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    /**
     * Called from every constructor. It inflates the layout first so the findViewById lookups that
     * follow resolve, then wires the close, decline and confirm buttons.
     */
    private void init() {
        setContentView(R.layout.dialog_appointment_accepted);
        findViewById(R.id.dialog_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Declining sends status UNPAID for mAppointmentId. On success it shows the cancelled
        // toast and closes; on failure it reports an error with the api_generic label and stays
        // open.
        findViewById(R.id.dialog_appointment_accepted_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog(R.string.loading_sending_response);
                // Requires a logged-in user in UserManager, because the access token is read from
                // it.
                ApiClient.updateAppointmentStatus(getContext(),
                        UserManager.getInstance(getContext()).getUser().getAccessToken(), mAppointmentId,
                        new RequestUpdateAppointmentStatus(AppointmentStatus.UNPAID), new Callback<Appointment>() {
                            @Override
                            public void success(Appointment appointment, Response response) {
                                dismissProgressDialog();
                                Toast.makeText(getContext(),
                                        getContext().getString(R.string.appointment_cancelled_ok), Toast.LENGTH_SHORT)
                                        .show();
                                dismiss();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                dismissProgressDialog();
                                ErrorManager.handleError(getContext(), error,
                                        getContext().getString(R.string.api_generic));
                            }
                        });
            }
        });

        // Confirming pays mPriceValue for mAppointmentId. On success it opens ChatActivity with
        // the full appointment and then dismisses.
        findViewById(R.id.dialog_appointment_accepted_btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog(R.string.loading_sending_response);
                ApiClient.getServiceClient(getContext()).payAppointment(UserManager.getInstance(getContext()).
                                getUser().getAccessToken(), mAppointmentId, mPriceValue,
                        new Callback<Appointment>() {
                            @Override
                            public void success(Appointment appointment, Response response) {
                                dismissProgressDialog();
                                Toast.makeText(getContext(), getContext().getString(R.string.appointment_paid_ok),
                                        Toast.LENGTH_LONG).show();
                                Intent i = new Intent(getContext(), ChatActivity.class);
                                i.putExtra(Constant.ARG_APPOINTMENT, mAppointment);
                                getContext().startActivity(i);
                                dismiss();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                dismissProgressDialog();
                                // HTTP errors, where the server answered with an error status, get
                                // the specific unsuccessful-payment message; network and other
                                // kinds go to the generic handler with the api_appointment label.
                                if (error.getKind() == RetrofitError.Kind.HTTP) {
                                    ErrorManager.showError(getContext(),
                                            getContext().getString(R.string.error_paid_unsuccessful));
                                } else {
                                    ErrorManager.handleError(getContext(), error,
                                            getContext().getString(R.string.api_appointment));
                                }
                            }
                        });
            }
        });

        mMessageTextView = (TextView) findViewById(R.id.dialog_appointment_accepted_message);
        mPrice = (TextView) findViewById(R.id.dialog_appointment_accepted_price);
    }

    /**
     * Stores the appointment and price for the buttons and fills in the texts; appointment, its
     * doctor and price must all be non-null. The doctor's first and last names are joined by a
     * space into the message, and price.getPrice() is formatted into the
     * appointment_accepted_price string.
     */
    public void setData(Appointment appointment, Price price) {
        mAppointment = appointment;
        mAppointmentId = mAppointment.getId();
        mMessageTextView.setText(String.format(getContext().getString(R.string.dialog_appointment_accepted_message),
                mAppointment.getDoctor().getName() + " " + mAppointment.getDoctor().getLastname()));
        mPriceValue = price;
        mPrice.setText(String.format(getContext().getString(R.string.appointment_accepted_price), price.getPrice()));
    }
}
