package util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shared formats: dayFormat keys events by day (it sorts as text), dateFormat cuts a time down
 * to its day, timeFormat heads each day in the alarm list.
 */
public final class DateFormats {
    /**
     * The pattern zero-pads, so text order equals date order, for example 2026-05-01 before
     * 2026-11-30.
     */
    public static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("MMM dd,yyyy EEE", Locale.getDefault());
}
