/*
 * Formats the current time with the given pattern, using English names whatever the device
 * language.
 */
package com.callalin.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NXDateUtil
{
    public static String getCurrentTimeFormat(String format)
    {
        return new SimpleDateFormat(format, Locale.ENGLISH).format(new Date());
    }
}
