package app.alarm.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A header of the ringtone list; its items are shown below it while it is expanded.
 */
public final class RingtoneGroup implements RingtoneEntry {
    public String title;
    public boolean expanded;
    /**
     * Final, so the list is filled in place and never replaced.
     */
    public final List<StringPair> items = new ArrayList<>();
}
