package com.ixretia.tagphoto.utils;

import android.text.TextUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text for the screens and for folder and file names (e.g. the recycle bin's yyyyMMdd
 * folders), in the device's time zone.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * Formats a millisecond time with a SimpleDateFormat pattern, e.g. "yyyyMMdd" or "MM月dd日".
     */
    public static String formatTime(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * The calendar day of a millisecond time as yyyy-MM-dd.
     */
    public static String formatDate(long time) {
        return formatTime(time, "yyyy-MM-dd");
    }

    /**
     * Reads text written with the given pattern back into milliseconds. Returns 0 when the text is
     * empty or does not match the pattern as a whole (e.g. a folder that is not a date).
     */
    public static long parseTime(String text, String pattern) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(text, position);
        if (date == null || position.getIndex() != text.length()) {
            return 0;
        }
        return date.getTime();
    }
}
