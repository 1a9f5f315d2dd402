/*
 * Drives the editor and the home list through clicks and dialogs. Helpers build activities, set a
 * time with the time picker, save through the loading dialog, and read list rows and alarms
 * scheduled with AlarmManager. setUp clears singletons, registers the calendar provider and starts
 * offline, keeping the network info so a test can go back online. Stored alarms are checked
 * through AlarmDao, and scheduling by exact trigger time. The h2000dp qualifier gives the lists
 * height so their rows exist as child views.
 */
package pelleza.alarmclockforme.activity;

import android.app.*;
import android.content.*;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.concurrent.TimeUnit;

import app.alarm.model.Alarm;
import app.alarm.store.*;
import host.CalendarProvider;
import host.MediaProvider;
import loading.LoadingDialog;
import pelleza.alarmclockforme.*;
import pelleza.alarmclockforme.application.AlarmApplication;
import util.DateFormats;

import static android.os.Looper.getMainLooper;
import static java.util.Calendar.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The editor and the home's alarm list (ClockFragment with AlarmListAdapter), driven through their views. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AlarmEditActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        // Kept before going offline so a test can restore it with setActiveNetworkInfo.
        online = net().getActiveNetworkInfo();
        shadowOf(net()).setActiveNetworkInfo(null);
    }

    private NetworkInfo online;

    private ConnectivityManager net() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void addButtonOpensEditorThatSavesAndHomeSchedules() throws Exception {
        ActivityController<MainActivity> home = home();
        click(home.get(), R.id.iv_bot_add);
        // The add button's intent comes from Robolectric's record of started activities and is
        // built into a real editor.
        AlarmEditActivity e = open(shadowOf(app).getNextStartedActivity());
        assertEquals("CUSTOMIZE", text(e, R.id.tv_type));
        ((EditText) e.findViewById(R.id.et_title)).setText("Run");
        ((EditText) e.findViewById(R.id.et_tag)).setText("park");
        setTime(e, 7, 30);
        click(e, R.id.tv_every_day);
        // Every day lists Monday first and Sunday, 0, last; weekend is Saturday then Sunday.
        assertEquals("1,2,3,4,5,6,0", e.weekSelector.getWeeksStr());
        click(e, R.id.tv_weekend);
        assertEquals("6,0", e.weekSelector.getWeeksStr());
        click(e, R.id.tv_workday);
        // tb7 adds Saturday (6) to the workdays, giving 1,2,3,4,5,6 in the saved alarm.
        click(e, R.id.tb7);
        click(e, R.id.cl_edit_put_off);
        ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recycler)).getChildAt(2).performClick();
        click(e, R.id.cl_edit_ring);
        // Hands the editor a ringtone result as the picker would, without running the picker.
        shadowOf(e).receiveResult(shadowOf(e).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("selectRingName", "Bell").putExtra("selectRingUrl", "/r/bell").putExtra("duration_position", 3));
        shadowOf(net()).setActiveNetworkInfo(online);
        save(e); // online: it saves when the interstitial reports loaded
        assertTrue(e.isFinishing());
        Alarm a = new AlarmDao(app).loadAll().get(0);
        // repeat spells out weeks as day names, Monday first.
        assertEquals("Run park 7:30 1,2,3,4,5,6 Mon,Tue,Wed,Thu,Fri,Sat 2 Bell /r/bell 3 true", a.title + " " + a.tag + " "
                + a.startHour + ":" + a.startMinute + " " + a.weeks + " " + a.repeat + " " + a.napInterval + " "
                + a.ringName + " " + a.ringUrl + " " + a.duration + " " + a.onOff);
        // The saved alarm must head the home list after the store is ready and the home has paused
        // and resumed.
        assertTrue(rows(resume(home)).startsWith("Run"));
        assertTrue(scheduled(a.getNextTime()));
    }

    @Test
    public void listTapEditsByIdThenDeletesAndCancels() throws Exception {
        // Old repeats daily and is on; Other is a one-off 30 days ahead and off, so Old is the
        // first row.
        alarm("Old", 0, "0,1,2,3,4,5,6", true);
        alarm("Other", System.currentTimeMillis() + 30 * 86400000L, null, false);
        ActivityController<MainActivity> home = home();
        RecyclerView list = (RecyclerView) home.get().findViewById(R.id.recycler_clock_list);
        // Tapping a row opens the editor filled with that alarm's fields.
        list.getChildAt(0).performClick();
        AlarmEditActivity e = open(shadowOf(app).getNextStartedActivity());
        assertEquals("Old", text(e, R.id.et_title));
        ((EditText) e.findViewById(R.id.et_title)).setText("New");
        setTime(e, 6, 15);
        save(e);
        List<Alarm> all = new AlarmDao(app).loadAll();
        // The edit updates Old in place rather than adding a row: two alarms remain, the first now
        // New at hour 6.
        assertEquals("New 6 Other", all.get(0).title + " " + all.get(0).startHour + " " + all.get(1).title);
        long next = all.get(0).getNextTime();
        // Tapping the first row again reopens the editor for the edited alarm.
        resume(home).getChildAt(0).performClick();
        assertTrue(scheduled(next));
        e = open(shadowOf(app).getNextStartedActivity());
        RecyclerView times = (RecyclerView) e.findViewById(R.id.recycler_time);
        times.getChildAt(0).findViewById(R.id.iv_item_time_delete).performClick();
        // Deleting the only time row empties the editor's time list; the alarm itself is removed
        // by the delete button.
        assertEquals(0, times.getAdapter().getItemCount());
        click(e, R.id.cl_edit_delete);
        assertTrue(e.isFinishing());
        assertEquals("Other", new AlarmDao(app).loadAll().get(0).title);
        assertEquals(1, new AlarmDao(app).loadAll().size());
        // Deleting also cancels the alarm scheduled for the removed entry.
        assertFalse(scheduled(next));
    }

    @Test
    public void scenePresetWithElapsedTimeStoresNothing() throws Exception {
        // type 1 opens the GET UP preset with workdays selected.
        AlarmEditActivity e = open(new Intent(app, AlarmEditActivity.class).putExtra("type", 1));
        assertEquals("GET UP The early bird catches the worm.", text(e, R.id.et_title) + " " + text(e, R.id.et_tag));
        assertTrue(e.findViewById(R.id.tv_workday).isSelected());
        // tb2 to tb6 are days 1 to 5, so clicking them clears the workdays and leaves no weekday
        // selected.
        for (int id : new int[]{R.id.tb2, R.id.tb3, R.id.tb4, R.id.tb5, R.id.tb6}) click(e, id);
        Calendar now = Calendar.getInstance();
        // The current hour and minute is already past by the seconds elapsed, which the editor
        // rejects with a toast.
        setTime(e, now.get(HOUR_OF_DAY), now.get(MINUTE));
        save(e);
        assertEquals("Sorry!It cannot be set as time that has already elapsed.", ShadowToast.getTextOfLatestToast());
        assertFalse(e.isFinishing());
        assertTrue(new AlarmDao(app).loadAll().isEmpty());
    }

    @Test
    public void homeListsAlarmsAndRemindersSoonestFirstAndSwitchesThem() throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(DAY_OF_MONTH, 2);
        day.set(HOUR_OF_DAY, 10);
        // at is 10:00 two days ahead; later is two more days on, for the calendar event.
        long at = day.getTimeInMillis(), later = at + 2 * 86400000L;
        // B is one minute after A but inserted first, so A must head the list by time, not by
        // insertion.
        alarm("B", at + 60000, null, false);
        alarm("A", at, null, true);
        AlarmStoreTest.event(app, "E", later);
        ActivityController<MainActivity> home = home();
        RecyclerView list = (RecyclerView) home.get().findViewById(R.id.recycler_clock_list);
        // Only A and E carry a day header, because B falls on A's day.
        assertEquals("A" + DateFormats.timeFormat.format(at) + ";B;E" + DateFormats.timeFormat.format(later) + ";", rows(list));
        // Days are truncated by integer division: if now is 15:00, at is 43 hours ahead and reads
        // 1 Day.
        assertEquals(countdown(at), text(home.get(), R.id.tv_next_alarm));
        assertTrue(scheduled(at));
        // Switches A off and B on; a second of looper time lets both changes reach the database
        // and the alarm manager.
        list.getChildAt(0).findViewById(R.id.sc_item_alarm).performClick();
        list.getChildAt(1).findViewById(R.id.sc_item_alarm).performClick();
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        List<Alarm> all = new AlarmDao(app).loadAll();
        assertEquals("B true A false", all.get(0).title + " " + all.get(0).onOff + " " + all.get(1).title + " " + all.get(1).onOff);
        assertFalse(scheduled(at));
        assertTrue(scheduled(at + 60000));
        // The countdown now targets B.
        assertEquals(countdown(at + 60000), text(home.get(), R.id.tv_next_alarm));
    }

    @Test
    public void pickingOnlyATuneKeepsTheAlarmsDuration() throws Exception {
        // Registered so the ringtone picker can query media.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Alarm a = new Alarm();
        a.title = "Tune";
        a.weeks = "0,1,2,3,4,5,6";
        a.duration = 3;
        new AlarmDao(app).insert(a);
        AlarmEditActivity e = open(new Intent(app, AlarmEditActivity.class).putExtra("eventBean", new AlarmDao(app).loadAll().get(0)));
        click(e, R.id.cl_edit_ring);
        ShadowActivity.IntentForResult pick = shadowOf(e).getNextStartedActivityForResult();
        RingtoneSelectActivity picker = Robolectric.buildActivity(RingtoneSelectActivity.class, pick.intent).setup().get();
        // The picker shows 10 minutes, yet leaving it without choosing must keep duration 3.
        assertEquals("10 minutes", text(picker, R.id.tv_alarm_duration));
        picker.finish(); // what back does
        // Passes the picker's own result code and data back, as happens when it finishes.
        shadowOf(e).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        save(e);
        assertEquals(3, new AlarmDao(app).loadAll().get(0).duration);
    }

    @Test
    public void removingTheOnlyTimeThenSavingKeepsThePresetTime() throws Exception {
        AlarmEditActivity e = open(new Intent(app, AlarmEditActivity.class));
        View row = ((RecyclerView) e.findViewById(R.id.recycler_time)).getChildAt(0);
        // The preset time shown before deletion; after save, the stored startDate must format to
        // it.
        String preset = ((TextView) row.findViewById(R.id.tv_item_time)).getText().toString();
        row.findViewById(R.id.iv_item_time_delete).performClick();
        save(e);
        assertTrue(e.isFinishing());
        // Saving with the time list emptied still stores one alarm at the preset time.
        assertEquals(preset, AlarmApplication.getTimeFormat().format(new AlarmDao(app).loadAll().get(0).startDate));
    }

    private void alarm(String title, long startDate, String weeks, boolean onOff) {
        Alarm a = new Alarm();
        a.title = title;
        a.startDate = startDate;
        a.weeks = weeks;
        a.onOff = onOff;
        new AlarmDao(app).insert(a);
    }

    private static String countdown(long next) {
        return "NEXT ALARM: " + (next - System.currentTimeMillis()) / 86400000 + " Day";
    }

    private ActivityController<MainActivity> home() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        resume(home);
        return home;
    }

    private RecyclerView resume(ActivityController<MainActivity> home) throws Exception {
        // The store loads in the background. The pause and resume make the home show what it
        // loaded, and one second of looper time lets posted work run.
        AppStart.waitFor(() -> AlarmStore.getInstance(app).ready);
        home.pause().resume();
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return (RecyclerView) home.get().findViewById(R.id.recycler_clock_list);
    }

    /** Row titles, each with its day header if shown. */
    private static String rows(RecyclerView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i), header = row.findViewById(R.id.tv_item_day);
            s.append(((TextView) row.findViewById(R.id.tv_item_title)).getText())
                    .append(header.getVisibility() == View.VISIBLE ? ((TextView) header).getText() : "").append(';');
        }
        return s.toString();
    }

    private AlarmEditActivity open(Intent intent) {
        return Robolectric.buildActivity(AlarmEditActivity.class, intent).setup().get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void setTime(AlarmEditActivity e, int hour, int minute) {
        ((RecyclerView) e.findViewById(R.id.recycler_time)).getChildAt(0).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void save(AlarmEditActivity e) {
        e.findViewById(R.id.tv_edit_save).performClick();
        // Saving shows the loading dialog at once; one second of looper time lets the save finish
        // and close it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog && e.loadingDialog.isShowing());
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertFalse(e.loadingDialog.isShowing());
    }

    private boolean scheduled(long time) {
        // Matches exact trigger time, so an alarm set even a millisecond off does not count.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
                .anyMatch(s -> s.triggerAtTime == time);
    }
}
