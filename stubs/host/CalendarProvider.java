// Stand-in for the device's calendar provider (authority com.android.calendar), which this machine
// lacks; registered by the start and the tests. Never touches the network. Rows inserted through
// ContentResolver into CalendarContract.Events / Reminders live in an in-memory SQLite database;
// an event's instance is the event itself (begin = dtstart, end = dtend, event_id = _id), and
// Instances/when/<begin>/<end> answers those with begin inside the window, ordered by begin.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

public class CalendarProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER,"
                + " title TEXT, description TEXT, dtstart INTEGER, dtend INTEGER, allDay INTEGER DEFAULT 0,"
                + " rrule TEXT, eventTimezone TEXT)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
                + " minutes INTEGER, method INTEGER)");
        // One instance per event even with an rrule; the device provider expands each recurrence
        // into its own instance.
        db.execSQL("CREATE VIEW instances AS SELECT _id, _id AS event_id, dtstart AS begin, dtend AS end,"
                + " title, description, allDay, rrule FROM events");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = uri.getPathSegments().get(0);
        if (table.equals("instances")) {
            List<String> segments = uri.getPathSegments();
            String window = "begin BETWEEN ? AND ?";
            selection = selection == null ? window : window + " AND (" + selection + ")";
            selectionArgs = prepend(selectionArgs, segments.get(2), segments.get(3));
            if (sortOrder == null) {
                sortOrder = "begin";
            }
        }
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(uri.getPathSegments().get(0), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(uri.getPathSegments().get(0), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    static String[] prepend(String[] args, String... first) {
        int n = args == null ? 0 : args.length;
        String[] all = new String[first.length + n];
        System.arraycopy(first, 0, all, 0, first.length);
        if (n > 0) {
            System.arraycopy(args, 0, all, first.length, n);
        }
        return all;
    }
}
