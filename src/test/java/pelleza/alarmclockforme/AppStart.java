/*
 * Shared host setup for the Robolectric tests. startHost runs a local PublisherServer on a free
 * port, points the app's static server URLs at it and registers calendar and media providers.
 * waitFor polls a condition while draining the main looper. The other test classes call both, and
 * the start test walks from splash to start screen, rendering each with show.
 */
package pelleza.alarmclockforme;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import app.core.AppSettings;
import host.CalendarProvider;
import host.MediaProvider;
import host.PublisherServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part under Robolectric. It starts the stand-ins the program reaches,
 * launches LauncherActivity as Android launches a launcher activity, lets the splash's wait pass,
 * opens the screen the splash started, and for each screen prints its texts and writes
 * target/screens/NAME.png.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** Starts the publisher's server stand-in and registers the device providers' stand-ins. */
    public static PublisherServer startHost() throws Exception {
        // Port 0 lets the system choose a free port, and baseUrl reports the one taken, so the
        // URLs below can only be set after start.
        PublisherServer server = PublisherServer.start(0, "stubs/apps.json");
        AppSettings.serverUrl = server.baseUrl() + "/api/service/app_link/";
        AppSettings.storeGcmUrl = server.baseUrl() + "/api/service/storeGCM/publisher";
        AppSettings.moreAppsImageUrl = server.baseUrl() + "/images/";
        AppSettings.exitAppsImageUrl = server.baseUrl() + "/media/images/";
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        return server;
    }

    /** Waits on the main looper until the condition holds (background threads post results). */
    public static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Checks before each sleep, so a condition already true returns at once. After 100 rounds,
        // about five seconds, it returns without failing and leaves the caller's assertions to
        // report.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            // Idling runs what background threads posted to the main looper, which is usually what
            // turns the condition true.
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void start() throws Exception {
        PublisherServer server = startHost();
        // The package manager's launch intent is what a launcher sends, so the splash starts as on
        // a real launch.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("pelleza.alarmclockforme");
        Activity splash = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        // One second of looper time lets the splash's first delayed steps run before its
        // screenshot.
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        show("splash", splash);
        // Six more seconds pass the splash's wait, by which time it has started the next screen.
        shadowOf(getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        // Robolectric records started activities instead of launching them, so the next screen is
        // built by hand from the recorded intent.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final Activity start = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Waits for the app grid's adapter and the icon image, so the screenshot shows both.
        waitFor(() -> ((android.support.v7.widget.RecyclerView) start.findViewById(R.id.grid_More_Apps))
                .getAdapter() != null);
        waitFor(() -> ((android.widget.ImageView) start.findViewById(R.id.iv_app_icon)).getDrawable() != null);
        show("start", start);
        server.stop();
    }

    /** Prints the texts the screen shows and writes its screenshot. */
    public static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Exact 1080 by 1920 specs size the decor view; without measure and layout it would have
        // zero size and draw nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("== " + name + " (" + activity.getClass().getName() + ")");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens on first use; the result is ignored when the folder already
        // exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file.getPath());
    }

    private static void printTexts(View view) {
        // Views that are invisible or gone are skipped with their whole subtree, and empty texts
        // are not printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
