/*
 * Invisible step opened from the snooze notification: reads the alarm from the "event" extra,
 * cancels its snooze under the negated row id, and closes at once.
 */
package pelleza.alarmclockforme.activity;

import android.os.Bundle;

import app.base.BaseActivity;
import app.alarm.model.ReadableAlarm;

import util.AlarmScheduler;

public class NapCloseNotificationActivity extends BaseActivity {

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReadableAlarm notifyEvent = (ReadableAlarm) getIntent().getSerializableExtra(
                "event");
        AlarmScheduler.cancel((int) (-notifyEvent.getRowId()));
        finish();
    }

}
