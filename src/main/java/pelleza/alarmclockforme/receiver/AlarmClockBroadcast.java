/*
 * Handles a fired alarm broadcast whose Bundle holds a serialized ReadableAlarm. Remind mode 0
 * opens AlarmOnTimeActivity with the alarm. For a CalendarEvent it then reloads beginDate from
 * AlarmStore, and it schedules the alarm again only when its next time lies in the future. Remind
 * mode 1 passes the bundle and the alarm to AlarmOnTimeService, using a foreground start from
 * Android O on. Any other mode is ignored.
 */
package pelleza.alarmclockforme.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import pelleza.alarmclockforme.activity.AlarmOnTimeActivity;
import pelleza.alarmclockforme.service.AlarmOnTimeService;

import app.alarm.model.CalendarEvent;
import app.alarm.model.ReadableAlarm;

import app.alarm.store.AlarmStore;

import util.AlarmScheduler;

public class AlarmClockBroadcast extends BroadcastReceiver {

    @SuppressLint("WrongConstant")
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getBundleExtra("alarm_clock_bundle");
        Log.e("AlarmClockBroadcast","onreceiver");
        ReadableAlarm event = (ReadableAlarm) bundle.getSerializable("alarm_clock");
        // An alarm missing from the bundle ends handling without starting anything.
        if (event == null) { return; }
        if(event.getRemindMode() == 0){
            Intent activityIntent = new Intent(context, AlarmOnTimeActivity.class);
            activityIntent.putExtra("event", event);
            // NEW_TASK is needed to start an activity from a receiver's context, which is not an
            // activity.
            activityIntent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(activityIntent);
            // execute next schedule for this alarm
            if (event instanceof CalendarEvent) {
                CalendarEvent calendarEvent = (CalendarEvent) event;
                // beginDate is reloaded before the next-time check below, so the check sees the
                // stored schedule.
                calendarEvent.beginDate = AlarmStore.nextTime(context, calendarEvent.eventId);
            }
            // A next time equal to or earlier than now is not scheduled again.
            if(event.getNextTime() > System.currentTimeMillis()){
                AlarmScheduler.schedule(event);
            }
        }else if(event.getRemindMode() == 1){
            Intent serviceIntent = new Intent(context, AlarmOnTimeService.class);
            serviceIntent.putExtra("bundle", bundle);
            serviceIntent.putExtra("event", event);
            // From Android O, a service started this way must call startForeground shortly after,
            // which AlarmOnTimeService does in onStartCommand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        }


    }
}
