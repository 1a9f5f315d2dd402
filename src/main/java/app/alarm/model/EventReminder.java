/*
 * Holds one reminder row of a calendar event, as filled by CalendarQuery.
 */
package app.alarm.model;

import java.io.Serializable;

public final class EventReminder implements Serializable {
    public long eventId;
    public long reminderId;
    public int method;
    public int minutes;
}
