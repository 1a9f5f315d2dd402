package pelleza.alarmclockforme.calendarview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages through the months from the config's minimum month to its maximum, one MonthView a page,
 * each tagged with its position. Paging to a month selects its first day (today in today's
 * month) and reports the selection and the month.
 */
public final class MonthViewPager extends ViewPager {
    public final CalendarConfig config;
    /** Set by code that scrolls the pager after choosing the selection itself. */
    public boolean ignoreScroll;
    public PageListener pageListener;

    MonthViewPager(Context c, final CalendarConfig config) {
        super(c);
        this.config = config;
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Counts both ends: 1971-01 to 2055-12 is 84 * 12 + 12 = 1020 pages.
                return CalendarUtil.getMonthIndex(config.maxYear, config.maxMonth, config.minYear, config.minMonth) + 1;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Months past minMonth, split into years. Example: minMonth 1 at position 13 gives
                // minYear + 1, month 2.
                int m = config.minMonth - 1 + position;
                MonthView view = new MonthView(getContext(), config, config.minYear + m / 12, m % 12 + 1);
                view.setTag(position);
                // New pages take the selection when built; refreshMonth updates those already
                // built.
                view.setSelectedCalendar(config.currentDate);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Runs before the listener is added, so the first page shows without a selection or a
        // report.
        setCurrentItem(CalendarUtil.getMonthIndex(config.targetDate.year, config.targetDate.month, config.minYear, config.minMonth), false);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int m = config.minMonth - 1 + position;
                int year = config.minYear + m / 12;
                int month = m % 12 + 1;
                // Cleared by the next page change, so one flag skips exactly one change.
                if (ignoreScroll) {
                    ignoreScroll = false;
                } else {
                    CalendarDate d = year == config.selectedDate.year && month == config.selectedDate.month
                            ? config.createCurrentDate() : new CalendarDate(year, month, 1);
                    config.currentDate = d;
                    config.targetDate = d;
                    config.refresh();
                    refreshMonth();
                }
                // The selection goes first, so a listener that moves its own date into the new month
                // has a day that the month holds.
                if (config.selectListener != null && getVisibility() == VISIBLE) {
                    // Only while this pager is visible, so a change made while the week pager
                    // shows selects without reporting.
                    config.selectListener.onCalendarSelect(config.currentDate);
                }
                if (config.monthChangeListener != null) {
                    // Reported on every page change, even a skipped one or one made while hidden.
                    config.monthChangeListener.onMonthChange(year, month);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (MeasureSpec.getMode(heightSpec) != MeasureSpec.EXACTLY) {
            // A wrap or unbounded height gets six rows of itemHeight, the tallest month grid.
            heightSpec = MeasureSpec.makeMeasureSpec(6 * config.itemHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    /** Redraws the built months with the current selection. */
    public void refreshMonth() {
        // Only the pages the ViewPager holds are children; the others take the selection when they
        // are built.
        for (int i = 0; i < getChildCount(); i++) {
            MonthView view = (MonthView) getChildAt(i);
            view.setSelectedCalendar(config.currentDate);
            view.invalidate();
        }
    }

    /** Told of a selection the pager's callers make. */
    public interface PageListener {
        void onDateSelected(CalendarDate date);

        void onWeekIndexChanged(int week);
    }
}
