/*
 * Holds app-wide constant strings and mutable static settings, plus helpers that save and load int
 * and boolean values. The helpers all use the private SharedPreferences file named after the
 * package. Writes go through apply(), so the disk write is queued asynchronously while the
 * in-memory values update at once; loads from the same file see them immediately.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppSettings {
    public static String appName = "Digital Alarm Clock";
    public static String serverUrl = "http://apps.example/api/service/app_link/";
    public static String storeGcmUrl = "http://apps.example/api/service/storeGCM/publisher";
    public static String moreAppsImageUrl = "http://moreapps.example/images/";
    public static String exitAppsImageUrl = "http://studio.example/media/images/";
    public static String playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.alarmclock";
    public static String developerUrl = "https://play.google.com/store/apps/developer?id=Example+Developer";
    public static String blogUrl = " https://developer-blog.example/";
    public static int notificationId = 123;

    /**
     * No initial value, so this stays null until something assigns it.
     */
    public static String ringtoneUri;
    public static Boolean adsEnabled = true;

    public static void saveInt(Context context, String name, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE).edit();
        editor.putInt(name, value);
        editor.apply();
    }
    public static void saveBoolean(Context context, String name, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE).edit();
        editor.putBoolean(name, value);
        editor.apply();
    }

    /**
     * Returns false for a key that was never saved.
     */
    public static boolean loadBoolean(Context context, String name) {
        SharedPreferences loadData = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        return loadData.getBoolean(name, false);
    }

    /**
     * A key that was never saved reads as 1, not 0, so a caller cannot tell an unset value from a
     * stored 1.
     */
    public static int loadInt(Context context, String name) {
        SharedPreferences loadData = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        return loadData.getInt(name, 1);
    }

}
