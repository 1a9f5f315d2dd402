package util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import app.alarm.model.CalendarEvent;
import app.alarm.model.ReadableAlarm;
import pelleza.alarmclockforme.application.AlarmApplication;
import pelleza.alarmclockforme.receiver.AlarmClockBroadcast;

/**
 * Exact AlarmManager alarms that deliver the alarm to AlarmClockBroadcast. The request code is
 * the alarm's row id; a snooze uses the negated id. A calendar event's intent has an action of
 * its own, so an event and an alarm with the same id keep apart PendingIntents.
 */
public final class AlarmScheduler {

    public static void schedule(ReadableAlarm alarm) {
        Context context = AlarmApplication.getContext();
        Intent intent = new Intent(context, AlarmClockBroadcast.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("alarm_clock", alarm);
        intent.putExtra("alarm_clock_bundle", bundle);
        if (alarm instanceof CalendarEvent) intent.setAction("calendar_event");
        // FLAG_UPDATE_CURRENT makes a second schedule for the same code and action replace the
        // extras. One pending alarm per id remains.
        PendingIntent pi = PendingIntent.getBroadcast(context, (int) alarm.getRowId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // setExactAndAllowWhileIdle still fires during Doze. From KitKat, plain set() may be
        // delayed, hence setExact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarm.getNextTime(), pi);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, alarm.getNextTime(), pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, alarm.getNextTime(), pi);
        }
    }

    public static void cancel(int requestCode) {
        Context context = AlarmApplication.getContext();
        Intent intent = new Intent(context, AlarmClockBroadcast.class);
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so an unscheduled
        // code does nothing. Matching ignores extras.
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_NO_CREATE);
        if (pi != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
            // Cancelling the PendingIntent too means a later FLAG_NO_CREATE lookup finds none.
            pi.cancel();
        }
    }
}
