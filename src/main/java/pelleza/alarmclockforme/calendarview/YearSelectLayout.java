/*
 * Pages through the years from config.minYear to config.maxYear and builds each year's page only
 * when the pager asks its adapter for one. A page is a CalendarView2 that gets the config, the
 * current monthListener and twelve YearMonthItem entries, each with a leading blank-cell count and
 * a day count from CalendarUtil for the config's week start. The listener is read when a page is
 * built, so pages built before monthListener is set keep the older value.
 */
package pelleza.alarmclockforme.calendarview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages through the years of the config's range, one CalendarView2 (a grid of the twelve months)
 * a page. A tapped month goes to monthListener.
 */
public final class YearSelectLayout extends ViewPager {
    public final CalendarConfig config;
    CalendarView2.OnMonthSelectedListener monthListener;

    YearSelectLayout(Context c, final CalendarConfig config) {
        super(c);
        this.config = config;
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Both ends of the range count: a range of three years gives three pages, and
                // equal years give one.
                return config.maxYear - config.minYear + 1;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the view itself, because instantiateItem returns the
                // view it adds.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                CalendarView2 view = new CalendarView2(getContext());
                view.setup(config);
                view.setOnMonthSelectedListener(monthListener);
                // Position 0 is minYear; the constructor's setCurrentItem uses the same offset the
                // other way.
                int year = config.minYear + position;
                for (int month = 1; month <= 12; month++) {
                    YearMonthItem item = new YearMonthItem();
                    item.year = year;
                    item.month = month;
                    item.diff = CalendarUtil.getMonthViewStartDiff(year, month, config.weekStartIndex);
                    item.count = CalendarUtil.getMonthDaysCount(year, month);
                    view.adapter.items.add(item);
                }
                // The adapter is refreshed once, after all twelve months are in place.
                view.adapter.notifyDataSetChanged();
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Opens without animation on the selected date's year, so a selected year of minYear + 5
        // opens page 5.
        setCurrentItem(config.selectedDate.year - config.minYear, false);
    }
}
