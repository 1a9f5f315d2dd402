// Stand-in for the device's media provider (authority media), which this machine lacks;
// registered by the start and the tests. Never touches the network. Audio rows inserted through
// ContentResolver into MediaStore.Audio.Media.INTERNAL_CONTENT_URI or EXTERNAL_CONTENT_URI live in
// an in-memory SQLite table with the volume (internal / external) as a column.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MediaProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT, _display_name TEXT,"
                + " _data TEXT, title TEXT, is_ringtone INTEGER DEFAULT 0, is_music INTEGER DEFAULT 0)");
        return true;
    }

    private static String where(String selection) {
        return selection == null ? "volume = ?" : "volume = ? AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Every URI reaches the audio table here; the device provider answers image, video and
        // file URIs from other data.
        return db.query("audio", projection, where(selection),
                CalendarProvider.prepend(selectionArgs, uri.getPathSegments().get(0)), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values = new ContentValues(values);
        values.put("volume", uri.getPathSegments().get(0));
        return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("audio", values, where(selection),
                CalendarProvider.prepend(selectionArgs, uri.getPathSegments().get(0)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("audio", where(selection),
                CalendarProvider.prepend(selectionArgs, uri.getPathSegments().get(0)));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
