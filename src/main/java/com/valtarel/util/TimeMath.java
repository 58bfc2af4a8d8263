package com.valtarel.util;

import android.content.Context;

import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;

/**
 * Formats durations into localized day, hour, minute and second strings.
 */
public class TimeMath {

    // return a time represented as double hours. It will be displayed a string in the format "#h ##min"
    public static String getHoursStringDDHHMM(double hours) {
        // Fractional milliseconds are truncated. For example, 1.5 h becomes 5,400,000 ms.
        return getTimeStringDDHHMM((long) (hours * 60 * 60 * 1000));
    }

   // return a time represented as milli. It will be displayed a string in the format "#h ##min"
    public static String getTimeStringDDHHMM(long millis) {
        Context context = SailGribApp.getAppContext();
        long days, hours, minutes;
        days = millis / (24 * 3600) / 1000;
        hours = ((millis / (3600) / 1000) - days * 24);
        // round to the nearest minute
        long sec = (millis + 29999);
        // Example: 3,571,000 ms (59 min 31 s) plus 29,999 is 3,600,999, which gives 60 minutes.
        // The carry below turns that into 1 hour, 0 minutes.
        minutes = sec / (60) / 1000 - hours * 60 - days * 1440;
        String timeString = "";

        // Rounding can push minutes to 60, and that carry can in turn push hours to 24. The carry
        // steps must run in this order.
        if (minutes == 60) {
            hours += 1;
            minutes = 0;
        }
        if (hours == 24) {
            days += 1;
            hours = 0;
        }

        if (days > 0 && days < 2) { // singular
            timeString = timeString + days + context.getString(R.string.duration_short_format_day);
        } else if (days > 0 && days > 1) { // plural
            timeString = timeString + days + context.getString(R.string.duration_short_format_days);
        }

        if (hours > 0 && hours < 2) { // singular
            timeString = timeString + hours + context.getString(R.string.duration_short_format_hour);
        } else if (hours > 0 && hours > 1) { // plural
            timeString = timeString + hours + context.getString(R.string.duration_short_format_hours);
        }

        if (minutes > 0 && minutes < 2) { // singular
            timeString = timeString + minutes + context.getString(R.string.duration_short_format_minute);
        } else if (minutes > 0 && minutes > 1) { // plural
            timeString = timeString + minutes + context.getString(R.string.duration_short_format_minutes);
        }
        return timeString;

    }

    // return a time represented as double hours. It will be displayed a string in the format "#h ##min ##sec"
    public static String getHoursStringDDHHMMSS(double hours) {
        return getTimeStringDDHHMMSS((long) (hours * 60 * 60 * 1000));
    }

   // return a time represented as milli. It will be displayed a string in the format "#h ##min ##sec"
    public static String getTimeStringDDHHMMSS(long millis) {
        Context context = SailGribApp.getAppContext();
        long days, hours, minutes, seconds;

        days = millis / (24 * 3600) / 1000;
        hours = ((millis / (3600) / 1000) - days * 24);
        minutes = millis / (60) / 1000 - hours * 60 - days * 1440;
        seconds = millis / 1000 - minutes * 60 - hours * 3600 - days * 86400;
        String timeString = "";

        if (seconds == 60) {
            minutes += 1;
            seconds = 0;
        }
        if (minutes == 60) {
            hours += 1;
            minutes = 0;
        }
        if (hours == 24) {
            days += 1;
            hours = 0;
        }

        if (days > 0 && days < 2) { // singular
            timeString = timeString + days + context.getString(R.string.duration_short_format_day);
        } else if (days > 0 && days > 1) { // plural
            timeString = timeString + days + context.getString(R.string.duration_short_format_days);
        }

        if (hours > 0 && hours < 2) { // singular
            timeString = timeString + hours + context.getString(R.string.duration_short_format_hour);
        } else if (hours > 0 && hours > 1) { // plural
            timeString = timeString + hours + context.getString(R.string.duration_short_format_hours);
        }

        if (minutes > 0 && minutes < 2) { // singular
            timeString = timeString + minutes + context.getString(R.string.duration_short_format_minute);
        } else if (minutes > 0 && minutes > 1) { // plural
            timeString = timeString + minutes + context.getString(R.string.duration_short_format_minutes);
        }
        // Below 10 minutes the string is rebuilt as minutes plus seconds. Seconds are always
        // shown, even when 0. For example, 125,000 ms becomes 2 minutes 5 seconds.
        if (days == 0 && hours == 0 && minutes < 10) { // if less than 10 min, show seconds
            timeString = "";
            if (minutes > 1) { // plural
                timeString = timeString + minutes + context.getString(R.string.duration_short_format_minutes);
            } else if (minutes == 1) { // singular
                timeString = timeString + minutes + context.getString(R.string.duration_short_format_minute);
            }
            timeString = timeString + seconds + context.getString(R.string.duration_short_format_seconds);
        }

        return timeString;

    }

    // return a time given in hours as milliseconds
    public static long getMilliFromHours(double hours) {
        // The cast truncates toward zero.
        return (long) (hours * 60 * 60 * 1000);
    }
}
