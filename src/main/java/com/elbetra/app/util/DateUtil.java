package com.elbetra.app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /**
     * Formats a server time in seconds since the epoch as "yyyy-MM-dd HH:mm" in the device time
     * zone; empty or non-numeric input gives "".
     */
    public static String formatTime(String seconds) {
        // Null, blank and unparseable text all give "" and never throw.
        if (seconds == null) return "";
        String text = seconds.trim();
        if (text.isEmpty()) return "";
        long value;
        try {
            value = Long.parseLong(text);
        } catch (NumberFormatException e) {
            return "";
        }
        // The seconds are multiplied by 1000 because Date takes milliseconds. With a UTC device,
        // "60" gives "1970-01-01 00:01".
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(value * 1000L));
    }
}
