package com.evsaria.android.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shows a server time (seconds) relative to now: just now, minutes or hours ago within a day,
 * then the date, with the year only when it is not this year's.
 */
public class TimeFormatter {
    private final Context context;

    public TimeFormatter(Context context) {
        this.context = context;
    }

    public String format(long timeSeconds) {
        long millis = timeSeconds * 1000;
        long ago = (System.currentTimeMillis() - millis) / 60000;
        if (ago < 1) {
            return context.getString(R.string.just_now);
        }
        if (ago < 60) {
            return context.getString(R.string.minutes_ago, ago);
        }
        if (ago < 24 * 60) {
            return context.getString(R.string.hours_ago, ago / 60);
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        boolean thisYear = then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        return new SimpleDateFormat(thisYear ? "MM-dd" : "yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * A duration in milliseconds as minutes and seconds, e.g. 65400 gives "01:05".
     */
    public static String formatDuration(double millis) {
        long seconds = Math.round(millis / 1000);
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
