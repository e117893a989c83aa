/*
 * Converts between Date and text. parse2 chooses a SimpleDateFormat pattern from the length of the
 * input string. The format methods render a Date through Android's DateFormat, and splitDate turns
 * a Date into numeric year, month and day by formatting it and cutting up the string.
 */
package com.evdarix.lib.mlkc.utilities.helpers;

import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

    /**
     * Returns null for null input, for any length other than 10, 16, 19, 24, 25 or 26, and when
     * the chosen pattern fails (the ParseException is printed, not thrown); text without a zone is
     * read in the device's default time zone.
     */
    public static Date parse2(String textDate) {
        Date date = null;
        if (textDate != null) {
            try {
                switch (textDate.length()) {
                    case 10:
                        date = new SimpleDateFormat("yyyy'-'MM'-'dd", Locale.US).parse(textDate);
                        break;
                    case 16:
                        date = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm", Locale.US).parse(textDate);
                        break;
                    case 19:
                        // Nineteen characters fit either a 'T' or a space between date and time,
                        // so the 'T' form is tried first and the space form is the fallback; if
                        // that also fails, the outer catch handles it.
                        try {
                            date = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss", Locale.US).parse(textDate);
                        } catch (ParseException e) {
                            date = new SimpleDateFormat("yyyy'-'MM'-'dd' 'HH':'mm':'ss", Locale.US).parse(textDate);
                        }
                        break;
                    // 24 is the 19-character date-time plus ".SSS" and the UTC designator 'Z', read
                    // as the zone +0000. The fallback reads 19 characters plus a five-character
                    // numeric zone.
                    case 24:
                        try {
                            date = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSSZ", Locale.US).parse(textDate.replace("Z", "+0000"));
                        } catch (ParseException e) {
                            date = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ssZ", Locale.US).parse(textDate);
                        }
                        break;
                    case 25:
                        // Twenty-five characters are the 19-character date-time plus six trailing
                        // characters, which are read as the zone.
                        date = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ssZ", Locale.US).parse(textDate);
                        break;
                    // 26 is the 19-character date-time plus a dot and six digits, of which the
                    // first three are the milliseconds; no zone is parsed, so the default time
                    // zone applies.
                    case 26:
                        date = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss.SSS", Locale.US).parse(textDate.substring(0, 23));
                        break;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    public static String format(Date date) {
        // The default pattern puts a space before a numeric zone offset, and DateFormat.format
        // renders in the device's default time zone.
        return format(date, "yyyy'-'MM'-'dd'T'HH':'mm':'ss' 'Z");
    }

    public static String format(Date date, String format) {
        // Concatenating with the empty string turns the CharSequence that DateFormat returns into
        // a String.
        return "" + DateFormat.format(format, date);
    }

    // [year, month (0-11), day]
    public static int[] splitDate(Date date) {
        final String dateString = DateUtils.format(date, "yyyy'-'MM'-'dd'");
        final int year = Integer.valueOf(dateString.substring(0, 4));
        // Example: month text "03" has '0' at index 5, so only index 6 is read, giving 3, and
        // subtracting 1 gives 2, the 0-based month.
        final int month = (dateString.charAt(5) == '0' ? Integer.valueOf(dateString.substring(6, 7)) : Integer.valueOf(dateString.substring(5, 7))) - 1;
        final int day = dateString.charAt(8) == '0' ? Integer.valueOf(dateString.substring(9, 10)) : Integer.valueOf(dateString.substring(8, 10));
        return new int[]{year, month, day};
    }
}
