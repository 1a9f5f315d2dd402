package pelleza.alarmclockforme.calendarview;

/**
 * Puts a date built from loose numbers into a valid state.
 */
public final class CalendarHelper {

    private CalendarHelper() {
    }

    /** Clamps the day into the month, so a 31st in a 30-day month becomes the 30th. */
    public static void normalize(CalendarDate d) {
        // Any month outside 1 to 12 counts as 31 days. Example: 2023-02-30 becomes 2023-02-28.
        int days = CalendarUtil.getMonthDaysCount(d.year, d.month);
        if (d.day > days) {
            d.day = days;
        } else if (d.day < 1) {
            d.day = 1;
        }
    }
}
