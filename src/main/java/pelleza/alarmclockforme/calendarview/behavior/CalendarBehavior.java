/*
 * Applies OffsetBehavior's layout and offset handling to a CalendarView unchanged.
 */
package pelleza.alarmclockforme.calendarview.behavior;

import android.content.Context;
import android.util.AttributeSet;

import pelleza.alarmclockforme.calendarview.CalendarView;

/**
 * 日历行为
 */
public class CalendarBehavior extends OffsetBehavior<CalendarView> {

    public CalendarBehavior(Context c, AttributeSet a) {
        super(c, a);
    }
}
