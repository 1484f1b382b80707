package com.mivitra.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivitra.puchtachbook.PreferencesConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers shared by the screens. Dates are stored as yyyy-MM-dd and date-times as
 * yyyy-MM-dd HH:mm:ss (24-hour), both in the device's time zone.
 */
public class MyFunctions {

    public static final String DATE_PATTERN = "yyyy-MM-dd";
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** Today as yyyy-MM-dd, e.g. "2026-03-05". */
    public static String getDate() {
        return new SimpleDateFormat(DATE_PATTERN, Locale.ENGLISH).format(new Date());
    }

    /** Now as yyyy-MM-dd HH:mm:ss, e.g. "2026-03-05 21:07:09". */
    public static String getDateTime() {
        return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.ENGLISH).format(new Date());
    }

    /** The current year, e.g. 2026. */
    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Shows a stored yyyy-MM-dd date in the user's chosen format: the SimpleDateFormat pattern in
     * the "date_format" preference of the TuitionClassManagementSystem file (default yyyy-MM-dd),
     * e.g. "2026-03-05" with "dd-MM-yyyy" gives "05-03-2026". A date that does not parse is
     * returned unchanged, null gives "", and an unusable pattern falls back to yyyy-MM-dd.
     */
    public static String formatDateApp(String date, Context context) {
        if (date == null) {
            return "";
        }
        String text = date.trim();
        Date parsed;
        try {
            SimpleDateFormat input = new SimpleDateFormat(DATE_PATTERN, Locale.ENGLISH);
            input.setLenient(false);
            parsed = input.parse(text);
        } catch (ParseException e) {
            return date;
        }
        String pattern = PreferencesConstants.SessionManager.DATE_FORMAT_DEFAULT;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(PreferencesConstants.APP_MAIN_PREF, Context.MODE_PRIVATE);
            pattern = prefs.getString(PreferencesConstants.SessionManager.DATE_FORMAT,
                    PreferencesConstants.SessionManager.DATE_FORMAT_DEFAULT);
        }
        try {
            return new SimpleDateFormat(pattern, Locale.ENGLISH).format(parsed);
        } catch (IllegalArgumentException | NullPointerException e) {
            return new SimpleDateFormat(PreferencesConstants.SessionManager.DATE_FORMAT_DEFAULT, Locale.ENGLISH).format(parsed);
        }
    }
}
