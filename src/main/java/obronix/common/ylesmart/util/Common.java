/*
 * Static date helpers: three shared formats, a Monday-based week builder, a weekday-name lookup, a
 * month-length query and a minutes formatter, all using the default locale except the fixed
 * Chinese weekday names.
 */
package obronix.common.ylesmart.util;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date formats and calendar helpers shared by the data layer and the screens. Weeks run Monday to
 * Sunday. The formats are shared SimpleDateFormat instances, so they are not thread-safe.
 */
public class Common {
    /**
     * Day key, the same form the local store keeps in its date column.
     */
    public static SimpleDateFormat yyyymmddSmp = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Day shown in titles, e.g. the week range "2024-03-04~2024-03-10".
     */
    public static SimpleDateFormat YYYYMMDDSmp = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Month and day shown in titles.
     */
    public static SimpleDateFormat mmddSmp = new SimpleDateFormat("MM-dd", Locale.getDefault());

    /**
     * Weekday names as SimpleDateFormat("EEEE", Locale.CHINA) writes them, Monday first.
     */
    private static final String[] WEEK_NAMES = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

    /**
     * The seven days, Monday to Sunday, of the week weekOffset weeks from the current one (0 this
     * week, -1 the week before), each at the start of its day.
     */
    public static long[] getWeekdays(int weekOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Zeroing the time first makes every returned value the start of its day; adding days
        // keeps that time of day.
        calendar.set(Calendar.MILLISECOND, 0);
        // Days since Monday: Monday 0 ... Sunday 6.
        int sinceMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // Example: on a Wednesday (sinceMonday 2) with offset -1 this moves back 9 days, to the
        // previous week's Monday; Calendar carries across month and year ends.
        calendar.add(Calendar.DAY_OF_MONTH, weekOffset * 7 - sinceMonday);
        long[] days = new long[7];
        for (int i = 0; i < 7; i++) {
            days[i] = calendar.getTimeInMillis();
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    /**
     * Days from Monday to the given weekday ("星期一" 0 ... "星期日" 6), the days of the week that
     * have passed before it; -1 for a name that is not a weekday.
     */
    public static int getWeekIndex(String weekName) {
        // Exact, case-sensitive match; any other text, such as an English day name, gives -1.
        return Arrays.asList(WEEK_NAMES).indexOf(weekName);
    }

    /**
     * Number of days in the month (1-12) of the year.
     */
    public static int getdayOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // clear drops the current time and fields, and the month is shifted because Calendar
        // months start at 0: February 2024 gives 29.
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Minutes as hours and minutes, "HH:mm": 90 gives "01:30".
     */
    public static String getTime(int minutes) {
        // Hours are not wrapped at 24, so 1500 gives "25:00".
        return String.format(Locale.getDefault(), "%02d:%02d", minutes / 60, minutes % 60);
    }
}
