/*
 * Checks getCurrentDate against the clock read just before and just after the call, so a minute
 * rollover between the reads still passes, and checks the full and time-only formats for a fixed
 * date just after midnight.
 */
package com.utilities.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class CalendarUtilsTest {

    @Test
    public void datesShowTheCalendarMonthAnd24HourTimes() {
        Calendar before = Calendar.getInstance();
        String now = CalendarUtils.getCurrentDate();
        Calendar after = Calendar.getInstance();
        assertTrue(now, now.equals(shown(before)) || now.equals(shown(after)));

        // MONTH is counted from 0, so MARCH becomes "03" in the output, and hour 0 must print as
        // "00" in 24-hour form.
        GregorianCalendar midnight = new GregorianCalendar(2024, Calendar.MARCH, 5, 0, 7);
        assertEquals("05/03/2024 00:07", CalendarUtils.formatComplete(midnight));
        assertEquals("00:07", CalendarUtils.formatTimeToStr(midnight));
    }

    /** "day-month-year hour-minute", the month counted from 1 and the hour from 0 to 23. */
    private static String shown(Calendar c) {
        // Fields are not zero-padded, so 5 March 2024 at 00:07 gives "5-3-2024 0-7".
        return c.get(Calendar.DATE) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR)
                + " " + c.get(Calendar.HOUR_OF_DAY) + "-" + c.get(Calendar.MINUTE);
    }
}
