/*
 * Formats millisecond timestamps as date-and-time text for native callers in the default locale
 * and time zone, the first method with the platform's default styles and the second with short
 * styles.
 */
package com.opera.android.fakeicu;

import java.text.DateFormat;
import java.util.Date;

import unnamed.JniClass;
import unnamed.JniMethod;

@JniClass
public class TimeFormat {

    @JniMethod
    public static String timeFormatFriendlyDateAndTime(long timestamp) {
        return DateFormat.getDateTimeInstance().format(new Date(timestamp));
    }

    @JniMethod
    public static String timeFormatShortDateAndTime(long timestamp) {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                         .format(new Date(timestamp));
    }
}
