/*
 * Tests the start screen against the local PublisherServer: the app list fetch and its cache in
 * PreferenceStore, the install report, and the start button's path through the loading dialog. It
 * also covers the policy, rate and more links, with and without network. Cache age is set by
 * writing a dd-MM-yyyy HH:mm:ss stamp under STAMP before the activity is built. offline clears the
 * active network info so the app sees no connection.
 */
package pelleza.alarmclockforme;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import app.core.AppSettings;
import app.core.PreferenceStore;
import host.PublisherServer;
import loading.LoadingDialog;
import pelleza.alarmclockforme.splash.WebActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Preference key for when the app list was last fetched; tests write it to make the cache look
     * fresh, stale or from the future.
     */
    private static final String STAMP = "time_of_get_app_splash";
    /**
     * One-app cached answer, told apart from the server's four apps by its count.
     */
    private static final String CACHED = "{\"data\":[{\"application_name\":\"Cached\","
            + "\"application_link\":\"market://details?id=c\",\"icon\":\"c.png\"}]}";
    private final Application app = RuntimeEnvironment.getApplication();
    private PublisherServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // Initialised first, since the tests use its static putValue and getValue.
        PreferenceStore.getInstance(app);
        server = AppStart.startHost();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String hoursAgo(int hours, int minutes) {
        Calendar c = Calendar.getInstance();
        // Negative hours move the time forward: hoursAgo(-2, 0) is two hours ahead.
        c.add(Calendar.MINUTE, -hours * 60 - minutes);
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(c.getTime());
    }

    private static RecyclerView.Adapter<?> apps(MainActivity start) {
        return ((RecyclerView) start.findViewById(R.id.grid_More_Apps)).getAdapter();
    }

    private void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void fetchesAppsKeepsThemSixHoursAndReportsInstallOnce() throws Exception {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until both the list and the single install report have arrived.
        AppStart.waitFor(() -> apps(first) != null && server.reports.size() == 1);
        assertEquals(4, apps(first).getItemCount());
        assertTrue(MainActivity.appNames.contains("Sample Notes"));
        // 5 h 59 min is just inside six hours, so the second start must reuse the cached list and
        // leave the stamp unchanged.
        String stamp = hoursAgo(5, 59);
        PreferenceStore.putValue(STAMP, stamp);
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(4, apps(second).getItemCount());
        // A real sleep gives any background fetch time to finish before the stamp and report count
        // are checked.
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        assertEquals(stamp, PreferenceStore.getValue(STAMP));
        // Still one report after two starts: the install is reported once.
        assertEquals(1, server.reports.size());
        assertTrue(server.reports.get(0).startsWith("POST /api/service/storeGCM/publisher"));
        assertTrue(server.reports.get(0).contains("package_name=pelleza.alarmclockforme"));
    }

    /** Number of apps shown once any fetch has answered (4 fetched, 1 cached). */
    private int shownWithCacheStamped(String stamp) throws Exception {
        PreferenceStore.putValue("splash1_json", CACHED);
        PreferenceStore.putValue(STAMP, stamp);
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for four apps, the fetched count. Offline it never gets there, so waitFor gives up
        // after about five seconds and the cached count of one is returned.
        AppStart.waitFor(() -> apps(start) != null && apps(start).getItemCount() == 4);
        return apps(start).getItemCount();
    }

    @Test
    public void cacheOlderThanSixHoursOrFromTheFutureIsFetchedAgainUnlessOffline() throws Exception {
        // Exactly six hours old and two hours in the future both count as stale and are fetched
        // again; seven hours old while offline keeps the cached app.
        assertEquals(4, shownWithCacheStamped(hoursAgo(6, 0)));
        assertEquals(4, shownWithCacheStamped(hoursAgo(-2, 0)));
        offline();
        assertEquals(1, shownWithCacheStamped(hoursAgo(7, 0)));
    }

    @Test
    public void emptyAnswerIsFetchedOnceNotAgainAndAgain() throws Exception {
        AtomicInteger fetches = new AtomicInteger();
        // Answers every request under this path with 200 and no body (length -1), counting the
        // hits.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/splash_9/", exchange -> {
            fetches.incrementAndGet();
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        AppSettings.serverUrl = "http://127.0.0.1:" + empty.getAddress().getPort() + "/";
        Robolectric.buildActivity(MainActivity.class).setup();
        // The stamp is written even though the answer was empty; the further 500 ms then shows the
        // fetch was not repeated.
        AppStart.waitFor(() -> !PreferenceStore.getValue(STAMP).isEmpty());
        Thread.sleep(500);
        empty.stop(0);
        assertFalse(PreferenceStore.getValue(STAMP).isEmpty());
        assertEquals(1, fetches.get());
    }

    @Test
    public void startWithPermissionsGrantedOpensHomeThroughLoadingDialog() throws Exception {
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Dexter 5 reports permissions already granted at once, without its DexterActivity
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CALENDAR);
        start.findViewById(R.id.ivStartApp).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        // Idling runs the posted work that closes the dialog and starts the home; before it, the
        // dialog is still up.
        shadowOf(getMainLooper()).idle();
        assertFalse(loading.isShowing());
        // The fully qualified name is the MainActivity in the activity package, the home screen,
        // not this start screen.
        assertEquals(pelleza.alarmclockforme.activity.MainActivity.class.getName(),
                next().getComponent().getClassName());
    }

    @Test
    public void policyRateAndMoreOpenTheirPagesAndNeedNetwork() throws Exception {
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        start.findViewById(R.id.ivPolicy).performClick();
        assertEquals(WebActivity.class.getName(), next().getComponent().getClassName());
        start.findViewById(R.id.ivRate).performClick();
        Intent rate = next();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=pelleza.alarmclockforme", rate.getDataString());
        start.findViewById(R.id.ivMore).performClick();
        Intent more = next();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(AppSettings.developerUrl, more.getDataString());
        offline();
        // Toasts are reset before each click, so the second check cannot pass on the first one's
        // toast; offline, each click shows the toast and starts nothing.
        for (int id : new int[]{R.id.ivPolicy, R.id.ivMore}) {
            ShadowToast.reset();
            start.findViewById(id).performClick();
            assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
            assertEquals(null, next());
        }
    }
}
