/*
 * Keeps a view at its laid-out position plus a target offset. It shifts the view by the difference
 * between that target and how far the view already sits from its base.
 */
package pelleza.alarmclockforme.calendarview.behavior;

import android.support.v4.view.ViewCompat;

import android.view.View;

/**
 * 视图偏移工具
 */
final class ViewOffsetHelper {
    final View view;
    /** 顶部值 */
    int layoutTop;
    /** 左边值 */
    int layoutLeft;
    /** 顶部的偏移 */
    int targetTop;
    /** 左边的偏移 */
    int targetLeft;

    public ViewOffsetHelper(View v) {
        view = v;
    }

    final void updateOffsets() {
        // For example, with layoutTop 100, current top 130 and targetTop 50, the shift is 50 - 30
        // = 20, which puts the top at 150.
        ViewCompat.offsetTopAndBottom(view, targetTop - (view.getTop() - layoutTop));
        ViewCompat.offsetLeftAndRight(view, targetLeft - (view.getLeft() - layoutLeft));
    }
}
