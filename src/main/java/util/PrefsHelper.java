/*
 * Reads and writes single booleans in the private "config" preferences file. A missing key reads
 * as defValue.
 */
package util;

import android.content.Context;

/**
 * Boolean settings in the "config" preferences, the file AlarmApplication reads.
 */
public final class PrefsHelper {

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply updates the in-memory value at once and writes it to disk later.
        context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
