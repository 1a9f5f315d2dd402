package pelleza.alarmclockforme.calendarview;

import android.content.Context;

/**
 * One row of seven days starting on the week's first day; days of both months show.
 */
public final class WeekView extends MonthView {

    WeekView(Context c, CalendarConfig config, int firstDay) {
        super(c, config, firstDay, 1, 0);
    }

    /** Draws the day as selected if it is in this week; callers pass notify false. */
    public void selectDate(CalendarDate d, boolean notify) {
        // A date outside this week gives null from getDateAt, and then neither the selection nor
        // the drawing changes.
        CalendarDate day = getDateAt(d);
        if (day == null) {
            return;
        }
        setSelectedCalendar(day);
        invalidate();
    }
}
