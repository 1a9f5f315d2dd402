package pelleza.alarmclockforme.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

/**
 * A grid of days, seven a row: the days of one month (days of other months stay blank) or, for a
 * WeekView, one row of seven days. Marked days get a dot in their scheme colour, the selected day
 * a filled circle, today a coloured number. A tap selects the day under it.
 */
public class MonthView extends View {
    final CalendarConfig config;
    /** The month whose days show, or 0 when every cell shows. */
    final int month;
    /**
     * Six for a month grid, one for a week row.
     */
    final int rows;
    final CalendarDate[] days;
    CalendarDate selected;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    MonthView(Context c, CalendarConfig config, int year, int month) {
        // The first cell is the week start on or before the 1st. Six rows (42 cells) hold any
        // month: at most 6 blanks plus 31 days.
        this(c, config, CalendarUtil.toEpochDay(year, month, 1) - CalendarUtil.getMonthViewStartDiff(year, month, config.weekStartIndex), 6, month);
    }

    MonthView(Context c, CalendarConfig config, int firstDay, int rows, int month) {
        super(c);
        this.config = config;
        this.month = month;
        this.rows = rows;
        days = new CalendarDate[rows * 7];
        for (int i = 0; i < days.length; i++) {
            // Each cell is its own object, so comparisons with config dates rely on equals.
            days[i] = CalendarUtil.fromEpochDay(firstDay + i);
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(config.dayTextSize);
    }

    public void setSelectedCalendar(CalendarDate d) {
        selected = d;
    }

    /** This grid's cell for the date, or null when the date doesn't show here. */
    public CalendarDate getDateAt(CalendarDate d) {
        for (int i = 0; i < days.length; i++) {
            if (shown(i) && days[i].equals(d)) {
                // Returns this grid's own instance, not the argument.
                return days[i];
            }
        }
        return null;
    }

    private boolean shown(int i) {
        return month == 0 || days[i].month == month;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        float rowHeight = getHeight() / (float) rows;
        // A radius of 0.42 of the smaller side leaves a gap between neighbouring circles.
        float radius = Math.min(cellWidth, rowHeight) * 0.42f;
        // Moves the baseline so the digits are centred vertically on cy.
        float baseline = -(textPaint.ascent() + textPaint.descent()) / 2;
        for (int i = 0; i < days.length; i++) {
            if (!shown(i)) {
                continue;
            }
            CalendarDate d = days[i];
            float cx = (i % 7 + 0.5f) * cellWidth;
            float cy = (i / 7 + 0.5f) * rowHeight;
            boolean isSelected = d.equals(selected);
            // The selection circle is drawn first, so the scheme dot and the number stay on top of
            // it.
            if (isSelected) {
                fillPaint.setColor(config.selectedColor);
                canvas.drawCircle(cx, cy, radius, fillPaint);
            }
            CalendarDate scheme = config.schemeDates == null ? null : config.schemeDates.get(d.toString());
            if (scheme != null) {
                fillPaint.setColor(scheme.schemeColor);
                // A small dot below the number, at 0.68 of the radius.
                canvas.drawCircle(cx, cy + radius * 0.68f, radius * 0.14f, fillPaint);
            }
            boolean today = d.equals(config.selectedDate);
            // The selected colour wins over today's colour.
            textPaint.setColor(isSelected ? config.selectedTextColor : today ? config.todayTextColor : config.textColor);
            textPaint.setTypeface(today ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            canvas.drawText(String.valueOf(d.day), cx, cy + baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_UP) {
            // Example: a tap at half the width gives column 3 of 0 to 6.
            int col = (int) (e.getX() * 7 / getWidth());
            int row = (int) (e.getY() * rows / getHeight());
            int i = row * 7 + col;
            // The bounds guard taps on the very edge. Taps on hidden cells, on days outside the
            // range, or while the checker blocks are ignored.
            if (col >= 0 && col < 7 && row >= 0 && row < rows && shown(i) && config.isInRange(days[i])
                    && (config.rangeChecker == null || !config.rangeChecker.isBlocked())) {
                select(days[i]);
            }
        }
        // Returning true claims ACTION_DOWN; without it no ACTION_UP arrives.
        return true;
    }

    /** Makes the day the selection, redraws the pager and tells the listener. */
    void select(CalendarDate d) {
        // Both get the same object, as onPageSelected does.
        config.currentDate = d;
        config.targetDate = d;
        config.refresh();
        ((MonthViewPager) getParent()).refreshMonth();
        if (config.selectListener != null) {
            config.selectListener.onCalendarSelect(d);
        }
    }
}
