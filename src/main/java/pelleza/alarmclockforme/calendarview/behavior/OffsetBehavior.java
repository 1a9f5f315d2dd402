/*
 * Lays a child out through the overridable layoutChild and then re-applies a stored offset with
 * ViewOffsetHelper. Without that second step, a relayout would drop any offset. Each layout first
 * records the child's fresh position as the base. updateOffsets then moves the view to base plus
 * target. A non-zero pending offset replaces the matching target once and is cleared afterwards.
 */
package pelleza.alarmclockforme.calendarview.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * 基础行为，实现了坐标偏移
 */
class OffsetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    private ViewOffsetHelper offsetHelper;
    private int pendingTopOffset;
    private int pendingLeftOffset;

    public OffsetBehavior(Context c, AttributeSet a) {
        super(c, a);
        pendingTopOffset = 0;
        pendingLeftOffset = 0;
    }

    @Override
    public final boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        layoutChild(parent, child, layoutDirection);

        if (offsetHelper == null) {
            offsetHelper = new ViewOffsetHelper(child);
        }
        // The base is taken right after layout, so the offset is measured from the new position
        // rather than from the old one.
        offsetHelper.layoutTop = offsetHelper.view.getTop();
        offsetHelper.layoutLeft = offsetHelper.view.getLeft();
        offsetHelper.updateOffsets();

        // A pending value of 0 is treated as none, so it cannot reset a target to 0.
        if (pendingTopOffset != 0) {
            if (offsetHelper.targetTop != pendingTopOffset) {
                offsetHelper.targetTop = pendingTopOffset;
                offsetHelper.updateOffsets();
            }
            pendingTopOffset = 0;
        }

        if (pendingLeftOffset != 0) {
            if (offsetHelper.targetLeft != pendingLeftOffset) {
                offsetHelper.targetLeft = pendingLeftOffset;
                offsetHelper.updateOffsets();
            }
            pendingLeftOffset = 0;
        }

        // Returning true tells CoordinatorLayout the child is already laid out, so it skips its
        // own layout of it.
        return true;
    }

    /**
     * Subclasses override this to change where the child is placed before the offsets are applied.
     */
    public void layoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
    }

}
