/*
 * Draws an analog clock sized to the shorter side of the view and keeps it moving with a Runnable
 * that posts itself again. Attaching to a window starts the loop and detaching removes it, so it
 * only runs while the view is attached. Each tick invalidates the view and passes the current
 * second of the minute (0 to 59) to the listener, if one is set. onDraw reads the time from
 * Calendar again and shares no state with the tick. The hour hand uses the 12-hour Calendar.HOUR,
 * with minutes and seconds folded in so the hands move between the marks.
 */
package pelleza.alarmclockforme.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

/**
 * Analog clock: a face with hour marks and hour, minute and second hands. While attached it
 * redraws once a second and tells its listener the current second.
 */
public class ClockView2 extends View {

    public interface OnTimeChangeListener {
        void onTimeChanged(int seconds);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTimeChangeListener listener;

    /**
     * The tick posts itself again one second after it runs, so ticks come about a second apart and
     * do not line up with the clock's second boundaries.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            invalidate();
            if (listener != null) {
                listener.onTimeChanged(Calendar.getInstance().get(Calendar.SECOND));
            }
            postDelayed(this, 1000);
        }
    };

    public ClockView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnTimeChangeListener(OnTimeChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing any pending tick first keeps a repeated attach from starting a second loop.
        removeCallbacks(tick);
        post(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this the tick would keep posting itself after the view leaves the window.
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Ninety percent of half the shorter side leaves room for the stroke width at the rim.
        float r = Math.min(cx, cy) * 0.9f;
        float density = getResources().getDisplayMetrics().density;

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * density);
        canvas.drawCircle(cx, cy, r, paint);
        for (int i = 0; i < 12; i++) {
            // Twelve marks 30 degrees apart, each from 88% of the radius out to the rim. The x
            // offset is sine and the y offset is minus cosine, so 0 degrees points to 12 o'clock
            // and angles grow clockwise.
            double a = Math.toRadians(i * 30);
            canvas.drawLine(cx + (float) Math.sin(a) * r * 0.88f, cy - (float) Math.cos(a) * r * 0.88f,
                    cx + (float) Math.sin(a) * r, cy - (float) Math.cos(a) * r, paint);
        }

        Calendar now = Calendar.getInstance();
        int s = now.get(Calendar.SECOND);
        float m = now.get(Calendar.MINUTE) + s / 60f;
        // The fractions make the hands move smoothly. At 3:30:00, m is 30 and h is 3.5, so the
        // hour hand sits at 105 degrees and the minute hand at 180.
        float h = now.get(Calendar.HOUR) + m / 60f;
        drawHand(canvas, cx, cy, h * 30, r * 0.5f, 4 * density, Color.WHITE);
        drawHand(canvas, cx, cy, m * 6, r * 0.72f, 3 * density, Color.WHITE);
        drawHand(canvas, cx, cy, s * 6, r * 0.85f, 1.5f * density, Color.RED);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        canvas.drawCircle(cx, cy, 3 * density, paint);
    }

    private void drawHand(Canvas canvas, float cx, float cy, float degrees, float length, float width, int color) {
        double a = Math.toRadians(degrees);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        // The angle convention is the same as for the hour marks, so 90 degrees points to 3
        // o'clock.
        canvas.drawLine(cx, cy, cx + (float) Math.sin(a) * length, cy - (float) Math.cos(a) * length, paint);
    }
}
