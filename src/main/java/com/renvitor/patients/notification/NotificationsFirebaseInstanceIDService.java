package com.renvitor.patients.notification;

import android.content.Context;
import android.util.Log;

import com.renvitor.managers.UserManager;
import com.renvitor.model.RequestUpdatePushTokenUser;
import com.renvitor.model.User;
import com.renvitor.network.ApiClient;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Class in charge of receiving notification of updating firebase registration token to
 * send notifications
 */
public class NotificationsFirebaseInstanceIDService extends FirebaseInstanceIdService {

	private static final String TAG = "FirebaseID";

	@Override
	public void onTokenRefresh() {
		// Get updated InstanceID token.
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		Log.i(TAG, "Refreshed token received");

		// If you want to send messages to this application instance or
		// manage this apps subscriptions on the server side, send the
		// Instance ID token to your app server.
		sendRegistrationToServer(this, refreshedToken);
	}

	/**
	 *
	 * Updates the id for push notifications in the server
	 *
	 * @param context context
	 * @param token token
	 */
	public static void sendRegistrationToServer(final Context context, final String token) {
		RequestUpdatePushTokenUser requestUpdatePushToken = new RequestUpdatePushTokenUser();
		requestUpdatePushToken.setGcmToken(token);

		if(UserManager.getInstance(context).isLogged()) {
			ApiClient.getServiceClient(context).updatePushToken(UserManager.getInstance(context).getUser().getAccessToken(), requestUpdatePushToken, new Callback<User>() {

				@Override
				public void success(User user, Response response) {
					// A null user body counts as not saved; only a log entry records the outcome.
					if (user != null) Log.i(TAG, "Token saved ok in server");
					else Log.i(TAG, "Token not saved in server");
				}

				@Override
				public void failure(RetrofitError error) {
					Log.i(TAG, "Token not saved in server");
				}
			});
		}
	}
}
