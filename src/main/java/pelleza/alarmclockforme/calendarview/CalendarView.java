/*
 * Creates one CalendarConfig and three children stacked in a FrameLayout: the visible month pager,
 * then a week pager and a year layout that start GONE. Listeners set here are stored in the
 * config, where the pagers and their MonthViews read them. setSchemeDate and refreshDate update
 * the config, then redraw both pagers. The getters read config.currentDate, the selected day.
 */
package pelleza.alarmclockforme.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * A calendar: the month pager, with a week pager and a year layout in the same place that stay
 * hidden until shown. All share one config.
 */
public class CalendarView extends FrameLayout {
    public final CalendarConfig config;
    public final MonthViewPager monthPager;
    public final WeekViewPager weekPager;
    public final YearSelectLayout yearSelectLayout;

    public CalendarView(Context c, AttributeSet a) {
        super(c, a);
        // The config must exist first because every child takes it in its constructor, and the
        // month pager scrolls to config.targetDate as it is built.
        config = new CalendarConfig(c);
        monthPager = new MonthViewPager(c, config);
        weekPager = new WeekViewPager(c, config);
        weekPager.setVisibility(GONE);
        yearSelectLayout = new YearSelectLayout(c, config);
        yearSelectLayout.setVisibility(GONE);
        // Children added later draw over earlier ones; the year layout fills the whole view, while
        // the pagers wrap their height.
        addView(monthPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(weekPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(yearSelectLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Forwards selections made through the pager to the select listener; week index changes
        // are ignored.
        monthPager.pageListener = new MonthViewPager.PageListener() {
            @Override
            public void onDateSelected(CalendarDate d) {
                if (config.selectListener != null) {
                    config.selectListener.onCalendarSelect(d);
                }
            }

            @Override
            public void onWeekIndexChanged(int week) {
            }
        };
        // Picking a month hides the year layout and jumps there without animation. When the page
        // changes, the pager's onPageSelected selects the 1st, or today in today's month, and
        // reports it; picking the month already shown reports nothing.
        yearSelectLayout.monthListener = new CalendarView2.OnMonthSelectedListener() {
            @Override
            public void onMonthSelected(int year, int month) {
                yearSelectLayout.setVisibility(GONE);
                // With minYear 1971 and minMonth 1, March 2024 gives (2024 - 1971) * 12 + 3 - 1 =
                // 638.
                monthPager.setCurrentItem(CalendarUtil.getMonthIndex(year, month, config.minYear, config.minMonth), false);
            }
        };
    }

    /** Also reports the shown month once the view is attached, so the listener starts in step. */
    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        config.monthChangeListener = listener;
        // Posting defers the report until the view's message queue runs it. The listener is
        // checked again because it may have been cleared by then, and targetDate is read at run
        // time, not when it was posted.
        post(new Runnable() {
            @Override
            public void run() {
                if (config.monthChangeListener != null) {
                    config.monthChangeListener.onMonthChange(config.targetDate.year, config.targetDate.month);
                }
            }
        });
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        config.selectListener = listener;
    }

    public int getCurYear() {
        return config.currentDate.year;
    }

    public int getCurMonth() {
        return config.currentDate.month;
    }

    public int getCurDay() {
        return config.currentDate.day;
    }

    public boolean isYearSelectLayoutVisible() {
        return yearSelectLayout.getVisibility() == VISIBLE;
    }

    /**
     * Compares yyyyMMdd integers; with the default range 1971-01-01 to 2055-12-31, 2055-12-31 is
     * key 20551231 and is included.
     */
    public boolean isDateInRange(CalendarDate d) {
        return config.isInRange(d);
    }

    /** Marks the days of the map (keyed by CalendarDate.toString()) in their scheme colours. */
    public void setSchemeDate(Map<String, CalendarDate> dates) {
        // The map is kept by reference, so later edits to it show at the next draw.
        config.schemeDates = dates;
        config.refresh();
        monthPager.refreshMonth();
        weekPager.refreshWeek();
    }

    /** Takes today afresh and redraws, so a day change shows. */
    public void refreshDate() {
        // In this config selectedDate holds today, which MonthView draws as today's number.
        config.selectedDate = config.createCurrentDate();
        config.refresh();
        monthPager.refreshMonth();
        weekPager.refreshWeek();
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarSelectListener {
        void onCalendarSelect(CalendarDate date);
    }
}
