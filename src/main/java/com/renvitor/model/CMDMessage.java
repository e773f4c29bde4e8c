package com.renvitor.model;

import android.content.Context;

import com.renvitor.R;
import com.renvitor.utils.Constant;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sinch.android.rtc.messaging.Message;
import com.utilities.util.CalendarUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TimeZone;

/**
 * A custom message, built either from server data or from a Sinch {@link Message}.
 */
public class CMDMessage implements Serializable {

    @SerializedName("sinch_id")
    @Expose
    private String sinchId;

    @SerializedName("appointment_id")
    @Expose
    String appointmentId;

    @SerializedName("content")
    @Expose
    private String content;

    @SerializedName("url")
    @Expose
    private String url;

    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("created_at")
    @Expose
    private String createdAt;

    @SerializedName("sinch_datetime")
    @Expose
    private String sinchDatetime;

    @SerializedName("user_id")
    @Expose
    private String userId;

    private Date timestamp;

    public CMDMessage() {
    }

    public CMDMessage(final Message sinchMessage) {
        content = sinchMessage.getTextBody();

        final Map<String, String> headers = sinchMessage.getHeaders();
        // The appointment id and type are copied only when the header exists, so either can stay
        // null.
        if (headers.containsKey(Constant.MESSAGE_HEADER_APPOINTMENT_ID)) {
            appointmentId = headers.get(Constant.MESSAGE_HEADER_APPOINTMENT_ID);
        }
        if (headers.containsKey(Constant.MESSAGE_HEADER_TYPE)) {
            type = headers.get(Constant.MESSAGE_HEADER_TYPE);
            // Normalises the raw header: any unknown or empty type is stored as "text".
            setMessageType(getMessageType());
        }
    }

    /**
     * Create a {@link CMDMessage} from a {@link Message}
     *
     * @return {@link CMDMessage}
     */
    public static CMDMessage createFromSinchMessage(final Context context, final Message sinchMessage, String appointmentId) {
        CMDMessage cmdMessage = new CMDMessage();

        cmdMessage.setAppointmentId(appointmentId);
        cmdMessage.setSinchId(sinchMessage.getMessageId());
        // Must run before anything reads createdAt, since it fills both createdAt and
        // sinchDatetime in UTC.
        cmdMessage.setTimestampFromDeviceTimezone(sinchMessage.getTimestamp());
        cmdMessage.setUserId(sinchMessage.getSenderId());

        if (sinchMessage.getHeaders().containsKey(Constant.MESSAGE_HEADER_TYPE)) {
            cmdMessage.setMessageType(sinchMessage.getHeaders().get(Constant.MESSAGE_HEADER_TYPE));
        } else {
            cmdMessage.setMessageType(CMDMessageType.TEXT);
        }

        // Text and call records carry their text in the body. For media types the body holds the
        // URL and the content becomes the localized notification label.
        if (cmdMessage.getMessageType() == CMDMessageType.TEXT || cmdMessage.getMessageType() == CMDMessageType.CALL) {
            cmdMessage.setContent(sinchMessage.getTextBody());
            cmdMessage.setUrl("");
        } else {
            cmdMessage.setContent(cmdMessage.getContentForNotification(context));
            cmdMessage.setUrl(sinchMessage.getTextBody());
        }

        return cmdMessage;
    }


    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    public String getSinchId() {
        return sinchId;
    }

    public void setSinchId(String sinchId) {
        this.sinchId = sinchId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Get message type
     * If the server returns a valid type, we used, otherwise we use TEXT, by default mode
     *
     * @return {@link CMDMessageType}
     */
    public CMDMessageType getMessageType() {
        // Matching is case-insensitive, and null, empty or unknown values fall back to TEXT.
        if (type != null && !type.isEmpty()) {
            for (final CMDMessageType value : CMDMessageType.values()) {
                if (value.getType().equalsIgnoreCase(type)) {
                    return value;
                }
            }
        }

        return CMDMessageType.TEXT;
    }

    /**
     * Stores the raw string without checking it; getMessageType resolves unknown values to TEXT.
     */
    public void setMessageType(final String type) {
        this.type = type;
    }

    public void setMessageType(final CMDMessageType type) {
        this.type = type.getType();
    }

    /**
     * Get a message that can be showing on a notification
     *
     * @return {@link String}
     */
    public String getContentForNotification(final Context context) {
        String msg;

        // CALL has no case of its own and falls to the default, returning the raw content like
        // TEXT.
        switch (getMessageType()) {
            case IMAGE:
                msg = context.getString(R.string.notification_new_message_image) + " \uD83D\uDCF7";
                break;
            case VIDEO:
                msg = context.getString(R.string.notification_new_message_video);
                break;
            case AUDIO:
                msg = context.getString(R.string.notification_new_message_voice) + " \uD83C\uDFB5";
                break;
            case TEXT:
            default:
                msg = content;
                break;
        }

        return msg;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Get Timestamp from UTC
     *
     * @return {@link Date}, or null if the creation date can't be parsed
     */
    public Date getTimestampFromUTCToDeviceZone() {
        Date timestamp = null;
        // Any parse failure, including a null createdAt, is swallowed and yields null.
        try {
            GregorianCalendar calendar = CalendarUtils.getCalendarFromStrUTCToDeviceTZ(createdAt);
            timestamp = calendar.getTime();
        } catch (Exception e) {
        }

        return timestamp;
    }

    /**
     * Set time as server format {@link Constant#DATETIME_SERVER_FORMAT}
     * The given date is in the device time zone and is converted to UTC
     *
     * @param timestamp the date
     */
    public void setTimestampFromDeviceTimezone(final Date timestamp) {
        // The calendar is built in the device zone so the formatter reads local time before
        // setTimestamp converts it to UTC.
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getDefault());
        calendar.setTime(timestamp);
        setTimestamp(CalendarUtils.formatDatetimeToStr(calendar));
    }

    /**
     * Set timestamp
     *
     * @param datetime {@link String}
     */
    public void setTimestamp(String datetime) {
        // Source and target formats are the same; only the zone changes, from device to UTC.
        sinchDatetime = CalendarUtils.formatStrToStrToUTC(datetime, Constant.DATETIME_SERVER_FORMAT, Constant.DATETIME_SERVER_FORMAT);
        // createdAt always mirrors sinchDatetime; a null result becomes the text "null".
        createdAt = String.valueOf(sinchDatetime);
    }
}
