package pelleza.alarmclockforme.application;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Locale;

import util.PrefsHelper;

/**
 * Holds the settings kept in the "config" preferences as statics. They are read when the
 * application starts and again whenever a screen resumes, so values written by SettingActivity
 * reach every screen.
 */
public class AlarmApplication extends Application {

    /**
     * The channel of the ringing and snooze notifications; from Android 8 a notification without
     * one is dropped.
     */
    public static final String NOTIFICATION_CHANNEL = "alarm";

    /**
     * Set in onCreate; every static here goes through it, so none can be used before the
     * application starts.
     */
    private static Context context;
    private static int volume;
    private static boolean vibration;
    private static boolean format24;
    private static boolean syncCalendar;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        loadSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating the channel again at each start is harmless; an existing channel keeps the
            // settings the user gave it.
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    NOTIFICATION_CHANNEL, "alarm&clock", NotificationManager.IMPORTANCE_HIGH));
        }
    }

    public static Context getContext() {
        return context;
    }

    private static void loadSettings() {
        volume = prefs().getInt("sp_volume", 5);
        vibration = PrefsHelper.getBoolean(context, "sp_vibration", true);
        // With no stored choice, the format follows the system's 24-hour setting.
        format24 = PrefsHelper.getBoolean(context, "sp_format24",
                android.text.format.DateFormat.is24HourFormat(context));
        // Calendar sync is on until the user turns it off or denies the calendar permission.
        syncCalendar = PrefsHelper.getBoolean(context, "sp_sync_calendar", true);
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static void notifyActivityResumed() {
        // Rereads every setting, so a change written by another screen shows after the next
        // resume.
        loadSettings();
    }

    public static int getVolume() {
        return volume;
    }

    public static void setVolume(int value) {
        // The field changes at once; apply writes to disk in the background.
        volume = value;
        prefs().edit().putInt("sp_volume", value).apply();
    }

    public static boolean isVibrationEnabled() {
        return vibration;
    }

    public static void setVibrationEnabled(boolean enabled) {
        vibration = enabled;
        PrefsHelper.putBoolean(context, "sp_vibration", enabled);
    }

    public static boolean is24HourFormat() {
        return format24;
    }

    public static void set24HourFormat(boolean enabled) {
        format24 = enabled;
        PrefsHelper.putBoolean(context, "sp_format24", enabled);
    }

    public static boolean isCalendarSyncEnabled() {
        return syncCalendar;
    }

    public static void setCalendarSyncEnabled(boolean enabled) {
        syncCalendar = enabled;
        PrefsHelper.putBoolean(context, "sp_sync_calendar", enabled);
    }

    /**
     * A new format each call, so the clock threads never share one. The 12-hour form ends in a
     * space and a two-letter AM/PM marker, the three characters that callers shrink.
     */
    public static SimpleDateFormat getTimeFormat() {
        if (format24) {
            return new SimpleDateFormat("HH:mm", Locale.getDefault());
        }
        // Locale.US keeps the marker as AM or PM in Latin letters, whatever the device language.
        return new SimpleDateFormat("hh:mm a", Locale.US);
    }

    /**
     * The folder under assets/theme/ that holds the scene list.
     */
    public static String getThemeName() {
        // Always the same folder.
        return "default";
    }

    public static Drawable getBackgroundDrawable() {
        return new ColorDrawable(0xFF373D4A);
    }
}
