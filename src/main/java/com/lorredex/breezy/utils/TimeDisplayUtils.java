package com.lorredex.breezy.utils;

public class TimeDisplayUtils {
    /**
     * Convert a time given in ms to a shortened string
     * @param start start time in ms
     * @param end end time in ms
     * @return string representing the difference of time with a concise time unit descriptor
     */
    public static String getShortTimeAgo(long start, long end) {
        // Integer seconds; start after end gives a negative value that falls through to e.g.
        // "-5s".
        long timeAgo = (end - start) / 1000;
        StringBuilder sb = new StringBuilder();

        if (timeAgo >= 60 * 60 * 24 * 365) {  // one year+
            // Years and minutes round, other units floor: 545 days is 1.49 years, giving "1y",
            // while 59 days gives "1mo".
            sb.append(Math.round(timeAgo / (60 * 60 * 24 * 365.0)));
            sb.append('y');

        } else if (timeAgo >= 60 * 60 * 24 * 30) {  // one month +
            sb.append((int) (Math.floor(timeAgo / (60 * 60 * 24 * 30.0))));
            sb.append("mo");

        } else if (timeAgo >= 60 * 60 * 24 * 7) {  // 7 days +
            sb.append((int) (Math.floor(timeAgo / (60 * 60 * 24 * 7.0))));
            sb.append('w');

        } else if (timeAgo >= 60 * 60 * 24) {  // 1 day +
            sb.append((int) (Math.floor(timeAgo / (60 * 60 * 24.0))));
            sb.append('d');

        } else if (timeAgo >= 60 * 60) {  // 1 hour +
            sb.append((int) (Math.floor(timeAgo / (60 * 60.0))));
            sb.append('h');

        } else if (timeAgo >= 60) {  // 1 minute +
            // Rounding can show "60m" for 59.5 to 59.99 minutes, since the hour branch starts at
            // 3600 seconds.
            sb.append(Math.round(timeAgo / 60.0));
            sb.append('m');

        } else {  // seconds
            sb.append(timeAgo);
            sb.append('s');

        }

        return sb.toString();
    }
}
