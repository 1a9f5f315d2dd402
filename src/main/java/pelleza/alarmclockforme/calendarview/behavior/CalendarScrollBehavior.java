/*
 * Places a RecyclerView beneath a CalendarView inside a CoordinatorLayout. Declaring the
 * dependency on CalendarView makes the coordinator lay out the calendar first, so its measured
 * height is ready. After the default layout, the list's top is set to that height and its bottom
 * is pushed down by the same amount.
 */
package pelleza.alarmclockforme.calendarview.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import pelleza.alarmclockforme.calendarview.CalendarView;

import java.util.List;

/**
 * 滚动行为
 */
public class CalendarScrollBehavior extends OffsetBehavior<RecyclerView> {

    //日历的高度
    private int calendarHeight;

    public CalendarScrollBehavior(Context c, AttributeSet a) {
        super(c, a);
    }

    @Override
    public final boolean layoutDependsOn(CoordinatorLayout parent, RecyclerView child, View dependency) {
        return dependency instanceof CalendarView;
    }

    @Override
    public final void layoutChild(CoordinatorLayout parent, RecyclerView child, int layoutDirection) {
        super.layoutChild(parent, child, layoutDirection);
        //获取日历的高度
        if (calendarHeight == 0) {
            List<View> list = parent.getDependencies(child);
            for (int i = 0, len = list.size(); i < len; i++) {
                View view = list.get(i);
                if (view instanceof CalendarView) { calendarHeight = view.getMeasuredHeight(); }
            }
        }
        //设置列表距离顶部的位置
        child.setTop(calendarHeight);
        // With top 0, bottom 1000 and a calendar of 600, the list ends at 600..1600 and keeps its
        // height of 1000.
        child.setBottom(child.getBottom() + calendarHeight);
    }
}
