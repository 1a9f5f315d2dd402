package pelleza.alarmclockforme.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The small day grid of one month in the year grid; marked days are drawn in the scheme colour.
 */
public final class YearView extends View {
    final Paint dayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint schemeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Blank cells before the 1st, and the month's day count. */
    int diff;
    int count;
    /** The shown year and month. */
    CalendarDate calendar;
    /** The height that the month's rows need. */
    int contentHeight;
    private CalendarConfig config;
    private int rows;

    public YearView(Context c, AttributeSet a) {
        super(c, a);
        dayTextPaint.setTextAlign(Paint.Align.CENTER);
        schemeTextPaint.setTextAlign(Paint.Align.CENTER);
        schemeTextPaint.setFakeBoldText(true);
    }

    void setup(CalendarConfig config) {
        this.config = config;
    }

    void setSchemeColor(int color) {
        schemeTextPaint.setColor(color);
    }

    /** Works out the rows from diff and count; call after setting them. */
    void init() {
        // This is the number of rows, rounded up. For example, diff 3 and count 31 give 40 / 7 = 5
        // rows.
        rows = (diff + count + 6) / 7;
        // Each row gets twice the text size.
        contentHeight = (int) (rows * dayTextPaint.getTextSize() * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        // rows must be set by init() first. With rows 0 the height would divide by zero.
        float rowHeight = getHeight() / (float) rows;
        for (int day = 1; day <= count; day++) {
            int cell = diff + day - 1;
            // The key must equal the form the schemeDates keys were filled with, or no day is
            // marked.
            String key = new CalendarDate(calendar.year, calendar.month, day).toString();
            boolean marked = config.schemeDates != null && config.schemeDates.containsKey(key);
            Paint paint = marked ? schemeTextPaint : dayTextPaint;
            // cell % 7 is the column and cell / 7 is the row. Subtracting half of ascent plus
            // descent centres the glyph on the row middle.
            canvas.drawText(String.valueOf(day), (cell % 7 + 0.5f) * cellWidth,
                    (cell / 7 + 0.5f) * rowHeight - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }
}
