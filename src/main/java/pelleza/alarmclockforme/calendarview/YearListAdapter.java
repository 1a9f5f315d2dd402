/*
 * Binds each YearMonthItem to a cell holding a YearView and a month label, styled from the shared
 * CalendarConfig. attrs must be set before holders are created or bound, since both steps read it.
 * containerHeight comes from CalendarView2.onMeasure. Each cell's YearView height is the larger of
 * containerHeight minus the header height and the view's own contentHeight.
 */
package pelleza.alarmclockforme.calendarview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pelleza.alarmclockforme.R;

/**
 * 年视图适配器
 */
final class YearListAdapter extends CalendarAdapter {

    CalendarConfig attrs;

    int containerHeight;
    private int headerHeight;

    YearListAdapter(Context c) {
        super(c);
        // 52 dp converted to pixels; it is taken off containerHeight when sizing each cell.
        headerHeight = CalendarUtil.dipToPx(c, 52);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
        return new YearViewHolder(inflater.inflate(R.layout.cv_item_list_year, parent, false), attrs);
    }

    @Override
    public final void onBindItemViewHolder(RecyclerView.ViewHolder holder, Object data) {
        YearMonthItem item = (YearMonthItem) data;
        YearViewHolder viewHolder = (YearViewHolder) holder;
        YearView selectView = viewHolder.yearView;
        selectView.setSchemeColor(attrs.yearViewSchemeColor);

        selectView.schemeTextPaint.setTextSize(attrs.yearViewDayTextSize);
        selectView.dayTextPaint.setTextSize(attrs.yearViewDayTextSize);
        selectView.dayTextPaint.setColor(attrs.yearViewDayTextColor);

        // diff, count and the date are set before init() so init works with this item's values and
        // not with those of a recycled cell.
        selectView.diff = item.diff;
        selectView.count = item.count;
        CalendarDate date = new CalendarDate();
        date.year = item.year;
        date.month = item.month;
        selectView.calendar = date;

        selectView.init();
        selectView.invalidate();

        // For example, with containerHeight 400 and headerHeight 156, height is 244; a
        // contentHeight of 300 wins and sets 300, so the content is not cut off, while a
        // contentHeight of 200 gives 244.
        final int height = containerHeight - headerHeight;
        if (height <= selectView.contentHeight) {
            selectView.getLayoutParams().height = selectView.contentHeight;
        } else {
            selectView.getLayoutParams().height = height;
        }
        // month is 1-based, so month 1 reads index 0 of the month name array.
        viewHolder.monthLabel.setText(context.getResources().getStringArray(R.array.month_string_array)[item.month - 1]);
        viewHolder.monthLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, attrs.yearViewMonthTextSize);
        viewHolder.monthLabel.setTextColor(attrs.yearViewMonthTextColor);
    }


    /**
     * 年view holder
     */
    final static class YearViewHolder extends RecyclerView.ViewHolder {
        TextView monthLabel;
        YearView yearView;

        /**
         * The config is given to the YearView once, at creation, and not again when the holder is
         * rebound.
         */
        YearViewHolder(View itemView, CalendarConfig attr) {
            super(itemView);
            yearView = itemView.findViewById(R.id.selectView);
            yearView.setup(attr);
            monthLabel = itemView.findViewById(R.id.tv_month);
        }
    }
}
