/*
 * Shows a pending appointment request with the requester's name and picture, and lets the
 * signed-in user accept or reject it. The constructors inflate the layout and wire the buttons
 * through init, and setData must then be called to fill the views and record the appointment id
 * that both buttons send. Each button shows a progress dialog and sends a status update through
 * ApiClient with the current user's access token. On reply it hides the progress dialog, then
 * either closes this dialog with feedback or reports the error.
 */
package com.renvitor.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitor.R;
import com.renvitor.managers.ErrorManager;
import com.renvitor.managers.UserManager;
import com.renvitor.model.Appointment;
import com.renvitor.model.AppointmentStatus;
import com.renvitor.model.RequestUpdateAppointmentStatus;
import com.renvitor.network.ApiClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utilities.component.CircleImageView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AppointmentPendingDialog extends CMDBaseDialog {

  private TextView mMessageTextView;
  private CircleImageView mUserPicture;
  private Appointment mAppointment;
  /**
   * Id sent by both status requests; it stays null until setData runs, so a button pressed before
   * that passes null to ApiClient.
   */
  private String mAppointmentId;

  public AppointmentPendingDialog(Context context) {
    super(context, R.style.Theme_Transparent);
    init();
  }

  public AppointmentPendingDialog(Context context, int theme) {
    super(context, R.style.Theme_Transparent);
    init();
  }

  protected AppointmentPendingDialog(Context context, boolean cancelable,
      DialogInterface.OnCancelListener cancelListener) {
    super(context, cancelable, cancelListener);
    init();
  }

  /**
   * Runs inside every constructor, so the views are looked up before any setData call;
   * setContentView must come first because findViewById only searches the inflated layout.
   */
  private void init() {

    setContentView(
        R.layout.dialog_appointment_pending);

    /**
     * Close button actions
     */
    findViewById(R.id.dialog_btn_close).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dismiss();
      }
    });

    /**
     * Cancel button actions
     */
    findViewById(R.id.dialog_appointment_pending_btn_cancel).setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(View v) {
            // Rejecting sends AppointmentStatus.REJECTED; showProgressDialog first closes any
            // progress dialog already showing.
            showProgressDialog(R.string.loading_sending_response);
            // UserManager must hold a signed-in user here, because getUser() is dereferenced for
            // the token before the request is sent.
            ApiClient.updateAppointmentStatus(getContext(),
                UserManager.getInstance(getContext()).getUser().getAccessToken(), mAppointmentId,
                new RequestUpdateAppointmentStatus(AppointmentStatus.REJECTED),
                new Callback<Appointment>() {
                  @Override
                  public void success(Appointment appointment, Response response) {
                    dismissProgressDialog();
                    Toast.makeText(getContext(), R.string.appointment_cancelled_ok,
                        Toast.LENGTH_SHORT).show();
                    dismiss();
                  }

                  @Override public void failure(RetrofitError error) {
                    dismissProgressDialog();
                    // Every failure kind reaches ErrorManager here, together with the generic API
                    // message, and this dialog stays open so the user can try again.
                    ErrorManager.handleError(getContext(), error,
                        getContext().getString(R.string.api_generic));
                  }
                });
          }
        });

    /**
     * Accept button actions
     */
    findViewById(R.id.dialog_appointment_pending_btn_confirm).setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(View v) {
            showProgressDialog(R.string.loading_sending_response);
            ApiClient.updateAppointmentStatus(getContext(),
                UserManager.getInstance(getContext()).getUser().getAccessToken(), mAppointmentId,
                new RequestUpdateAppointmentStatus(AppointmentStatus.ACCEPTED),
                new Callback<Appointment>() {
                  @Override
                  public void success(Appointment appointment, Response response) {
                    dismissProgressDialog();
                    // The confirmation dialog is shown before this one is dismissed, and both use
                    // the same context.
                    new CMDConfirmDialog(getContext(),
                        getContext().getString(R.string.appointment_accepted_title),
                        getContext().getString(R.string.appointment_accepted_message)).show();
                    dismiss();
                  }

                  @Override public void failure(RetrofitError error) {
                    dismissProgressDialog();
                    // Only HTTP errors reach ErrorManager; network, conversion or unexpected
                    // failures just hide the progress dialog and leave this one open with no
                    // message.
                    if (error.getKind() == RetrofitError.Kind.HTTP) {
                      ErrorManager.handleError(getContext(), error,
                          getContext().getString(R.string.api_appointment));
                    }
                  }
                });
          }
        });

    mMessageTextView = (TextView) findViewById(R.id.dialog_appointment_pending_message);
    mUserPicture = (CircleImageView) findViewById(R.id.dialog_appointment_pending_picture);
  }

  /**
   * Precondition: the appointment and its user are non-null, since both are dereferenced here.
   */
  public void setData(Appointment appointment) {
    mAppointment = appointment;
    mAppointmentId = mAppointment.getId();
    // The format string receives the full name, e.g. "Ana" and "Ruiz" give "Ana Ruiz"; a null last
    // name would print as "Ana null" through string concatenation.
    mMessageTextView.setText(String.format(getContext().getString(R.string.dialog_appointment_pending_message), mAppointment.getUser().getName() + " " + mAppointment.getUser().getLastname()));
    // mDisplayImageOptions from CMDBaseDialog shows the default user drawable while loading, for
    // an empty URI and on failure.
    ImageLoader.getInstance()
        .displayImage(mAppointment.getUser().getImg(), mUserPicture, mDisplayImageOptions);
  }
}
