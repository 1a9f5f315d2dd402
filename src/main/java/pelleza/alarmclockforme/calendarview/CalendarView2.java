/*
 * Shows months in a three-column grid whose cells are bound by YearListAdapter, and reports a
 * tapped month to the listener only when it falls inside the configured range. setup has to run
 * before cells are created or bound, because it hands the same CalendarConfig to the adapter that
 * styles each cell. onMeasure passes a quarter of the view's height to the adapter as each cell's
 * height budget.
 */
package pelleza.alarmclockforme.calendarview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 日期选择
 */
public final class CalendarView2 extends RecyclerView {

    YearListAdapter adapter;
    CalendarConfig config;
    private OnMonthSelectedListener listener;

    public CalendarView2(Context c) {
        super(c, null);
        adapter = new YearListAdapter(c);
        setLayoutManager(new GridLayoutManager(c, 3));
        setAdapter(adapter);
        adapter.onItemClickListener = new CalendarAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(int position) {
                // A tap does nothing until both a listener and a config from setup are present.
                if (listener == null || config == null) { return; }
                YearMonthItem item = (YearMonthItem) (position >= 0 && position < adapter.items.size() ? adapter.items.get(position) : null);
                if (item == null) { return; }
                int y = item.year;
                int m = item.month;
                int minYear = config.minYear;
                int minMonth = config.minYearMonth;
                int maxYear = config.maxYear;
                int maxMonth = config.maxYearMonth;
                // For example, with min 2020/3 and max 2021/5, 2020/2 and 2021/6 are ignored and
                // 2020/12 is reported.
                if (y < minYear || y > maxYear || (y == minYear && m < minMonth) || (y == maxYear && m > maxMonth)) { return; }
                listener.onMonthSelected(item.year, item.month);
            }
        };
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // A quarter of the height leaves room for four rows of cells; the adapter subtracts its
        // header height from this value.
        adapter.containerHeight = MeasureSpec.getSize(heightSpec) / 4;
    }

    public final void setup(CalendarConfig attrs) {
        config = attrs;
        adapter.attrs = attrs;
    }

    public final void setOnMonthSelectedListener(OnMonthSelectedListener listener) {
        this.listener = listener;
    }

    interface OnMonthSelectedListener { void onMonthSelected(int year, int month); }
}
