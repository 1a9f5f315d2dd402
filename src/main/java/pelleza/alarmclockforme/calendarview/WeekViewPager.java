package pelleza.alarmclockforme.calendarview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages through the weeks from the config's minimum date to its maximum, one WeekView a page,
 * each tagged with its position. Paging to a week selects its first day (today in today's week).
 */
public final class WeekViewPager extends ViewPager {
    public final CalendarConfig config;
    /** Set by code that scrolls the pager after choosing the selection itself. */
    public boolean ignoreScroll;
    public WeekListener weekListener;
    private final int firstDay;

    WeekViewPager(Context c, final CalendarConfig config) {
        super(c);
        this.config = config;
        firstDay = CalendarUtil.getWeekStartDay(CalendarUtil.toEpochDay(config.minYear, config.minMonth, config.minDay), config.weekStartIndex);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return weekPosition(new CalendarDate(config.maxYear, config.maxMonth, config.maxDay)) + 1;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                WeekView view = new WeekView(getContext(), config, firstDay + position * 7);
                view.setTag(position);
                view.setSelectedCalendar(config.currentDate);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        setCurrentItem(weekPosition(config.targetDate), false);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (ignoreScroll) {
                    ignoreScroll = false;
                    return;
                }
                int start = firstDay + position * 7;
                int today = CalendarUtil.toEpochDay(config.selectedDate.year, config.selectedDate.month, config.selectedDate.day);
                CalendarDate d = today >= start && today < start + 7 ? config.createCurrentDate() : CalendarUtil.fromEpochDay(start);
                config.currentDate = d;
                config.targetDate = d;
                config.refresh();
                refreshWeek();
                if (config.selectListener != null && getVisibility() == VISIBLE) {
                    config.selectListener.onCalendarSelect(d);
                }
                if (config.updateListener != null) {
                    config.updateListener.updateWeek(d, false);
                }
            }
        });
    }

    private int weekPosition(CalendarDate d) {
        return CalendarUtil.getWeekFromMinDate(d, config.minYear, config.minMonth, config.minDay, config.weekStartIndex) - 1;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (MeasureSpec.getMode(heightSpec) != MeasureSpec.EXACTLY) {
            heightSpec = MeasureSpec.makeMeasureSpec(config.itemHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    /** Shows the week of the date without changing the selection. */
    public void setCurrentDate(CalendarDate d, boolean smoothScroll) {
        int position = weekPosition(d);
        ignoreScroll = getCurrentItem() != position;
        setCurrentItem(position, smoothScroll);
        refreshWeek();
    }

    /** Redraws the built weeks with the current selection. */
    void refreshWeek() {
        for (int i = 0; i < getChildCount(); i++) {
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
