/*
 * Converts between epoch milliseconds and date strings with SimpleDateFormat, in the default time
 * zone and locale, using yyyy-MM-dd unless a pattern is given. Also builds relative labels such as
 * "just now". Each call creates its own formatter, so no formatter state is shared.
 */
package com.dalvano.utils;

import android.content.res.Resources;

import com.dalvano.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间的工具类
 */
public class TimeUtils {

    public static String toString(long mills) {
        return toString(mills, "yyyy-MM-dd");
    }

    public static String toString(long mills, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(new Date(mills));
    }

    public static long toMills(String timeStr) {
        return toMills(timeStr, "yyyy-MM-dd");
    }

    public static long toMills(String timeStr, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        try {
            return df.parse(timeStr).getTime();
        } catch (ParseException e) {
            // A parse failure is printed and reported as 0, the epoch, which callers cannot tell
            // from a real zero.
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * 时间转换为 前 的字符串
     */
    public static String toDetails(Resources res, long mills) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mills);
        Calendar now = Calendar.getInstance();
        // Compares calendar fields, not elapsed time: 09:59 against 10:01 gives an hour difference
        // of 1, so the hours label is used. Dec 31 against Jan 1 differs in year and gets the
        // plain date.
        if (calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            // 判断是否是同一天
            int d_value = now.get(Calendar.DAY_OF_YEAR) - calendar.get(Calendar.DAY_OF_YEAR);
            if (d_value == 0) {
                // 判断是否为 1小时之前
                d_value = now.get(Calendar.HOUR_OF_DAY) - calendar.get(Calendar.HOUR_OF_DAY);
                if (d_value == 0) {
                    // 判断是否为 1分钟之前
                    d_value = now.get(Calendar.MINUTE) - calendar.get(Calendar.MINUTE);
                    // For example, 10:02 with now at 10:05 gives 3 for the minutes label; the same
                    // minute gives the just-now string.
                    return d_value == 0 ? res.getString(R.string.time_just_now) :
                            String.format(res.getString(R.string.time_minute_before), d_value);
                } else {
                    return String.format(res.getString(R.string.time_hour_before), d_value);
                }
            } else if (d_value == 1) {
                return res.getString(R.string.time_yesterday);
            }
        }
        // Reached for other years, for two or more days apart and for future days within this
        // year.
        return toString(mills);
    }

    public static long timeStrToMills(String timeStr, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            Date date = sdf.parse(timeStr);
            return date.getTime();
        } catch (ParseException e) {
            // Unlike toMills, a parse failure here surfaces as an unchecked exception.
            throw new RuntimeException(e);
        }
    }
}
