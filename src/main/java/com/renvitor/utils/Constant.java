package com.renvitor.utils;

/**
 * Values shared by both apps: server addresses, intent extras, message headers and date formats.
 */
public class Constant {

    /**
     * The REST backend. Set the system property "api.url" to point the app at another server.
     */
    public static final String API_URL = System.getProperty("api.url", "http://127.0.0.1:8080");

    /**
     * The file store that AwsS3Manager uploads to; "upload.url" overrides it.
     */
    public static final String UPLOAD_URL = System.getProperty("upload.url", API_URL + "/files");

    public static final String ARG_APPOINTMENT = "appointment";
    public static final String ARG_SCREEN_TO_OPEN = "screenToOpen";

    public static final String MESSAGE_HEADER_APPOINTMENT_ID = "appointment_id";
    public static final String MESSAGE_HEADER_TYPE = "type";

    public static final String NOTIFICATION_CHANNEL_ID = "cmd_notifications";

    public static final String DATETIME_SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String TIME_SERVER_FORMAT = "HH:mm:ss";
    public static final String TIME_APP_FORMAT = "HH:mm";
}
