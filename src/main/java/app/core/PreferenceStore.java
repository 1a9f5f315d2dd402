/*
 * Wraps a string SharedPreferences file named by the app_name resource. getInstance must run
 * first: it stores the context and file name that the static getValue and putValue use, and each
 * call replaces both.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.karumi.dexter.R;

public final class PreferenceStore {
    public static boolean isEnabled = true;
    private static PreferenceStore instance;
    private static Context context;
    public static String appName;

    public static PreferenceStore getInstance(Context context) {
        PreferenceStore.context = context;
        appName = context.getString(R.string.app_name);

        if (instance == null) {
            instance = new PreferenceStore();
        }
        return instance;
    }

    public static String getValue(String key) {
        // Before any getInstance call, reads return an empty string; missing keys also read as
        // empty.
        if (context == null) return "";
        return context.getSharedPreferences(appName, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putValue(String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(appName, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, unlike apply.
        editor.commit();
    }
}
