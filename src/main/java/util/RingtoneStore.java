/*
 * One instance for the whole process holds the application context, one reusable MediaPlayer and a
 * flag for vibration. play always calls stop first, then resets and prepares the same player for
 * the new sound. stop halts sound and vibration but keeps the player. release also frees the
 * player, so the next play creates a new one. Playback errors are logged rather than thrown, and
 * vibration still starts when asked.
 */
package util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

/**
 * Plays one ring at a time, looping, on the music stream (the stream whose volume the alarm
 * screen sets). "default" or an empty url is the device's default alarm sound.
 */
public final class RingtoneStore {

    private static RingtoneStore instance;

    private final Context context;
    private MediaPlayer player;
    private boolean vibrating;

    private RingtoneStore(Context context) {
        // The application context keeps the long-lived instance from holding on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized RingtoneStore getInstance(Context context) {
        if (instance == null) {
            instance = new RingtoneStore(context);
        }
        return instance;
    }

    @SuppressWarnings("deprecation")
    public void play(String url, boolean vibrate) {
        stop();
        // A null or empty url, or "default", plays the device's default alarm sound; any other url
        // is parsed as a Uri.
        Uri uri = TextUtils.isEmpty(url) || "default".equals(url)
                ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM) : Uri.parse(url);
        try {
            if (player == null) {
                player = new MediaPlayer();
            }
            // reset puts a reused player back into its idle state, so a new data source can be
            // set.
            player.reset();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(context, uri);
            player.setLooping(true);
            // prepare blocks until the source is ready, so play does this work on the calling
            // thread.
            player.prepare();
            player.start();
        } catch (Exception e) {
            Log.e("RingtoneStore", "cannot play " + uri, e);
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // No delay, 800 ms on, 800 ms off; repeat index 0 loops the pattern until cancel.
            vibrator.vibrate(new long[]{0, 800, 800}, 0);
            vibrating = true;
        }
    }

    public void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
                // never started
            }
        }
        if (vibrating) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.cancel();
            // Clearing the flag makes a second stop skip the vibrator.
            vibrating = false;
        }
    }

    public void release() {
        stop();
        if (player != null) {
            player.release();
            // Setting the field to null makes the next play create a new player, not reuse the
            // released one.
            player = null;
        }
    }
}
