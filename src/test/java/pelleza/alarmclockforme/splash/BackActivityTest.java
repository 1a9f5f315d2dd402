/*
 * Robolectric tests of the exit screen, BackActivity. They cover reaching it with Back from
 * MainActivity and the more-apps grid filled from a local publisher server. They also cover the
 * rate prompt, governed by the stored dialog_count and isRated, and the caching of a failed fetch.
 * The last path is Back through a loading dialog to a thank-you dialog whose exit finishes the
 * activity. Delayed dialogs are reached by advancing main-looper time with pass, and fetched data
 * is polled with AppStart.waitFor.
 */
package pelleza.alarmclockforme.splash;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import app.core.AppSettings;
import app.core.PreferenceStore;
import host.PublisherServer;
import pelleza.alarmclockforme.AppStart;
import pelleza.alarmclockforme.MainActivity;
import pelleza.alarmclockforme.R;
import pelleza.alarmclockforme.TestSupport;

import static android.os.Looper.getMainLooper;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The exit screen. */
@RunWith(RobolectricTestRunner.class)
public class BackActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started in setUp and stopped in tearDown, so no server outlives a test.
     */
    private PublisherServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // The store is created with the application before any test reads it through the static
        // PreferenceStore.getValue.
        PreferenceStore.getInstance(app);
        AppSettings.adsEnabled = true;
        // The failing-server test points AppSettings.serverUrl elsewhere after this call.
        server = AppStart.startHost();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs every main-looper task due within the next ms milliseconds of paused clock time.
     */
    private static void pass(long ms) {
        shadowOf(getMainLooper()).idleFor(ms, MILLISECONDS);
    }

    @Test
    public void backOnStartScreenOpensExitScreenWithAppsAndRatePrompt() throws Exception {
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back on the start screen finishes it and records an intent for BackActivity, which is
        // then replayed into a built activity because Robolectric does not launch it.
        start.onBackPressed();
        assertTrue(start.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        BackActivity back = Robolectric.buildActivity(BackActivity.class, next).setup().get();
        RecyclerView grid = back.findViewById(R.id.grid_More_Apps);
        AppStart.waitFor(() -> grid.getAdapter() != null);
        assertEquals(4, grid.getAdapter().getItemCount());
        ImageView icon = grid.getChildAt(0).findViewById(R.id.iv_app_icon);
        AppStart.waitFor(() -> icon.getDrawable() != null); // app1.png from the publisher's image base
        assertNotNull(icon.getDrawable());
        // The fetched app list is cached under exit_json.
        assertTrue(PreferenceStore.getValue("exit_json").contains("Sample Flashlight"));
        // After 100 ms the rate prompt is up, with both remind-later and no-thanks showing.
        pass(100);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertTrue(rate.findViewById(R.id.remindlater).isShown() && rate.findViewById(R.id.nothanks).isShown());
        // Rate sends a market details intent for this package, closes the prompt, and stores
        // dialog_count 2 and isRated true.
        rate.findViewById(R.id.rate).performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=pelleza.alarmclockforme", market.getDataString());
        assertFalse(rate.isShowing());
        assertEquals(2, AppSettings.loadInt(app, "dialog_count"));
        assertTrue(AppSettings.loadBoolean(app, "isRated"));
    }

    @Test
    public void ratedCountCyclesToOneAndNoThanksStopsThePrompt() {
        // Starting from isRated true and dialog_count 5, the count wraps to 1 and no prompt shows.
        // The next resume raises it to 2 and shows the prompt.
        AppSettings.saveBoolean(app, "isRated", true);
        AppSettings.saveInt(app, "dialog_count", 5);
        ActivityController<BackActivity> c = Robolectric.buildActivity(BackActivity.class).setup();
        pass(200);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, AppSettings.loadInt(app, "dialog_count"));
        c.pause().resume();
        pass(200);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertEquals(2, AppSettings.loadInt(app, "dialog_count"));
        // No thanks resets dialog_count to 1 and isRated to false. After another resume, no new
        // dialog appears and the old one stays hidden.
        rate.findViewById(R.id.nothanks).performClick();
        assertFalse(rate.isShowing());
        assertEquals(1, AppSettings.loadInt(app, "dialog_count"));
        assertFalse(AppSettings.loadBoolean(app, "isRated"));
        c.pause().resume();
        pass(200);
        assertEquals(rate, ShadowDialog.getLatestDialog());
        assertFalse(rate.isShowing());
    }

    @Test
    public void serverErrorWithoutBodyStoresItsTimeAndIsNotFetchedAgain() throws Exception {
        AtomicInteger fetches = new AtomicInteger();
        // Port 0 takes any free port, which is read back when serverUrl is set.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            fetches.incrementAndGet();
            // A length of -1 sends the 503 with no body.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        failing.start();
        AppSettings.serverUrl = "http://127.0.0.1:" + failing.getAddress().getPort() + "/";
        Robolectric.buildActivity(BackActivity.class).setup();
        // After the failure time is stored, the test waits half a second more so that any repeated
        // fetch would be counted before the server stops.
        AppStart.waitFor(() -> !PreferenceStore.getValue("time_of_get_app_EXIT").isEmpty());
        Thread.sleep(500);
        failing.stop(0);
        assertFalse(PreferenceStore.getValue("time_of_get_app_EXIT").isEmpty());
        assertEquals("", PreferenceStore.getValue("exit_json"));
        assertEquals(1, fetches.get());
    }

    @Test
    public void backShowsThankYouWhoseExitClosesTheApp() {
        AppSettings.adsEnabled = false;
        BackActivity back = Robolectric.buildActivity(BackActivity.class).setup().get();
        // With ads off, Back shows a loading dialog. Once queued main-looper work runs, it gives
        // way to a thank-you dialog whose exit button finishes the activity.
        back.onBackPressed();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        shadowOf(getMainLooper()).idle();
        assertFalse(loading.isShowing());
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertNotSame(loading, thanks);
        assertTrue(thanks.isShowing());
        thanks.findViewById(R.id.btn_exit).performClick();
        assertTrue(back.isFinishing());
        assertFalse(thanks.isShowing());
    }

    @Test
    public void backWithoutAnAdStillLeaves() throws Exception {
        AppSettings.adsEnabled = false;
        BackActivity back = Robolectric.buildActivity(BackActivity.class).setup().get();
        back.onBackPressed();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The ad's private listener field is read by reflection so that a failed load (code 3) can
        // be reported directly.
        Field listener = back.interstitialAd.getClass().getDeclaredField("listener");
        listener.setAccessible(true);
        ((AdListener) listener.get(back.interstitialAd)).onAdFailedToLoad(3); // no fill
        assertFalse(loading.isShowing());
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing() && thanks.findViewById(R.id.btn_exit).isShown());

        // With no active network, a second BackActivity must close its loading dialog and finish
        // within 600 ms of Back.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        back = Robolectric.buildActivity(BackActivity.class).setup().get();
        back.onBackPressed();
        loading = ShadowDialog.getLatestDialog();
        pass(600);
        assertFalse(loading.isShowing());
        assertTrue(back.isFinishing());
    }
}
