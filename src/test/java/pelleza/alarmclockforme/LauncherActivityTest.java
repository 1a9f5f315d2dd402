/*
 * Drives the splash screen's timers on Robolectric's paused main looper. pass advances looper
 * time, and the tests read the indicator's visibility and the next started activity just before
 * and just after each deadline. Each test starts with cleared singletons and a fresh host from
 * AppStart, which is stopped afterwards.
 */
package pelleza.alarmclockforme;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import host.PublisherServer;

import static android.os.Looper.getMainLooper;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    private PublisherServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        server = AppStart.startHost();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void pass(long ms) {
        shadowOf(getMainLooper()).idleFor(ms, MILLISECONDS);
    }

    private static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    @Test
    public void showsTermsAndIndicatorThenOpensStartScreenAfterSixSeconds() {
        LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertTrue(((TextView) splash.findViewById(R.id.text)).getText().toString()
                .contains("you are agreeing to Alarm&Clock's\n Terms pf Service and Privacy Policy"));
        View avi = splash.findViewById(R.id.avi);
        // The indicator is still hidden at 400 ms and shown by 500 ms.
        pass(400);
        assertEquals(View.GONE, avi.getVisibility());
        pass(100);
        assertEquals(View.VISIBLE, avi.getVisibility());
        // 400 + 100 + 5400 = 5900 ms, so nothing has started yet; the next 100 ms reaches six
        // seconds and launches the start screen.
        pass(5400);
        assertNull(app().getNextStartedActivity());
        pass(100);
        assertEquals(MainActivity.class.getName(),
                app().getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        pass(500); // its shown time is wall-clock, so it may stay up to 500 ms more
        assertEquals(View.GONE, avi.getVisibility());
    }

    @Test
    public void leavingThePausedSplashRestartsTheWait() {
        ActivityController<LauncherActivity> c = Robolectric.buildActivity(LauncherActivity.class).setup();
        // 3 s before pause plus 4 s paused would be past six seconds, yet nothing starts. After
        // resume a full six seconds is counted again: none at 5900 ms, launched at 6000 ms.
        pass(3000);
        c.pause();
        pass(4000);
        c.resume();
        pass(5900);
        assertNull(app().getNextStartedActivity());
        pass(100);
        assertEquals(MainActivity.class.getName(),
                app().getNextStartedActivity().getComponent().getClassName());
    }
}
