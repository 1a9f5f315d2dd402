/*
 * Robolectric tests for the ringtone picker. setUp fills MediaStore's internal and external audio
 * tables with sample rows, lets any data source prepare, and keeps the shadow of the latest
 * MediaPlayer. Each test opens the picker, waits until no loader runs, reads rows from their title
 * views, taps groups or songs, and finishes the activity to read its result intent. The host
 * server is started before each test and stopped after it.
 */
package pelleza.alarmclockforme.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import host.PublisherServer;
import pelleza.alarmclockforme.AppStart;
import pelleza.alarmclockforme.R;
import pelleza.alarmclockforme.TestSupport;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class RingtoneSelectActivityTest {
    private static final String BEEP = "/system/media/audio/ringtones/Beep.ogg";
    private PublisherServer server;
    private RingtoneSelectActivity picker;
    private ShadowMediaPlayer player;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        server = AppStart.startHost();
        // Every source gets a default MediaInfo, so any tapped file can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Keeps the shadow of whichever player was created last, the one a tap uses.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        Uri internal = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
        Uri external = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Only Beep and Chime are flagged as ringtones, and the System music group lists exactly
        // those two, leaving Click out.
        insert(internal, "Beep.ogg", BEEP, 1);
        insert(internal, "Chime.ogg", "/system/media/audio/ringtones/Chime.ogg", 1);
        insert(internal, "Click.ogg", "/system/media/audio/ui/Click.ogg", 0);
        // Local music lists only Song, once, and my.tune. The second Song path, the file in the
        // app's own data folder and default_ringtone.mp3 add no rows. Names lose only their last
        // extension.
        insert(external, "Song.mp3", "/sdcard/Music/Song.mp3", 0);
        insert(external, "Song.mp3", "/sdcard/Download/Song.mp3", 0);
        insert(external, "my.tune.mp3", "/sdcard/Music/my.tune.mp3", 0);
        insert(external, "Own.mp3", "/sdcard/Android/data/pelleza.alarmclockforme/Own.mp3", 0);
        insert(external, "default_ringtone.mp3", "/sdcard/Music/default_ringtone.mp3", 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void insert(Uri uri, String name, String data, int ringtone) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Audio.Media.DATA, data);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, ringtone);
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    }

    private void open(Intent intent) throws Exception {
        picker = Robolectric.buildActivity(RingtoneSelectActivity.class, intent).setup().get();
        loaded();
    }

    private void loaded() throws Exception {
        // Loaders run off the main thread, so this polls until none is still running.
        AppStart.waitFor(() -> !LoaderManager.getInstance(picker).hasRunningLoaders());
    }

    /**
     * Song rows have tv_item_child and group rows tv_item_parent, so the child view is tried
     * first.
     */
    private TextView title(View row) {
        TextView child = row.findViewById(R.id.tv_item_child);
        return child != null ? child : row.findViewById(R.id.tv_item_parent);
    }

    private List<String> rows() {
        RecyclerView list = picker.findViewById(R.id.recycler_ringtone_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(title(list.getChildAt(i)).getText().toString());
        return rows;
    }

    private View row(String name) {
        RecyclerView list = picker.findViewById(R.id.recycler_ringtone_list);
        // Rows are looked up by title again on each call, so positions stay right after groups
        // open or close.
        return list.getChildAt(rows().indexOf(name));
    }

    private void tap(String name) {
        row(name).performClick();
        // One second of looper time lets the work that the click posted run, including starting
        // playback.
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    private void pickDuration(int position) {
        picker.findViewById(R.id.cl_duration).performClick();
        shadowOf(getMainLooper()).idle();
        // The duration row opens a dialog, and the choice at the given adapter position is clicked
        // inside it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        RecyclerView choices = ShadowDialog.getLatestDialog().findViewById(R.id.recycler);
        choices.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void listsAppSystemAndLocalMusic() throws Exception {
        open(null);
        // Without storage permission only two groups show. Answering request code 1 with 0,
        // PERMISSION_GRANTED, reloads and adds Local music.
        assertEquals(Arrays.asList("App ringtones", "System music"), rows());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        picker.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0});
        loaded();
        for (String group : new String[]{"Local music", "System music", "App ringtones"}) tap(group);
        // Once all three groups are open, App ringtones holds one song, "default".
        assertEquals(Arrays.asList("App ringtones", "default", "System music", "Beep", "Chime",
                "Local music", "Song", "my.tune"), rows());
        tap("App ringtones"); // a second tap closes the group
        assertEquals(Arrays.asList("App ringtones", "System music", "Beep", "Chime",
                "Local music", "Song", "my.tune"), rows());
    }

    @Test
    public void tapOnSongPlaysItAndMarksItSelected() throws Exception {
        open(null);
        tap("System music");
        tap("Beep");
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // The player's source is built from the Beep file path in its DATA column.
        assertEquals(DataSource.toDataSource(picker, Uri.parse(BEEP)), player.getDataSource());
        // A selected song shows both a selected title and its visible iv_item_child mark, while
        // Chime shows neither.
        assertTrue(title(row("Beep")).isSelected() && row("Beep").findViewById(R.id.iv_item_child).isShown());
        assertFalse(title(row("Chime")).isSelected() || row("Chime").findViewById(R.id.iv_item_child).isShown());
    }

    @Test
    public void durationRowOpensItsChoiceAndChangesDuration() throws Exception {
        // Position 3 shows "10 minutes" and position 0 "1 minute", and the result intent returns
        // the last chosen position.
        open(new Intent().putExtra("duration_position", 3));
        TextView duration = picker.findViewById(R.id.tv_alarm_duration);
        assertEquals("10 minutes", duration.getText().toString());
        pickDuration(0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1 minute", duration.getText().toString());
        picker.finish(); // what back does; Robolectric's onBackPressed skips the override
        assertEquals(0, shadowOf(picker).getResultIntent().getIntExtra("duration_position", -1));
    }

    @Test
    public void backReturnsNameAndUri() throws Exception {
        open(null);
        tap("System music");
        tap("Beep");
        picker.finish(); // what back does; Robolectric's onBackPressed skips the override
        Intent result = shadowOf(picker).getResultIntent();
        // Finishing returns result code 1 with the selected song's name and its path.
        assertEquals(1, shadowOf(picker).getResultCode());
        assertEquals("Beep", result.getStringExtra("selectRingName"));
        assertEquals(BEEP, result.getStringExtra("selectRingUrl"));
    }
}
