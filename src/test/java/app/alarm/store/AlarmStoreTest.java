/*
 * Tests the alarm store and its DAO under Robolectric. Each test starts from cleared singletons
 * and a registered calendar provider, and writes alarms straight through AlarmDao with the save
 * helper. It then asks AlarmStore for its lists after reload has refreshed it and waited for its
 * ready flag. Calendar reminders come from the public event helper, which other test classes also
 * call. Titles are joined with a trailing space each, so one string comparison checks both content
 * and order.
 */
package app.alarm.store;

import android.content.*;
import android.net.Uri;
import android.provider.CalendarContract;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.lang.reflect.Field;
import java.util.*;

import app.alarm.model.*;
import host.CalendarProvider;
import pelleza.alarmclockforme.*;
import pelleza.alarmclockforme.application.AlarmApplication;

import static java.util.Calendar.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AlarmStoreTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured once per test instance; offsets from it place one-off alarms and events in the past
     * or future.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        // Drops stores left from an earlier test's application, so no store built for another
        // application is reused here.
        TestSupport.resetSingletons();
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
    }

    @Test
    public void firstStartSeedsWakeUpAndSleepOnce() throws Exception {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // Launching twice checks that seeding runs once: the expected string holds exactly two
        // alarms.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        StringBuilder s = new StringBuilder();
        for (Alarm a : new AlarmDao(app).loadAll())
            s.append(a.title).append(a.startHour).append(':').append(a.startMinute).append(a.weeks).append(a.onOff).append(';');
        // Each alarm appends title, hour, ':', minute, weeks and onOff. So WAKE UP at 8:00 on days
        // 1 to 5, switched off, reads WAKE UP8:01,2,3,4,5false.
        assertEquals("WAKE UP8:01,2,3,4,5false;SLEEP22:00,1,2,3,4,5,6false;", s.toString());
    }

    @Test
    public void alarmInsertedWhileAReloadRunsIsListed() {
        AlarmStore store = AlarmStore.getInstance(app);
        store.ready = false; // a reload is in flight
        Alarm a = new Alarm();
        a.title = "New";
        a.weeks = "0,1,2,3,4,5,6";
        store.insertAlarm(a);
        // The new alarm must be listed even though ready was false when it was inserted.
        assertEquals("New ", titles(store.getUpcoming()));
    }

    @Test
    public void nextTimeOfWeeklyAndOneOffAlarms() {
        Calendar at10 = Calendar.getInstance();
        // Weekday numbers run 0 to 6 from Sunday, as DAY_OF_WEEK minus one.
        int today = at10.get(DAY_OF_WEEK) - 1;
        at10.set(HOUR_OF_DAY, 10);
        at10.set(MINUTE, 0);
        at10.set(SECOND, 0);
        at10.set(MILLISECOND, 0);
        // (today + 6) % 7 is yesterday's weekday: a Wednesday (3) gives 2. The alarm's next 10:00
        // is therefore six days on.
        Alarm a = save("", 10, 123, (today + 6) % 7 + "");
        at10.add(DAY_OF_MONTH, 6);
        assertEquals(at10.getTimeInMillis(), a.getNextTime());
        // Adding tomorrow's weekday makes tomorrow 10:00 the soonest, so the expected time moves
        // back five days, to today plus one.
        a.weeks = (today + 6) % 7 + "," + (today + 1) % 7;
        at10.add(DAY_OF_MONTH, -5);
        assertEquals(at10.getTimeInMillis(), a.getNextTime());
        // With no weekdays the alarm is one-off, and its next time is startDate as stored, here
        // 123.
        a.weeks = null;
        assertEquals(123, a.getNextTime());
    }

    @Test
    public void upcomingIsFutureOnlySoonestFirstWithRemindersWhileSyncOn() throws Exception {
        // Past is an hour ago and must be dropped. F is three days ahead and E two days ahead,
        // while W repeats daily at 0:00, so W's next midnight comes before both.
        save("Past", 0, now - 3600000, null);
        save("F", 0, now + 3 * 86400000L, null);
        save("W", 0, 0, "0,1,2,3,4,5,6");
        event(app, "E", now + 2 * 86400000L);
        assertEquals("W E F ", titles(reload().getUpcoming()));
        // With calendar sync off, the event's reminder drops out of the list.
        AlarmApplication.setCalendarSyncEnabled(false);
        assertEquals("W F ", titles(reload().getUpcoming()));
    }

    @Test
    public void eventsForDayMatchWeekdayOrOneOffStartDay() throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(DAY_OF_MONTH, 3);
        // The zero hour three days ahead; minutes and seconds keep their current values.
        day.set(HOUR_OF_DAY, 0);
        int weekday = day.get(DAY_OF_WEEK) - 1;
        long start = day.getTimeInMillis();
        // W matches the day's weekday and N the next weekday. O is 7:00 on the day and Q is 7:00
        // the day after, so of these only W and O belong to the day.
        save("W", 8, 0, weekday + "");
        save("N", 6, 0, (weekday + 1) % 7 + "");
        save("O", 7, start + 7 * 3600000, null);
        save("Q", 7, start + 31 * 3600000, null);
        event(app, "E", start + 9 * 3600000);
        AlarmStore store = reload();
        // Calling run directly loads that day's events on this thread instead of a background one;
        // the clone keeps day unchanged.
        store.new EventLoader((Calendar) day.clone()).run();
        // O at 7 sorts before W at 8 and event E at 9.
        assertEquals("O W E ", titles(store.getEventsForDay(day)));
    }

    @Test
    public void daoRoundTripKeepsEveryField() throws Exception {
        Alarm a = new Alarm();
        int i = 1;
        // Gives each public field a distinct value by type: ints and longs take a running counter,
        // booleans true, other types a string. A column the DAO drops or swaps then fails with
        // that field's name.
        for (Field f : Alarm.class.getFields()) {
            Class<?> t = f.getType();
            f.set(a, t == int.class ? (Object) i++ : t == long.class ? (Object) (long) i++ : t == boolean.class ? (Object) true : "s" + i++);
        }
        AlarmDao dao = new AlarmDao(app);
        assertTrue(dao.insert(a));
        List<Alarm> all = dao.loadAll();
        for (Field f : Alarm.class.getFields()) assertEquals(f.getName(), f.get(a), f.get(all.get(0)));
        // Deleting the same object must leave the table empty.
        dao.delete(a);
        assertTrue(dao.loadAll().isEmpty());
    }

    private Alarm save(String title, int hour, long startDate, String weeks) {
        Alarm a = new Alarm();
        a.title = title;
        a.startHour = hour;
        a.startDate = startDate;
        a.weeks = weeks;
        new AlarmDao(app).insert(a);
        return a;
    }

    /** An event with a reminder, in the calendar provider stand-in. */
    public static void event(Context context, String title, long begin) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("dtstart", begin);
        v.put("dtend", begin + 3600000);
        Uri uri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, v);
        v = new ContentValues();
        v.put("event_id", ContentUris.parseId(uri));
        v.put("minutes", 10);
        context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, v);
    }

    private AlarmStore reload() throws Exception {
        AlarmStore store = AlarmStore.getInstance(app);
        // refresh loads in the background; waitFor idles the main looper until ready turns true,
        // for up to about five seconds of sleeps.
        store.refresh();
        AppStart.waitFor(() -> store.ready);
        return store;
    }

    private static String titles(List<ReadableAlarm> list) {
        StringBuilder s = new StringBuilder();
        for (ReadableAlarm a : list) s.append(a.getTitle()).append(' ');
        return s.toString();
    }
}
