/*
 * Robolectric tests for the ring screen. Each test starts AlarmOnTimeActivity with the alarm in
 * the "event" extra, then checks what the screen shows, that it plays and vibrates, and what a
 * drag does. A left drag snoozes: it schedules an alarm, posts a notification, and tapping that
 * notification cancels the alarm again. A right drag, or ringing with no alarm, ends without a
 * snooze. setUp resets shared state before the test fetches the alarm and notification managers,
 * whose Robolectric shadows each assertion reads.
 */
package pelleza.alarmclockforme.activity;

import android.app.*;
import android.content.*;
import android.media.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import java.lang.reflect.Field;
import app.alarm.model.*;
import pelleza.alarmclockforme.*;
import pelleza.alarmclockforme.application.*;
import pelleza.alarmclockforme.receiver.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmOnTimeActivityTest {
    private Application app;
    private AlarmManager am;
    private NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        // Runs before the services are fetched so every test begins from the state TestSupport
        // resets.
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        am = app.getSystemService(AlarmManager.class);
        nm = app.getSystemService(NotificationManager.class);
    }

    /**
     * rowId 3 is the id assertSnoozed expects: notification 3 and request code -3. napInterval
     * indexes put_off_item, so alarm(2, 1) is checked with assertSnoozed(1) and alarm(1, 2) with
     * assertSnoozed(2). Type 2 gives the sleep background here and type 5 the custom one.
     */
    private Alarm alarm(int type, int napInterval) {
        Alarm a = new Alarm();
        a.rowId = 3;
        a.type = type;
        a.napInterval = napInterval;
        a.title = "Wake up";
        a.tag = "Work";
        a.ringUrl = "default";
        return a;
    }

    /**
     * setup() runs create, start and resume, so the screen is ringing when this returns.
     */
    private ActivityController<AlarmOnTimeActivity> ring(ReadableAlarm a) {
        return Robolectric.buildActivity(AlarmOnTimeActivity.class,
                new Intent(app, AlarmOnTimeActivity.class).putExtra("event", a)).setup();
    }

    /**
     * Simulates a full swipe on drag_opt: down at the centre, a move to the right or left edge 100
     * ms later, and up at that edge at 200 ms. With a width of 200, a left drag goes from x 100 to
     * 0.
     */
    private static void drag(AlarmOnTimeActivity act, boolean toRight) {
        View v = act.findViewById(R.id.drag_opt);
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f, x = toRight ? v.getWidth() : 0;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, cy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, cy, 0));
    }

    /** An exact alarm to AlarmClockBroadcast after put_off_item[item], told in a notification. */
    private Notification assertSnoozed(int item) {
        String choice = app.getResources().getStringArray(R.array.put_off_item)[item];
        ScheduledAlarm s = shadowOf(am).getNextScheduledAlarm();
        // The first word of the chosen label is read as minutes. If that word were 5, the expected
        // trigger is now plus 300000 ms. A trigger 30000 ms earlier gives late = 30000 and passes,
        // while a trigger 1 ms later gives -1 and fails.
        long late = System.currentTimeMillis() - s.triggerAtTime + Long.parseLong(choice.split(" ")[0]) * 60000;
        assertTrue(late >= 0 && late < 61000);
        // The pending intent must carry request code -3 and target AlarmClockBroadcast, the
        // receiver the snooze fires.
        assertEquals(-3, shadowOf(s.operation).getRequestCode());
        assertEquals(AlarmClockBroadcast.class.getName(),
                shadowOf(s.operation).getSavedIntent().getComponent().getClassName());
        Notification n = shadowOf(nm).getNotification(3);
        // The notification's channel has to be registered with the NotificationManager, not only
        // named.
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        assertEquals("The next bell rings " + choice + " later, click to close.", n.extras.get(Notification.EXTRA_TEXT));
        return n;
    }

    private static String text(AlarmOnTimeActivity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private static void assertBackground(AlarmOnTimeActivity act, int drawable) {
        // Two calls to getDrawable return different objects, but drawables from the same resource
        // share one ConstantState, so comparing those shows which background is set.
        assertSame(act.getDrawable(drawable).getConstantState(),
                act.findViewById(R.id.ontime_bg).getBackground().getConstantState());
    }

    @Test
    public void ringsSnoozesByDragAndNotificationCancelsSnooze() {
        AlarmApplication.setVolume(3);
        AlarmApplication.setVibrationEnabled(true);
        AlarmApplication.set24HourFormat(true);
        AudioManager audio = app.getSystemService(AudioManager.class);
        // The music stream is set to 9 before ringing. The test can then see it lowered to the app
        // volume 3 while ringing and restored to 9 after destroy.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        DataSource ring = DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        // Registers the default alarm sound with a duration of 1000 ms and no preparation delay so
        // the shadow player can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(ring, new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A one-element array lets the lambda hand out the player that the activity creates.
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
        Vibrator vibrator = app.getSystemService(Vibrator.class);

        ActivityController<AlarmOnTimeActivity> c = ring(alarm(2, 1));
        AlarmOnTimeActivity act = c.get();
        assertEquals("Wake up", text(act, R.id.tv_name));
        assertEquals("Work", text(act, R.id.tv_tag));
        // With the 24-hour setting the clock shows two digits, a colon and two digits, with no
        // AM/PM.
        assertTrue(text(act, R.id.tv_time).matches("\\d\\d:\\d\\d"));
        assertBackground(act, R.drawable.ontime_sleep_bg);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(ring, shadowOf(player[0]).getDataSource());
        assertTrue(player[0].isPlaying() && player[0].isLooping());
        assertTrue(shadowOf(vibrator).isVibrating());

        drag(act, false);
        assertTrue(act.isFinishing());
        Notification n = assertSnoozed(1);
        // Stopping the sound and vibration and restoring the volume are checked only after the
        // lifecycle has run to destroy.
        c.pause().stop().destroy();
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(player[0].isPlaying());
        assertFalse(shadowOf(vibrator).isVibrating());

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NapCloseNotificationActivity.class.getName(), tap.getComponent().getClassName());
        // The notification's tap intent opens NapCloseNotificationActivity, which finishes at once
        // and leaves no scheduled alarm.
        assertTrue(Robolectric.buildActivity(NapCloseNotificationActivity.class, tap).setup().get().isFinishing());
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
    }

    @Test
    public void snoozedCalendarEventIsCancelledFromItsNotification() {
        // A calendar event with no napInterval set snoozes by put_off_item[0].
        CalendarEvent event = new CalendarEvent();
        event.eventId = 3;
        event.title = "Dentist";
        ActivityController<AlarmOnTimeActivity> c = ring(event);
        drag(c.get(), false);
        Notification n = assertSnoozed(0);
        c.pause().stop().destroy();
        Robolectric.buildActivity(NapCloseNotificationActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
    }

    @Test
    public void withoutItsAlarmTheScreenStillRingsNothingAndSnoozesNothing() {
        // Started with no extra, the screen still shows a time and the custom background, and a
        // drag finishes it without scheduling anything.
        ActivityController<AlarmOnTimeActivity> c = Robolectric.buildActivity(AlarmOnTimeActivity.class).setup();
        assertFalse(text(c.get(), R.id.tv_time).isEmpty());
        assertBackground(c.get(), R.drawable.ontime_custom_bg);
        drag(c.get(), false);
        assertTrue(c.get().isFinishing());
        assertNull(shadowOf(am).getNextScheduledAlarm());
        c.pause().stop().destroy();
    }

    @Test
    public void closesByDragAutoSnoozesAfter180s() throws Exception {
        ActivityController<AlarmOnTimeActivity> c = ring(alarm(5, 1));
        AlarmOnTimeActivity act = c.get();
        assertBackground(act, R.drawable.ontime_custom_bg);
        // A right drag on type 5 closes the screen with neither a scheduled alarm nor notification
        // 3.
        drag(act, true);
        assertTrue(act.isFinishing());
        assertNull(shadowOf(am).getNextScheduledAlarm());
        assertNull(shadowOf(nm).getNotification(3));
        c.pause().stop().destroy();

        // its own tick loop, 1 s before the 180 s are up
        c = ring(alarm(1, 2));
        // The inner tick task is built directly, and its counter is set reflectively to 179. A
        // single run() then reaches 180 s and auto-snoozes by napInterval 2, with no looper time
        // needed.
        AlarmOnTimeActivity.ClockTickTask tick = c.get().new ClockTickTask();
        Field elapsed = tick.getClass().getDeclaredField("secondsElapsed");
        elapsed.setAccessible(true);
        elapsed.setInt(tick, 179);
        tick.run();
        assertTrue(c.get().isFinishing());
        assertSnoozed(2);
        c.pause().stop().destroy();
    }
}
