/*
 * Wraps one instance of a system calendar event, as filled by CalendarQuery, behind ReadableAlarm.
 * The next time is the instance begin and the label is the description, while the alarm-only
 * values (remind mode, nap interval, ring URL) come back as 0 or null.
 */
package app.alarm.model;

import java.util.List;

public final class CalendarEvent implements ReadableAlarm {
    public long eventId;
    public long beginDate;
    public long endDate;
    public String title;
    public String description;
    public boolean allDay;
    public String rrule;
    /**
     * One entry per reminder row of the event, as loaded by CalendarQuery; the list is empty when
     * the event has none.
     */
    public List<EventReminder> reminders;

    @Override
    public final int getRemindMode() {
        return 0;
    }

    @Override
    public final long getRowId() {
        return eventId;
    }

    @Override
    public final int getNapInterval() {
        return 0;
    }

    @Override
    public final String getLabel() {
        return description;
    }

    @Override
    public final String getRingUrl() {
        return null;
    }

    /**
     * Equality goes by eventId only, and so does the hash; CalendarQuery relies on this to skip
     * repeated instances of one event.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        return obj != null
                && getClass() == obj.getClass()
                && eventId == ((CalendarEvent) obj).eventId;
    }

    @Override
    public final int hashCode() {
        return (int) (eventId ^ (eventId >>> 32));
    }

    @Override
    public final long getNextTime() {
        return beginDate;
    }

    @Override
    public final long getEndDate() {
        return endDate;
    }

    @Override
    public final String getTitle() {
        return title;
    }

    @Override
    public final int getType() {
        return -1;
    }

    @Override
    public final boolean isEnabled() {
        // Counts as enabled only while its begin time is still ahead of the clock, so a past event
        // reads as off.
        return beginDate > System.currentTimeMillis();
    }
}
