/*
 * Read-only view that both Alarm and CalendarEvent implement, so saved alarms and calendar events
 * can pass through one Serializable type.
 */
package app.alarm.model;

import java.io.Serializable;

public interface ReadableAlarm extends Serializable {
    int getRemindMode();

    long getRowId();

    int getNapInterval();

    String getLabel();

    String getRingUrl();

    long getNextTime();

    long getEndDate();

    String getTitle();

    int getType();

    boolean isEnabled();
}
