/*
 * Robolectric tests that schedule an alarm through AlarmScheduler, check the pending broadcast the
 * shadow AlarmManager records, then deliver that intent by hand to AlarmClockBroadcast and check
 * what it does for each remind mode. Mode 0 opens AlarmOnTimeActivity and, for a repeating alarm,
 * schedules the next time. Mode 1 starts AlarmOnTimeService, and mode 2 starts and schedules
 * nothing. Every alarm here has rowId 4, which is also the PendingIntent request code.
 */
package pelleza.alarmclockforme.receiver;

import android.app.*;
import android.content.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import app.alarm.model.*;
import pelleza.alarmclockforme.*;
import pelleza.alarmclockforme.activity.*;
import pelleza.alarmclockforme.service.*;
import util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmClockBroadcastTest {
    private Application app;
    private AlarmManager am;

    @Before
    public void setUp() throws Exception {
        // Singletons keep state between tests run by the same runner, so they are cleared before
        // each test.
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        am = app.getSystemService(AlarmManager.class);
    }

    /**
     * Builds an alarm with rowId 4 that rings at hour 7. The tests use weeks "0,1,2,3,4,5,6" for
     * every day, or "" together with a startDate for a one-time alarm.
     */
    private Alarm alarm(int mode, String weeks, long startDate) {
        Alarm a = new Alarm();
        a.rowId = 4;
        a.remindMode = mode;
        a.weeks = weeks;
        a.startDate = startDate;
        a.startHour = 7;
        return a;
    }

    /** Schedules the alarm, checks where its broadcast goes, cancels it and delivers it. */
    private Intent scheduleAndFire(Alarm a) {
        AlarmScheduler.schedule(a);
        ScheduledAlarm scheduled = shadowOf(am).getNextScheduledAlarm();
        assertEquals(a.getNextTime(), scheduled.triggerAtTime);
        assertEquals(4, shadowOf(scheduled.operation).getRequestCode());
        Intent fired = shadowOf(scheduled.operation).getSavedIntent();
        assertEquals(AlarmClockBroadcast.class.getName(), fired.getComponent().getClassName());
        assertEquals(a, fired.getBundleExtra("alarm_clock_bundle").getSerializable("alarm_clock"));
        // Cancelling removes the alarm just checked, so the assertions after onReceive see only
        // what the receiver schedules itself, such as the mode-0 rearm.
        am.cancel(scheduled.operation);
        assertNull(shadowOf(am).getNextScheduledAlarm());
        // The receiver is called directly with the saved intent, because the shadow AlarmManager
        // only records alarms and never fires them.
        new AlarmClockBroadcast().onReceive(app, fired);
        return fired;
    }

    @Test
    public void modeZeroOpensRingingScreenAndSchedulesNextTime() {
        Alarm a = alarm(0, "0,1,2,3,4,5,6", 0);
        scheduleAndFire(a);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmOnTimeActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(a, started.getSerializableExtra("event"));
        // With all seven days set there is always a next occurrence, so the receiver schedules the
        // alarm again.
        assertEquals(a.getNextTime(), shadowOf(am).getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void modeOneStartsServiceThatPostsNotification() {
        scheduleAndFire(alarm(1, "", System.currentTimeMillis() + 60000));
        assertNull(shadowOf(app).getNextStartedActivity());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AlarmOnTimeService.class.getName(), service.getComponent().getClassName());
        // A started-service intent is only recorded, so the service is built from it and run
        // through onCreate and onStartCommand with startId 1.
        AlarmOnTimeService s = Robolectric.buildService(AlarmOnTimeService.class, service)
                .create().startCommand(0, 1).get();
        // The service runs in the foreground under notification id 1, and the alarm notification
        // the user sees is posted separately under id 7.
        assertEquals(1, shadowOf(s).getLastForegroundNotificationId());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Notification fg = shadowOf(s).getLastForegroundNotification();
        assertNotNull(nm.getNotificationChannel(fg.getChannelId()));
        assertNotNull(fg.getSmallIcon());
        Notification n = shadowOf(nm).getNotification(7);
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        assertEquals("alarm&clock", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(AlarmNotificationClickReceiver.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // The test passes if a null intent, as the system sends when it restarts a sticky service,
        // does not throw.
        s.onStartCommand(null, 0, 2); // as the system restarts a sticky service
    }

    @Test
    public void calendarEventWithAnAlarmsIdKeepsItsOwnSchedule() {
        // The event's id, 4, equals the alarm's rowId, yet it must get its own pending alarm. Both
        // are counted, and cancelling alarm 4 leaves the event's alarm, two minutes out, as the
        // next one.
        CalendarEvent event = new CalendarEvent();
        event.eventId = 4;
        event.beginDate = System.currentTimeMillis() + 120000;
        AlarmScheduler.schedule(alarm(0, "", System.currentTimeMillis() + 60000));
        AlarmScheduler.schedule(event);
        assertEquals(2, shadowOf(am).getScheduledAlarms().size());
        AlarmScheduler.cancel(4);
        assertEquals(event.beginDate, shadowOf(am).getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void pastOneTimeAlarmIsNotRearmedAndUnknownModeDoesNothing() {
        // A one-time alarm a minute in the past still rings when it is delivered, but it is not
        // scheduled again.
        scheduleAndFire(alarm(0, "", System.currentTimeMillis() - 60000));
        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(am).getNextScheduledAlarm());
        // Mode 2 is not a handled mode, so delivery starts no activity or service and schedules
        // nothing.
        scheduleAndFire(alarm(2, "", System.currentTimeMillis() + 60000));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(am).getNextScheduledAlarm());
    }
}
