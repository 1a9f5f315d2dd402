/*
 * Robolectric tests for the settings screen. They check that volume, vibration, the time format
 * and calendar sync are written to the "config" SharedPreferences and read back by
 * AlarmApplication and the home screen. Turning sync on asks for READ_CALENDAR: a denial shows a
 * toast and leaves sync off, while a grant turns it on and empties AlarmStore's loadedMonths.
 * Turning sync off, with the permission held, saves at once and empties it too.
 */
package pelleza.alarmclockforme.activity;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.support.v7.widget.*;
import android.widget.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.*;
import java.util.*;
import app.alarm.store.*;
import pelleza.alarmclockforme.*;
import pelleza.alarmclockforme.application.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private Application app;
    private SharedPreferences config;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        config = app.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    @Test
    public void settingsAreStoredAndUsed() throws Exception {
        AlarmApplication.set24HourFormat(true);
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity act = c.get();
        SeekBar volume = act.findViewById(R.id.sb_volume);
        // 5 is the volume that the seek bar shows after the reset.
        assertEquals(5, volume.getProgress());
        volume.setProgress(2);
        act.findViewById(R.id.switch_vibration).performClick();
        SwitchCompat format24 = act.findViewById(R.id.switch_format24);
        assertTrue(format24.isChecked());
        // The 12-hour and 24-hour switches exclude each other, so clicking one unchecks the other.
        act.findViewById(R.id.switch_format12).performClick();
        assertFalse(format24.isChecked());
        act.findViewById(R.id.close).performClick();
        assertTrue(act.isFinishing());
        // Storage is checked after pause, the lifecycle step this test runs once the screen
        // finishes.
        c.pause();
        assertEquals(2, config.getInt("sp_volume", -1));
        assertFalse(config.getBoolean("sp_vibration", true));
        assertFalse(config.getBoolean("sp_format24", true));
        // Sync was not touched here, so its stored value stays true.
        assertTrue(config.getBoolean("sp_sync_calendar", false));

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the store to be ready before reading the settings and the clock text on the
        // home screen.
        AppStart.waitFor(() -> AlarmStore.getInstance(home).ready);
        assertEquals(2, AlarmApplication.getVolume());
        assertFalse(AlarmApplication.isVibrationEnabled());
        assertTrue(((TextView) home.findViewById(R.id.tv_cur_time)).getText().toString()
                .matches("\\d\\d:\\d\\d [AP]M"));
    }

    @Test
    public void syncAsksForCalendarPermissionAndDenialTurnsItOff() {
        AlarmApplication.setCalendarSyncEnabled(false);
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity act = c.get();
        SwitchCompat sync = act.findViewById(R.id.switch_sync);
        sync.performClick();
        PermissionsRequest req = shadowOf(act).getLastRequestedPermission();
        assertTrue(Arrays.asList(req.requestedPermissions).contains(Manifest.permission.READ_CALENDAR));
        // Sync stays off while the permission request is still unanswered.
        assertFalse(AlarmApplication.isCalendarSyncEnabled());
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALENDAR);
        // The results array has two entries because the request can name more than READ_CALENDAR.
        // Both are -1, denied.
        act.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{-1, -1});
        assertEquals("permission denied", ShadowToast.getTextOfLatestToast());
        assertFalse(sync.isChecked());
        assertFalse(config.getBoolean("sp_sync_calendar", true));

        // Seeded so that the grant below can be seen to clear the cached months.
        AlarmStore.getInstance(act).loadedMonths.put("2024-1", true); // visited while sync was off
        act = Robolectric.buildActivity(SettingActivity.class).setup().get();
        sync = act.findViewById(R.id.switch_sync);
        sync.performClick();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        // Reuses the first request's code and permissions, this time with 0, granted, for each.
        act.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{0, 0});
        assertTrue(sync.isChecked());
        assertTrue(AlarmApplication.isCalendarSyncEnabled());
        assertTrue(AlarmStore.getInstance(act).loadedMonths.isEmpty());

        AlarmStore.getInstance(act).loadedMonths.put("2024-1", true);
        sync.performClick(); // with the permission: saved at once, calendar cache dropped
        assertFalse(config.getBoolean("sp_sync_calendar", true));
        assertTrue(AlarmStore.getInstance(act).loadedMonths.isEmpty());
    }

    @Test
    public void timeFormatFollowsSetting() {
        // Only hour 13 and minute 5 matter here, because they are where the two formats differ.
        Date d = new Date(124, 0, 1, 13, 5);
        AlarmApplication.set24HourFormat(true);
        assertEquals("13:05", AlarmApplication.getTimeFormat().format(d));
        AlarmApplication.set24HourFormat(false);
        assertEquals("01:05 PM", AlarmApplication.getTimeFormat().format(d));
    }
}
