/*
 * Receives Firebase push messages and routes each one down one of two paths. Sinch call payloads
 * are kept and passed on to SinchService once the binding connects. App payloads carried as a JSON
 * string under "data" are parsed into a Notification. For a logged-in user, that Notification
 * becomes a system notification that opens MainActivity on the contacts or appointments screen.
 * Appointment changes are also posted to the bus as AppointmentStatusChangedEvent. handleIntent
 * sends intents that carry a "data" extra straight to the same parser. The service is its own
 * ServiceConnection, so onServiceConnected finishes the call path that onMessageReceived starts.
 */
package com.renvitor.patients.notification;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.renvitor.event.AppointmentStatusChangedEvent;
import com.renvitor.managers.BusManager;
import com.renvitor.managers.UserManager;
import com.renvitor.model.AppointmentStatus;
import com.renvitor.model.ContactStatus;
import com.renvitor.model.Notification;
import com.renvitor.model.NotificationType;
import com.renvitor.model.ScreenName;
import com.renvitor.patients.R;
import com.renvitor.patients.ui.activity.MainActivity;
import com.renvitor.sinch.SinchService;
import com.renvitor.utils.Constant;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.sinch.android.rtc.SinchHelpers;

public class NotificationsFirebaseMessagingService extends FirebaseMessagingService implements ServiceConnection {

	private static final String TAG = "CMD";

	/**
	 * Decoded from the launcher mipmap on first use and reused by every later notification from
	 * this service instance.
	 */
	private Bitmap mNotificationLargeIcon;
	private PendingIntent pendingIntent;
	private NotificationManagerCompat mNotificationManager;
	/**
	 * Shared between onMessageReceived and onServiceConnected. If a second call payload arrives
	 * before the binding connects, it replaces the first, and only the stored message is relayed.
	 */
	private RemoteMessage mLastRemoteMessage;

	/**
	 * Called when message is received.
	 *
	 * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {

		// Any exception from either path is logged here with the same prefix, whatever its type,
		// and the message is then dropped.
		try {

			if (SinchHelpers.isSinchPushPayload(remoteMessage.getData())) {

				// Save the remote message to be used later when the service is connected to Sinch
				mLastRemoteMessage = remoteMessage;

				// Connect to Sinch service
				connectToService();
			} else {
				// Only the string stored under "data" is parsed. A message without that key is
				// ignored.
				if (remoteMessage.getData() != null && remoteMessage.getData().containsKey("data")) {
					handleNotification(remoteMessage.getData().get("data"));
				}
			}

		} catch (Exception ex) {
			Log.d(TAG, "JSONException: " + ex.getMessage());
		}

	}

	private void handleNotification(String notificationData) {
		try {
			Gson gson = new Gson();
			// Malformed JSON throws into the catch below, and no notification is shown.
			Notification notification = gson.fromJson(notificationData, Notification.class);
			Intent intentToOpen = new Intent(getApplicationContext(), MainActivity.class);
			intentToOpen.putExtra("notificationData", notification);
			// NEW_TASK is needed to start an activity from a service context. Together with
			// CLEAR_TASK, it replaces any existing task, so MainActivity starts fresh with these
			// extras.
			intentToOpen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

			// When no user is logged in, nothing is shown and no event is posted.
			if (UserManager.getInstance(getApplicationContext()).isLogged()) {
				String title;
				String message;

				// For contacts, only ACCEPTED produces a notification. Other statuses set the
				// screen extra and then stop.
				if (notification.getType() == NotificationType.CONTACT) {
					intentToOpen.putExtra(Constant.ARG_SCREEN_TO_OPEN, ScreenName.CONTACTS.getName());

					if (notification.getStatus() == ContactStatus.ACCEPTED) {
						title = getString(R.string.app_name);
						message = String.format(getString(R.string.notification_accepted_contact), notification.getName() + " " + notification.getLastname());
						// sendNotification calls hashCode on the tag, so a null contact id throws
						// and lands in the catch below with nothing shown.
						sendNotification(intentToOpen, title, message, notification.getContactId());
					}
				}

				// Each of ACCEPTED, CLOSED and REJECTED shows a notification tagged with the
				// appointment id and posts the status event. Any other status does nothing.
				// Because the tag is the same, a later CLOSED notification replaces an earlier
				// ACCEPTED one for the same appointment.
				if (notification.getType() == NotificationType.APPOINTMENT) {
					intentToOpen.putExtra(Constant.ARG_SCREEN_TO_OPEN, ScreenName.APPOINTMENTS.getName());

					if (notification.getStatus() == AppointmentStatus.ACCEPTED) {
						title = getString(R.string.app_name);
						message = getString(R.string.notification_appointment_accepted);
						sendNotification(intentToOpen, title, message, notification.getAppointmentId());
						BusManager.getInstance().post(new AppointmentStatusChangedEvent(notification));
					}

					if (notification.getStatus() == AppointmentStatus.CLOSED) {
						title = getString(R.string.app_name);
						// The format string's placeholder receives the first and last name joined
						// by a space, for example "Ana Ruiz".
						message = String.format(getString(R.string.notification_appointment_closed), notification.getName() + " " + notification.getLastname());
						sendNotification(intentToOpen, title, message, notification.getAppointmentId());
						BusManager.getInstance().post(new AppointmentStatusChangedEvent(notification));
					}

					if (notification.getStatus() == AppointmentStatus.REJECTED) {
						title = getString(R.string.app_name);
						message = String.format(getString(R.string.appointment_rejected_message), notification.getName() + " " + notification.getLastname());
						sendNotification(intentToOpen, title, message, notification.getAppointmentId());
						BusManager.getInstance().post(new AppointmentStatusChangedEvent(notification));
					}
				}
			}
		} catch (Exception ex) {
			Log.d(TAG, "JSONException: " + ex.getMessage());
		}
	}

	@Override
	public void handleIntent(Intent intent) {
		// Payloads delivered in intent extras under "data" go through the same handler; any other
		// push (a call payload) goes on to the default handling, which reaches onMessageReceived.
		if (intent.getExtras() != null && intent.getExtras().containsKey("data")) {
			handleNotification(intent.getExtras().getString("data"));
		} else {
			super.handleIntent(intent);
		}
	}


	/**
	 *
	 * Creates and shows a notification
	 *
	 * @param intentToOpen intent of the notification
	 * @param title title
	 * @param message message
	 * @param notificationTag notification tag
	 *
	 */
	private void sendNotification(final Intent intentToOpen, String title, String message, String notificationTag) {

		// The request code comes from the tag, so each notification keeps a pending intent with
		// its own extras; a repeat for the same tag updates its extras, as it replaces its notification.
		pendingIntent = PendingIntent.getActivity(
				getApplicationContext(), notificationTag.hashCode(), intentToOpen,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// The notification is posted on the channel id from Constant, which Android 8 and later
		// require.
		mNotificationManager = NotificationManagerCompat.from(getApplicationContext());
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				getApplicationContext(), Constant.NOTIFICATION_CHANNEL_ID);

		builder.setAutoCancel(true);
		builder.setContentIntent(pendingIntent);
		// An empty title falls back to the app name. Every caller in this service already passes
		// the app name.
		builder.setContentTitle(title.isEmpty() ? getString(R.string.app_name) : title);
		builder.setContentText(message);
		builder.setSmallIcon(getNotificationIcon());
		builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
		builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
		builder.setTicker(title.isEmpty() ? getString(R.string.app_name) : title);
		builder.setSmallIcon(getNotificationIcon());


		if (mNotificationLargeIcon == null) {
			mNotificationLargeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
		}

		builder.setLargeIcon(mNotificationLargeIcon);

		// Priority is set only from API 18 upward. On API 26 and later, the channel's importance
		// controls how the notification appears.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			builder.setPriority(NotificationCompat.PRIORITY_HIGH);
		}

		// The tag together with id 0 identifies the notification. A repeat with the same tag
		// replaces it, while different tags show side by side.
		mNotificationManager.notify(notificationTag, 0, builder.build());
	}


	private int getNotificationIcon() {
		// From Lollipop onward, the small icon is ic_stat_name. Older releases use the launcher
		// mipmap.
		boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
		return useWhiteIcon ? R.drawable.ic_stat_name : R.mipmap.ic_launcher;
	}

	/**
	 *
	 * Connects the sinch service to receive the calls
	 *
	 */
	private void connectToService() {
		// BIND_AUTO_CREATE starts SinchService if it is not running. The binding goes through the
		// application context and reports back to this object's onServiceConnected.
		getApplicationContext().bindService(new Intent(this, SinchService.class), this,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

		// The binder is cast directly to SinchServiceInterface. The null check only skips the
		// relay when no binder is returned.
		SinchService.SinchServiceInterface sinchService = (SinchService.SinchServiceInterface) iBinder;
		if (sinchService != null) {
			sinchService.relayRemotePushNotificationPayload(mLastRemoteMessage);
		}

	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {

	}

}
