/*
 * Click handler that opens AlarmEditActivity from the calendar fragment's context; it is attached
 * to the empty-day view so an alarm can be added.
 */
package app.alarm.screen;

import android.content.Intent;
import android.view.View;

import pelleza.alarmclockforme.activity.AlarmEditActivity;

final class AddButtonListener implements View.OnClickListener {
    final CalendarFragment fragment;

    AddButtonListener(CalendarFragment f) {
        fragment = f;
    }

    @Override
    public final void onClick(View v) {
        fragment.startActivity(new Intent(fragment.getContext(), AlarmEditActivity.class));
    }
}
