/*
 * Receives taps from the alarm notification, whose buttons send an "action" extra of "snap" or
 * "close", and compares it with "close".
 */
package pelleza.alarmclockforme.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 通知栏点击
 */
public class AlarmNotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constant means a missing extra compares as false instead of
        // throwing.
        String close = "close";
        String action = intent.getStringExtra("action");
         if(close.equals(action)) {
        }

    }
}
