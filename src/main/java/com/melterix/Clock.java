/*
 * Holds one moment in a Calendar and renders parts of it. setTargetTime moves that moment to now
 * plus the shared offset and a given number of seconds, and every getter and formatter reads the
 * Calendar afterwards; before that call they all see the time of construction.
 */
package com.melterix;

import java.util.Calendar;
import java.util.Date;

public class Clock {
    private Calendar calendar;
    private Date longDate;
    private String[] dateParts;
    public static final int YEAR_INDEX = 0;
    public static final int MONTH_INDEX = 1;
    public static final int DAY_INDEX = 2;
    private long targetMillis;
    /**
     * Static, so one setServerOffset call changes the offset for every Clock; like the argument of
     * setTargetTime, it is counted in seconds.
     */
    static long serverTimeOffset;

    public Clock() {
        calendar = Calendar.getInstance();
        longDate = new Date();
        dateParts = new String[5];
    }

    public void setServerOffset(long time) {
        serverTimeOffset = time;
    }

    public void setTargetTime(long time) {
        // Offset and time are summed in seconds and only then scaled to milliseconds, so an offset
        // of 3600 with time 0 sets the moment one hour ahead of the device clock.
        targetMillis = System.currentTimeMillis() + ((serverTimeOffset + time) * 1000L);
        longDate.setTime(targetMillis);
        calendar.setTime(longDate);
    }

    /**
     * The index arguments take YEAR_INDEX, MONTH_INDEX and DAY_INDEX, so (2, 1, 0, '.') joins day,
     * month and year with dots; month and day are padded to two digits, with Calendar's zero-based
     * month raised by one.
     */
    public String formatDate(int first, int second, int third, char sign) {
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        String day = String.valueOf(calendar.get(Calendar.DATE));

        dateParts[0] = String.valueOf(calendar.get(Calendar.YEAR));
        dateParts[1] = month.length() < 2 ? "0" + month : month;
        dateParts[2] = day.length() < 2 ? "0" + day : day;

        return new StringBuffer().append(dateParts[first])
                .append(sign)
                .append(dateParts[second])
                .append(sign)
                .append(dateParts[third])
                .toString();
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Zero-based as Calendar keeps it, unlike the month text from formatDate.
     */
    public int getMonth() {
        return calendar.get(Calendar.MONTH);
    }

    public int getDay() {
        return calendar.get(Calendar.DATE);
    }

    public String formatTime() {
        String hours = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        String minutes = String.valueOf(calendar.get(Calendar.MINUTE));

        String formattedHours = hours.length() < 2 ? "0" + hours : hours;
        String formattedMinutes = minutes.length() < 2 ? "0" + minutes : minutes;

        return new StringBuffer().append(formattedHours)
                                 .append(":")
                                 .append(formattedMinutes)
                                 .toString();
    }

    /**
     * Minutes since midnight, 0 to 1439; 14:30 gives 14 * 60 + 30 = 870.
     */
    public int minutesOfDay() {
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }
}
