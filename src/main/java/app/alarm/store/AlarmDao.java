/*
 * Stores Alarm records in alarm_clock_table of the "alarm_clock" database, which is opened through
 * AlarmDbHelper. toValues maps fields to columns for insert, and loadAll reads every row back by
 * column position. insert writes the new row id into the alarm and delete removes the row by that
 * id, so an alarm must be inserted or loaded before delete can find its row.
 */
package app.alarm.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.alarm.model.Alarm;

import java.util.ArrayList;
import java.util.List;

public final class AlarmDao {
    public final AlarmDbHelper helper;

    public AlarmDao(Context context) {
        helper = new AlarmDbHelper(context, "alarm_clock");
    }

    /**
     * Leaves out id so the database assigns it; booleans go in as 1 or 0, which matches the == 1
     * checks in loadAll.
     */
    public static ContentValues toValues(Alarm alarm) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("start_date", alarm.startDate);
        contentValues.put("end_date", alarm.endDate);
        contentValues.put("start_hour", alarm.startHour);
        contentValues.put("start_minute", alarm.startMinute);
        contentValues.put("end_hour", alarm.endHour);
        contentValues.put("end_minute", alarm.endMinute);
        contentValues.put("repeat", alarm.repeat);
        contentValues.put("weeks", alarm.weeks);
        contentValues.put("tag", alarm.tag);
        contentValues.put("title", alarm.title);
        contentValues.put("ringName", alarm.ringName);
        contentValues.put("ringUrl", alarm.ringUrl);
        contentValues.put("ringPager", alarm.ringPager);
        contentValues.put("volume", alarm.volume);
        contentValues.put("vibrate", alarm.vibrate);
        contentValues.put("nap", alarm.nap);
        contentValues.put("napInterval", alarm.napInterval);
        contentValues.put("napTimes", alarm.napTimes);
        contentValues.put("weaPrompt", alarm.weaPrompt);
        contentValues.put("remindMode", alarm.remindMode);
        contentValues.put("onOff", alarm.onOff);
        contentValues.put("type", alarm.type);
        contentValues.put("duration", alarm.duration);
        return contentValues;
    }

    public final List<Alarm> loadAll() {
        List<Alarm> list = new ArrayList<>();
        // With a null helper the result is an empty list.
        if (helper != null) {
            Cursor cursor = null;
            try {
                SQLiteDatabase readableDatabase = helper.getReadableDatabase();
                // The cursor indexes below follow this projection order, so a column added here
                // must be read at its own position and the later indexes shifted.
                cursor = readableDatabase.query("alarm_clock_table", new String[]{"id", "start_date", "end_date", "start_hour", "start_minute", "end_hour", "end_minute", "repeat", "weeks", "tag", "title", "ringName", "ringUrl", "ringPager", "volume", "vibrate", "nap", "napInterval", "napTimes", "weaPrompt", "remindMode", "onOff", "type", "duration"}, null, null, null, null, null);
                if (cursor == null) {
                    return list;
                }
                while (cursor.moveToNext()) {
                    try {
                        Alarm alarm = new Alarm();
                        alarm.rowId = cursor.getLong(0);
                        alarm.startDate = cursor.getLong(1);
                        alarm.endDate = cursor.getLong(2);
                        alarm.startHour = cursor.getInt(3);
                        alarm.startMinute = cursor.getInt(4);
                        alarm.endHour = cursor.getInt(5);
                        alarm.endMinute = cursor.getInt(6);
                        alarm.repeat = cursor.getString(7);
                        alarm.weeks = cursor.getString(8);
                        alarm.tag = cursor.getString(9);
                        alarm.title = cursor.getString(10);
                        alarm.ringName = cursor.getString(11);
                        alarm.ringUrl = cursor.getString(12);
                        alarm.ringPager = cursor.getInt(13);
                        alarm.volume = cursor.getInt(14);
                        alarm.vibrate = cursor.getInt(15) == 1;
                        alarm.nap = cursor.getInt(16) == 1;
                        alarm.napInterval = cursor.getInt(17);
                        alarm.napTimes = cursor.getInt(18);
                        alarm.weaPrompt = cursor.getInt(19) == 1;
                        alarm.remindMode = cursor.getInt(20);
                        alarm.onOff = cursor.getInt(21) == 1;
                        alarm.type = cursor.getInt(22);
                        alarm.duration = cursor.getInt(23);
                        list.add(alarm);
                    } catch (Exception e) {
                        // a broken row ends the read with what was loaded so far
                        e.printStackTrace();
                        return list;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed in every case, including the early return from inside the
                // loop.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    public final boolean insert(Alarm alarm) {
        if (helper == null) {
            return false;
        }
        // SQLiteDatabase.insert reports failure with -1 instead of throwing, so that value means
        // no row was stored and rowId keeps its old value.
        long rowId = helper.getWritableDatabase().insert("alarm_clock_table", null, toValues(alarm));

        if (rowId == -1) {
            return false;
        }
        // Storing the new id gives the alarm its equality identity and lets delete find the row
        // later.
        alarm.rowId = rowId;
        return true;
    }

    public final void delete(Alarm alarm) {
        // Removes the row whose id equals the alarm's rowId; an alarm never saved has rowId 0,
        // which matches no autoincrement id, so nothing is removed.
        helper.getWritableDatabase().delete("alarm_clock_table", "id = ?", new String[]{String.valueOf(alarm.rowId)});
    }
}
