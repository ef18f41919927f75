/*
 * Date utilities built around now(), which is device time shifted by an offset taken from the
 * server. Every relative method (today, start of month, seconds from now, the "ago" texts and the
 * smart date text) measures against that shifted clock, so results change after syncServerTime.
 * The formatters use SimpleDateFormat with the default locale, and take the localized words from
 * AppResources string ids. Minute counts pick a "few" or "many" word by their last digit.
 */
package app.core;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.ids.AppResources;
import app.time.TimeSpan;

/**
 * Helper class for handling of dates
 */
public abstract class DateHelper {

    /**
     * The offset in milliseconds is server time minus device time. It stays 0 until syncServerTime
     * runs, so now() equals device time until then.
     */
    private static long serverOffset;

    public static Date now() {
        return new Date((new Date()).getTime() + serverOffset);
    }

    public static Date today() {
        return startOfDay(now());
    }

    public static Date startOfDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // HOUR is the 12-hour field, so AM_PM must also be set to AM for the result to be
        // midnight. For example, 15:40 becomes 00:00 of the same day.
        cal.set(Calendar.AM_PM, Calendar.AM);
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    /**
     * Uses the server-adjusted now: the day is set to 1, then startOfDay gives that day at
     * midnight.
     */
    public static Date startOfMonth() {
        Date now = now();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now.getTime());
        cal.set(Calendar.DAY_OF_MONTH, 1);

        return startOfDay(new Date(cal.getTimeInMillis()));
    }

    /**
     * HOUR_OF_DAY takes 0 to 23. Milliseconds are kept from the input date, not cleared.
     */
    public static Date withTime(Date date, int hour, int minute, int second) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);

        return cal.getTime();
    }

    public static Date parseDate(String str, String format) {
        try {
            // Any parse failure, including a null string or null format, is caught and returns
            // null.
            return new SimpleDateFormat(format).parse(str);
        } catch (Exception e) {
            return null;
        }
    }

    public static String formatDate(Date date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    public static void syncServerTime(Date serverDate) {
        Date now = new Date();
        // For example, a server time of 12:00:05 against a device time of 12:00:00 gives an offset
        // of 5000.
        serverOffset = serverDate.getTime() - now.getTime();
        Log.i("DateHelper", "ServerDate = " + serverDate + " (offset = " + serverOffset + ")");
    }

    public static long secondsFromNow(Context context, Date date) {
        Date now = now();
        // The result is positive when the date is after now, and the division truncates toward
        // zero, so 1999 ms gives 1.
        return (date.getTime() - now.getTime()) / 1000;
    }

    public static String formatTimeAgo(Context context, Date date, boolean longTimeAgo) {
        Date now = now();
        // The difference is the date minus now, in seconds. Anything under 60, including negative
        // values, gives "just now".
        long secsDiff = (date.getTime() - now.getTime()) / 1000;
        if (secsDiff < 60)
            return context.getString(AppResources.StringIds.JUST_NOW);
        else if(secsDiff < 60 * 2)
            return context.getString(AppResources.StringIds.ONE_MINUTE_AGO);
        else if(!longTimeAgo || secsDiff <= 119 * 60) {
            // When longTimeAgo is false, every value from 2 minutes up is shown as a count. When
            // it is true, the count stops at 119 minutes and the long-time text is used beyond
            // that. For example, 1500 seconds gives 25 minutes.
            long minutes = secsDiff / 60;
            long m10 = minutes % 10;
            // A last digit of 2, 3 or 4 picks the few form, so 22 and 12 use it. 25 has a last
            // digit of 5, so it uses the many form.
            if(m10 == 2 || m10 == 3 || m10 == 4)
                return minutes + " " + context.getString(AppResources.StringIds.MINUTES_AGO_FEW);
            else
                return minutes + " " + context.getString(AppResources.StringIds.MINUTES_AGO_MANY);
        }
        else
            return context.getString(AppResources.StringIds.LONG_TIME_AGO);
    }

    /**
     * Returns only the number text: "1" below 2 minutes, "-" beyond 119 minutes, and in between
     * either the minute count or "first-second" from MapUtils.toScaledPair.
     */
    public static String formatMinutesAgo(Date date) {
        Date now = now();
        long secsDiff = (date.getTime() - now.getTime()) / 1000;
        if (secsDiff < 60)
            return "1";
        else if(secsDiff < 60 * 2)
            return "1";
        else if(secsDiff <= 119 * 60) {
            long minutes = secsDiff / 60;
            Pair range = MapUtils.toScaledPair(minutes);
            if(range.first == range.second) {
                long m10 = minutes % 10;
                if(m10 == 2 || m10 == 3 || m10 == 4)
                    return minutes + "";
                else
                    return minutes + "";
            }
            else {
                // When the pair ends differ, the range is shown instead of the exact minute count.
                return range.first + "-" + range.second;
            }
        }
        else
            return "-";
    }

    /**
     * Same thresholds as formatMinutesAgo, with localized words. A range uses the range wording
     * instead of the few or many form.
     */
    public static String formatTimeAgoRange(Context context, Date date) {
        Date now = now();
        long secsDiff = (date.getTime() - now.getTime()) / 1000;
        if (secsDiff < 60)
            return context.getString(AppResources.StringIds.JUST_NOW);
        else if(secsDiff < 60 * 2)
            return context.getString(AppResources.StringIds.ONE_MINUTE_AGO);
        else if(secsDiff <= 119 * 60) {
            long minutes = secsDiff / 60;
            Pair range = MapUtils.toScaledPair(minutes);
            if(range.first == range.second) {
                long m10 = minutes % 10;
                if(m10 == 2 || m10 == 3 || m10 == 4)
                    return minutes + " " + context.getString(AppResources.StringIds.MINUTES_AGO_FEW);
                else
                    return minutes + " " + context.getString(AppResources.StringIds.MINUTES_AGO_MANY);
            }
            else
                return range.first + " - " + range.second + " " + context.getString(AppResources.StringIds.MINUTES_RANGE_AGO);
        }
        else
            return context.getString(AppResources.StringIds.LONG_TIME_AGO);
    }

    /**
     * Compares the date's day with the server-adjusted today. The result reads today, yesterday, a
     * weekday name for 2 to 6 days back, tomorrow, or otherwise the full date, each followed by
     * the time.
     */
    public static String formatSmartDateTime(Context context, Date date) {
        SimpleDateFormat sdf;
        String result = "";
        Date today = DateHelper.today();

        if (DateHelper.startOfDay(date).equals(today)) {
            sdf = new SimpleDateFormat("HH:mm");
            result += context.getString(AppResources.StringIds.TODAY) + ", " + sdf.format(date);
        } else if (date.compareTo(today) < 0) {
            // The day count comes from TimeSpan between the two midnights, so the hour of day does
            // not affect it.
            TimeSpan ts = new TimeSpan(DateHelper.startOfDay(date).getTime(), DateHelper.today().getTime()).normalize();
            if (ts.getDays() == 1) {
                sdf = new SimpleDateFormat("HH:mm");
                result += context.getString(AppResources.StringIds.YESTERDAY) + ", " + sdf.format(date);
            } else if (ts.getDays() > 1 && ts.getDays() <= 6) {
                sdf = new SimpleDateFormat("EEEE, HH:mm");
                // The weekday name comes from the default locale and is lowercased, for example
                // "monday, 14:05".
                result += sdf.format(date).toLowerCase();
            } else {
                sdf = new SimpleDateFormat("dd.MM.yyyy, HH:mm");
                result += sdf.format(date);
            }
        } else {
            TimeSpan ts = new TimeSpan(DateHelper.today().getTime(), DateHelper.startOfDay(date).getTime()).normalize();
            if (ts.getDays() == 1) {
                sdf = new SimpleDateFormat("HH:mm");
                result += context.getString(AppResources.StringIds.TOMORROW) + ", " + sdf.format(date);
            } else {
                sdf = new SimpleDateFormat("dd.MM.yyyy, HH:mm");
                result += sdf.format(date);
            }
        }

        return result;
    }

}
