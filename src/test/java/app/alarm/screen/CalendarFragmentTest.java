/*
 * Robolectric tests of the home screen's calendar tab, run against a host started by AppStart.
 * Calendar reading is granted, and setUp inserts one event with a ten-minute reminder at noon on
 * the 15th of the current month. Each test opens MainActivity, moves its pager to the second page
 * and waits until the store reports the current month loaded. It then drives the calendar with
 * made-up touches, button clicks and date picker dialogs. Assertions read the month pager's
 * position, the title text, the list adapter's count and, through reflection, the config's
 * schemeDates map of marked days.
 */
package app.alarm.screen;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import app.alarm.model.Alarm;
import app.alarm.store.AlarmStore;
import host.PublisherServer;
import pelleza.alarmclockforme.AppStart;
import pelleza.alarmclockforme.R;
import pelleza.alarmclockforme.TestSupport;
import pelleza.alarmclockforme.activity.AlarmEditActivity;
import pelleza.alarmclockforme.activity.MainActivity;
import pelleza.alarmclockforme.application.AlarmApplication;
import pelleza.alarmclockforme.calendarview.CalendarConfig;
import pelleza.alarmclockforme.calendarview.CalendarUtil;

import static android.Manifest.permission.READ_CALENDAR;
import static android.os.Looper.getMainLooper;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentTest {
    private PublisherServer server;
    private MainActivity activity;
    /** The day of this month with the calendar event: the 15th, at noon. */
    private final Calendar day = Calendar.getInstance();

    @Before
    public void setUp() throws Exception {
        // Shared singletons are reset before the host starts, so state from an earlier test does
        // not carry into this one.
        TestSupport.resetSingletons();
        server = AppStart.startHost();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_CALENDAR);
        // Only the day and hour change. The year, month, minutes and seconds stay as they are now,
        // so the event always falls in the month the calendar opens on.
        day.set(Calendar.DAY_OF_MONTH, 15);
        day.set(Calendar.HOUR_OF_DAY, 12);
        insertEvent("Dentist", day.getTimeInMillis());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void insertEvent(String title, long begin) {
        ContentValues v = new ContentValues();
        v.put(Events.CALENDAR_ID, 1);
        v.put(Events.TITLE, title);
        v.put(Events.DTSTART, begin);
        // The event lasts one hour. Its reminder row is linked by the event id, parsed from the
        // last segment of the returned URI.
        v.put(Events.DTEND, begin + 3600000);
        v.put(Events.EVENT_TIMEZONE, "UTC");
        long id = Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Events.CONTENT_URI, v).getLastPathSegment());
        v = new ContentValues();
        v.put(Reminders.EVENT_ID, id);
        v.put(Reminders.MINUTES, 10);
        v.put(Reminders.METHOD, Reminders.METHOD_ALERT);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Reminders.CONTENT_URI, v);
    }

    private static void idle() {
        // Moves the main looper's clock one second ahead, so posted work, including one-second
        // delays, runs before the next check.
        shadowOf(getMainLooper()).idleFor(1, SECONDS);
    }

    /** Starts the home screen and goes to its second tab, once this month's events are loaded. */
    private CalendarFragment open() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.vp_mian_container)).setCurrentItem(1);
        // The fragment is looked up only after the store has loaded the current month, so the
        // marked days are in place when tests read them.
        AppStart.waitFor(() -> store().isMonthLoaded(Calendar.getInstance()));
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CalendarFragment) return (CalendarFragment) f;
        }
        throw new AssertionError("no calendar tab");
    }

    private static AlarmStore store() {
        return AlarmStore.getInstance(RuntimeEnvironment.getApplication());
    }

    private static Map<?, ?> schemes(CalendarFragment f) throws Exception {
        // schemeDates is read by reflection, which works whatever access the field has.
        Field field = CalendarConfig.class.getDeclaredField("schemeDates");
        field.setAccessible(true);
        return (Map<?, ?>) field.get(f.calendarView.config);
    }

    /** A touch on the shown month's cell of the given day of the month. */
    private static void tapDay(CalendarFragment f, int dayOfMonth) {
        // The shown month's page is found by the tag equal to its pager position.
        View v = f.calendarView.monthPager.findViewWithTag(f.calendarView.monthPager.getCurrentItem());
        // The cell index is the Sunday-first count of blank cells before the 1st plus the day
        // minus one. x and y are that cell's centre in a grid of 7 columns and 6 rows. With 3
        // blank cells, day 15 is cell 17, which is column 3, row 2.
        int i = CalendarUtil.getMonthViewStartDiff(f.calendarView.getCurYear(), f.calendarView.getCurMonth(),
                Calendar.SUNDAY) + dayOfMonth - 1;
        float x = (i % 7 + 0.5f) * v.getWidth() / 7, y = (i / 7 + 0.5f) * v.getHeight() / 6;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same time and place count as a tap on that cell.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void click(CalendarFragment f, int id) {
        f.getView().findViewById(id).performClick();
        idle();
    }

    private static int listed(CalendarFragment f) {
        return ((RecyclerView) f.getView().findViewById(R.id.recycler_calendar_list)).getAdapter().getItemCount();
    }

    private static String title(Calendar c) {
        // This matches the title's month-and-year text in the default locale.
        return new SimpleDateFormat("MMM yyyy").format(c.getTime());
    }

    @Test
    public void showsThisMonthWithEventDaysMarked() throws Exception {
        CalendarFragment f = open();
        assertEquals(title(day), f.dateTitle.getText().toString());
        // Only the 15th is marked. Its key is the year, month and day as digits with no
        // separators.
        assertEquals(String.format("[%tY%<tm%<td]", day), schemes(f).keySet().toString());
    }

    @Test
    public void tapOnDayListsItsEventsAndAlarmsOrTheEmptyViewThatOpensTheEditor() throws Exception {
        Alarm alarm = new Alarm();
        alarm.title = "Gym";
        alarm.startDate = day.getTimeInMillis();
        store().insertAlarm(alarm);
        CalendarFragment f = open();
        AppStart.waitFor(() -> store().ready);
        // The 20th has no alarm or event, so the list shows its empty view.
        tapDay(f, 20);
        View empty = f.getView().findViewById(R.id.cl_item_other_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        tapDay(f, 15);
        // The Dentist event and the Gym alarm, both on the 15th.
        assertEquals(2, listed(f));
        assertEquals(View.GONE, empty.getVisibility());
        // Going back to an empty day makes the empty view visible, so its click can open the
        // editor.
        tapDay(f, 20);
        empty.performClick();
        assertEquals(AlarmEditActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void arrowsMoveOneMonthAndTodayComesBack() throws Exception {
        CalendarFragment f = open();
        int page = f.calendarView.monthPager.getCurrentItem();
        click(f, R.id.iv_calendar_month_right);
        click(f, R.id.iv_calendar_month_right);
        click(f, R.id.iv_calendar_month_left);
        // Two steps forward and one back leave the pager one month ahead.
        assertEquals(page + 1, f.calendarView.monthPager.getCurrentItem());
        Calendar next = (Calendar) day.clone();
        next.add(Calendar.MONTH, 1);
        assertEquals(title(next), f.dateTitle.getText().toString());
        click(f, R.id.iv_calendar_today);
        assertEquals(page, f.calendarView.monthPager.getCurrentItem());
        assertEquals(title(day), f.dateTitle.getText().toString());
        // The today button also selects today's day, not just today's month.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), f.selectedDate.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void titleOpensDatePickerAndPickedDateMovesTheCalendar() throws Exception {
        CalendarFragment f = open();
        tapDay(f, 20);
        click(f, R.id.tv_year_month_day);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker opens on the day that is currently selected.
        assertEquals(20, dialog.getDatePicker().getDayOfMonth());
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), 15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The 15th of the shown month lists only the inserted event.
        assertEquals(1, listed(f));
        int page = f.calendarView.monthPager.getCurrentItem();
        click(f, R.id.tv_year_month_day);
        dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR) + 1, day.get(Calendar.MONTH), 3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The same month one year later is twelve pages on, one page per month.
        assertEquals(page + 12, f.calendarView.monthPager.getCurrentItem());
        assertEquals(3, f.selectedDate.get(Calendar.DAY_OF_MONTH));
        assertEquals(day.get(Calendar.YEAR) + 1, f.selectedDate.get(Calendar.YEAR));
    }

    @Test
    public void mondayFirstLocaleStillListsTheFirstDaysOfAMonth() throws Exception {
        // With the UK default, weeks start on Monday. The event on the month's first day must
        // still be loaded and marked after jumping there with the picker.
        Locale.setDefault(Locale.UK);
        Calendar may1 = Calendar.getInstance();
        may1.set(2026, Calendar.MAY, 1, 12, 0);
        insertEvent("Fair", may1.getTimeInMillis());
        CalendarFragment f = open();
        click(f, R.id.tv_year_month_day);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(2026, Calendar.MAY, 12);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The jump starts a load of the new month, and its events are only in schemeDates once
        // that load is done.
        AppStart.waitFor(() -> store().isMonthLoaded(may1));
        idle();
        assertTrue(schemes(f).containsKey("20260501"));
    }

    @Test
    public void syncOffReadsNoCalendarEvent() throws Exception {
        // With sync off, the inserted event shows neither as a mark nor in the store's query for
        // its day.
        AlarmApplication.setCalendarSyncEnabled(false);
        CalendarFragment f = open();
        assertTrue(schemes(f).isEmpty());
        assertTrue(store().getEventsForDay(day).isEmpty());
    }

    @Test
    public void upcomingEventsShowInTheAlarmList() throws Exception {
        // An event starting one hour from now must show up on the alarm list tab.
        insertEvent("Soon", System.currentTimeMillis() + 3600000);
        open();
        ((ViewPager) activity.findViewById(R.id.vp_mian_container)).setCurrentItem(0);
        // The first page's list is read only once the store is ready.
        AppStart.waitFor(() -> store().ready);
        idle();
        RecyclerView list = activity.findViewById(R.id.recycler_clock_list);
        boolean shown = false;
        // Only the rows the list has attached are checked; the test passes if any row's title is
        // "Soon".
        for (int i = 0; i < list.getChildCount(); i++) {
            shown |= "Soon".contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.tv_item_title)).getText());
        }
        assertTrue(shown);
    }
}
