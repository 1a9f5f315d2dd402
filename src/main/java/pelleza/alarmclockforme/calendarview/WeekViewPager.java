package pelleza.alarmclockforme.calendarview;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * The week pager of a CalendarView. The calendar keeps it hidden, so it builds no pages.
 */
public final class WeekViewPager extends ViewPager {
    public final CalendarConfig config;
    /** Set by code that scrolls the pager after choosing the selection itself. */
    public boolean ignoreScroll;
    public WeekListener weekListener;

    WeekViewPager(Context c, CalendarConfig config) {
        super(c);
        this.config = config;
    }

    /**
     * Page 0 holds the week that getWeekFromMinDate counts as 1, counted from the config's minimum
     * date.
     */
    private int weekPosition(CalendarDate d) {
        return CalendarUtil.getWeekFromMinDate(d, config.minYear, config.minMonth, config.minDay, config.weekStartIndex) - 1;
    }

    /** Shows the week of the date without changing the selection. */
    public void setCurrentDate(CalendarDate d, boolean smoothScroll) {
        int position = weekPosition(d);
        // The flag is raised only when the page really changes. A call for the week already shown
        // moves nothing, so nothing would clear the flag.
        ignoreScroll = getCurrentItem() != position;
        setCurrentItem(position, smoothScroll);
        refreshWeek();
    }

    /** Redraws the built weeks with the current selection. */
    void refreshWeek() {
        for (int i = 0; i < getChildCount(); i++) {
            // The cast holds because every page is a MonthView; WeekView extends it.
            MonthView view = (MonthView) getChildAt(i);
            view.setSelectedCalendar(config.currentDate);
            view.invalidate();
        }
    }

    /** Told the row, in its month, of the week a selection is in. */
    public interface WeekListener {
        void onWeekSelected(int week);
    }
}
