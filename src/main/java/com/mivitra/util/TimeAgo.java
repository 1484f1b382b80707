package com.mivitra.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns a stored date-time into relative text for lists, such as "just now", "5 minutes ago",
 * "1 hour ago", "3 days ago", "2 months ago" or "1 year ago".
 */
public class TimeAgo {

    private static final long MINUTE = 60_000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * Reads dateTime as yyyy-MM-dd HH:mm:ss (local time), as MyFunctions.getDateTime writes it,
     * and says how long ago it was: under a minute (or in the future) "just now", then
     * "N minute(s) ago", "N hour(s) ago", "N day(s) ago" (under 30 days), "N month(s) ago"
     * (30-day months, under 365 days) and "N year(s) ago". Text that does not parse is returned
     * unchanged; null gives "".
     */
    public static String GetString(String dateTime) {
        if (dateTime == null) {
            return "";
        }
        Date date = parse(dateTime.trim());
        if (date == null) {
            return dateTime;
        }
        return describe(System.currentTimeMillis() - date.getTime());
    }

    static Date parse(String text) {
        SimpleDateFormat format = new SimpleDateFormat(MyFunctions.DATE_TIME_PATTERN, Locale.ENGLISH);
        format.setLenient(false);
        return format.parse(text, new ParsePosition(0));
    }

    static String describe(long elapsedMillis) {
        if (elapsedMillis < MINUTE) {
            return "just now";
        }
        if (elapsedMillis < HOUR) {
            return plural(elapsedMillis / MINUTE, "minute");
        }
        if (elapsedMillis < DAY) {
            return plural(elapsedMillis / HOUR, "hour");
        }
        long days = elapsedMillis / DAY;
        if (days < 30) {
            return plural(days, "day");
        }
        if (days < 365) {
            return plural(days / 30, "month");
        }
        return plural(days / 365, "year");
    }

    private static String plural(long count, String unit) {
        return count + " " + unit + (count == 1 ? "" : "s") + " ago";
    }
}
