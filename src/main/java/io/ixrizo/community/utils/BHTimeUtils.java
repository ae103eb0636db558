/*
 * Turns epoch-millisecond timestamps into Chinese display strings for different screens, and does
 * small calendar and countdown arithmetic. The relative formatters load "now" and the target into
 * two Calendar objects. They test them with isSameDay, isYesterday, isTomorrow or isWithinYear,
 * then pick either a relative phrase or a SimpleDateFormat pattern. Every Calendar and
 * SimpleDateFormat here is built fresh per call in the default time zone and locale. The int
 * helpers work on seconds: getHour, getMinute and getSecond split a duration, getMiningTime and
 * getMissionTime zero-pad the parts, and the Diff methods measure what remains until a timestamp
 * given in seconds.
 */
package io.ixrizo.community.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BHTimeUtils {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so index 0 is Sunday and index 6 is Saturday.
     */
    static String[] weekDays = new String[]{"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * For today the text is "just now" under a minute, else whole minutes under an hour, else
     * whole hours; yesterday gives 昨天 plus HH:mm; the rest of this year gives month and day; older
     * dates add the year. Example: 90 s ago is 90000 ms, which is at least 60000 and under
     * 3600000, so minutes = 90000/1000/60 = 1 and the result is "1分钟前".
     */
    public static String getTimeFormat(long mills){
        long curTime = System.currentTimeMillis();
        Calendar currCalender = Calendar.getInstance();
        currCalender.setTimeInMillis(curTime);
        Calendar targetCalender = Calendar.getInstance();
        targetCalender.setTimeInMillis(mills);
        boolean isSameDay = isSameDay(currCalender, targetCalender);
        boolean isYesterday = isYesterday(currCalender, targetCalender);
        boolean isWithinYear = isWithinYear(currCalender, targetCalender);
        StringBuilder stringBuilder = new StringBuilder("");
        if(isSameDay) {
            // A target later today gives a negative difference, which is also under 60000 and so
            // also shows 刚刚.
            if (curTime - mills < 60 * 1000) {
                stringBuilder.append("刚刚");
            } else if (curTime - mills < 60 * 1000 * 60) {
                int minutes = (int) (((curTime - mills) / 1000) / 60);
                stringBuilder.append(minutes + "分钟前");
            } else {
                // Integer division truncates, so 2 h 59 min ago shows "2小时前".
                int hours = (int) (((curTime - mills) / 1000) / 60 / 60);
                stringBuilder.append(hours + "小时前");
            }
        }else if(isYesterday){
            Date targetDate = new Date();
            targetDate.setTime(mills);
            DateFormat format = new SimpleDateFormat("HH:mm");
            stringBuilder.append("昨天"+format.format(targetDate));
        }else if(isWithinYear){
            Date targetDate = new Date();
            targetDate.setTime(mills);
            DateFormat format = new SimpleDateFormat("M月dd日");
            stringBuilder.append(format.format(targetDate));
        }else{
            Date targetDate = new Date();
            targetDate.setTime(mills);
            DateFormat format = new SimpleDateFormat("yyyy年M月dd日");
            stringBuilder.append(format.format(targetDate));
        }
        return stringBuilder.toString();
    }

    /**
     * Always shows the date with the locale's short weekday name (pattern E). Today and yesterday
     * get a 今天 or 昨天 prefix, and their patterns begin with a space to separate that prefix from
     * the date.
     */
    public static String getNewsTimeFormat(long mills){
        long curTime = System.currentTimeMillis();
        Calendar currCalender = Calendar.getInstance();
        currCalender.setTimeInMillis(curTime);
        Calendar targetCalender = Calendar.getInstance();
        targetCalender.setTimeInMillis(mills);
        boolean isSameDay = isSameDay(currCalender, targetCalender);
        boolean isYesterday = isYesterday(currCalender, targetCalender);
        boolean isWithinYear = isWithinYear(currCalender, targetCalender);
        StringBuilder stringBuilder = new StringBuilder("");
        if(isSameDay) {
            stringBuilder.append("今天");
            Date targetDate = new Date();
            targetDate.setTime(mills);
            DateFormat format = new SimpleDateFormat(" M月dd日 E");
            stringBuilder.append(format.format(targetDate));
        }else if(isYesterday){
            Date targetDate = new Date();
            targetDate.setTime(mills);
            DateFormat format = new SimpleDateFormat(" M月dd日 E");
            stringBuilder.append("昨天"+format.format(targetDate));
        }else if(isWithinYear){
            Date targetDate = new Date();
            targetDate.setTime(mills);
            DateFormat format = new SimpleDateFormat("M月dd日 E");
            stringBuilder.append(format.format(targetDate));
        }else{
            Date targetDate = new Date();
            targetDate.setTime(mills);
            DateFormat format = new SimpleDateFormat("yyyy年M月dd日 E");
            stringBuilder.append(format.format(targetDate));
        }
        return stringBuilder.toString();
    }

    /**
     * Formats with any caller-given pattern; SimpleDateFormat throws IllegalArgumentException for
     * an invalid pattern.
     */
    public static String getTimeFormat(long mills, String pattern){
        Date targetDate = new Date();
        targetDate.setTime(mills);
        DateFormat format = new SimpleDateFormat(pattern);
        return format.format(targetDate);
    }

    public static String getFlashTimeFormat(long mills){
        Date targetDate = new Date();
        targetDate.setTime(mills);
        DateFormat format = new SimpleDateFormat("E yyyy-MM-dd HH:mm");
        return format.format(targetDate);
    }

    public static String getProjectTimeFormat(long mills){
        Date targetDate = new Date();
        targetDate.setTime(mills);
        DateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        return format.format(targetDate);
    }

    public static String getRewardTimeFormat(long mills){
        Date targetDate = new Date();
        targetDate.setTime(mills);
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(targetDate);
    }

    public static String getWithdrawDetailTimeFormat(long mills){
        Date targetDate = new Date();
        targetDate.setTime(mills);
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(targetDate);
    }

    public static String getWithdrawHistoryTimeFormat(long mills){
        Date targetDate = new Date();
        targetDate.setTime(mills);
        DateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        return format.format(targetDate);
    }

    public static String getMarketTimeFormat(long mills){
        Date targetDate = new Date();
        targetDate.setTime(mills);
        DateFormat format = new SimpleDateFormat("MM/dd HH:mm");
        return format.format(targetDate);
    }

    /**
     * Formats a clock time of day, not a duration; durations in seconds go through getMiningTime
     * instead.
     */
    public static String getHourMinuteSecFormat(long mills){
        Date targetDate = new Date();
        targetDate.setTime(mills);
        DateFormat format = new SimpleDateFormat("HH:mm:ss");
        return format.format(targetDate);
    }

    /**
     * Today: under 60 s gives seconds ago, and under 6 minutes (60*1000*6 = 360000 ms) gives
     * minutes ago. Otherwise it shows only HH:mm, and any other day also shows only HH:mm with no
     * date. Example: 200 s ago is 200000 ms, which falls in the second branch, so 200/60 = 3 and
     * the result is "3分钟前".
     */
    public static String getInDayTimeFormat(long mills){
        long curTime = System.currentTimeMillis();
        Calendar currCalender = Calendar.getInstance();
        currCalender.setTimeInMillis(curTime);
        Calendar targetCalender = Calendar.getInstance();
        targetCalender.setTimeInMillis(mills);
        boolean isSameDay = isSameDay(currCalender, targetCalender);
        boolean isYesterday = isYesterday(currCalender, targetCalender);
        boolean isWithinYear = isWithinYear(currCalender, targetCalender);
        StringBuilder stringBuilder = new StringBuilder("");
        if(isSameDay) {
            if(curTime - mills < 60 * 1000){
                int seconds = (int) ((curTime - mills) / 1000);
                // A target slightly in the future gives a negative count. For example, 5 s ahead
                // gives -5000/1000 = -5, which is clamped to 0, so the text reads "0秒前".
                if (seconds < 0) {
                    seconds = 0;
                }
                stringBuilder.append(seconds + "秒前");
            }else if(curTime - mills < 60 * 1000 * 6){
                int minutes = (int) (((curTime - mills) / 1000) / 60);
                if (minutes < 0) {
                    minutes = 0;
                }
                stringBuilder.append(minutes + "分钟前");
            }else{
                Date targetDate = new Date();
                targetDate.setTime(mills);
                DateFormat format = new SimpleDateFormat("HH:mm");
                stringBuilder.append(format.format(targetDate));
            }
        }else{
            Date targetDate = new Date();
            targetDate.setTime(mills);
            DateFormat format = new SimpleDateFormat("HH:mm");
            stringBuilder.append(format.format(targetDate));
        }
        return stringBuilder.toString();
    }

    /**
     * Looks forward in time: today shows HH:mm, tomorrow adds the 明天 prefix, and any other day
     * shows a zero-padded MM月dd日 followed by HH:mm.
     */
    public static String getAirdropTimeFormat(long mills){
        long curTime = System.currentTimeMillis();
        Calendar currCalender = Calendar.getInstance();
        currCalender.setTimeInMillis(curTime);
        Calendar targetCalender = Calendar.getInstance();
        targetCalender.setTimeInMillis(mills);
        boolean isSameDay = isSameDay(currCalender, targetCalender);
        boolean isTomorrow = isTomorrow(currCalender, targetCalender);
        StringBuilder stringBuilder = new StringBuilder("");
        if(isSameDay) {
            Date targetDate = new Date();
            targetDate.setTime(mills);
            DateFormat format = new SimpleDateFormat("HH:mm");
            stringBuilder.append(format.format(targetDate));
        }else if(isTomorrow){
            Date targetDate = new Date();
            targetDate.setTime(mills);
            DateFormat format = new SimpleDateFormat("HH:mm");
            stringBuilder.append("明天"+format.format(targetDate));
        }else{
            Date targetDate = new Date();
            targetDate.setTime(mills);
            DateFormat format = new SimpleDateFormat("MM月dd日HH:mm");
            stringBuilder.append(format.format(targetDate));
        }
        return stringBuilder.toString();
    }

    /**
     * Produces the same strings as getInDayTimeFormat: seconds under one minute, minutes under six
     * minutes, otherwise HH:mm.
     */
    public static String getMarketRefreshFormat(long mills){
        long curTime = System.currentTimeMillis();
        Calendar currCalender = Calendar.getInstance();
        currCalender.setTimeInMillis(curTime);
        Calendar targetCalender = Calendar.getInstance();
        targetCalender.setTimeInMillis(mills);
        boolean isSameDay = isSameDay(currCalender, targetCalender);
        boolean isYesterday = isYesterday(currCalender, targetCalender);
        boolean isWithinYear = isWithinYear(currCalender, targetCalender);
        StringBuilder stringBuilder = new StringBuilder("");
        if(isSameDay) {
            if(curTime - mills < 60 * 1000){
                int seconds = (int) ((curTime - mills) / 1000);
                if (seconds < 0) {
                    seconds = 0;
                }
                Date targetDate = new Date();
                targetDate.setTime(mills);
                DateFormat format = new SimpleDateFormat("HH:mm");
                stringBuilder.append(seconds + "秒前");
            }else if(curTime - mills < 60 * 1000 * 6){
                int minutes = (int) (((curTime - mills) / 1000) / 60);
                if (minutes < 0) {
                    minutes = 0;
                }
                Date targetDate = new Date();
                targetDate.setTime(mills);
                DateFormat format = new SimpleDateFormat("HH:mm");
                stringBuilder.append(minutes + "分钟前");
            }else{
                Date targetDate = new Date();
                targetDate.setTime(mills);
                DateFormat format = new SimpleDateFormat("HH:mm");
                stringBuilder.append(format.format(targetDate));
            }
        }else{
            Date targetDate = new Date();
            targetDate.setTime(mills);
            DateFormat format = new SimpleDateFormat("HH:mm");
            stringBuilder.append(format.format(targetDate));
        }
        return stringBuilder.toString();
    }

    /**
     * Formats to the two-digit hour and parses it back, so the result is 0 to 23 in the default
     * time zone; "09" becomes 9.
     */
    public static int getHourFormat(long mills){
        Date targetDate = new Date();
        targetDate.setTime(mills);
        DateFormat format = new SimpleDateFormat("HH");
        return Integer.parseInt(format.format(targetDate));
    }

    public static int getMinuteFormat(long mills){
        Date targetDate = new Date();
        targetDate.setTime(mills);
        DateFormat format = new SimpleDateFormat("mm");
        return Integer.parseInt(format.format(targetDate));
    }

    public static String getTodayFormat(long mills){
        Date targetDate = new Date();
        targetDate.setTime(mills);
        DateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(targetDate);
    }

    public static String getDayFormat(long mills){
        Date targetDate = new Date();
        targetDate.setTime(mills);
        DateFormat format = new SimpleDateFormat("MM-dd");
        return format.format(targetDate);
    }

    /**
     * Returns only year and month, as yyyy-MM.
     */
    public static String getYearFormat(long mills){
        Date targetDate = new Date();
        targetDate.setTime(mills);
        DateFormat format = new SimpleDateFormat("yyyy-MM");
        return format.format(targetDate);
    }

    /**
     * Compares era, year and day of year, each read in its own Calendar's time zone; a null
     * argument throws IllegalArgumentException.
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if(cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        if (cal1.get(Calendar.ERA) != cal2.get(Calendar.ERA) ||
                cal1.get(Calendar.YEAR) != cal2.get(Calendar.YEAR) ||
                cal1.get(Calendar.DAY_OF_YEAR) != cal2.get(Calendar.DAY_OF_YEAR)) {
            return false;
        }
        return true;
    }

    /**
     * Same test as the Calendar overload, using two default-zone calendars built from the raw
     * millis.
     */
    public static boolean isSameDay(long time1, long time2){
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(time1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(time2);
        return calendar1.get(Calendar.ERA) == calendar2.get(Calendar.ERA) &&
                calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
                calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
    }

    public static int getYear(long time){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Returns Calendar.MONTH, which is zero-based: January is 0 and December is 11.
     * getTimeByYearMonthDay expects the same numbering.
     */
    public static int getMonth(long time){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.MONTH);
    }

    /**
     * Calendar.DATE is the day of the month, starting at 1.
     */
    public static int getDay(long time){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.DATE);
    }

    /**
     * Starts from the current instant, so the time of day is kept and only the date shows.
     * Calendar is lenient by default, so month 12 rolls into January of the next year.
     */
    public static String getTimeByYearMonthDay(int year,int month,int day){
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, day);
        Date targetDate = new Date();
        targetDate.setTime(calendar.getTimeInMillis());
        DateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        return  format.format(targetDate);
    }

    /**
     * The returned millis keep the current hour, minute, second and millisecond, not midnight.
     */
    public static long getTimeMillsByYearMonthDay(int year,int month,int day){
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, day);
        return calendar.getTimeInMillis();
    }

    public static String getWeek(long time){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives an index from
        // 0 to 6 into weekDays.
        int w = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;
        return weekDays[w];
    }

    /**
     * Formats a count of seconds as HH:mm:ss with each part padded to two digits, and hours are
     * not capped at 24. Example: 3725 is 1 h 2 min 5 s, giving "01:02:05"; 90000 gives "25:00:00";
     * a negative input gives "00:00:00".
     */
    public static String getMiningTime(int time){
        String hour, minute, second;
        if (getHour(time) < 10)
            hour = "0" + getHour(time);
        else
            hour = "" + getHour(time);
        if (getMinute(time) < 10)
            minute = "0" + getMinute(time);
        else
            minute = "" + getMinute(time);
        if (getSecond(time) < 10)
            second = "0" + getSecond(time);
        else
            second = "" + getSecond(time);

        return hour + ":" + minute + ":" + second;
    }

    /**
     * Shows only minutes within the hour and seconds, so any full hours do not appear: 3725 gives
     * "02:05".
     */
    public static String getMissionTime(int time){
        String minute, second;
        if (getMinute(time) < 10)
            minute = "0" + getMinute(time);
        else
            minute = "" + getMinute(time);
        if (getSecond(time) < 10)
            second = "0" + getSecond(time);
        else
            second = "" + getSecond(time);

        return minute + ":" + second;
    }

    /**
     * True when cal2 is exactly one day of the year before cal1 within the same era and year; a
     * null argument throws IllegalArgumentException.
     */
    public static boolean isYesterday(Calendar cal1, Calendar cal2) {
        if(cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        if (cal1.get(Calendar.ERA) != cal2.get(Calendar.ERA) ||
                cal1.get(Calendar.YEAR) != cal2.get(Calendar.YEAR) ||
                cal1.get(Calendar.DAY_OF_YEAR) - 1 != cal2.get(Calendar.DAY_OF_YEAR)) {
            return false;
        }
        return true;
    }

    /**
     * Mirror of isYesterday: cal2 must be one day of the year after cal1, in the same era and
     * year.
     */
    public static boolean isTomorrow(Calendar cal1, Calendar cal2) {
        if(cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        if (cal1.get(Calendar.ERA) != cal2.get(Calendar.ERA) ||
                cal1.get(Calendar.YEAR) != cal2.get(Calendar.YEAR) ||
                cal1.get(Calendar.DAY_OF_YEAR) + 1 != cal2.get(Calendar.DAY_OF_YEAR)) {
            return false;
        }
        return true;
    }

    /**
     * Means the same calendar year and era, not a rolling 365-day window.
     */
    private static boolean isWithinYear(Calendar currentCalendar, Calendar cal2) {
        if(currentCalendar == null || cal2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        if (currentCalendar.get(Calendar.ERA) != cal2.get(Calendar.ERA) ||
                currentCalendar.get(Calendar.YEAR) != cal2.get(Calendar.YEAR)) {
            return false;
        }
        return true;
    }

    public static int getHourDiff(int timeStamp){
        // The seconds timestamp is multiplied by 1000L so the product is a long and cannot
        // overflow int. Example: 2 h 30 min ahead is 9000000 ms / 3600000 = 2. Once the time has
        // passed, the negative result is clamped to 0.
        int hours = (int) ((timeStamp * 1000L - System.currentTimeMillis()) / 3600000);
        if (hours <= 0)
            hours = 0;
        return hours;
    }

    public static int getMinuteDiff(int timeStamp){
        long timeDiff = timeStamp * 1000L - System.currentTimeMillis();
        int hours = (int) (timeDiff / 3600000);
        // Minutes left after removing whole hours: 9000000 - 7200000 = 1800000, and 1800000 /
        // 60000 = 30.
        int minutes = (int) ((timeDiff - 3600000L * hours) / 60000);
        if (minutes <= 0)
            minutes = 0;
        return minutes;
    }

    public static int getSecondDiff(int timeStamp){
        long timeDiff = timeStamp * 1000L - System.currentTimeMillis();
        int hours = (int) (timeDiff / 3600000);
        int minutes = (int) ((timeDiff - hours * 3600000L) / 60000);
        // Seconds left after whole hours and minutes. Example: 2 h 30 min 15 s is 9015000 ms,
        // giving hours 2, minutes 30, then 15000 / 1000 = 15. A past timestamp yields 0.
        int seconds = (int) ((timeDiff - hours * 3600000L - minutes * 60000) / 1000);
        if (seconds <= 0)
            seconds = 0;
        return seconds;
    }

    public static int getHour(int time){
        // Whole hours in a duration given in seconds; negative input yields 0.
        int t = time / 3600;
        if (t <= 0)
            t = 0;
        return t;
    }

    public static int getMinute(int time){
        // Minutes within the current hour, from 0 to 59.
        int t = time % 3600 / 60;
        if (t <= 0)
            t = 0;
        return t;
    }

    public static int getSecond(int time){
        // Seconds within the current minute. Java's % keeps the dividend's sign, so negative
        // inputs would give negative values without the clamp.
        int t = time % 60;
        if (t <= 0)
            t = 0;
        return t;
    }
}
