package com.lorredex.breezy.utils;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HumanDates {

    /**
     * Humanize the date. This will convert dates today, yesterday, and tomorrow to those words,
     * and convert dates within the last week into "Friday", "Last Monday", etc.
     * @param date a date to humanize
     */
    public static String get(Date date) {
        // Holds now; shifted by +7 and then -14 days to bound the one-week window either side.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        // Checked before today so the three named days win over the weekday and numeric forms.
        if (CalendarUtils.isYesterday(date)) { return "Yesterday"; }

        if (DateUtils.isToday(date.getTime())) { return "Today"; }

        if (CalendarUtils.isTomorrow(date)) { return "Tomorrow"; }

        calendar.add(Calendar.DAY_OF_MONTH, 7);
        SimpleDateFormat dateFormat = new SimpleDateFormat("M/d/yyyy", Locale.getDefault());

        // More than 7 days ahead, or more than 7 days back below, falls out to a numeric date.
        if (calendar.getTime().compareTo(date) < 0) {
            return dateFormat.format(date);
        }

        calendar.add(Calendar.DAY_OF_MONTH, -14);
        if (calendar.getTime().compareTo(date) > 0) {
            return dateFormat.format(date);
        }

        calendar.setTime(new Date());
        dateFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
        // Past dates inside the week read as "Last Monday"; future ones as plain "Monday".
        final String prefix = calendar.getTime().compareTo(date) > 0 ? "Last " : "";

        return prefix + dateFormat.format(date);
    }

}
