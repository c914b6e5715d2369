/*
 * Turns a timestamp string into a relative label: elapsed time for anything under a day, and a
 * formatted date beyond that.
 */
package com.norvarex.youyuan.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示
 */
public class MyDateUtil {

    /**
     * 动态时间：刚刚 / N分钟前 / N小时前 / 月-日 时:分 / 年-月-日。
     * pattern 是 time 的格式；time 为空或无法解析时原样返回（null 返回 ""）。
     */
    public static String getTimeDynamicString(String time, String pattern) {
        if (time == null) {
            return "";
        }
        Date date;
        try {
            date = new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return time;
        }
        long diff = System.currentTimeMillis() - date.getTime();
        // Thresholds are in milliseconds; a time in the future gives a negative diff and also
        // lands in 刚刚.
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff < 60 * 60 * 1000L) {
            // Integer division rounds down: 119 seconds reports 1分钟前, and 3599 seconds reports
            // 59分钟前.
            return diff / (60 * 1000L) + "分钟前";
        }
        if (diff < 24 * 60 * 60 * 1000L) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        // A time in the current calendar year shows month, day and clock time; earlier years show
        // only the date.
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

}
