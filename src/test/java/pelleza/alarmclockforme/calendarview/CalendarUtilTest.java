package pelleza.alarmclockforme.calendarview;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;

public class CalendarUtilTest {

    /** Month lengths, leap years and the blanks before the 1st agree with java.util.Calendar. */
    @Test
    public void monthLengthsAndFirstWeekdayOffsets() {
        // Century years are leap years only when divisible by 400, so 2000 has 29 February days
        // and 1900 has 28.
        assertEquals(29, CalendarUtil.getMonthDaysCount(2000, 2));
        assertEquals(28, CalendarUtil.getMonthDaysCount(1900, 2));
        assertEquals(29, CalendarUtil.getMonthDaysCount(2024, 2));
        assertEquals(30, CalendarUtil.getMonthDaysCount(2023, 11));
        // GregorianCalendar months are 0-based, hence month - 1. The years span both century
        // rules.
        for (int year = 1899; year <= 2101; year++) {
            for (int month = 1; month <= 12; month++) {
                Calendar c = new GregorianCalendar(year, month - 1, 1);
                assertEquals(c.getActualMaximum(Calendar.DAY_OF_MONTH), CalendarUtil.getMonthDaysCount(year, month));
                int dow = c.get(Calendar.DAY_OF_WEEK);
                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Monday weeks give (dow + 5) %
                // 7 blanks, so a Sunday 1st has 6 and a Monday 1st has 0.
                assertEquals(dow - 1, CalendarUtil.getMonthViewStartDiff(year, month, Calendar.SUNDAY));
                assertEquals((dow + 5) % 7, CalendarUtil.getMonthViewStartDiff(year, month, Calendar.MONDAY));
            }
        }
    }

    /** Page indexes: months from the minimum month, the row in the month and weeks from the minimum. */
    @Test
    public void monthAndWeekIndexes() {
        assertEquals(0, CalendarUtil.getMonthIndex(1971, 1, 1971, 1));
        // Counted from the minimum month: January 2024 to March 2025 is 12 + 2 = 14.
        assertEquals(14, CalendarUtil.getMonthIndex(2025, 3, 2024, 1));
        assertEquals(11, CalendarUtil.getMonthIndex(2025, 1, 2024, 2));
        // June 2024 starts on a Saturday: the 1st is in row 1, the 2nd in row 2, the 30th in row 6.
        assertEquals(1, CalendarUtil.getWeekIndex(new CalendarDate(2024, 6, 1), Calendar.SUNDAY));
        assertEquals(2, CalendarUtil.getWeekIndex(new CalendarDate(2024, 6, 2), Calendar.SUNDAY));
        assertEquals(6, CalendarUtil.getWeekIndex(new CalendarDate(2024, 6, 30), Calendar.SUNDAY));
        // With Monday weeks the 30th, a Sunday, closes row 5 instead of opening row 6.
        assertEquals(5, CalendarUtil.getWeekIndex(new CalendarDate(2024, 6, 30), Calendar.MONDAY));
        // 1971-01-01 is a Friday: Sunday the 3rd opens the second week, Monday the 4th with Monday weeks.
        assertEquals(1, CalendarUtil.getWeekFromMinDate(new CalendarDate(1971, 1, 2), 1971, 1, 1, Calendar.SUNDAY));
        assertEquals(2, CalendarUtil.getWeekFromMinDate(new CalendarDate(1971, 1, 3), 1971, 1, 1, Calendar.SUNDAY));
        assertEquals(1, CalendarUtil.getWeekFromMinDate(new CalendarDate(1971, 1, 3), 1971, 1, 1, Calendar.MONDAY));
        assertEquals(2, CalendarUtil.getWeekFromMinDate(new CalendarDate(1971, 1, 4), 1971, 1, 1, Calendar.MONDAY));
        // 2024-12-29 is a Sunday 2,818 weeks after 1970-12-27, the Sunday before 1971-01-01.
        assertEquals(2819, CalendarUtil.getWeekFromMinDate(new CalendarDate(2024, 12, 29), 1971, 1, 1, Calendar.SUNDAY));
        assertEquals(CalendarUtil.toEpochDay(2024, 2, 29) + 1, CalendarUtil.toEpochDay(2024, 3, 1));
        assertEquals(new CalendarDate(2024, 2, 29), CalendarUtil.fromEpochDay(CalendarUtil.toEpochDay(2024, 2, 29)));
    }
}
