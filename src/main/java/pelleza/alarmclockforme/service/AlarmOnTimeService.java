/*
 * Posts the alarm notification when the service is created, using a custom layout. Its snap and
 * close buttons send broadcasts to AlarmNotificationClickReceiver with different "action" extras,
 * and tapping the notification body sends one with no extra. On Android O and later,
 * onStartCommand also promotes the service to the foreground with a minimal notification. This
 * meets the requirement that comes with AlarmClockBroadcast's startForegroundService call. The
 * posted notification uses id 7 and the foreground one uses id 1, so they are shown as two
 * separate notifications. The service cannot be bound.
 */
package pelleza.alarmclockforme.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import pelleza.alarmclockforme.R;
import pelleza.alarmclockforme.application.AlarmApplication;
import pelleza.alarmclockforme.receiver.AlarmNotificationClickReceiver;

public class AlarmOnTimeService  extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O, a notification is shown only if it names a channel that already exists.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, AlarmApplication.NOTIFICATION_CHANNEL).setSmallIcon(R.drawable.launcher_icon).setContentTitle("alarm&clock");
        long nowTime = System.currentTimeMillis();
        mBuilder.setWhen(nowTime);
        Intent intent = new Intent(this, AlarmNotificationClickReceiver.class);
        // Request code 3 differs from the buttons' codes 1 and 2; PendingIntent matching ignores
        // extras, so a shared code would let FLAG_UPDATE_CURRENT overwrite one intent's extras
        // with another's.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.alarm_ontime_notification);
        remoteViews.setOnClickPendingIntent(R.id.snap, createActionIntent(1));
        remoteViews.setOnClickPendingIntent(R.id.close, createActionIntent(2));
        mBuilder.setContent(remoteViews);
        Notification notification = mBuilder.build();
        // Posting again with id 7 replaces this notification rather than adding a second one.
        manager.notify(7, notification);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(final Intent intent, int flags, int startId){
        // 从 Android O 起，startForegroundService 启动的服务需要调用 startForeground
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // The id must be non-zero. Skipping this call after startForegroundService makes
                // the system stop the app, and so does a notification without channel or icon.
                startForeground(1, new NotificationCompat.Builder(this, AlarmApplication.NOTIFICATION_CHANNEL)
                        .setSmallIcon(R.drawable.launcher_icon).build());
            } catch (Exception e) {
                // If the foreground call fails, the error is only printed and the service keeps
                // running.
                e.printStackTrace();
            }

        }

        // The return value is Service's default restart policy.
        return super.onStartCommand(intent,flags,startId);
    }

    @SuppressLint("WrongConstant")
    private PendingIntent createActionIntent(int code) {
        // Codes 1 and 2 map to "snap" and "close"; any other code yields an intent with no action
        // extra, and each code gets its own PendingIntent.
        Intent intent = new Intent(this, AlarmNotificationClickReceiver.class);
        //getPackageName() 拿到清单文件里的包名，拼接上广播接收器的类名，得到完整的组件名
        intent.setComponent(new ComponentName(getPackageName(),getPackageName()+".receiver.AlarmNotificationClickReceiver"));
        if(code == 1) {
            intent.putExtra("action", "snap");
        }else if(code == 2){
            intent.putExtra("action", "close");
        }
        //参数：1.上下文context；2.请求码；3.意图（我们在上面刚刚封装好的意图）；4.标志
        return PendingIntent.getBroadcast(this, code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
