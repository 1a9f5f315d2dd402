package pelleza.alarmclockforme.calendarview;

import android.content.Context;

/**
 * Day, week and month arithmetic of the proleptic Gregorian calendar. Months are 1-based; week
 * days and the week start use java.util.Calendar's numbers (1 = Sunday ... 7 = Saturday).
 */
public final class CalendarUtil {

    private CalendarUtil() {
    }

    public static int dipToPx(Context c, float dp) {
        // Adding 0.5 rounds to nearest: 46 dp at density 2.625 is 120.75, so 121 px.
        return (int) (dp * c.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isLeapYear(int year) {
        // 1900 is not a leap year; 2000 is.
        return year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
    }

    public static int getMonthDaysCount(int year, int month) {
        if (month == 2) {
            return isLeapYear(year) ? 29 : 28;
        }
        return month == 4 || month == 6 || month == 9 || month == 11 ? 30 : 31;
    }

    /** Days since 1970-01-01. */
    public static int toEpochDay(int year, int month, int day) {
        // Counts years from March so that February's leap day ends the year. 2000-03-01 gives
        // 11017, and 1970-01-01 gives 0.
        int y = month <= 2 ? year - 1 : year;
        // Floors for negative years, since Java's / rounds toward zero.
        int era = (y >= 0 ? y : y - 399) / 400;
        int yearOfEra = y - era * 400;
        int dayOfYear = (153 * (month > 2 ? month - 3 : month + 9) + 2) / 5 + day - 1;
        int dayOfEra = yearOfEra * 365 + yearOfEra / 4 - yearOfEra / 100 + dayOfYear;
        return era * 146097 + dayOfEra - 719468;
    }

    public static CalendarDate fromEpochDay(int epochDay) {
        // The inverse of toEpochDay: day 0 of the count is 0000-03-01.
        int z = epochDay + 719468;
        int era = (z >= 0 ? z : z - 146096) / 146097;
        int dayOfEra = z - era * 146097;
        int yearOfEra = (dayOfEra - dayOfEra / 1460 + dayOfEra / 36524 - dayOfEra / 146096) / 365;
        int dayOfYear = dayOfEra - (365 * yearOfEra + yearOfEra / 4 - yearOfEra / 100);
        int mp = (5 * dayOfYear + 2) / 153;
        int month = mp < 10 ? mp + 3 : mp - 9;
        int day = dayOfYear - (153 * mp + 2) / 5 + 1;
        return new CalendarDate(yearOfEra + era * 400 + (month <= 2 ? 1 : 0), month, day);
    }

    /** 1 = Sunday ... 7 = Saturday; 1970-01-01 was a Thursday. */
    public static int getDayOfWeek(int epochDay) {
        // The second modulo keeps negative days in range: -5 gives 7, Saturday 1969-12-27.
        return ((epochDay + 4) % 7 + 7) % 7 + 1;
    }

    /** The first day of the week that holds epochDay. */
    public static int getWeekStartDay(int epochDay, int weekStart) {
        // Example: day 0, a Thursday (5), with a Sunday start gives -4, Sunday 1969-12-28.
        return epochDay - (getDayOfWeek(epochDay) - weekStart + 7) % 7;
    }

    /** Blank cells before the 1st in a month grid whose rows start on weekStart (0 to 6). */
    public static int getMonthViewStartDiff(int year, int month, int weekStart) {
        int first = toEpochDay(year, month, 1);
        return first - getWeekStartDay(first, weekStart);
    }

    /** Months from the minimum month: the month pager's page index. */
    public static int getMonthIndex(int year, int month, int minYear, int minMonth) {
        // Example: from 1971-01, 2024-03 is (53 * 12) + 2 = 638.
        return (year - minYear) * 12 + month - minMonth;
    }

    /** The 1-based row of the date in its month's grid. */
    public static int getWeekIndex(CalendarDate d, int weekStart) {
        // Example: with 4 blank cells, day 10 is in row (4 + 9) / 7 + 1 = 2.
        return (getMonthViewStartDiff(d.year, d.month, weekStart) + d.day - 1) / 7 + 1;
    }

    /** The 1-based count of weeks from the minimum date's week to the date's week. */
    public static int getWeekFromMinDate(CalendarDate d, int minYear, int minMonth, int minDay, int weekStart) {
        int min = getWeekStartDay(toEpochDay(minYear, minMonth, minDay), weekStart);
        // Both ends are week starts, so the difference divides by 7 exactly.
        return (getWeekStartDay(toEpochDay(d.year, d.month, d.day), weekStart) - min) / 7 + 1;
    }
}
