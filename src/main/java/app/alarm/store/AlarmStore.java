/*
 * Process-wide cache of the alarms and calendar events the app shows. Stored alarms come from
 * AlarmDao and are reloaded after each insert or delete. Calendar events come from CalendarQuery,
 * either as an upcoming-reminder list filled by refresh or per month through EventLoader threads
 * that group them by day. UI code reads through getUpcoming, getEventsForDay and isMonthLoaded,
 * while the month loaders publish into concurrent maps that the UI polls. All loading uses the
 * application context taken from the first getInstance call.
 */
package app.alarm.store;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import app.alarm.model.Alarm;
import app.alarm.model.CalendarEvent;
import app.alarm.model.ReadableAlarm;
import pelleza.alarmclockforme.application.AlarmApplication;

import util.DateFormats;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AlarmStore {

    public Context context;

    private AlarmStore(Context context) {
            // Keeping the application context rather than the caller's lets the singleton live on
            // without holding a reference to an Activity.
            this.context = context.getApplicationContext();

    }

    /**
     * Maps each month key to a TreeMap from day key to that day's events; day keys are
     * DateFormats.dayFormat strings.
     */
    public Map<String, TreeMap<String, List<ReadableAlarm>>> eventsByMonth = new ConcurrentHashMap<>();
    /**
     * Per month key: absent means never requested, false means a loader was started, and true
     * means eventsByMonth holds its result.
     */
    public Map<String, Boolean> loadedMonths = new ConcurrentHashMap<>();
    /**
     * The year, a hyphen and the 1-based month without padding: YEAR y with MONTH 0 gives "y-1",
     * and MONTH 11 gives "y-12".
     */
    public static String monthKey(Calendar c) {
            return c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1);
    }


    private static AlarmStore instance;
    /**
     * Lazily creates the single instance under a class lock; the context argument matters only on
     * the first call.
     */
    public static AlarmStore getInstance(Context context) {
            synchronized (AlarmStore.class) {
                    if (instance == null)
                            instance = new AlarmStore(context);
                    return instance;
            }
    }

    private DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    private List<CalendarEvent> reminders = new CopyOnWriteArrayList<>();
    private Handler handler = new Handler();


    public boolean ready=true;

    public static long nextTime(Context context, final long fromTime)
    {
        return CalendarQuery.getBeginTime(context,fromTime);

    }

    /**
     * A call made while ready is false does nothing. Otherwise ready is cleared and both lists are
     * emptied on the calling thread. A background thread then reloads the alarms and the upcoming
     * calendar reminders before setting ready again, so readers see empty or partial lists until
     * it finishes.
     */
    public final void refresh() {

            if (ready) {
                    ready = false;
                    reminders.clear();
                    alarms.clear();
                    new Thread() {
                            @Override
                            public void run() {
                                    reloadAlarms();

                                    reminders.clear();
                                    reminders.addAll(CalendarQuery.getUpcomingEvents(context));


                                    ready = true;

                            }
                    }.start();
            }

    }




    public List<Object> listeners = new ArrayList<>();


    /**
     * Background loader for one month. It queries CalendarQuery.getEventsForMonthGrid for the
     * given calendar, groups the events by day key, and publishes the result under that calendar's
     * month key.
     */
    public final class EventLoader extends Thread {

    private Calendar calendar;

    public EventLoader(Calendar calendar) {
    this.calendar = calendar;


    }

    @Override
    public void run() {
    List<CalendarEvent> events = CalendarQuery.getEventsForMonthGrid(context, calendar);


    // The comparator orders day keys by plain string comparison, the same order a TreeMap uses
    // without one.
    TreeMap<String, List<ReadableAlarm>> processedResult = new TreeMap<String,List<ReadableAlarm>>(new Comparator() {
    @Override
    public int compare(Object o1, Object o2) {
    return ((String)o1).compareTo((String)o2);
    }
    });

    for (ReadableAlarm e : events) {

    // Each event goes into the list for the day key of its getNextTime(); the first event of a day
    // creates that list.
    final String dayNumber = DateFormats.dayFormat.format(e.getNextTime());
    if (processedResult.containsKey(dayNumber)) {
    List<ReadableAlarm> eventsForDay = processedResult.get(dayNumber);
    eventsForDay.add(e);

    } else {
    List<ReadableAlarm> eventsForDay = new ArrayList<>();
    eventsForDay.add(e);
    processedResult.put(dayNumber, eventsForDay);
    }

    }

    String monthKey=monthKey(calendar);
    // The result is stored before the month is flagged true, so a poller that sees isMonthLoaded
    // return true also finds the data.
    eventsByMonth.put(monthKey, processedResult);
    loadedMonths.put(monthKey, true);

    Log.e("EventListHelper", "requestSuccess  "+monthKey);
    }
    }


    private List<Alarm> alarms=new CopyOnWriteArrayList<>();


    /**
     * Clears and then refills from AlarmDao; between the two calls, readers of alarms see an empty
     * list.
     */
    public final void reloadAlarms() {
            alarms.clear();
            alarms.addAll(new AlarmDao(context).loadAll());
    }

    public final void insertAlarm(Alarm alarm) {
            new AlarmDao(context).insert(alarm);
            reloadAlarms();
    }


    /**
     * Only Alarm instances are deleted and the alarm list reloaded; any other ReadableAlarm is
     * left as is.
     */
    public void deleteEvent(ReadableAlarm alarm) {
            if (alarm instanceof Alarm) {
                    new AlarmDao(context).delete((Alarm) alarm);
                    reloadAlarms();
            }
    }

    public boolean isMonthLoaded(Calendar calendar) {
            String key = monthKey(calendar);
            // A month that was never requested counts as not loaded.
            return loadedMonths.containsKey(key) ? loadedMonths.get(key) : false;
    }

    /**
     * Collects stored alarms and, when calendar sync is enabled, calendar reminders whose next
     * time is strictly after now, sorted by next time in ascending order.
     */
    public List<ReadableAlarm> getUpcoming() {
            List<ReadableAlarm> result = new ArrayList<>();

            if (alarms!=null && alarms.size()>0) {
                    for (ReadableAlarm a : alarms)
                            if (a.getNextTime()>System.currentTimeMillis())
                            result.add(a);

            }

            if (AlarmApplication.isCalendarSyncEnabled()) {
                    if (reminders!=null && reminders.size()>0) {
                            for (ReadableAlarm a : reminders)
                                    if (a.getNextTime()>System.currentTimeMillis())
                                    result.add(a);
                    }
            }

            Collections.sort(result, new Comparator<ReadableAlarm>() {
                    @Override
                    public int compare(ReadableAlarm o1, ReadableAlarm o2) {
                            return new Date(o1.getNextTime()).compareTo(new Date(o2.getNextTime()));
                    }
            });
            return result;
    }

    /**
     * Combines the day's calendar events from eventsByMonth, when that month has been stored, with
     * matching stored alarms, ordered by time of day.
     */
    public List<ReadableAlarm> getEventsForDay(Calendar calendar) {
            String key=monthKey(calendar);
            List<ReadableAlarm> result=new ArrayList<>();
            Map<String, List<ReadableAlarm>> month=eventsByMonth.get(key);
            if (month!=null) {
                    Long calendarTime = calendar.getTimeInMillis();
                    // format receives a Long here, which DateFormat accepts as epoch milliseconds.
                    List<ReadableAlarm> dayEvents = month.get(DateFormats.dayFormat.format(calendarTime));
                    if (dayEvents != null && dayEvents.size() > 0)
                            result.addAll(dayEvents);

            }

            // Calendar.SUNDAY is 1, so day runs from 0 for Sunday to 6 for Saturday; a Wednesday
            // gives 3.
            int day=calendar.get(Calendar.DAY_OF_WEEK)-1;

            if (alarms!=null && alarms.size()>0) {
                    final String calendarDate=DateFormats.dayFormat.format(calendar.getTime());

                    for (Alarm a : alarms) {
                            final String itemDate=DateFormats.dayFormat.format(a.startDate);
                            String targetDays = a.weeks;

                            // An alarm with a non-empty weeks string is included when that string
                            // contains the day digit, whatever its start date. Otherwise it is
                            // included only when its startDate has the same day key as the
                            // requested day.
                            if (!TextUtils.isEmpty(targetDays)) {
                                    if (targetDays.contains("" + day))
                                            result.add(a);
                            } else if (calendarDate.equals(itemDate)) {
                                    result.add(a);
                            }
                    }
            }


            Collections.sort(result, new Comparator<ReadableAlarm>() {
                    @Override
                    public int compare(ReadableAlarm o1, ReadableAlarm o2) {

                            // Compares the HH:mm strings of each next time, so ordering is by time
                            // of day only: "07:05" sorts before "19:30" regardless of date.
                            return timeFormat.format(o1.getNextTime()).compareTo(timeFormat.format(o2.getNextTime()));
                    }
            });

            return result;
    }
}
