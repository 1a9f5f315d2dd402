package pelleza.alarmclockforme.calendarview;

/**
 * One day of the calendar. The month is 1-based; schemeColor and schemeText mark a day that has
 * something on it.
 */
public final class CalendarDate {
    public int year;
    public int month;
    public int day;
    /** Whether this is today. */
    public boolean currentDay;
    public int schemeColor;
    public String schemeText;

    public CalendarDate() {
    }

    CalendarDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CalendarDate)) {
            return false;
        }
        CalendarDate d = (CalendarDate) o;
        // Only the day counts. Scheme fields and currentDay are ignored, so a marked copy equals
        // its plain day.
        return year == d.year && month == d.month && day == d.day;
    }

    /** yyyyMMdd, the key of the scheme date map. */
    @Override
    public String toString() {
        // Zero-padded so keys match: 2024-03-05 gives "20240305".
        return year + (month < 10 ? "0" : "") + month + (day < 10 ? "0" : "") + day;
    }
}
