/*
 * Static helpers that convert between clock text, calendar fields and epoch milliseconds or
 * seconds, and that build display labels in Chinese. Each method that needs a Calendar or
 * SimpleDateFormat creates a new one on every call, so no state is shared and calls can come in
 * any order. Calendar results follow the device's default time zone. Weekdays travel as keys
 * month0 to month6 or as indices 0 to 6, with Sunday first, and the week helpers convert between
 * the two forms. getWeekAlignedMillis combines getTodayWeekIndex and addDaysAtTime to find the
 * next occurrence of a weekday at a given clock time.
 */
package app.util2;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * 日期时间工具类
 */
public class DateTimeUtils {

    /**
     * 时分转换为秒
     *
     * @param hm 形如HH:mm的时间字符串
     */
    public static long hmToSeconds(String hm) {
        // Splits on the colon with no checks, so a missing minute part or non-numeric text throws
        // to the caller. Anything after a second colon is ignored.
        String[] tmp = hm.split(":");
        // Counts seconds since midnight and does not use the calendar. For example, "10:25" gives
        // 10*3600 + 25*60 = 37500.
        return Integer.parseInt(tmp[0]) * 60 * 60 + Integer.parseInt(tmp[1]) * 60;
    }

    /**
     * 获取格式化日期
     * （例如10:25）
     *
     * @param date 日期
     */
    public static String formatHourMinute(Date date) {
        // Uses the 24-hour pattern, so a time of 2:05 in the afternoon is formatted as "14:05".
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
    }

    /**
     * 转换今天的hh:mm时刻为秒数，出错时返回0
     *
     * @param hm hh:mm 例如23:40
     */
    public static long todayHmToSeconds(String hm) {
        long clientTime;
        try {
            String[] tmp = hm.split(":");
            // The calendar starts at the current instant, so only the date part of now is kept
            // once hour, minute and second are overwritten.
            Calendar tc = new GregorianCalendar();
            tc.set(Calendar.HOUR_OF_DAY, Integer.parseInt(tmp[0]));
            tc.set(Calendar.MINUTE, Integer.parseInt(tmp[1]));
            tc.set(Calendar.SECOND, 0);
            // MILLISECOND is left at the current value, but dividing by 1000 on return drops it.
            clientTime = tc.getTime().getTime();
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse or split failure lands here, so the method returns 0 instead of throwing.
            clientTime = 0;
        }
        return clientTime / 1000;
    }

    /**
     * 将日期转为 14:15 的形式
     *
     * @param time 日期
     */
    public static String formatClockTime(Date time) {
        // Same pattern as formatHourMinute, but this one uses the default locale rather than
        // Locale.CHINA.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(time);
    }

    /**
     * 获取今天指定时分的秒数
     *
     * @param hour   小时
     * @param minute 分钟
     */
    public static int hourMinuteToUnixSeconds(int hour, int minute) {
        long clientTime;
        try {
            Calendar tc = new GregorianCalendar();
            tc.set(Calendar.HOUR_OF_DAY, hour);
            tc.set(Calendar.MINUTE, minute);
            tc.set(Calendar.SECOND, 0); // 设置一个为0的秒数
            clientTime = tc.getTime().getTime();
        } catch (Exception e) {
            e.printStackTrace();
            clientTime = 0;
        }

        // Epoch seconds for today at the given hour and minute. The value is narrowed to int after
        // the division.
        return (int) (clientTime / 1000);
    }

    /**
     * 获取format格式的当前time
     *
     * @param format 格式
     */
    public static String formatNowWithPattern(String format) {
        Date date = new GregorianCalendar().getTime();
        // An invalid pattern makes the SimpleDateFormat constructor throw
        // IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
        return sdf.format(date);
    }

    /**
     * 获取指定年月日的毫秒数，月份从1开始
     *
     * @param year  年
     * @param month 月
     * @param day   日
     * @return long
     */
    public static long buildDateMillis(int year, int month, int day) {
        // The calendar is seeded with now, so the current hour, minute, second and millisecond
        // carry into the result. Calendar is lenient, so a day of 32 rolls into the next month.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        // Converts a month that counts from 1 to Calendar's month that counts from 0. For example,
        // passing 1 sets MONTH to 0, which is January.
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return calendar.getTime().getTime();
    }

    /**
     * 获取一天开始的毫秒数
     *
     * @param time 毫秒数
     * @return long
     */
    public static long startOfDayMillis(long time) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(time);
        // Clears every time field below the day, giving midnight at the start of that day in the
        // default time zone.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime();
    }

    /**
     * 获取指定年月日的毫秒数,和上面一个方法稍有不同，上面一个月份从1开始
     * 这里月份从0开始
     *
     * @param year  年
     * @param month 月
     * @param day   日
     * @return long
     */
    public static long buildDateMillisZeroBasedMonth(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        // The month is passed through unchanged, so the caller must already count from 0. Other
        // fields behave as in buildDateMillis.
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return calendar.getTime().getTime();
    }

    /**
     * 获取显示的日期，若为今天则直接显示“今天”
     * 例如：2015-12-31
     *
     * @param time 毫秒数
     */
    public static String formatDayLabel(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Both the given day and today are turned into yyyy-MM-dd strings in the default time
        // zone. Equal strings mean the same calendar day.
        String timeStr = dateFormat.format(time);

        Date today = new GregorianCalendar().getTime();
        String todayStr = dateFormat.format(today);
        if (todayStr.equals(timeStr)) {
            timeStr = "今天";
        }
        return timeStr;
    }

    /**
     * 获取今天星期几的key
     * month0...month6，相当于星期天.... , 星期六
     *
     * @return week key
     */
    public static String getTodayWeekKey() {
        String key = "";
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 maps Sunday to
        // month0. The empty default is returned only if the calendar reports a value outside 1 to
        // 7.
        int w = new GregorianCalendar().get(Calendar.DAY_OF_WEEK);
        switch (w - 1) {
            case 0:
                key = "month0";
                break;
            case 1:
                key = "month1";
                break;
            case 2:
                key = "month2";
                break;
            case 3:
                key = "month3";
                break;
            case 4:
                key = "month4";
                break;
            case 5:
                key = "month5";
                break;
            case 6:
                key = "month6";
                break;
        }
        return key;
    }

    /**
     * 将秒数转换为可显示的时长，例如"1小时5分钟"
     *
     * @param seconds 秒数
     * @return 时长字符串
     */
    public static String formatMinutesDuration(int seconds) {
        // Zero is handled first so that it reads "0 minutes" rather than the under-one-minute
        // text.
        if (seconds == 0) {
            return "0分钟";
        }
        float minutes = seconds / 60.0F;
        if (minutes >= 60.0F) {
            int hours = (int) (minutes / 60.0F);
            // The remainder is a float. For example, 3900 seconds is 65 minutes, giving 1 hour and
            // rest 5, so the text is "1小时5分钟". 3600 seconds leaves rest 0, so only the hours are
            // shown. 3630 seconds is 60.5 minutes, so rest is 0.5 and the text ends in "0分钟".
            float restMinutes = minutes % 60.0F;
            if (restMinutes != 0.0F) {
                return hours + "小时" + (int) restMinutes + "分钟";
            }
            return hours + "小时";
        }
        // Truncates toward zero, so 30 seconds (0.5 minutes) and any negative input fall through
        // to the under-one-minute label.
        int wholeMinutes = (int) minutes;
        if (wholeMinutes > 0) {
            return wholeMinutes + "分钟";
        }
        return "不足1分钟";
    }

    /**
     * 获取周一到周六或者周日的中文表示
     *
     * @param weekKey month0...month6
     * @return 星期几的中文字符串
     */
    public static String weekKeyToChinese(String weekKey) {
        // TextUtils.equals accepts null. A null or unknown key matches no branch and returns the
        // empty string.
        if (TextUtils.equals(weekKey, "month1")) {
            return "星期一";
        } else if (TextUtils.equals(weekKey, "month2")) {
            return "星期二";
        } else if (TextUtils.equals(weekKey, "month3")) {
            return "星期三";
        } else if (TextUtils.equals(weekKey, "month4")) {
            return "星期四";
        } else if (TextUtils.equals(weekKey, "month5")) {
            return "星期五";
        } else if (TextUtils.equals(weekKey, "month6")) {
            return "星期六";
        } else if (TextUtils.equals(weekKey, "month0")) {
            return "星期日";
        }
        return "";
    }

    /**
     * 星期几的key --> 数值，month0--星期日 ...
     *
     * @return 数值
     */
    public static int weekKeyToIndex(String weekKey) {
        if (TextUtils.equals(weekKey, "month1")) {
            return 1;
        } else if (TextUtils.equals(weekKey, "month2")) {
            return 2;
        } else if (TextUtils.equals(weekKey, "month3")) {
            return 3;
        } else if (TextUtils.equals(weekKey, "month4")) {
            return 4;
        } else if (TextUtils.equals(weekKey, "month5")) {
            return 5;
        } else if (TextUtils.equals(weekKey, "month6")) {
            return 6;
        } else if (TextUtils.equals(weekKey, "month0")) {
            return 0;
        }
        // An unknown or null key returns 0, the same value as month0, so the two cannot be told
        // apart by the result.
        return 0;
    }

    /**
     * 数值 --> 星期几的key。month0--星期日 ...
     *
     * @return key of week
     */
    public static String weekKeyFromIndex(int i) {
        if (i == 1) {
            return "month1";
        } else if (i == 2) {
            return "month2";
        } else if (i == 3) {
            return "month3";
        } else if (i == 4) {
            return "month4";
        } else if (i == 5) {
            return "month5";
        } else if (i == 6) {
            return "month6";
        } else if (i == 0) {
            return "month0";
        }
        // Any index outside 0 to 6 gives the empty string.
        return "";
    }

    /**
     * 获取今天的星期数, 星期天为0
     *
     * @return 星期数字
     */
    public static int getTodayWeekIndex() {
        Calendar c = Calendar.getInstance();
        // DAY_OF_WEEK is 1 to 7 with Sunday as 1, so the result is 0 to 6 with Sunday as 0,
        // matching the month0 to month6 keys.
        return c.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * 获取今天，或者若干天后的某时刻的毫秒数
     *
     * @param day    day
     * @param hour   hour
     * @param minute minute
     * @return 获取自1970年开始的毫秒数
     */
    public static long addDaysAtTime(int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Adds days first, so month and year boundaries roll over correctly. Only hour and minute
        // are then set, so seconds and milliseconds keep the current values.
        calendar.add(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTime().getTime();
    }

    /**
     * 获得指定星期几，指定时分的毫秒数
     * 按照日期进行对齐
     *
     * @param weekIndex 星期几的索引，0-6，星期日是0
     * @param hour      小时
     * @param minute    分钟
     * @return 毫秒
     */
    public static long getWeekAlignedMillis(int weekIndex, int hour, int minute) {
        long millis = 0;

        // 星期比较
        int today = getTodayWeekIndex();
        // For example, if today is Wednesday (3) and the target is Monday (1), minus is 2, so the
        // date moves 7 - 2 = 5 days ahead to next Monday. For a target of Friday (5), minus is -2,
        // so it moves 2 days ahead.
        int minus = today - weekIndex;
        if (minus == 0) {
            // 相同，则会返回今天
            millis = DateTimeUtils.addDaysAtTime(0, hour, minute);
        } else if (minus > 0) {
            // 表明today_index > week_index， 应该返回下周
            int diff = 7 - minus;
            millis = DateTimeUtils.addDaysAtTime(diff, hour, minute);
        } else if (minus < 0) {
            int diff = -minus;
            millis = DateTimeUtils.addDaysAtTime(diff, hour, minute);
        }
        DateTimeUtils.formatMillisWithPattern(millis, "yyyy-MM-dd HH:mm:ss");
        return millis;
    }

    /**
     * 小时转分钟
     * Hours -> Minutes
     *
     * @param hours 小时
     * @return 分钟
     */
    public static int hoursToMinutes(String hours) {
        // Non-numeric text throws NumberFormatException.
        int hrs = Integer.valueOf(hours);
        return hrs * 60;
    }

    /**
     * 获取ampm标签
     *
     * @return "上午" or "下午"
     */
    public static String getAmPmLabel() {
        Calendar calendar = new GregorianCalendar();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Hours 0 to 11 give the morning label and hours 12 to 23 give the afternoon label.
        if (hour < 12) {
            return "上午";
        } else {
            return "下午";
        }
    }

    /**
     * 获取年
     *
     * @param time 毫秒数
     */
    public static String formatYear(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        return sdf.format(new Date(time));
    }

    /**
     * 是否在时间点之前
     *
     * @param d1 date
     * @param d2 date
     * @return true/false
     */
    public static boolean isBeforeTimeOfDay(Date d1, Date d2) {
        Calendar c1 = new GregorianCalendar();
        Calendar c2 = new GregorianCalendar();
        // Only the hour and minute of each date are compared, in the default time zone. The
        // calendar day and the seconds are ignored.
        c1.setTime(d1);
        c2.setTime(d2);
        int hour1 = c1.get(Calendar.HOUR_OF_DAY);
        int hour2 = c2.get(Calendar.HOUR_OF_DAY);
        int minute1 = c1.get(Calendar.MINUTE);
        int minute2 = c2.get(Calendar.MINUTE);

        if (hour1 < hour2) {
            return true;
        }

        // Equal hour and minute return true, so this check includes the boundary time.
        if (hour1 == hour2) {
            if (minute1 > minute2) {
                return false;
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * 是否在时间点之后
     *
     * @param d1 date
     * @param d2 date
     * @return true/false
     */
    public static boolean isAfterTimeOfDay(Date d1, Date d2) {
        Calendar c1 = new GregorianCalendar();
        Calendar c2 = new GregorianCalendar();
        c1.setTime(d1);
        c2.setTime(d2);
        int hour1 = c1.get(Calendar.HOUR_OF_DAY);
        int hour2 = c2.get(Calendar.HOUR_OF_DAY);
        int minute1 = c1.get(Calendar.MINUTE);
        int minute2 = c2.get(Calendar.MINUTE);

        if (hour1 > hour2) {
            return true;
        }

        // Equal hour and minute also return true here, so both this method and isBeforeTimeOfDay
        // are true when the two times match.
        if (hour1 == hour2) {
            if (minute1 < minute2) {
                return false;
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取当前时间的毫秒数
     *
     * @return milliseconds
     */
    public static long currentMillis() {
        Calendar calendar = new GregorianCalendar();
        Date date = calendar.getTime();
        return date.getTime();
    }

    /**
     * 获取毫秒数的format时间
     *
     * @param time    毫秒数
     * @param pattern 格式
     * @return 格式化后的时间
     */
    public static String formatMillisWithPattern(long time, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        return sdf.format(new Date(time));
    }

    /**
     * 获取从指定时间到现在的天数（含当天）
     *
     * @param millis 毫秒数
     * @return 天数
     */
    public static int getDayCount(long millis) {
        long cur = new Date().getTime();
        // Counts whole 24-hour spans and truncates, then adds 1 for the current day. For example,
        // a time 36 hours ago gives 1 + 1 = 2. A time 10 hours in the future truncates to 0 and
        // gives 1.
        return (int) ((cur - millis) / (24 * 60 * 60 * 1000)) + 1;
    }
}
