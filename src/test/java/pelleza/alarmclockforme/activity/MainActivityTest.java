/*
 * Robolectric tests for the home screen. They cover the pager opening on the alarm page, the
 * analog clock's drawing, the next-alarm countdown, tab switching, the add and settings buttons,
 * the scene grid, and the calendar permission request. setUp resets shared state and starts the
 * host server through AppStart, and tearDown stops it. open() builds MainActivity and drains the
 * main looper before any check.
 */
package pelleza.alarmclockforme.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.alarm.model.Alarm;
import app.alarm.model.SceneConfig;
import app.alarm.screen.CalendarFragment;
import app.alarm.screen.ClockFragment;
import app.alarm.screen.SceneFragment;
import app.alarm.store.AlarmDao;
import app.ui.lists.SceneAdapter;
import host.PublisherServer;
import pelleza.alarmclockforme.AppStart;
import pelleza.alarmclockforme.R;
import pelleza.alarmclockforme.TestSupport;
import pelleza.alarmclockforme.application.AlarmApplication;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private PublisherServer server;
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        server = AppStart.startHost();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open() {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work that creation posts to the main looper so the pages and texts are filled
        // before the asserts.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Pops the next activity that the app started and fails unless it targets the given class.
     */
    private Intent started(Class<?> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void opensOnAlarmPageWithTickingClock() throws Exception {
        Alarm alarm = new Alarm();
        alarm.onOff = true;
        // The alarm is due 7200000 ms from now. After anything under a minute has elapsed, the
        // countdown reads 1 h 59 min plus some seconds.
        alarm.startDate = System.currentTimeMillis() + 2 * 3600000;
        new AlarmDao(RuntimeEnvironment.getApplication()).insert(alarm);
        open();
        assertEquals(0, home.viewPager.getCurrentItem());
        View clock = home.findViewById(R.id.clockview);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // An exact 200 by 200 measure and layout give the clock a known size, so its centre pixel
        // at (100, 100) can be checked.
        clock.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        clock.layout(0, 0, 200, 200);
        clock.draw(new Canvas(bitmap));
        assertEquals(Color.RED, bitmap.getPixel(100, 100));
        TextView next = home.findViewById(R.id.tv_next_alarm);
        String countdown = "NEXT ALARM: 01:59:\\d\\d";
        // Advances the looper one second per check until the countdown text matches. The assert
        // after it repeats the match so that a failure shows the actual text.
        AppStart.waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            return next.getText().toString().matches(countdown);
        });
        assertTrue(next.getText().toString(), next.getText().toString().matches(countdown));
        assertFalse(((TextView) home.findViewById(R.id.tv_cur_time)).getText().toString().isEmpty());
    }

    @Test
    public void eachTabShowsItsPageAndAddButtonHidesWhilePagesMove() {
        open();
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        Class<?>[] pages = {ClockFragment.class, CalendarFragment.class, SceneFragment.class};
        // The pager starts on page 0, so going 2, 1, 0 makes every click a real page change that
        // hides and then shows the add button.
        for (int i = 2; i >= 0; i--) {
            TabLayout.Tab tab = home.tabLayout.getTabAt(i);
            ((View) tab.getCustomView().getParent()).performClick();
            assertEquals(View.GONE, home.addButton.getVisibility());
            // Sixty frames of 16 ms, about 960 ms, each drawn to the canvas so the page scroll
            // runs to its end.
            for (int frame = 0; frame < 60; frame++) {
                shadowOf(getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
                home.getWindow().getDecorView().draw(canvas);
            }
            assertEquals(View.VISIBLE, home.addButton.getVisibility());
            // "android:switcher:<pager id>:<position>" is the tag that FragmentPagerAdapter gives
            // each page fragment.
            Fragment page = home.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.vp_mian_container + ":" + i);
            assertTrue(pages[i].isInstance(page) && page.getUserVisibleHint());
        }
    }

    @Test
    public void addAndSettingsButtonsOpenTheirScreens() {
        open();
        home.addButton.performClick();
        started(AlarmEditActivity.class);
        home.settingButton.performClick();
        started(SettingActivity.class);
    }

    @Test
    public void sceneGridListsAssetScenesAndOpensEditorWithPreset() {
        open();
        home.viewPager.setCurrentItem(2, false);
        shadowOf(getMainLooper()).idle();
        RecyclerView grid = home.findViewById(R.id.recycler_scene_list);
        String[] names = {"GET UP", "HEALTHY SLEEP", "EXERCISE", "GREETING", "CUSTOMIZE"};
        assertEquals(names.length, grid.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            View cell = grid.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(names[i], ((TextView) cell.findViewById(R.id.tv_item_name)).getText().toString());
        }
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The third cell, EXERCISE, opens the editor with type 6.
        assertEquals(6, started(AlarmEditActivity.class).getIntExtra("type", 0));

        // A scene of type -1 swapped in as the only cell must start no activity when clicked.
        SceneConfig none = new SceneConfig();
        none.type = -1;
        none.iconPath = "theme/default/scene/frame.png";
        grid.setAdapter(new SceneAdapter(home, Collections.singletonList(none)));
        // Measure and layout create the view holder for position 0 before it is clicked.
        grid.measure(0, 0);
        grid.layout(0, 0, 600, 600);
        // Earlier started intents are cleared so that a null result can only come from this click.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void calendarPermissionIsAskedAndDenialTurnsSyncOff() {
        open();
        assertTrue(AlarmApplication.isCalendarSyncEnabled());
        assertEquals(Manifest.permission.READ_CALENDAR, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // Answers request code 1 with -1, PERMISSION_DENIED, which turns sync off and shows a
        // toast.
        home.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CALENDAR}, new int[]{-1});
        assertFalse(AlarmApplication.isCalendarSyncEnabled());
        assertEquals("permission denied", ShadowToast.getTextOfLatestToast());
    }
}
