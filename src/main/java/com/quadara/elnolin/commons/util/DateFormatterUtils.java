/*
 * Reparses a date string from month-first to day-first order, and returns the input unchanged
 * whenever it does not parse.
 */
package com.quadara.elnolin.commons.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormatterUtils {
    private static final String FACEBOOK_FORMAT = "MM/dd/yyyy";
    private static final String DATE_FORMAT = "dd/MM/yyyy";

    /**
     * Turns Facebook's birthday (MM/dd/yyyy) into the SDK's dd/MM/yyyy. Text in another form is
     * given back as it is.
     */
    public static String formatDate(String date) {
        if (date == null) {
            return null;
        }
        try {
            SimpleDateFormat in = new SimpleDateFormat(FACEBOOK_FORMAT, Locale.US);
            // Strict parsing rejects impossible dates, so "13/01/2000" is returned as given while
            // "02/15/2000" becomes "15/02/2000". Both formatters are built per call, so callers on
            // different threads never share one.
            in.setLenient(false);
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(in.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
