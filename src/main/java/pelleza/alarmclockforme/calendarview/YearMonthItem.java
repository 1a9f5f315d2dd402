package pelleza.alarmclockforme.calendarview;

/**
 * A month of the year grid: its 1-based month, the blank cells before its 1st and its day count.
 */
final class YearMonthItem {
    int year;
    int month;
    /**
     * The grid holds diff blank cells plus count day cells. YearView builds (diff + count + 6) / 7
     * rows from them.
     */
    int diff;
    int count;
}
