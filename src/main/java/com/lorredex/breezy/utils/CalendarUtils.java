/*
 * Checks whether a date falls yesterday or tomorrow by shifting it one day and testing isToday.
 */
package com.lorredex.breezy.utils;

import android.text.format.DateUtils;

import java.util.Date;

public class CalendarUtils {

    public static boolean isYesterday (Date date) {
        return DateUtils.isToday(date.getTime() + DateUtils.DAY_IN_MILLIS);
    }

    public static boolean isTomorrow(Date date) {
        return DateUtils.isToday(date.getTime() - DateUtils.DAY_IN_MILLIS);
    }

}
