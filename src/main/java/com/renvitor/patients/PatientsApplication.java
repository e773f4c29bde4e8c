/*
 * Runs once per process before any activity: it initialises the shared ImageLoader with default
 * settings, registers the notification channel on Android 8.0 and later, and stores the patient
 * user type in Settings.
 */
package com.renvitor.patients;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.renvitor.model.UserType;
import com.renvitor.utils.Constant;
import com.renvitor.utils.Settings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up what every screen needs before it opens: the image loader, the notification channel
 * and the user type of this app.
 */
public class PatientsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // ImageLoader refuses displayImage until init has run, so this comes before any screen
        // loads a picture.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // Notification channels exist only from API 26; on older versions this block is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(Constant.NOTIFICATION_CHANNEL_ID,
                    getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }

        Settings.setUserType(this, UserType.PATIENT);
    }
}
