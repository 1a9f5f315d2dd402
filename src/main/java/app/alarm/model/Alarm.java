/*
 * Holds one user alarm as a plain record of public fields that AlarmDao copies to and from a
 * database row, and shows part of them through ReadableAlarm so it can be handled alongside
 * calendar events. Identity is the database row id alone. getNextTime works out the next firing
 * moment from the start hour and minute and a comma-separated list of weekday numbers, or returns
 * the stored start date when that list is empty.
 */
package app.alarm.model;

import android.text.TextUtils;

import java.util.Calendar;

public final class Alarm implements ReadableAlarm {
    public long startDate;
    public long endDate;
    public int startHour;
    public int startMinute;
    public int endHour;
    public int endMinute;
    public String repeat;
    public String weeks;
    public String tag;
    public String title;
    public boolean onOff;
    public int type;
    /**
     * A newly built alarm starts with duration 1; rows read by AlarmDao overwrite it with the
     * stored value.
     */
    public int duration = 1;
    public String ringUrl;

    public String ringName;
    public int ringPager;
    public int volume;
    public boolean vibrate;
    public boolean nap;
    public int napInterval;
    public int napTimes;
    public boolean weaPrompt;
    public int remindMode;
    /**
     * Zero until AlarmDao.insert stores the row id it gets back, or until loadAll reads it from
     * the id column.
     */
    public long rowId;

    @Override
    public final int getRemindMode() {
        return remindMode;
    }

    @Override
    public final long getRowId() {
        return rowId;
    }

    @Override
    public final int getNapInterval() {
        return napInterval;
    }

    @Override
    public final String getLabel() {
        return tag;
    }

    @Override
    public final String getRingUrl() {
        return ringUrl;
    }

    /**
     * Equality goes by rowId only, and so does the hash, so two unsaved alarms (rowId 0) compare
     * equal.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        return obj != null
                && getClass() == obj.getClass()
                && rowId == ((Alarm) obj).rowId;
    }

    @Override
    public final int hashCode() {
        return (int) (rowId ^ (rowId >>> 32));
    }

    @Override
    public final long getNextTime() {
        long now = System.currentTimeMillis();

        Calendar nextCal = Calendar.getInstance();
        nextCal.setTimeInMillis(now);
        nextCal.set(Calendar.HOUR_OF_DAY, startHour);
        nextCal.set(Calendar.MINUTE, startMinute);
        nextCal.set(Calendar.SECOND, 0);
        nextCal.set(Calendar.MILLISECOND, 0);

        long nextTime = nextCal.getTimeInMillis();
        // An empty or null weeks string means a single alarm, whose moment is startDate itself;
        // the hour and minute are not applied.
        if (TextUtils.isEmpty(weeks)) {//one time alarm
            return startDate;
        } else {
            String[] days = weeks.split(",");
            nextTime = 0;
            for (String day : days) {
                // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday)
                int dayOfWeek = Integer.parseInt(day) + 1;
                // A stored -1 becomes 0 here, and that is also mapped to Sunday.
                if (dayOfWeek == 0) {
                    dayOfWeek = 1;
                }
                nextCal.set(Calendar.DAY_OF_WEEK, dayOfWeek);
                long time = nextCal.getTimeInMillis();
                // Setting DAY_OF_WEEK stays within the calendar's current week, so a day already
                // past, or today at or before now, moves one week (604,800,000 ms) ahead; e.g.
                // weeks "1,3" on a Tuesday afternoon gives Monday of next week and Wednesday of
                // this week, and the smaller, Wednesday, is returned.
                if (time <= now) {
                    time += 7 * 24 * 60 * 60 * 1000;
                }
                if (nextTime == 0) {
                    nextTime = time;
                } else {
                    nextTime = Math.min(time, nextTime);
                }
            }
        }
        return nextTime;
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
        return type;
    }

    @Override
    public final boolean isEnabled() {
        return onOff;
    }
}
