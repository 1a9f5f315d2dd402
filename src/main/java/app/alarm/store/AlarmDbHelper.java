/*
 * Opens the alarm database at schema version 1 and makes sure alarm_clock_table exists, both on
 * creation and on any upgrade. "if not exists" leaves an existing table and its rows untouched, so
 * an upgrade adds no columns to an older table.
 */
package app.alarm.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class AlarmDbHelper extends SQLiteOpenHelper {
    public AlarmDbHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    private static void createTables(SQLiteDatabase db) {
        if (db != null) createAlarmTable(db);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        createTables(db);
    }

    private static void createAlarmTable(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        try {
            // These columns must stay in step with AlarmDao's toValues and loadAll projection;
            // booleans are kept as int.
            db.execSQL("create table if not exists alarm_clock_table(id INTEGER PRIMARY KEY autoincrement,start_date int,end_date int,start_hour int,start_minute int,end_hour int,end_minute int,repeat varchar(30),weeks varchar(30),tag varchar(30),title varchar(100),ringName varchar(30),ringUrl varchar(100),ringPager int,volume int,vibrate int,nap int,napInterval int,napTimes int,weaPrompt int,remindMode int,onOff int,type int,duration int)");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
