/*
 * Static helpers that format GregorianCalendar values and the current time as strings, and parse
 * strings back into calendars with SimpleDateFormat patterns. No formatter is kept in a field;
 * each one is created inside the call that uses it, so calls share no state. Calendar-to-string
 * methods return an empty string for a null calendar. String-to-string methods return an empty
 * string when parsing fails, and string-to-calendar methods return null; both print the stack
 * trace. Some methods work in the device default zone, while others convert between UTC and the
 * default zone or zones the caller passes in.
 */
package com.utilities.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public abstract class CalendarUtils {

    public static String getCurrentDate() {
        Calendar c = Calendar.getInstance(); // Gets the current date and time
        int minutes = c.get(Calendar.MINUTE);
        // HOUR_OF_DAY is the 24-hour field (0-23), so 3 PM yields 15.
        int hours = c.get(Calendar.HOUR_OF_DAY);
        int day = c.get(Calendar.DATE);
        // MONTH is zero-based, so one is added: the string reads "5-3-2024" for 5 March.
        int month = c.get(Calendar.MONTH) + 1;
        int year = c.get(Calendar.YEAR);
        // Fields are not zero-padded, so 9:05 reads "9-5", and the hour and minute are joined by a
        // dash rather than a colon.
        return day + "-" + month + "-" + year + " " + hours + "-" + minutes;
    }

    public static String formatComplete(GregorianCalendar calendarTime) {
        if (calendarTime == null)
            return "";

        // HH is hour 0-23, so midnight prints as 00:00.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        return dateFormatter.format(calendarTime.getTime());
    }

    public static String formatComplete(GregorianCalendar calendarTime, String dateFormat) {
        if (calendarTime == null)
            return "";

        // The caller supplies the pattern, and an invalid one makes the SimpleDateFormat
        // constructor throw IllegalArgumentException.
        SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
        return dateFormatter.format(calendarTime.getTime());
    }

    /**
     * Converts a date string from one pattern to another in the device zone and locale, returning
     * "" when strData does not match inputDateFormat; for example "2024-03-05" with "yyyy-MM-dd"
     * to "dd/MM/yyyy" gives "05/03/2024".
     */
    public static String formatStrToStr(String strData, String inputDateFormat, String outputDateFormat) {

        SimpleDateFormat dateFormatter = new SimpleDateFormat(inputDateFormat, Locale.getDefault());
        String returnable = "";

        try {

            Date parsedDate = dateFormatter.parse(strData);

            GregorianCalendar newCalendar = new GregorianCalendar();
            newCalendar.setTime(parsedDate);
            // The second formatter prints the same instant, so only the pattern changes and the
            // zone stays the same.
            dateFormatter = new SimpleDateFormat(outputDateFormat, Locale.getDefault());
            returnable = dateFormatter.format(newCalendar.getTime());
        }
        catch (ParseException e) {
            e.printStackTrace();
        }

        return returnable;
    }

    /**
     * Parses in inputTZ and formats in outTZ, which moves the clock time, and the constructor
     * without a locale uses the default one; for example "10:00" read as UTC and printed in a
     * UTC+2 zone, both with "HH:mm", gives "12:00".
     */
    public static String formatStrToStr(String strData, String inputDateFormat, String outputDateFormat, TimeZone inputTZ, TimeZone outTZ) {

        SimpleDateFormat dateFormatter = new SimpleDateFormat(inputDateFormat);

        // The zone must be set before parse so the text is read as wall time in inputTZ.
        dateFormatter.setTimeZone(inputTZ);

        String returnable = "";

        try {

            Date parsedDate = dateFormatter.parse(strData);

            GregorianCalendar newCalendar = new GregorianCalendar();
            newCalendar.setTime(parsedDate);
            dateFormatter = new SimpleDateFormat(outputDateFormat);
            dateFormatter.setTimeZone(outTZ);
            returnable = dateFormatter.format(newCalendar.getTime());
        }
        catch (ParseException e) {
            e.printStackTrace();
        }

        return returnable;
    }

    /**
     * Uses a two-digit year and the same pattern that getCalendarFromDate parses.
     */
    public static String formatDateToStr(GregorianCalendar calendarDate) {
        if (calendarDate == null)
            return "";

        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
        return dateFormatter.format(calendarDate.getTime());
    }

    /**
     * Produces the same pattern that getCalendarFromStrUTCToDeviceTZ parses, but written in the
     * device zone instead of UTC.
     */
    public static String formatDatetimeToStr(GregorianCalendar calendarDate) {
        if (calendarDate == null)
            return "";

        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormatter.format(calendarDate.getTime());
    }

    /**
     * Uses the same HH:mm pattern that getCalendarFromTime parses.
     */
    public static String formatTimeToStr(GregorianCalendar calendarTime) {
        if (calendarTime == null)
            return "";

        SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return dateFormatter.format(calendarTime.getTime());
    }

    /**
     * Reads a yyyy-MM-dd HH:mm:ss string as UTC and returns a calendar in the device zone, or null
     * if parsing fails; for example "2024-03-05 10:00:00" on a UTC+1 device gives a calendar whose
     * HOUR_OF_DAY is 11.
     */
    public static GregorianCalendar getCalendarFromStrUTCToDeviceTZ(String dateString) {

        SimpleDateFormat dateFormatterUTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormatterUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat dateFormatterDevice = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        dateFormatterDevice.setTimeZone(TimeZone.getDefault());

        GregorianCalendar newCalendar = null;

        try {
            Date parsedDate = dateFormatterUTC.parse(dateString);
            // The calendar is created in the default zone, so reading a field such as HOUR_OF_DAY
            // gives the local time of the same instant.
            newCalendar = new GregorianCalendar(TimeZone.getDefault());

            newCalendar.setTime(parsedDate);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }

        return newCalendar;

    }

    /**
     * Parses dd/MM/yy in the device zone and returns null on failure, so callers must check the
     * result; with yy, SimpleDateFormat puts the year within 80 years before and 20 years after
     * the current date.
     */
    public static GregorianCalendar getCalendarFromDate(String dateString) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
        GregorianCalendar newCalendar = null;
        try {
            Date parsedDate = dateFormatter.parse(dateString);
            newCalendar = new GregorianCalendar();
            newCalendar.setTime(parsedDate);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }

        return newCalendar;
    }

    /**
     * Only HH:mm is parsed, so the date fields take the formatter's default of 1 January 1970 in
     * the device zone; returns null on failure.
     */
    public static GregorianCalendar getCalendarFromTime(String dateString) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
        GregorianCalendar newCalendar = null;
        try {
            Date parsedDate = dateFormatter.parse(dateString);
            newCalendar = new GregorianCalendar();
            newCalendar.setTime(parsedDate);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }

        return newCalendar;
    }

    public static String getActualDate(String format) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat(format, Locale.getDefault());
        Calendar c = Calendar.getInstance(); // Gets the current date and time
        return dateFormatter.format(c.getTime());
    }

    public static String getLastWeek(String format) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat(format, Locale.getDefault());
        Calendar c = Calendar.getInstance(); // Gets the current date and time
        // Adding to DAY_OF_YEAR rolls back into the previous month or year when needed.
        c.add(Calendar.DAY_OF_YEAR, -7);
        return dateFormatter.format(c.getTime());
    }

    public static String getLastMonth(String format) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat(format, Locale.getDefault());
        Calendar c = Calendar.getInstance(); // Gets the current date and time
        // Goes back a fixed 30 days rather than one calendar month, so on 31 March it gives 1
        // March.
        c.add(Calendar.DAY_OF_YEAR, -30);
        return dateFormatter.format(c.getTime());
    }

    /**
     * Reads strData as wall time in the device zone and formats the same instant in UTC, returning
     * "" if parsing fails; for example "12:00" on a UTC+2 device, with "HH:mm" for both patterns,
     * gives "10:00".
     */
    public static String formatStrToStrToUTC(String strData, String inputDateFormat, String outputDateFormat) {

        SimpleDateFormat dateFormatter = new SimpleDateFormat(inputDateFormat, Locale.getDefault());
        dateFormatter.setTimeZone(TimeZone.getDefault());

        String returnable = "";

        try {

            Date parsedDate = dateFormatter.parse(strData);

            GregorianCalendar newCalendar = new GregorianCalendar();
            newCalendar.setTimeZone(TimeZone.getDefault());
            newCalendar.setTime(parsedDate);
            dateFormatter = new SimpleDateFormat(outputDateFormat, Locale.getDefault());
            dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            returnable = dateFormatter.format(newCalendar.getTime());
        }
        catch (ParseException e) {
            e.printStackTrace();
        }

        return returnable;
    }
}
