/*
 * Clears by reflection every static field of AlarmStore and RingtoneStore whose type is the class
 * itself. A store made for an earlier test's application is then not reused.
 */
package pelleza.alarmclockforme;

import java.lang.reflect.Field;

import app.alarm.store.AlarmStore;
import util.RingtoneStore;

/** Clears the app's process-wide singletons, which outlive one test's application. */
public final class TestSupport {
    public static void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{AlarmStore.class, RingtoneStore.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    // Needed because such fields may be private.
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }
}
