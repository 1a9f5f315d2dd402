/*
 * Reads events from the system calendar provider for the alarm list and the month view. Each query
 * opens the Instances table for a window given as start and end milliseconds appended to its URI,
 * so a repeating event comes back once for each occurrence inside that window. Rows become
 * CalendarEvent objects, and getReminders adds each event's reminder rows with one further query
 * per event. Errors are printed and turn into empty or partial results rather than exceptions.
 */
package app.alarm.store;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.format.DateUtils;

import pelleza.alarmclockforme.application.AlarmApplication;

import app.alarm.model.CalendarEvent;
import app.alarm.model.EventReminder;

import util.DateFormats;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

final class CalendarQuery {
    private static final Uri eventsEntityUri = CalendarContract.EventsEntity.CONTENT_URI;
    private static final Uri eventsUri = CalendarContract.Events.CONTENT_URI;
    private static final Uri instancesUri = CalendarContract.Instances.CONTENT_URI;
    private static final Uri remindersUri = CalendarContract.Reminders.CONTENT_URI;
    private static final Uri calendarsUri = CalendarContract.Calendars.CONTENT_URI;

    /**
     * Returns {begin, end} of the first instance row the provider gives for the event within the
     * next three years, or {0, 0} when there is none or the query fails.
     */
    private static long[] queryBeginEnd(Context context, long eventId) {
        long[] times = new long[2];

        String[] projection = {"begin", "end"};
        String[] selectionArgs = new String[]{String.valueOf(eventId)};
        Uri.Builder builder = instancesUri.buildUpon();
        Calendar calInstanceBegin = Calendar.getInstance();
        // The window runs from now to the same moment three years ahead.
        ContentUris.appendId(builder, calInstanceBegin.getTimeInMillis());
        calInstanceBegin.add(Calendar.YEAR, 3);
        ContentUris.appendId(builder, calInstanceBegin.getTimeInMillis());
        Cursor query = null;
        try {
            query = context.getContentResolver().query(builder.build(), projection, "(event_id = ?)", selectionArgs, null, null);
            if (query != null && query.getCount() > 0) {
                query.moveToNext();
                // Only the first row is read, so a recurring event yields its first instance in
                // the provider's order.
                times[0] = query.getLong(query.getColumnIndex(projection[0]));
                times[1] = query.getLong(query.getColumnIndex(projection[1]));
                query.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (query != null) {
                query.close();
            }
        }

        return times;
    }

    /**
     * Zero means no instance was found in that window.
     */
    public static long getBeginTime(Context context, long eventId) {
        return queryBeginEnd(context, eventId)[0];
    }

    /**
     * Lists each event that has an instance starting after now within the coming year, once, with
     * the values of the first such instance the cursor yields.
     */
    public static List<CalendarEvent> getUpcomingEvents(Context context) {
        String[] props = new String[]{
                "event_id",
                "begin",
                "end",
                "title",
                "description",
                "allDay",
                "rrule",};
        Uri.Builder uri = instancesUri.buildUpon();
        Calendar calendar = Calendar.getInstance();
        long currentBeginTime = calendar.getTimeInMillis();
        // Both hold the same instant: one opens the window, the other filters the rows below.
        long beginTime = calendar.getTimeInMillis();
        calendar.add(Calendar.YEAR, 1);
        long endTime = calendar.getTimeInMillis();
        ContentUris.appendId(uri, beginTime);
        ContentUris.appendId(uri, endTime);

        List<CalendarEvent> list = new ArrayList<>();
        Cursor query = null;
        try {
            // A null projection returns every column, which is why each value is looked up by
            // name.
            query = context.getContentResolver().query(uri.build(), null, null, null, null);
            if (null != query && query.getCount() > 0) {
                while (query.moveToNext()) {
                    CalendarEvent event = new CalendarEvent();
                    event.eventId = query.getLong(query.getColumnIndex(props[0]));
                    // contains compares by eventId through CalendarEvent.equals, so later
                    // instances of an event already listed are skipped; each check walks the whole
                    // list.
                    if (list.contains(event)) {
                        continue;
                    }
                    event.beginDate = query.getLong(query.getColumnIndex(props[1]));
                    // An instance that starts at or before now is dropped without being listed, so
                    // a later instance of the same event can still be taken.
                    if (event.beginDate > currentBeginTime) {
                        event.endDate = query.getLong(query.getColumnIndex(props[2]));
                        event.title = query.getString(query.getColumnIndex(props[3]));
                        event.description = query.getString(query.getColumnIndex(props[4]));
                        event.allDay = query.getInt(query.getColumnIndex(props[5])) == 1;
                        event.rrule = query.getString(query.getColumnIndex(props[6]));
                        // Reminders cost one more provider query for each listed event.
                        event.reminders = getReminders(context, event.eventId);
                        list.add(event);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (query != null) {
                query.close();
            }
        }

        return list;
    }

    /**
     * Returns every instance that overlaps the window, with a repeating event once per occurrence,
     * or nothing at all while calendar sync is off in the app; a row that fails to read is
     * skipped.
     */
    private static List<CalendarEvent> getEventsBetween(Context context, long beginTime, long endTime) {
        ArrayList<CalendarEvent> list = new ArrayList<>();
        if (!AlarmApplication.isCalendarSyncEnabled()) {
            return list;
        }
        String[] projection = {"event_id", "begin", "end", "title", "description", "allDay", "rrule",};
        Uri.Builder uri = instancesUri.buildUpon();
        ContentUris.appendId(uri, beginTime);
        ContentUris.appendId(uri, endTime);
        Cursor query = null;
        try {
            query = context.getContentResolver().query(uri.build(), projection, null, null, null);
            if (query != null) {
                while (query.moveToNext()) {
                    try {
                        CalendarEvent event = new CalendarEvent();
                        event.eventId = query.getLong(query.getColumnIndex(projection[0]));
                        event.beginDate = query.getLong(query.getColumnIndex(projection[1]));
                        event.endDate = query.getLong(query.getColumnIndex(projection[2]));
                        event.title = query.getString(query.getColumnIndex(projection[3]));
                        event.description = query.getString(query.getColumnIndex(projection[4]));
                        event.allDay = query.getInt(query.getColumnIndex(projection[5])) == 1;
                        event.rrule = query.getString(query.getColumnIndex(projection[6]));
                        event.reminders = getReminders(context, event.eventId);
                        list.add(event);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                query.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return list;
    }

    /**
     * Lists the events shown in a 42-cell month grid that contains the given date; the calendar's
     * first-day and minimal-days settings are changed in place.
     */
    public static List<CalendarEvent> getEventsForMonthGrid(Context context, Calendar calendar) {
        long beginTime = 0;
        long endTime = 0;
        try {
            // Days from the first cell of the month grid to the given date, with Sunday-first
            // weeks whatever the locale; e.g. week 2, Tuesday gives 7 + 2 = 9. The calendar is
            // the loader's own copy.
            calendar.setFirstDayOfWeek(Calendar.SUNDAY);
            calendar.setMinimalDaysInFirstWeek(1);
            int count = ((calendar.get(Calendar.WEEK_OF_MONTH) - 1) * 7) + (calendar.get(Calendar.DAY_OF_WEEK) - 1);
            Calendar cal = Calendar.getInstance();
            // The grid start lies count days before the given date; e.g. count 9 puts it nine days
            // earlier.
            cal.setTimeInMillis(calendar.getTimeInMillis() - (((long) count) * DateUtils.DAY_IN_MILLIS));
            String beginStr = DateFormats.dateFormat.format(cal.getTime());
            cal = Calendar.getInstance();
            int len = 42 - count; // total cells 6 * 7
            // The grid end lies 42 - count days after the date, so with count 9 it is 33 days
            // later and the window spans 42 days.
            cal.setTimeInMillis(calendar.getTimeInMillis() + (((long) len) * DateUtils.DAY_IN_MILLIS));
            String endStr = DateFormats.dateFormat.format(cal.getTime());
            // Formatting and then parsing back through DateFormats.dateFormat keeps only the
            // fields its pattern holds.
            beginTime = DateFormats.dateFormat.parse(beginStr).getTime();
            endTime = DateFormats.dateFormat.parse(endStr).getTime();
            return getEventsBetween(context, beginTime, endTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return getEventsBetween(context, beginTime, endTime);
        }
    }

    /**
     * Returns the reminder rows of one event in provider order, or an empty list when there are
     * none or the query fails.
     */
    private static List<EventReminder> getReminders(Context context, long id) {
        HashMap<Long, List<EventReminder>> map = new HashMap<>();
        if (map.containsKey(id)) {
            List<EventReminder> cached = map.get(id);
            if (null != cached) {
                return cached;
            }
        }

        // Values are read by position, so index 2 is minutes and index 3 is method; reordering
        // this array changes what is read.
        String[] props = new String[]{"_id", "event_id", "minutes", "method",};
        String[] selectionArgs = new String[]{String.valueOf(id)};
        ArrayList<EventReminder> reminders = new ArrayList<>();
        Cursor query = null;
        try {
            query = context.getContentResolver().query(CalendarQuery.remindersUri, props, "(event_id = ?)", selectionArgs, null);
            if (null != query) {
                while (query.moveToNext()) {
                    try {
                        EventReminder reminder = new EventReminder();
                        long reminderId = query.getLong(0);
                        long eventId = query.getLong(1);
                        int minutes = query.getInt(2);
                        int method = query.getInt(3);
                        reminder.eventId = eventId;
                        reminder.reminderId = reminderId;
                        reminder.method = method;
                        reminder.minutes = minutes;
                        reminders.add(reminder);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                query.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return reminders;
    }
}
