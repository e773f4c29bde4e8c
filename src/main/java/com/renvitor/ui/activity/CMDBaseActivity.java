package com.renvitor.ui.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.renvitor.R;
import com.renvitor.event.AppointmentStatusChangedEvent;
import com.renvitor.event.UpdateAppointmentsEvent;
import com.renvitor.managers.BusManager;
import com.renvitor.managers.ErrorManager;
import com.renvitor.managers.UserManager;
import com.renvitor.model.Appointment;
import com.renvitor.model.AppointmentStatus;
import com.renvitor.model.Price;
import com.renvitor.model.User;
import com.renvitor.network.ApiClient;
import com.renvitor.sinch.SinchService;
import com.renvitor.ui.dialog.AppointmentAcceptedDialog;
import com.renvitor.ui.dialog.AppointmentPaidDialog;
import com.renvitor.ui.dialog.AppointmentPendingDialog;
import com.squareup.otto.Subscribe;
import com.utilities.listener.HandlerResponseData;

import java.util.Arrays;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Base class of every screen: inflates the layout, binds the views, keeps the connection to the
 * Sinch service, shows progress dialogs and reacts to appointment status changes posted on the
 * bus.
 */
public abstract class CMDBaseActivity extends AppCompatActivity {

    /**
     * Progress dialog to show while loading
     */
    protected ProgressDialog progressDialog;

    /**
     * Default image display options for Universal Image Loader Library
     */
    public DisplayImageOptions mDisplayImageOptions =
            new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_user)
                    .showImageForEmptyUri(R.drawable.default_user)
                    .showImageOnFail(R.drawable.default_user)
                    .cacheInMemory(true)
                    .cacheOnDisk(false)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .resetViewBeforeLoading(true)
                    .build();

    /**
     * Null until the Sinch service is bound.
     */
    private SinchService.SinchServiceInterface mSinchServiceInterface;

    /**
     * Created by loginWithFacebook; results are forwarded to it from onActivityResult.
     */
    private CallbackManager mCallbackManager;

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mSinchServiceInterface = (SinchService.SinchServiceInterface) service;
            // After a sign-up, or when a notification opens the app afresh, no client runs yet: it
            // is started for the stored user, with no listener (the login screen starts its own).
            User user = UserManager.getInstance(CMDBaseActivity.this).getUser();
            if (!(CMDBaseActivity.this instanceof LoginBaseActivity) && user != null && !mSinchServiceInterface.isStarted()) {
                mSinchServiceInterface.setStartListener(null);
                mSinchServiceInterface.startClient(user.getId());
            }
            CMDBaseActivity.this.onServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mSinchServiceInterface = null;
            CMDBaseActivity.this.onServiceDisconnected();
        }
    };

    /**
     * Otto registers only the methods declared by the registered object's own class, so the
     * subscription lives in this object instead of in the activity's subclasses.
     */
    private Object mBusSubscriber = new Object() {
        @Subscribe
        public void onAppointmentStatusChanged(AppointmentStatusChangedEvent event) {
            handleAppointmentStatusChanged(event);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFlags();
        setContentView(getLayoutResourceId());
        ButterKnife.bind(this);
        initUi();
        bindService(new Intent(this, SinchService.class), mServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusManager.getInstance().register(mBusSubscriber);
    }

    @Override
    protected void onPause() {
        BusManager.getInstance().unregister(mBusSubscriber);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unbindService(mServiceConnection);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Window flags set before the content view; does nothing by default.
     */
    protected void setFlags() {
    }

    /**
     * @return layout inflated as the content view
     */
    protected abstract int getLayoutResourceId();

    /**
     * Called once the views are bound.
     */
    protected abstract void initUi();

    /**
     * @return the Sinch service binder, or null while the service is not bound
     */
    protected SinchService.SinchServiceInterface getSinchServiceInterface() {
        return mSinchServiceInterface;
    }

    /**
     * Called when the Sinch service is bound; does nothing by default.
     */
    protected void onServiceConnected() {
    }

    /**
     * Called when the Sinch service is lost; does nothing by default.
     */
    protected void onServiceDisconnected() {
    }

    /**
     * Shows a progress dialog with the specified message, and defaults for other options
     *
     * @param messageId String resource containing the message to display in the dialog
     */
    public void showProgressDialog(final int messageId) {
        dismissProgressDialog();
        progressDialog = ProgressDialog.show(this, getString(R.string.app_name), getString(messageId), true);
    }

    /**
     * Dismisses the current progress dialog; errors, such as a window already gone, are swallowed.
     */
    public void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    /**
     * Stops the Sinch client, when the service is bound.
     */
    protected void logoutFromSinch() {
        if (getSinchServiceInterface() != null) {
            getSinchServiceInterface().stopClient();
        }
    }

    /**
     * Starts the Facebook login; the callback gets the AccessToken on success, or
     * USER_FACEBOOK_WRONG when it is cancelled or fails.
     */
    protected void loginWithFacebook(final HandlerResponseData callback) {
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                callback.onSuccessResponse(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                callback.onErrorResponse(HandlerResponseData.TypeError.USER_FACEBOOK_WRONG);
            }

            @Override
            public void onError(FacebookException error) {
                callback.onErrorResponse(HandlerResponseData.TypeError.USER_FACEBOOK_WRONG);
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    /**
     * Fetches the notification's appointment and shows the dialog that fits its status: accepted
     * (with the doctor's price), pending or paid. Lists are told to refresh in every case.
     */
    public void handleAppointmentStatusChanged(AppointmentStatusChangedEvent event) {
        if (event == null || event.getAppointmentData() == null
                || event.getAppointmentData().getAppointmentId() == null) {
            return;
        }
        final String accessToken = UserManager.getInstance(this).getUser().getAccessToken();
        ApiClient.getServiceClient(this).getAppointmentDetail(event.getAppointmentData().getAppointmentId(),
                accessToken, new Callback<Appointment>() {
                    @Override
                    public void success(final Appointment appointment, Response response) {
                        BusManager.getInstance().post(new UpdateAppointmentsEvent());
                        if (isFinishing() || appointment == null) {
                            return;
                        }
                        if (appointment.getStatus() == AppointmentStatus.ACCEPTED) {
                            ApiClient.getServiceClient(CMDBaseActivity.this).getDoctorPrice(accessToken,
                                    appointment.getDoctorId(), new Callback<Price>() {
                                        @Override
                                        public void success(Price price, Response response) {
                                            if (!isFinishing()) {
                                                AppointmentAcceptedDialog dialog = new AppointmentAcceptedDialog(CMDBaseActivity.this);
                                                dialog.setData(appointment, price);
                                                dialog.show();
                                            }
                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                            if (!isFinishing()) {
                                                ErrorManager.handleError(CMDBaseActivity.this, error, getString(R.string.api_generic));
                                            }
                                        }
                                    });
                        } else if (appointment.getStatus() == AppointmentStatus.PENDING) {
                            AppointmentPendingDialog dialog = new AppointmentPendingDialog(CMDBaseActivity.this);
                            dialog.setData(appointment);
                            dialog.show();
                        } else if (appointment.getStatus() == AppointmentStatus.PAID) {
                            AppointmentPaidDialog dialog = new AppointmentPaidDialog(CMDBaseActivity.this);
                            dialog.setData(appointment);
                            dialog.show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (!isFinishing()) {
                            ErrorManager.handleError(CMDBaseActivity.this, error, getString(R.string.api_generic));
                        }
                    }
                });
    }
}
