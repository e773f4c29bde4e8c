/*
 * Holds one priced time slot for a set of weekdays, which Gson fills from JSON, with start and end
 * kept as server-format strings. The converting getters pass those strings to
 * CalendarUtils.formatStrToStr with UTC as the source zone and either the device zone or UTC as
 * the target. They return an empty string when the conversion throws. setStart and setEnd run
 * their input through formatStrToStrToUTC before storing it, while the Raw setters and getters
 * skip any conversion. getFormattedString joins the day list, converted times and price into one
 * localized line.
 */
package com.renvitor.model;

import android.content.Context;

import com.renvitor.R;
import com.renvitor.utils.Constant;
import com.google.gson.annotations.Expose;
import com.utilities.util.CalendarUtils;

import java.io.Serializable;
import java.util.TimeZone;

public class Timetable implements Serializable {

    /**
     * Day codes; getFormattedString renders 1 to 7 as Monday to Sunday resources and skips any
     * other value.
     */
    @SuppressWarnings("unused")
    @Expose
    private Integer[] days;

    @SuppressWarnings("unused")
    @Expose
    private String start;

    @SuppressWarnings("unused")
    @Expose
    private String end;

    /**
     * Whole amount printed with %d after currency by getFormattedString, and shown only when
     * currency is also non-null.
     */
    @SuppressWarnings("unused")
    @Expose
    private Integer price;

    @SuppressWarnings("unused")
    @Expose
    private String currency;

    @SuppressWarnings("unused")
    public Timetable() {
    }

    /**
     * Copies field by field, so both instances share the same days array and a changed element
     * shows in each. verified is not copied, so the copy starts as false.
     */
    public Timetable(Timetable timetable) {
        this.days = timetable.days;
        this.start = timetable.start;
        this.end = timetable.end;
        this.price = timetable.price;
        this.currency = timetable.currency;
    }

    public Integer[] getDays() {
        return days;
    }

    @SuppressWarnings("unused")
    public void setDays(Integer[] days) {
        this.days = days;
    }


    /**
     * Keeps the server pattern but targets the device zone, so only the zone changes. Anything the
     * conversion throws yields an empty string.
     */
    public String getStartWithServerFormat(){
        String date = "";
        try {
            date = CalendarUtils.formatStrToStr(start, Constant.TIME_SERVER_FORMAT, Constant.TIME_SERVER_FORMAT,
                    TimeZone.getTimeZone("UTC"), TimeZone.getDefault());
        } catch (Exception ex) {
        }
        return date;
    }


    /**
     * getFormattedString uses this for display, and it makes the same call as
     * getStartWithAppFormatInDeviceTimeZone, so both return the same string.
     */
    public String getStart() {
        String date = "";
        try {
            date = CalendarUtils.formatStrToStr(start, Constant.TIME_SERVER_FORMAT, Constant.TIME_APP_FORMAT,
                    TimeZone.getTimeZone("UTC"), TimeZone.getDefault());
        } catch (Exception ex) {
        }
        return date;
    }

    public String getStartWithAppFormatInDeviceTimeZone(){
        String date = "";
        try {
            date = CalendarUtils.formatStrToStr(start, Constant.TIME_SERVER_FORMAT, Constant.TIME_APP_FORMAT,
                    TimeZone.getTimeZone("UTC"), TimeZone.getDefault());
        } catch(Exception ex){
        }
        return date;
    }

    public String getEndWithAppFormatInDeviceTimeZone(){
        String date = "";
        try {
            date = CalendarUtils.formatStrToStr(end, Constant.TIME_SERVER_FORMAT, Constant.TIME_APP_FORMAT,
                    TimeZone.getTimeZone("UTC"), TimeZone.getDefault());
        } catch(Exception ex){
        }
        return date;
    }

    /**
     * Passes UTC as both zones, so only the pattern changes from server to app format.
     */
    public String getStartWithAppFormatInUTCTimeZone(){
        String date = "";
        try {
            date = CalendarUtils.formatStrToStr(start, Constant.TIME_SERVER_FORMAT, Constant.TIME_APP_FORMAT,
                    TimeZone.getTimeZone("UTC"), TimeZone.getTimeZone("UTC"));
        } catch(Exception ex){
        }
        return date;
    }

    public String getEndWithAppFormatInUTCTimeZone(){
        String date = "";
        try {
            date = CalendarUtils.formatStrToStr(end, Constant.TIME_SERVER_FORMAT, Constant.TIME_APP_FORMAT,
                    TimeZone.getTimeZone("UTC"), TimeZone.getTimeZone("UTC"));
        } catch(Exception ex){
        }
        return date;
    }

    /**
     * Unlike setStartRaw, this converts the value with formatStrToStrToUTC first, and nothing
     * catches here, so a failure of that call reaches the caller.
     */
    @SuppressWarnings("unused")
    public void setStart(String start) {
        this.start = CalendarUtils.formatStrToStrToUTC(start, Constant.TIME_SERVER_FORMAT, Constant.TIME_SERVER_FORMAT);
    }

    /**
     * Stores the string verbatim, so the converting getters only work if the caller already
     * supplies server-pattern UTC text.
     */
    @SuppressWarnings("unused")
    public void setStartRaw(String start) {
        this.start = start;
    }
    
    public String getEndWithServerFormat(){
        String date = "";
        try {
            date = CalendarUtils.formatStrToStr(end, Constant.TIME_SERVER_FORMAT, Constant.TIME_SERVER_FORMAT,
                    TimeZone.getTimeZone("UTC"), TimeZone.getDefault());
        } catch (Exception ex) {
        }
        return date;
    }

    /**
     * Converts end the same way getStart converts start: app pattern, device zone, empty string on
     * failure.
     */
    public String getEnd() {
        String date = "";
        try {
            date = CalendarUtils.formatStrToStr(end, Constant.TIME_SERVER_FORMAT, Constant.TIME_APP_FORMAT,
                    TimeZone.getTimeZone("UTC"), TimeZone.getDefault());
        } catch (Exception ex) {
        }
        return date;
    }


    @SuppressWarnings("unused")
    public void setEnd(String end) {
        this.end = CalendarUtils.formatStrToStrToUTC(end, Constant.TIME_SERVER_FORMAT, Constant.TIME_SERVER_FORMAT);
    }

    @SuppressWarnings("unused")
    public void setEndRaw(String end) {
        this.end = end;
    }

    /**
     * Returns the stored string unconverted, so setStartRaw followed by getStartRaw round-trips
     * exactly.
     */
    public String getStartRaw() {
        return start;
    }

    public String getEndRaw() {
        return end;
    }

    @SuppressWarnings("unused")
    public Integer getPrice() {
        return price;
    }

    @SuppressWarnings("unused")
    public void setPrice(Integer price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    @SuppressWarnings("unused")
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * For days {1, 3}, with start and end set, price 50 and currency USD, this builds the monday
     * text, a comma, the wednesday text, the from text, getStart(), the to text, getEnd(), then ":
     * USD 50". A null days gives an empty string even when times and price are set.
     */
    public String getFormattedString(Context con) {
        String ret = "";
        if (days != null) {
            for (Integer day : days) {
                switch (day) {
                    case 1:
                        ret += con.getString(R.string.day_dd_monday) + ", ";
                        break;
                    case 2:
                        ret += con.getString(R.string.day_dd_tuesday) + ", ";
                        break;
                    case 3:
                        ret += con.getString(R.string.day_dd_wednesday) + ", ";
                        break;
                    case 4:
                        ret += con.getString(R.string.day_dd_thursday) + ", ";
                        break;
                    case 5:
                        ret += con.getString(R.string.day_dd_friday) + ", ";
                        break;
                    case 6:
                        ret += con.getString(R.string.day_dd_saturday) + ", ";
                        break;
                    case 7:
                        ret += con.getString(R.string.day_dd_sunday) + ", ";
                        break;
                }
            }

            try {
                // Replaces the trailing comma with the from text. With no recognized day, ret is
                // empty, substring(-2, 0) throws and the catch leaves it empty, so the line starts
                // straight with the times.
                if (ret.substring(ret.length() - 2, ret.length()).equals(", ")) {
                    ret = ret.substring(0, ret.length() - 2) + " " + con.getString(R.string.from) + " ";
                }
            } catch (Exception ex) {
            }
            // Times are added only when both are present, in the device-zone app format, and a
            // failed conversion adds an empty piece.
            if (start != null && end != null) {
                ret += this.getStart();
                ret += " " + con.getString(R.string.to) + " " + this.getEnd();
            }
            if (price != null && currency != null)
                ret += String.format(": " + currency + " %d", price);
        }
        return ret;
    }


    private boolean verified = false;

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}
