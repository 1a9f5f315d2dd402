/*
 * Draws a pill-shaped track with a round handle and turns a sideways drag of the handle into one
 * of two callbacks. A gesture counts only if its down event lands within 1.5 radii of the handle's
 * current centre. Moves then set offset, clamped so the handle stays inside the track. On release,
 * a drag of at least 80% of the full travel calls onNap when it went left and onClose when it went
 * right. The handle then returns to the centre. A cancelled gesture springs back without a
 * callback. onDraw places the handle from offset, so each change to it is followed by invalidate.
 */
package pelleza.alarmclockforme.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Ringing screen control: a track with "SNOOZE" at the left end and "CLOSE" at the right end and
 * a round handle in the middle. Dragging the handle far enough left snoozes, far enough right
 * closes; a shorter drag springs back.
 */
public class DragOptView extends View {

    public interface DragListener {
        void onNap();

        void onClose();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private DragListener dragListener;
    private boolean dragging;
    private float downX;
    private float offset;

    public DragOptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * Half the shorter side, so in a wide view the handle fills the track's height.
     */
    private float radius() {
        return Math.min(getHeight(), getWidth()) / 2f;
    }

    /** How far the handle may travel from the centre either way. */
    private float maxOffset() {
        // For a 300 by 60 view: radius 30, so the handle may move 120 px either way. The travel is
        // zero when the view is square and negative when it is taller than wide.
        return getWidth() / 2f - radius();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float dx = event.getX() - (getWidth() / 2f + offset);
                float dy = event.getY() - getHeight() / 2f;
                // 2.25 is 1.5 squared, so the hit area is a circle of 1.5 radii around the handle
                // where it is now, offset included.
                dragging = dx * dx + dy * dy <= radius() * radius() * 2.25f;
                // Storing the finger position minus the current offset lets each move turn event X
                // straight into the new offset.
                downX = event.getX() - offset;
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) return false;
                // With a travel of 120, a finger 200 px left of downX gives -120, and one 50 px
                // right gives 50.
                offset = Math.max(-maxOffset(), Math.min(maxOffset(), event.getX() - downX));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) return false;
                dragging = false;
                // A travel of 120 gives a threshold of 96 px.
                float threshold = maxOffset() * 0.8f;
                boolean up = event.getActionMasked() == MotionEvent.ACTION_UP;
                float moved = offset;
                // moved keeps the released position for the decision, while the handle goes back
                // to the centre whatever the outcome.
                offset = 0;
                invalidate();
                // The threshold > 0 check matters when there is no travel. With a threshold of 0,
                // an unmoved handle at 0 would pass moved <= -threshold, and a plain tap would
                // call onNap.
                if (up && dragListener != null && threshold > 0) {
                    if (moved <= -threshold) {
                        dragListener.onNap();
                    } else if (moved >= threshold) {
                        dragListener.onClose();
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = radius();
        float cy = getHeight() / 2f;
        track.set(0, cy - r, getWidth(), cy + r);
        paint.setColor(0x66000000);
        canvas.drawRoundRect(track, r, r, paint);

        paint.setColor(Color.WHITE);
        float textY = cy - (paint.descent() + paint.ascent()) / 2;
        // Each label's centre sits half its width plus half a radius in from its edge. CLOSE uses
        // the same margin, measured from SNOOZE's width.
        float margin = paint.measureText("SNOOZE") / 2 + r / 2;
        canvas.drawText("SNOOZE", margin, textY, paint);
        canvas.drawText("CLOSE", getWidth() - margin, textY, paint);

        paint.setColor(0xFFFF9800);
        // The handle is drawn at 90% of the radius, so a rim of the track shows around it.
        canvas.drawCircle(getWidth() / 2f + offset, cy, r * 0.9f, paint);
    }
}
