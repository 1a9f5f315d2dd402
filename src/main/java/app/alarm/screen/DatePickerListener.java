/*
 * Applies a date chosen in the fragment's DatePickerDialog to the CalendarView, converting the
 * picker's 0-based month to the calendar's 1-based one. Only dates that pass isDateInRange and are
 * not blocked by the rangeChecker are applied. For those, the config's target and current dates
 * are set and refreshed. The visible pager, week or month, is then moved to the date, and its
 * selection and listener callbacks are fired in much the same way as the today button in
 * CalendarFragment.
 */
package app.alarm.screen;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import pelleza.alarmclockforme.calendarview.CalendarDate;
import pelleza.alarmclockforme.calendarview.CalendarHelper;
import pelleza.alarmclockforme.calendarview.CalendarUtil;
import pelleza.alarmclockforme.calendarview.CalendarView;
import pelleza.alarmclockforme.calendarview.MonthViewPager;
import pelleza.alarmclockforme.calendarview.MonthView;
import pelleza.alarmclockforme.calendarview.WeekViewPager;

final class DatePickerListener implements DatePickerDialog.OnDateSetListener {
    final CalendarFragment fragment;

    DatePickerListener(CalendarFragment f) {
        fragment = f;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        CalendarView calendarView = fragment.calendarView;
        CalendarDate date = new CalendarDate();
        date.year = year;
        date.month = month + 1;
        date.day = dayOfMonth;


        if (!calendarView.isDateInRange(date)) {

        } else if (calendarView.config.rangeChecker != null && calendarView.config.rangeChecker.isBlocked()) {

        } else {
            if (calendarView.weekPager.getVisibility() == View.VISIBLE) {
                WeekViewPager wp = calendarView.weekPager;
                wp.ignoreScroll = true;
                CalendarDate d = new CalendarDate();
                d.year = year;
                d.month = month + 1;
                d.day = dayOfMonth;


                // currentDay is set only when the picked date equals the config's selectedDate,
                // and it is computed before CalendarHelper.normalize runs on d.
                d.currentDay = d.equals(wp.config.selectedDate);
                CalendarHelper.normalize(d);
                // targetDate and currentDate share the same instance d, and config.refresh() runs
                // after both are set and before the pager moves.
                wp.config.targetDate = d;

                wp.config.currentDate = d;
                wp.config.refresh();

                wp.setCurrentDate(d, true);
                if (wp.config.updateListener != null) {
                    wp.config.updateListener.updateWeek(d, false);
                }

                if (wp.config.selectListener != null) {
                    wp.config.selectListener.onCalendarSelect(d);
                }







                wp.weekListener.onWeekSelected(CalendarUtil.getWeekIndex(d, wp.config.weekStartIndex));
            } else {
                MonthViewPager vp = calendarView.monthPager;
                vp.ignoreScroll = true;
                CalendarDate d = new CalendarDate();
                d.year = year;
                d.month = month + 1;
                d.day = dayOfMonth;


                d.currentDay = d.equals(vp.config.selectedDate);
                CalendarHelper.normalize(d);
                vp.config.targetDate = d;

                vp.config.currentDate = d;
                vp.config.refresh();
                // Pager position counts months from minYear and minMonth. With d.year = minYear +
                // 1, d.month 2 and minMonth 1, the position is 12 + 2 - 1 = 13.
                int position=(d.year - vp.config.minYear) * 12 + d.month - vp.config.minMonth;

                // ignoreScroll stays raised only when the pager will change page; picking a date
                // in the month already shown clears it at once.
                if (vp.getCurrentItem()==position) {
                    vp.ignoreScroll = false;
                }
                vp.setCurrentItem(position, true);

                // The target month page may not be attached, so the selection and the
                // onDateSelected callback are applied only when findViewWithTag finds it.
                MonthView monthView = vp.findViewWithTag(position);
                if (monthView != null) {
                    monthView.setSelectedCalendar(vp.config.targetDate);
                    monthView.invalidate();
                    if (vp.pageListener != null) {
                        vp.pageListener.onDateSelected(monthView.getDateAt(vp.config.targetDate));
                    }
                }


                if (vp.pageListener != null) {
                    vp.pageListener.onWeekIndexChanged(CalendarUtil.getWeekIndex(d, vp.config.weekStartIndex));
                }
                if (vp.config.updateListener != null) {
                    vp.config.updateListener.updateSelected(d, false);
                }
                vp.refreshMonth();

            }
        }
    }
}
