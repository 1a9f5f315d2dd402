/*
 * Reacts to the CalendarView paging to another month. It moves the fragment's selectedDate to that
 * year and month, retitles the header and starts loading the month if needed. It then redraws the
 * day markers from whatever AlarmStore already holds for that month.
 */
package app.alarm.screen;

import app.alarm.model.ReadableAlarm;
import app.alarm.store.AlarmStore;
import pelleza.alarmclockforme.calendarview.CalendarDate;
import pelleza.alarmclockforme.calendarview.CalendarView;

import util.DateFormats;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class MonthChangeListener implements CalendarView.OnMonthChangeListener {
    final CalendarFragment fragment;

    MonthChangeListener(CalendarFragment f) {
        fragment = f;
    }

    @Override
    public final void onMonthChange(int year, int month) {
        // Only the year and month change; the day of month in selectedDate is kept. The month is
        // converted from 1-based to Calendar's 0-based.
        fragment.selectedDate.set(Calendar.YEAR, year);
        fragment.selectedDate.set(Calendar.MONTH, month - 1);

        // The title shows the abbreviated month and the four-digit year in the device locale,
        // built from the just-updated selectedDate.
        fragment.dateTitle.setText(new SimpleDateFormat("MMM yyyy", Locale.getDefault()).format(fragment.selectedDate.getTime()));
        fragment.calendarView.refreshDate();

        // data below stays null until EventLoader stores the month. The markers are therefore
        // first set from an empty map and set again later by the poll that loadEvents schedules.
        if (!AlarmStore.getInstance(fragment.getContext()).isMonthLoaded(fragment.selectedDate))
            fragment.loadEvents();
        TreeMap<String, List<ReadableAlarm>> data = AlarmStore.getInstance(fragment.getContext()).eventsByMonth.get(AlarmStore.monthKey(fragment.selectedDate));
        Set<String> daysWithEvents = null;
        if (data != null) {
            daysWithEvents = data.keySet();
        }

        try {


            Map<String, CalendarDate> map = new HashMap<>();
            if (daysWithEvents != null && daysWithEvents.size() > 0) {
                Calendar dayCalendar = Calendar.getInstance();
                for (String daykey : daysWithEvents) {
                    // A parse error abandons the whole map, leaving the previous markers in place.
                    dayCalendar.setTime(DateFormats.dayFormat.parse(daykey));
                    CalendarDate date = new CalendarDate();
                    date.year = dayCalendar.get(Calendar.YEAR);
                    date.month = dayCalendar.get(Calendar.MONTH) + 1;
                    date.day = dayCalendar.get(Calendar.DAY_OF_MONTH);
                    date.schemeColor = 0xffffbb66;
                    date.schemeText = "";
                    map.put(date.toString(), date);
                }
            }
            fragment.calendarView.setSchemeDate(map);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
