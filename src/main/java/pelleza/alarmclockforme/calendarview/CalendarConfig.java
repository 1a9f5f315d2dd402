package pelleza.alarmclockforme.calendarview;

import android.content.Context;

import java.util.Calendar;
import java.util.Map;

/**
 * State shared by a CalendarView and its pagers: the range, today, the selection, the marked days,
 * the listeners, and the sizes and colours the views draw with.
 */
public final class CalendarConfig {
    /**
     * The range is inclusive from min date to max date; see isInRange.
     */
    public int minYear = 1971;
    public int minMonth = 1;
    public int minDay = 1;
    public int maxYear = 2055;
    public int maxMonth = 12;
    public int maxDay = 31;
    /** The year grid's names for minMonth and maxMonth. */
    int minYearMonth = minMonth;
    /**
     * Both copy the defaults when the config is built; later changes to minMonth or maxMonth don't
     * reach them.
     */
    int maxYearMonth = maxMonth;
    /**
     * java.util.Calendar numbers, 1 = Sunday; the day in the first column of every grid.
     */
    public int weekStartIndex = Calendar.SUNDAY;

    /** Today. */
    public CalendarDate selectedDate;
    /** The selected day. */
    public CalendarDate currentDate;
    /** The day whose month or week the pagers show. */
    public CalendarDate targetDate;
    /** Marked days, keyed by CalendarDate.toString(). */
    Map<String, CalendarDate> schemeDates;

    public RangeChecker rangeChecker;
    public CalendarView.OnMonthChangeListener monthChangeListener;
    public CalendarView.OnCalendarSelectListener selectListener;
    public UpdateListener updateListener;

    /**
     * Pixels, converted from dp once at construction.
     */
    final int itemHeight;
    final float dayTextSize;
    final int textColor = 0xff333333;
    final int todayTextColor = 0xffe53935;
    final int selectedColor = 0xff3f51b5;
    final int selectedTextColor = 0xffffffff;
    int yearViewSchemeColor = 0xffffbb66;
    int yearViewDayTextSize;
    int yearViewDayTextColor = 0xff555555;
    int yearViewMonthTextSize;
    int yearViewMonthTextColor = 0xff333333;

    CalendarConfig(Context c) {
        itemHeight = CalendarUtil.dipToPx(c, 46);
        dayTextSize = CalendarUtil.dipToPx(c, 15);
        yearViewDayTextSize = CalendarUtil.dipToPx(c, 8);
        yearViewMonthTextSize = CalendarUtil.dipToPx(c, 14);
        selectedDate = createCurrentDate();
        currentDate = createCurrentDate();
        // The same object as currentDate until a selection replaces both.
        targetDate = currentDate;
    }

    public CalendarDate createCurrentDate() {
        Calendar now = Calendar.getInstance();
        return new CalendarDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
    }

    /** Called after the selection changes; the views read the selection when they draw. */
    public void refresh() {
    }

    boolean isInRange(CalendarDate d) {
        // As a number, yyyyMMdd orders dates: 2024-03-05 gives 20240305, so comparing keys
        // compares days.
        int key = d.year * 10000 + d.month * 100 + d.day;
        return key >= minYear * 10000 + minMonth * 100 + minDay && key <= maxYear * 10000 + maxMonth * 100 + maxDay;
    }

    /** Says whether selecting days is blocked for now. */
    public interface RangeChecker {
        boolean isBlocked();
    }

    /** Keeps the month pager and the week pager on the same day. */
    public interface UpdateListener {
        /** A day was selected in the month pager. */
        void updateSelected(CalendarDate d, boolean isClick);

        /** A day was selected in the week pager. */
        void updateWeek(CalendarDate d, boolean isClick);
    }
}
