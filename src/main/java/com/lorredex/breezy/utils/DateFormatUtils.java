package com.lorredex.breezy.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatUtils {

    public static String getTimeFormat(Context context) {
        // Pattern strings for SimpleDateFormat, following the device's 12/24 hour setting.
        return DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm a";
    }

    public static String getTimezoneCode(Date atDate) {
        TimeZone tz = TimeZone.getDefault();
        // Passing the date picks the daylight or standard short name in effect then, e.g. EDT
        // versus EST.
        return tz.getDisplayName(tz.inDaylightTime(atDate), TimeZone.SHORT);
    }

    /**
     * Adhere to the user's 12/24 hr preference when formatting a Date.
     * @param context Context
     * @param time time to format
     * @return a formatted time
     */
    public static String formatTime(Context context, Date time) {
        return new SimpleDateFormat(getTimeFormat(context), Locale.getDefault()).format(time);
    }

}
