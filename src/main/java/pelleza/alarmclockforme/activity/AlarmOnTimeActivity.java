/*
 * Shows the ringing-alarm screen over the lock screen. onCreate wakes the device, reads the
 * ReadableAlarm from the "event" extra, clears its pending notification, picks a background by
 * alarm type, starts the ringtone at the app volume and starts a ticker thread. ClockTickTask
 * posts the current time string to UpdateTimeHandler, which restyles it on the main thread; after
 * 180 ticks the task snoozes or closes the screen. Dragging the DragOptView either snoozes through
 * startNapAlarm or just finishes. onDestroy releases the wake lock, stops the ticker loop and the
 * ringtone, and restores the saved music volume.
 */
package pelleza.alarmclockforme.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BaseActivity;
import app.alarm.model.ReadableAlarm;

import pelleza.alarmclockforme.R;
import pelleza.alarmclockforme.application.AlarmApplication;
import pelleza.alarmclockforme.receiver.AlarmClockBroadcast;
import pelleza.alarmclockforme.view.DragOptView;

import util.DensityUtils;
import util.RingtoneStore;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AlarmOnTimeActivity extends BaseActivity {

    /**
     * Alarm taken from the "event" extra; it is null when the extra is missing, so each
     * alarm-specific step below checks it first.
     */
    private ReadableAlarm alarmClock;
    private TextView dateDescView, timeView, nameView, tagView;
    private Handler handler;
    private DragOptView dragOptView;
    private ImageView gifView;
    private WakeLock wakeLock;
    private NotificationManagerCompat notificationManager;
    private AudioManager audioManager;
    /**
     * Loop flag for ClockTickTask; onDestroy clears it so the ticker thread leaves its loop at the
     * next check.
     */
    private boolean running = true;
    /**
     * Music stream volume saved before ringing and written back in onDestroy.
     */
    private int originalVolume;

    @SuppressLint("InvalidWakeLockTag")
    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_on_time);
        this.handler = new UpdateTimeHandler(this);
        // forcing device wake up
        try {
            // These window flags let the screen show above the keyguard and turn the display on,
            // while the wake lock also forces the device awake; onDestroy releases the lock.
            getWindow().addFlags(
                    LayoutParams.FLAG_DISMISS_KEYGUARD |
                            LayoutParams.FLAG_KEEP_SCREEN_ON |
                            LayoutParams.FLAG_TURN_SCREEN_ON |
                            LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "clock&alarm");
            wakeLock.acquire();

        } catch (Exception e) {
            e.printStackTrace();
        }
        alarmClock = (ReadableAlarm) getIntent().getSerializableExtra("event");
        notificationManager = NotificationManagerCompat.from(this);
        if (alarmClock != null) {
            // The notification id is the row id cast to int, the same id startNapAlarm posts its
            // snooze notice under, so a pending snooze notice for this alarm is removed when it
            // rings.
            notificationManager.cancel((int) alarmClock.getRowId());
        }
        dateDescView = findViewById(R.id.tv_date_desc);
        timeView = findViewById(R.id.tv_time);
        nameView = findViewById(R.id.tv_name);
        tagView = findViewById(R.id.tv_tag);
        gifView = findViewById(R.id.iv_gif);
        dragOptView = findViewById(R.id.drag_opt);
        View bgView = findViewById(R.id.ontime_bg);
        // Without the alarm extra the screen takes the custom background, as a calendar event does.
        int type = alarmClock != null ? alarmClock.getType() : -1;
        // Types 1, 2, 11 and 6 have their own backgrounds; any other type gets the custom one.
        if (type != -1) {
            switch (type) {
                case 1:
                    bgView.setBackgroundResource(R.drawable.ontime_getup_bg);
                    break;
                case 2:
                    bgView.setBackgroundResource(R.drawable.ontime_sleep_bg);
                    break;
                case 11:
                    bgView.setBackgroundResource(R.drawable.ontime_greeting_bg);
                    break;
                case 6:
                    bgView.setBackgroundResource(R.drawable.ontime_exercise_bg);
                    break;
                default:
                    bgView.setBackgroundResource(R.drawable.ontime_custom_bg);
                    break;
            }
        } else {
            bgView.setBackgroundResource(R.drawable.ontime_custom_bg);
        }

        Calendar calendar = Calendar.getInstance();
        // The ticker thread only posts an update when the formatted time differs from the text in
        // timeView.
        new Thread(new ClockTickTask()).start();
        dateDescView.setText(new SimpleDateFormat("MMM dd,yyyy EEE", Locale.getDefault()).format(calendar.getTime()));
        SpannableStringBuilder styledString = new SpannableStringBuilder(AlarmApplication.getTimeFormat()
                .format(calendar.getTime()));
        if (!AlarmApplication.is24HourFormat()) {
            // shrink the trailing AM/PM marker
            int amPmStartIndex = styledString.length() - 3;
            styledString.setSpan(new AbsoluteSizeSpan(DensityUtils.dpToPx(this, 10)),
                    amPmStartIndex, styledString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        timeView.setText(styledString);
        if (alarmClock != null) {
            nameView.setText(alarmClock.getTitle());
            tagView.setText(alarmClock.getLabel());
        }

        dragOptView.setDragListener(new DragOptView.DragListener() {
            @Override
            public void onNap() {
                // A snooze is scheduled only when there is an alarm to repeat; either way the
                // screen closes, and onDestroy stops the sound.
                if (alarmClock != null) startNapAlarm(AlarmOnTimeActivity.this);
                finish();
            }

            @Override
            public void onClose() {
                finish();
            }
        });

        Glide.with(this).load(R.drawable.alarm_on_time_drag_gif).into(gifView);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Read before the volume is raised so onDestroy can put it back.
        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        if (alarmClock != null) {
            // Flags 0 sets the volume without showing the system volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, AlarmApplication.getVolume(), 0);
            RingtoneStore.getInstance(this).play(alarmClock.getRingUrl(), AlarmApplication.isVibrationEnabled());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wakeLock != null)
            wakeLock.release();
        running = false;
        RingtoneStore.getInstance(this).stop();
        // Restored even when no alarm raised the volume, in which case the same value is written
        // back.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
    }

    // Refreshes the clock every second; after 180 seconds the alarm is snoozed automatically.
    final class ClockTickTask implements Runnable {

        /**
         * Increases by one after each one-second sleep, so 180 passes take about three minutes.
         */
        private int secondsElapsed = 0;

        @Override
        public void run() {
            String lastTimeStr = "";
            while (running) {
                try {
                    if (secondsElapsed < 180) {
                        Thread.sleep(1000);
                        secondsElapsed++;
                        String timeStr = AlarmApplication.getTimeFormat().format(System.currentTimeMillis());
                        // Compares the view's styled text with the plain string; on a change,
                        // message 1 carries the new string to the handler.
                        if (!timeView.getText().equals(timeStr)) {
                            lastTimeStr = timeStr;
                            Message msg = handler.obtainMessage(1, lastTimeStr);
                            handler.sendMessage(msg);
                        }
                    } else {
                        // At the limit, a screen without an alarm just closes; with an alarm the
                        // snooze is scheduled only if the screen is not already finishing, so a
                        // dismissal in the meantime adds no second snooze.
                        if (alarmClock == null) {
                            finish();
                        } else {
                            if (!isFinishing()) {
                                startNapAlarm(AlarmOnTimeActivity.this);
                                finish();
                            }
                        }
                        break;
                    }

                } catch (InterruptedException | NullPointerException ie) {
                    finish();
                    break;
                }
            }

        }
    }

    /**
     * Main-thread handler that holds the activity through a WeakReference, so queued messages do
     * not keep a destroyed screen reachable.
     */
    static final class UpdateTimeHandler extends Handler {
        private WeakReference<AlarmOnTimeActivity> activityRef;

        public UpdateTimeHandler(AlarmOnTimeActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AlarmOnTimeActivity activity = activityRef.get();
            switch (msg.what) {
                case 1:
                    // Message 1 carries the time string, restyled the same way as in onCreate
                    // before it is set.
                    SpannableStringBuilder styledString = new SpannableStringBuilder(msg.obj.toString());
                    if (!AlarmApplication.is24HourFormat()) {
                        int amPmStartIndex = styledString.length() - 3;
                        styledString.setSpan(new AbsoluteSizeSpan(DensityUtils.dpToPx(activityRef.get(), 10)),
                                amPmStartIndex, styledString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    activity.timeView.setText(styledString);
                    break;
            }
        }
    }

    /**
     * Schedules a one-shot broadcast to AlarmClockBroadcast carrying the alarm in a bundle, then
     * posts a notification whose tap or dismissal opens NapCloseNotificationActivity.
     */
    private static void startNapAlarm(AlarmOnTimeActivity activity) {
        Intent i = new Intent(activity, AlarmClockBroadcast.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("alarm_clock", activity.alarmClock);
        i.putExtra("alarm_clock_bundle", bundle);
        i.setComponent(new ComponentName(activity.getPackageName(), activity.getPackageName() + ".receiver.AlarmClockBroadcast"));
        // The request code is the negated row id (row 7 gives -7); NapCloseNotificationActivity
        // passes the same negated value to AlarmScheduler.cancel. FLAG_UPDATE_CURRENT replaces the
        // extras of a matching existing intent.
        PendingIntent pi = PendingIntent.getBroadcast(activity, -(int) activity.alarmClock.getRowId(), i, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        Date date = new Date();
        // Seconds are zeroed but milliseconds are kept, so at 07:30:42 with nap interval 0 the
        // target is 07:35:00 plus the leftover milliseconds.
        date.setSeconds(0);
        long interval = (long) 5 * 60 * 1000;
        // Nap interval codes 0, 1 and 2 map to 5, 15 and 30 minutes; any other value keeps the
        // 5-minute default.
        switch (activity.alarmClock.getNapInterval()) {
            case 0:
                interval = (long) 5 * 60 * 1000;
                break;
            case 1:
                interval = (long) 15 * 60 * 1000;
                break;
            case 2:
                interval = (long) 30 * 60 * 1000;
                break;
        }
        long alarmTime = date.getTime() + interval;
        Log.e("startAlarm_nap", SimpleDateFormat.getInstance().format(new Date(alarmTime)));
        // Uses the exact-alarm call each API level offers; from M on the alarm also fires while
        // the device is idle in Doze.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pi);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pi);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pi);
        }


        Intent closeIntent = new Intent(activity, NapCloseNotificationActivity.class);
        closeIntent.putExtra("event", activity.alarmClock);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent under this row id, so the extra
        // always holds the current alarm.
        PendingIntent closePendingIntent = PendingIntent.getActivity(activity,
                (int) activity.alarmClock.getRowId(), closeIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        String content = "";
        // The text mirrors the interval switch above, with the same 5-minute default.
        switch (activity.alarmClock.getNapInterval()) {
            case 0:
                content = "The next bell rings" + " 5 minutes";
                break;
            case 1:
                content = "The next bell rings" + " 15 minutes";
                break;
            case 2:
                content = "The next bell rings" + " 30 minutes";
                break;
            default:
                content = "The next bell rings" + " 5 minutes";
                break;
        }

        int notifyId = (int) activity.alarmClock.getRowId();
        // The content and delete intents are the same, so tapping or swiping away the notice both
        // open NapCloseNotificationActivity; auto-cancel removes it on tap.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(activity, AlarmApplication.NOTIFICATION_CHANNEL)
                .setContentIntent(closePendingIntent)
                .setDeleteIntent(closePendingIntent)
                .setContentTitle(activity.alarmClock.getTitle())
                .setContentText(content + " later, click to close.")
                .setTicker("clock&alarm in nap")
                .setSmallIcon(R.mipmap.ic_launcher)
        .setLargeIcon(BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher)
        )
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true);
        Notification notification = mBuilder.build();
        activity.notificationManager.notify(notifyId, notification);

    }
}
