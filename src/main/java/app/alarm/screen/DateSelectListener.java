/*
 * Copies a date tapped in the CalendarView into the fragment's selectedDate, turning its 1-based
 * month into Calendar's 0-based one, and refreshes the day list.
 */
package app.alarm.screen;

import pelleza.alarmclockforme.calendarview.CalendarDate;
import pelleza.alarmclockforme.calendarview.CalendarView;

final class DateSelectListener implements CalendarView.OnCalendarSelectListener {
    final CalendarFragment fragment;

    DateSelectListener(CalendarFragment f) {


        fragment = f;
    }

    @Override
    public final void onCalendarSelect(CalendarDate date) {


        fragment.selectedDate.set(date.year, date.month - 1, date.day);

        fragment.refreshEvents();
    }
}
